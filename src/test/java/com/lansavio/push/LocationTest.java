/*
 * Tests location tracking, which is switched by trackLocation. One test walks the permission path:
 * the SDK starts PermissionsActivity, and a granted result turns on the stored requesting-updates
 * flag. The other test grants the permission first and puts the app in the background. It then
 * delivers three fixes in one broadcast and checks that the first fix reaches the device record on
 * the in-memory API server and that one notification lists all three. Turning tracking off must
 * then clear the flag.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class LocationTest extends SdkTest {

    /**
     * Only the provider name, latitude and longitude are set, because the assertions read nothing
     * else.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void withoutThePermissionTrackingAsksForItAndAGrantRequestsUpdates() {
        start();
        // A live activity puts the app in the foreground; the second test destroys its activity
        // and expects no screen to be started.
        Robolectric.buildActivity(Activity.class).setup();

        Lansavio.sharedInstance().trackLocation(true);

        // This takes the first intent started on the application, so the permission screen must be
        // the first one launched.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Nothing is requested until the user has answered.
        assertFalse(Utils.getRequestingLocationUpdates(app));
        // The screen is built from the exact intent the SDK started, so it receives that intent's
        // extras.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Robolectric's permission check reads the shadow's granted set, so the grant is recorded
        // before the result callback is called directly with request code 34.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(Utils.getRequestingLocationUpdates(app));
        // After a grant, the permission screen finishes itself.
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void deliveredLocationsReachTheDeviceUntilTrackingStops() throws Exception {
        String objectId = start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission already granted there is nothing to ask.
        assertTrue(Robolectric.buildActivity(PermissionsActivity.class).setup().get().isFinishing());
        // The app is in the background: its activity is gone.
        Robolectric.buildActivity(Activity.class).setup().destroy();

        Lansavio.sharedInstance().trackLocation(true);
        // Null means no activity was started: with the permission already held, there is nothing
        // to ask.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Utils.getRequestingLocationUpdates(app));

        // The broadcast carries the SDK's PROCESS_UPDATES action and the LocationResult under the
        // Play services extra key; setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.lansavio.push.action.PROCESS_UPDATES").setPackage(app.getPackageName())
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Arrays.asList(location(52.52, 13.405), location(48.85, 2.35), location(41.9, 12.5)))));

        // The upload is asynchronous, so the test polls the server's stored device until the field
        // appears.
        waitFor(() -> server.device(objectId).has("location"));
        // Indexes 0 and 1 hold the first fix's latitude and longitude, 52.52 and 13.405.
        JSONArray sent = server.device(objectId).getJSONArray("location");
        assertEquals(52.52, sent.getDouble(0), 1e-9);
        assertEquals(13.405, sent.getDouble(1), 1e-9);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Location update", shadowOf(shown.get(0)).getContentTitle());
        String text = shadowOf(shown.get(0)).getContentText().toString();
        // The text must start with the count and end with each fix on its own line, in the order
        // delivered.
        assertTrue(text.startsWith("3 locations reported: "));
        assertTrue(text.endsWith("\n(52.52, 13.405)\n(48.85, 2.35)\n(41.9, 12.5)\n"));

        // Turning tracking off must clear the stored flag without waiting.
        Lansavio.sharedInstance().trackLocation(false);
        assertFalse(Utils.getRequestingLocationUpdates(app));
    }
}
