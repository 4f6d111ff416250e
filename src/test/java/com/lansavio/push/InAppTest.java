/*
 * Tests the in-app messages against the server SdkTest provides: each foreground opens at most one
 * LandingActivity, the button and the close report to 2/inapp/opened, bad or slow messages release
 * the display, and parcelled messages read back intact.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

public class InAppTest extends SdkTest {

    /** Brings an activity of the app to the foreground and opens the in-app message it starts. */
    private LandingActivity showInApp() {
        // The landing screen is started from the host later, so the test waits until a start is
        // recorded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        // Only one LandingActivity may start per foreground, since only one proposal is current at
        // a time.
        assertNull(shadowOf(host).getNextStartedActivity());
        return Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
    }

    private JSONObject openedReport(String inAppId) throws Exception {
        return server.reports("2/inapp/opened").stream()
                .filter(r -> inAppId.equals(r.optString("inapp_id"))).findFirst().orElse(null);
    }

    @Test
    public void inAppMessagesShowOneAtATimeAndReportTheirButtonAndClose() throws Exception {
        // Cleared so that the start below fetches the in-app messages again.
        Lansavio.sharedInstance().viewedInApp = false;
        String objectId = start();

        // Back dismisses the message unopened; the next start shows it again.
        LandingActivity dismissed = showInApp();
        // Back only finishes the screen; the first message shows again on the next start, as the
        // assertions below check.
        dismissed.onBackPressed();
        assertTrue(dismissed.isFinishing());
        LandingActivity first = showInApp();
        assertEquals("Welcome", ((TextView) first.findViewById(R.id.com_lansavio_android_notification_title)).getText().toString());
        assertEquals("Thanks for installing the app.", ((TextView) first.findViewById(R.id.com_lansavio_android_notification_subtext)).getText().toString());
        assertNotNull(((BitmapDrawable) ((FadingImageView) first.findViewById(R.id.com_lansavio_android_notification_image)).getDrawable()).getBitmap());
        TextView button = first.findViewById(R.id.com_lansavio_android_notification_button);
        assertEquals("See what's new", button.getText().toString());

        // The primary button opens its URL in a new activity, closes the screen and reports the
        // tap, with the device's object id, the URL and "primary" in the tracking object.
        button.performClick();
        Intent view = shadowOf(first).getNextStartedActivity();
        assertEquals("https://example.com/new", view.getDataString());
        assertTrue(first.isFinishing());
        // The report arrives later, so it is awaited.
        waitFor(() -> openedReport("inapp-welcome") != null);
        JSONObject report = openedReport("inapp-welcome");
        assertEquals(objectId, report.getString("device_id"));
        assertEquals("https://example.com/new", report.getJSONObject("tracking").getString("url"));
        assertEquals("primary", report.getJSONObject("tracking").getString("button"));

        // The second message has no titleColor.
        LandingActivity second = showInApp();
        assertEquals("Weekend sale", ((TextView) second.findViewById(R.id.com_lansavio_android_notification_title)).getText().toString());
        // Closing through the exit button still reports the open, but with a null tracking object,
        // as the check below expects.
        second.findViewById(R.id.com_lansavio_android_button_exit_wrapper).performClick();
        assertTrue(second.isFinishing());
        waitFor(() -> openedReport("inapp-sale") != null);
        assertTrue(openedReport("inapp-sale").isNull("tracking"));
    }

    @Test
    public void aBadOrSlowMessageHoldsNeitherTheDisplayNorTheUiThread() throws Exception {
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A message without "_id" fails in InAppNotification's constructor; the display lock must
        // not be left held afterwards.
        assertThrows(BadDecideObjectException.class, () -> PushUtils.showAppMessage("[{\"body\":\"no id\"}]", host));
        assertFalse(UpdateDisplayState.getLockObject().isLocked());

        try (ServerSocket silent = new ServerSocket(0)) {
            long began = System.currentTimeMillis();
            // The socket listens but never replies, so the image download hangs; showAppMessage
            // must still return within 5 s, with the proposal held while the download waits.
            PushUtils.showAppMessage("[{\"_id\":\"slow\",\"body\":\"b\",\"image\":\"http://localhost:"
                    + silent.getLocalPort() + "/slow.png\"}]", host);
            assertTrue(System.currentTimeMillis() - began < 5000);
            assertTrue(UpdateDisplayState.hasCurrentProposal());
        }
        // The image never came: the next message may show.
        waitFor(() -> !UpdateDisplayState.hasCurrentProposal());
    }

    @Test
    public void aParcelledMessageLeavesWhatFollowsItReadable() throws Exception {
        Parcel parcel = Parcel.obtain();
        // Written through the subclass, whose "title" must round-trip along with the base fields.
        new PBInAppNotification(new JSONObject("{\"_id\":\"a\",\"body\":\"b\",\"title\":\"t\"}")).writeToParcel(parcel, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        assertEquals("t", PBInAppNotification.CREATOR.createFromParcel(parcel).getTitle());
        // A string written after the message still reads back, so the message read exactly the
        // bytes it wrote.
        assertEquals("next", parcel.readString());
    }
}
