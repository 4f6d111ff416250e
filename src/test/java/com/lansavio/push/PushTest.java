/*
 * Tests push delivery end to end. SdkTest.receivePush sends GCM's RECEIVE broadcast and runs each
 * GcmIntentJobService job that the receiver scheduled; the tests then check the received handler
 * and the notifications posted on channel "lansavio_push". They also cover placeholder defaults,
 * silent pushes, pushes that arrive together, and extras without pb_n_id being ignored. Tapping a
 * notification reports the open to 2/pushOpened, calls the opened handler and starts PBWebView
 * with openURL. A custom handler class is stored in PBPrefs and receives the MSG_RECEIVE
 * broadcasts and the tap intent; a stored name that no longer loads falls back to
 * DefaultPushHandler.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lansavio.push.utils.PBPrefs;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** An app's own push handler (setCustomHandler needs a class that isn't nested). */
class AppHandler extends BroadcastReceiver {
    /**
     * The body is empty because the test checks only that broadcasts are addressed to this class,
     * not what the class does with them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

public class PushTest extends SdkTest {

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushReachesTheReceivedHandlerAndPostsOneNotificationUnlessSilent() throws Exception {
        start();
        // waitFor reads the list while the handler adds to it, so a concurrent list is used.
        List<String> received = new CopyOnWriteArrayList<>();
        Lansavio.sharedInstance().setReceivedHandler(push -> received.add(push.getString("pb_n_id")));

        receivePush(new Intent().putExtra("pb_n_id", "p1").putExtra("title", "News")
                .putExtra("message", "Hi ${f_name|friend}, see ${email|our site}"));

        waitFor(() -> received.size() == 1 && notifications().size() == 1);
        assertEquals("p1", received.get(0));
        Notification notification = notifications().get(0);
        assertEquals("News", shadowOf(notification).getContentTitle());
        // There are no values for f_name or email, so each placeholder takes the text after its
        // bar.
        assertEquals("Hi friend, see our site", shadowOf(notification).getContentText());
        assertEquals("lansavio_push", notification.getChannelId());

        // The silent push still reaches the received handler, but the notification count must stay
        // at 1.
        receivePush(new Intent().putExtra("pb_n_id", "p2").putExtra("message", "quiet").putExtra("silent_push", "true"));
        waitFor(() -> received.size() == 2);
        assertEquals(1, notifications().size());

        // Pushes that arrive together, before any job runs, are each received and shown.
        receivePush(new Intent().putExtra("pb_n_id", "b1").putExtra("message", "first"),
                new Intent().putExtra("pb_n_id", "b2").putExtra("message", "second"));
        // Both pushes are queued before any job runs and may be handled in either order, so sets
        // are compared.
        waitFor(() -> received.size() == 4 && notifications().size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("b1", "b2")), new HashSet<>(received.subList(2, 4)));
        assertEquals(new HashSet<>(Arrays.asList("Hi friend, see our site", "first", "second")),
                notifications().stream().map(n -> shadowOf(n).getContentText().toString()).collect(Collectors.toSet()));

        // Without pb_n_id the extras are no Lansavio push.
        GcmIntentJobService job = receivePush(new Intent().putExtra("message", "other"));
        // receivePush returns the last job's service so that the test can wait until that job has
        // finished.
        waitFor(() -> shadowOf(job).getIsJobFinished());
        // The looper is idled once more so that anything the job posted to the main thread runs
        // before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, received.size());
        assertEquals(3, notifications().size());
    }

    @Test
    public void tappingTheNotificationReportsTheOpenAndOpensItsUrl() throws Exception {
        String objectId = start();
        AtomicReference<Bundle> opened = new AtomicReference<>();
        Lansavio.sharedInstance().setOpenedHandler(opened::set);
        receivePush(new Intent().putExtra("pb_n_id", "p3").putExtra("message", "Look")
                .putExtra("openURL", "https://example.com/look"));
        waitFor(() -> notifications().size() == 1);

        // Sending the PendingIntent does what a tap on the notification would.
        notifications().get(0).contentIntent.send();

        waitFor(() -> opened.get() != null);
        assertEquals("p3", opened.get().getString("pb_n_id"));
        // The open report's body carries push_id and device_id, and the device id must equal the
        // id from registration.
        assertEquals(objectId, server.reports("2/pushOpened").stream()
                .filter(r -> "p3".equals(r.optString("push_id"))).findFirst().get().getString("device_id"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PBWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/look", web.getStringExtra("openURL"));
    }

    @Test
    public void customHandlerGetsTheBroadcasts() throws Exception {
        start();
        // AppHandler is declared as a receiver of the app in Robolectric's package manager, as a
        // manifest entry would declare it.
        ActivityInfo declared = new ActivityInfo();
        declared.packageName = app.getPackageName();
        declared.name = AppHandler.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(declared);

        Lansavio.sharedInstance().setCustomHandler(AppHandler.class);
        receivePush(new Intent().putExtra("pb_n_id", "p4").putExtra("message", "Mine"));

        // The handler's class name is stored as a string.
        assertEquals(AppHandler.class.getName(), PBPrefs.getHandler(app));
        ComponentName handler = new ComponentName(app, AppHandler.class);
        waitFor(() -> notifications().size() == 1);
        // At least one MSG_RECEIVE broadcast must be addressed explicitly to AppHandler.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lansavio.MSG_RECEIVE".equals(i.getAction()) && handler.equals(i.getComponent())));
        // getSavedIntent gives the intent held inside the notification's PendingIntent, which is
        // the intent a tap delivers.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("com.lansavio.MSG_OPEN", tap.getAction());
        assertEquals(handler, tap.getComponent());

        // A stored handler that no longer loads leaves the push to DefaultPushHandler.
        Lansavio.sharedInstance().intentReceiver = null;
        // Clearing intentReceiver drops the handler already loaded, so only the stored name is
        // left, and that name matches no class on the classpath.
        PBPrefs.setHandler(app, "com.example.RenamedHandler");
        receivePush(new Intent().putExtra("pb_n_id", "p5").putExtra("message", "Lost"));
        waitFor(() -> notifications().size() == 2);
        // Every MSG_RECEIVE broadcast carrying p5 must be addressed to DefaultPushHandler.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.lansavio.MSG_RECEIVE".equals(i.getAction()))
                .filter(i -> "p5".equals(i.getBundleExtra("com.lansavio.MSG_RECEIVE").getString("pb_n_id")))
                .allMatch(i -> new ComponentName(app, DefaultPushHandler.class).equals(i.getComponent())));
    }
}
