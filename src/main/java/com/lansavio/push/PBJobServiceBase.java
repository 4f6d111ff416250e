/*
 * Base for job services that move a job's work off the main thread. onStartJob passes the job to
 * the subclass's startProcessing on a new thread and reports the job finished once that call
 * returns. Jobs whose parameters have no extras are declined at once.
 */
package com.lansavio.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
abstract class PBJobServiceBase extends JobService {

    /*
     * Runs startProcessing on a worker thread and finishes the job afterwards.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final JobService base = this;
        if (jobParameters.getExtras() == null) {
            // Returning false tells the system that no work is pending for this job.
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startProcessing(base, jobParameters);
                // The false argument asks the system not to reschedule the job.
                jobFinished(jobParameters, false);
            }
        }, "PB_JOBSERVICE_BASE").start();

        // Returning true keeps the job open until jobFinished is called from the worker thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    abstract void startProcessing(JobService jobService, JobParameters jobParameters);
}
