/*
 * Activity that asks for fine location permission. If the permission is missing, it records
 * location_permission as false in PBPrefs and shows the system request; if it is already granted,
 * the activity closes immediately. The result callback starts location updates and records true on
 * grant, opens the app's system settings page on denial, and then closes the activity whatever the
 * outcome.
 */
package com.lansavio.push;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.lansavio.push.utils.PBPrefs;

public class PermissionsActivity extends Activity {

    static final String LOCATION_PERMISSION = "location";

    static final String PERMISSION_TYPE = "permission_type";

    /**
     * Used to match the result callback to the request made in requestPermissions. Results with
     * any other code are ignored apart from finishing.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status is stored as false before asking, so it stays false until a grant arrives in
        // onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PBPrefs.setPermissionStatue(this, "location_permission", false);
            requestPermissions(this);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PBLogger.i("onRequestPermissionResult");
        // Only the first entry of grantResults is checked, because exactly one permission is
        // requested.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                PBLogger.i("User interaction was cancelled.");
            }
            else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                LocationUtils.requestLocationUpdates(null);
                PBPrefs.setPermissionStatue(this, "location_permission", true);
            } else
                {
                // Permission denied: open the app's settings screen.
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getPackageName(), null);
                intent.setData(uri);
                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task, separate from
                // this activity, which finishes right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The launch goes through the activity held in
                // PBActivityLifecycleCallbacks.curActivity rather than through this one.
                PBActivityLifecycleCallbacks.curActivity.startActivity(intent);
            }
        }
        // Runs for every outcome, including cancelled requests and unrelated request codes, so the
        // activity never stays on screen after the callback.
        finish();
    }

    private void requestPermissions(final Activity activity) {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Both branches issue the same request. The rationale case differs only in its log
        // message.
        if (shouldProvideRationale) {
            PBLogger.i("Displaying permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            PBLogger.i("Requesting permission");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }
}
