/*
 * Tests poll pushes. A push carries the poll JSON under "poll" and is handed to
 * DefaultPushHandler; the next activity to start shows the poll as an AlertDialog with one button
 * per answer plus "No thanks". An answer is posted to answered/<poll id>/<answer id>, and the
 * stored poll data is cleared. An answer that fails while the server is down is kept in PBPrefs
 * and sent when the next activity starts. "No thanks" clears the poll and stores no response.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PollTest extends SdkTest {
    /**
     * q becomes the dialog title, t its message, and each entry of a becomes a button: Red is the
     * negative button and Blue (id "b") the positive one.
     */
    private static final String POLL = "{\"id\":\"poll7\",\"q\":\"Which colour?\",\"t\":\"Pick one\","
            + "\"a\":[{\"text\":\"Red\",\"id\":\"r\"},{\"text\":\"Blue\",\"id\":\"b\"}]}";

    /** A push with the poll reaches the default handler, then an activity of the app starts. */
    private AlertDialog pollShown() {
        Bundle push = new Bundle();
        push.putString("pb_n_id", "p7");
        push.putString("poll", POLL);
        // The handler is called directly, with the push bundle nested under an extra named like
        // the action, instead of through a system broadcast.
        new DefaultPushHandler().onReceive(app, new Intent("com.lansavio.MSG_RECEIVE").putExtra("com.lansavio.MSG_RECEIVE", push));
        Robolectric.buildActivity(Activity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private long answers() throws Exception {
        // The server is static and keeps its reports across tests, so each test compares against
        // the count taken before it acts.
        return server.reports("answered/poll7/b").size();
    }

    @Test
    public void answerIsPostedAndClearsThePoll() throws Exception {
        start();
        long before = answers();
        AlertDialog dialog = pollShown();

        assertEquals("Which colour?", shadowOf(dialog).getTitle().toString());
        assertEquals("Pick one", shadowOf(dialog).getMessage().toString());
        assertEquals("Red", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Blue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Blue has id "b", so the answer is posted to answered/poll7/b.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> answers() == before + 1);
        waitFor(() -> PBPrefs.getPollData(app) == null);
    }

    @Test
    public void answerThatFailsIsSentAgainAtTheNextStart() throws Exception {
        start();
        long before = answers();
        AlertDialog dialog = pollShown();
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
        // With the server stopped, the answer's POST fails.
        server.stop();
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The test waits until the failed answer is saved as a pending response and the poll
            // itself is cleared.
            waitFor(() -> PBPrefs.getPollResponse(app) != null && PBPrefs.getPollData(app) == null);
            assertEquals("b", PBPrefs.getPollResponseButtonId(app));
        } finally {
            // The server is restarted in finally so that later tests still have one, even if an
            // assertion here fails.
            server = startServer(port);
        }

        // Starting an activity makes the SDK send the stored response again; the stored response
        // is cleared once it has been sent.
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> PBPrefs.getPollResponse(app) == null);
        assertEquals(1, answers() - before);
    }

    @Test
    public void noThanksClearsThePoll() {
        start();
        pollShown().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> PBPrefs.getPollData(app) == null);
        // No response is stored, so nothing is sent at a later start.
        assertNull(PBPrefs.getPollResponse(app));
    }
}
