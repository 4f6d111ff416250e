/*
 * Builds and posts one notification per push: the title is the push's or else the app's label, the
 * text has custom fields filled in, and the tap is a broadcast PendingIntent to the class
 * handlerClass picks; on Android O and later it creates the channel first.
 */
package com.lansavio.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.lansavio.push.utils.PBPrefs;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the notification for a push; its tap broadcasts MSG_OPEN with the push to the app's
 * custom handler, else to DefaultPushHandler.
 */
class PBNotificationBuilder {
    private static final String CHANNEL_ID = "lansavio_push";
    private static final int LARGE_ICON_SIZE = 64;
    /** Pushes shown in the same millisecond still get their own notification. */
    private static final AtomicInteger sNextId = new AtomicInteger((int) System.currentTimeMillis());

    void generateNotification(Context context, Bundle bundle, Handler handler) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String title = bundle.getString("title");
        if (title == null) {
            title = appName.toString();
        }
        // The id is both the notification's id and the PendingIntent's request code, so each
        // notification keeps its own intent; with one shared code, FLAG_UPDATE_CURRENT would give
        // every earlier notification this push's extras.
        int id = sNextId.getAndIncrement();

        Intent open = new Intent(DefaultPushHandler.MSG_OPEN);
        open.putExtra(DefaultPushHandler.MSG_OPEN, bundle);
        // setClass makes the broadcast explicit, so only the chosen receiver gets it.
        open.setClass(context, handlerClass(context));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(Utils.modifyCustomFields(context, bundle.getString("message")))
                .setLargeIcon(Utils.getORdownloadIcon(bundle.getString("largeIcon"), context, LARGE_ICON_SIZE))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification must name a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel doesn't add a second one, so this can run on every
            // post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(id, builder.build());
    }

    /**
     * Picks, in order, the receiver set in this process, then the class name kept in the
     * preferences, then DefaultPushHandler; a stored name that doesn't load is logged and falls
     * through to the default.
     */
    private static Class<?> handlerClass(Context context) {
        if (Lansavio.sharedInstance().intentReceiver != null) {
            return Lansavio.sharedInstance().intentReceiver;
        }
        String stored = PBPrefs.getHandler(context);
        if (stored != null) {
            try {
                return Class.forName(stored);
            } catch (ClassNotFoundException e) {
                PBLogger.e("Custom Handler function " + stored + " doesn't exist");
            }
        }
        return DefaultPushHandler.class;
    }
}
