/*
 * Handles only the process-updates action: it stores the locations from the intent, then posts a
 * notification built from the stored result read back.
 */
package com.lansavio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;

/**
 * Receives the location updates that LocationUtils requested, reports them and shows them in a
 * notification.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION_PROCESS_UPDATES = "com.lansavio.push.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            LocationResult result = LocationResult.extractResult(intent);
            // extractResult gives null when the intent carries no location result, so such a
            // broadcast is ignored.
            if (result != null) {
                Utils.setLocationUpdatesResult(context, result.getLocations());
                Utils.sendNotification(context, Utils.getLocationUpdatesResult(context));
            }
        }
    }
}
