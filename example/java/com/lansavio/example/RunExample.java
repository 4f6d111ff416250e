/*
 * Starts the example app under Robolectric with a local API server and an enabled Play services
 * package in place, then opens the main screen and waits until the SDK stores an object id.
 */
package com.lansavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lansavio.push.utils.PBPrefs;
import com.lansavio.stub.LansavioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example app in its host, Robolectric: a device with Google Play services, and the
 * Lansavio API stand-in of stubs/ on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RunExample.Device.class)
public class RunExample {

    public static class Device extends ExampleApplication {
        @Override
        public void onCreate() {
            try {
                // Port 0 lets the system pick a free port; the property is set before
                // super.onCreate, which starts the SDK.
                System.setProperty("lansavio.api.url", new LansavioApiServer(0).url());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.applicationInfo = new ApplicationInfo();
            gms.applicationInfo.packageName = gms.packageName;
            gms.applicationInfo.enabled = true;
            // Makes the package manager report the Play services package as installed and enabled.
            shadowOf(getPackageManager()).installPackage(gms);
            super.onCreate();
        }
    }

    @Test
    public void start() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Checks every 100 ms, up to 100 times (about 10 s), for an object id in the SDK's
        // preferences.
        for (int i = 0; i < 100 && PBPrefs.getObjectId(RuntimeEnvironment.getApplication()) == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        // Runs whatever is still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
