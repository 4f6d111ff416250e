/*
 * Tests profile settings that travel to the server and back. A custom field is written into the
 * device record and then fills ${name|default} placeholders in a later push. Turning notifications
 * off sends subscribed=false and also stores it in the "com.lansavio" shared preferences.
 * setLogLevel drops PBLogger lines below the chosen level; an unknown level name is logged as an
 * error and leaves the level unchanged.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ProfileTest extends SdkTest {

    @Test
    public void fieldReachesTheDeviceAndFillsTheNextPush() throws Exception {
        String objectId = start();

        Lansavio.sharedInstance().setCustomField("f_name", "Ana");

        waitFor(() -> "Ana".equals(server.device(objectId).optString("f_name")));
        // The stored value replaces the placeholder, so the text becomes "Hi Ana" and the default
        // "friend" is not used.
        receivePush(new Intent().putExtra("pb_n_id", "p8").putExtra("message", "Hi ${f_name|friend}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hi Ana", shadowOf(notification).getContentText());
    }

    @Test
    public void notificationsOffReachesTheDeviceAndIsRecorded() {
        String objectId = start();

        Lansavio.sharedInstance().toggleNotifications(false);

        waitFor(() -> server.device(objectId).has("subscribed"));
        assertFalse(server.device(objectId).optBoolean("subscribed", true));
        // The preference is read with a default of true, so the wait ends only once false has been
        // written.
        waitFor(() -> !app.getSharedPreferences("com.lansavio", Context.MODE_PRIVATE).getBoolean("subscribed", true));
    }

    @Test
    public void logLevelSilencesLowerLinesAndAWrongNameKeepsIt() {
        start();
        Lansavio.sharedInstance().setLogLevel("error");
        // The log is cleared after the level is set, so only the lines below are counted.
        ShadowLog.clear();

        PBLogger.i("an info line");
        Lansavio.sharedInstance().setLogLevel("LOUD");
        PBLogger.w("a warning");

        // At level error, neither the info line nor the warning appears; the one line left is the
        // error naming "LOUD", which shows the level stayed at error.
        assertEquals(1, ShadowLog.getLogsForTag("Lansavio").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Lansavio").get(0).type);
        assertTrue(ShadowLog.getLogsForTag("Lansavio").get(0).msg.contains("LOUD"));
    }
}
