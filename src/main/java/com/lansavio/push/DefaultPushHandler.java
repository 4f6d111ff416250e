package com.lansavio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

/**
 * Handles a push when the app set no custom handler: MSG_RECEIVE reports it and keeps a poll for
 * the next activity start; MSG_OPEN, the notification's tap, reports the open and opens the push's
 * openURL, else the app.
 */
public class DefaultPushHandler extends BroadcastReceiver {
    static final String MSG_RECEIVE = "com.lansavio.MSG_RECEIVE";
    static final String MSG_OPEN = "com.lansavio.MSG_OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MSG_RECEIVE.equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra(MSG_RECEIVE);
            PushUtils.PushNotificationReceived(context, bundle);
            if (bundle.containsKey("poll")) {
                PBPrefs.setPollData(context, Utils.convertValuesToJsonString(bundle));
            }
        } else if (MSG_OPEN.equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra(MSG_OPEN);
            PushUtils.PushNotificationOpened(context, bundle);
            Intent open;
            if (bundle.getString("openURL") != null) {
                open = new Intent(context, PBWebView.class).putExtras(bundle);
            } else {
                open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            if (open != null) {
                context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
