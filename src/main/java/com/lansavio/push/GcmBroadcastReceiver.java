package com.lansavio.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's push broadcast and hands its extras to GcmIntentJobService as a job that runs at
 * once.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    static final int JOB_ID = 0x1a5a;

    @Override
    public void onReceive(Context context, Intent intent) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Each push gets its own job: scheduling under a pending job's id would replace that push.
        int jobId = JOB_ID;
        while (scheduler.getPendingJob(jobId) != null) {
            jobId++;
        }
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, GcmIntentJobService.class))
                .setTransientExtras(intent.getExtras())
                .setOverrideDeadline(0)
                .build();
        scheduler.schedule(job);
    }
}
