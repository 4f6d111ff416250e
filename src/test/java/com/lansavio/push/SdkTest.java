package com.lansavio.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lansavio.push.utils.PBPrefs;
import com.lansavio.stub.LansavioApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

/** The host app's part: a device, the API stand-in on a free port, and the SDK started as an app starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static final String APP_ID = "5a1b2c3d4e5f60718293a4b5";
    static final String SENDER_ID = "381822109456";
    static LansavioApiServer server = startServer(0);
    Application app;

    static LansavioApiServer startServer(int port) {
        try {
            LansavioApiServer started = new LansavioApiServer(port);
            System.setProperty("lansavio.api.url", started.url());
            return started;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // The in-app messages count as seen, so that the activities a test starts show none and
        // leave no in-app proposal behind; InAppTest clears it.
        Lansavio.sharedInstance().viewedInApp = true;
        Lansavio.sharedInstance().intentReceiver = null;
        Lansavio.sharedInstance().setRegHandler(null);
        Lansavio.sharedInstance().setIdsHandler(null);
        Lansavio.sharedInstance().setOpenedHandler(null);
        Lansavio.sharedInstance().setReceivedHandler(null);
        Lansavio.mLogLevel = Lansavio.LOG_LEVEL.VERBOSE;
    }

    void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** Starts the SDK on a device with Play services and waits for the id the stand-in gives. */
    String start() {
        installPlayServices();
        Lansavio.sharedInstance().init(app, APP_ID, SENDER_ID);
        waitFor(() -> PBPrefs.getObjectId(app) != null);
        return PBPrefs.getObjectId(app);
    }

    /**
     * Sends GCM's push broadcast with the extras of each push, then runs every job that the
     * receiver scheduled, as the system would; returns the service of the last job.
     */
    GcmIntentJobService receivePush(Intent... pushes) throws Exception {
        for (Intent push : pushes) {
            app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Constructor<?> hidden = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 13) hidden = constructor;
        }
        hidden.setAccessible(true);
        GcmIntentJobService service = null;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            JobParameters params = (JobParameters) hidden.newInstance(null, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), null, 0, false, false, false, null, null, null);
            service = Robolectric.setupService(GcmIntentJobService.class);
            service.onStartJob(params);
        }
        return service;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
