/*
 * Builds and immediately shows a non-cancelable poll dialog from the JSON string stored under the
 * bundle key "poll". The question "q" becomes the title, the optional "t" becomes the message
 * ("Instant Poll" otherwise), and the first two entries of array "a" become the negative and
 * positive buttons. A neutral button clears the stored poll data. Each answer button passes its
 * entry's id, together with the bundle, to PushUtils.PollClicked.
 */
package com.lansavio.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lansavio.push.utils.PBPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PollDialog extends AlertDialog {
    private static final String TAG = "PollDialog";
    private Bundle data;
    PollDialog(Context context, @NonNull Bundle data) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        // With an empty bundle, only an error is logged: data stays null and the dialog is never
        // set up or shown.
        if (data.isEmpty()) {
            PBLogger.e("Notification is null or empty");
        } else {
            this.data = data;
            PBLogger.i("PollDialog" + data.toString());
            handleDialog(data);
        }
    }

    private void handleDialog(Bundle data) {
        // A missing key or fewer than two answers throws a JSONException before show() is reached,
        // so the dialog is not displayed.
        try {
            JSONObject poll = new JSONObject(data.getString("poll"));

            setCancelable(false);
            setTitle(poll.getString("q"));
            if (poll.has("t")) {
                setMessage(poll.getString("t"));
            } else {
                setMessage("Instant Poll");
            }
            final JSONArray buttons = poll.getJSONArray("a");
            String buttonText1 = buttons.getJSONObject(0).getString("text");
            String buttonText2 = buttons.getJSONObject(1).getString("text");
            String buttonId1 = buttons.getJSONObject(0).getString("id");
            String buttonId2 = buttons.getJSONObject(1).getString("id");

            // Entry 0 goes on the negative button and entry 1 on the positive button. Any further
            // entries are ignored.
            setButton(BUTTON_NEGATIVE, buttonText1, buttonId1);

            setButton(BUTTON_POSITIVE, buttonText2, buttonId2);

            setButton(BUTTON_NEUTRAL, getContext().getString(R.string.no_thanks), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dont show again
                    PBPrefs.setPollData(getContext(), null);
                    dialog.dismiss();
                }
            });
            this.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener captures its own buttonId, so a click reports the answer tied to that button.
     */
    private void setButton(int whichButton, String buttonText, final String buttonId) {
        PBLogger.i("PollDialog " + buttonId);
        this.setButton(whichButton, buttonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PushUtils.PollClicked(getContext(), data, buttonId);
            }
        });
    }
}
