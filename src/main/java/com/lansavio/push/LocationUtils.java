/*
 * Starts and stops fused location updates that are delivered as broadcasts to
 * LocationUpdatesBroadcastReceiver, persisting the on/off state through Utils. Without
 * fine-location permission it launches PermissionsActivity instead of requesting updates. The
 * client and request are static but set only by the constructor, so an instance must exist before
 * the static requestLocationUpdates is called.
 */
package com.lansavio.push;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

class LocationUtils {
    /**
     * Null until the constructor runs. requestLocationUpdates catches only SecurityException, so
     * calling it earlier fails with a NullPointerException.
     */
    private static LocationRequest mLocationRequest;
    private static FusedLocationProviderClient mFusedLocationClient;
    /**
     * Milliseconds: 2 min preferred, 90 s fastest, and deliveries may be batched for up to 10 min.
     */
    private static final long UPDATE_INTERVAL = 120000;
    private static final long FASTEST_UPDATE_INTERVAL = 90000;
    private static final long MAX_WAIT_TIME = 600000;

    LocationUtils() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(Lansavio.getContext());
        createLocationRequest();
    }

    void locationUpdatedStatue(boolean statue) {
        if (statue)
            requestLocationUpdates(null);
        else
            removeLocationUpdates(null);
    }

    static void requestLocationUpdates(View view) {
        // The permission path starts PermissionsActivity in a new task, which Android needs when
        // the context is not an Activity; no updates are requested on this path.
        if (PermissionChecker.checkSelfPermission(Lansavio.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            Intent intent = new Intent(Lansavio.getContext(), PermissionsActivity.class);
            intent.putExtra(PermissionsActivity.PERMISSION_TYPE, PermissionsActivity.LOCATION_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Lansavio.getContext().startActivity(intent);
        } else {
            try {
                PBLogger.i("Starting location updates " + ((PBActivityLifecycleCallbacks.curActivity == null) ? "null" : "not null"));
                // The flag is set before the request so a SecurityException can turn it back off.
                Utils.setRequestingLocationUpdates(Lansavio.getContext(), true);
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent(Lansavio.getContext()));
            } catch (SecurityException e) {
                Utils.setRequestingLocationUpdates(Lansavio.getContext(), false);
                e.printStackTrace();
            }
        }
    }

    private void removeLocationUpdates(View view) {
        PBLogger.i("Removing location updates");
        Utils.setRequestingLocationUpdates(Lansavio.getContext(), false);
        // Removal matches the registration because getPendingIntent rebuilds the same component,
        // action and request code 0.
        mFusedLocationClient.removeLocationUpdates(getPendingIntent(Lansavio.getContext()));

    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(UPDATE_INTERVAL);

        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }


    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent, so repeated requests
        // share one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
