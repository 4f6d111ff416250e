/*
 * Handles a push delivered as job parameters. startProcessing checks the transient extras for a
 * push marker, broadcasts them to a configured handler class or to DefaultPushHandler, and then
 * shows a notification unless the payload asks for a silent push. Bundles without the marker are
 * ignored.
 */
package com.lansavio.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.lansavio.push.utils.PBPrefs;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class GcmIntentJobService extends PBJobServiceBase {
    private final static String PBID = "pb_n_id";
    private static final String GCM_TYPE = "gcm";
    private Handler mHandler;
    /**
     * True only when the bundle has pb_n_id and its message_type is either absent or exactly
     * "gcm". For example, a message_type of "deleted" gives false.
     */
    private static boolean isGcmMessage(Bundle bundle) {
        boolean isGcm = false;
        if (!bundle.containsKey(PBID)) {
            return false;
        }
        String messageType = bundle.getString("message_type");
        if (messageType == null || GCM_TYPE.equals(messageType)) {
            isGcm = true;
        }
        return isGcm;
    }
    @Override
    void startProcessing(JobService jobService, JobParameters params) {
        if (isGcmMessage(params.getTransientExtras())) {
            PBLogger.i("Received a Notificationn.");
            String handlerClassName = PBPrefs.getHandler(this);
            PBLogger.i("customHandler:" + handlerClassName);

            // The payload bundle travels under the same key as the action name.
            final Intent receiveIntent = new Intent(DefaultPushHandler.MSG_RECEIVE);
            Bundle bundle = params.getTransientExtras();
            receiveIntent.putExtra(DefaultPushHandler.MSG_RECEIVE, bundle);
            PBLogger.i("data " + bundle.toString());

            // Set the name/path of handler class
            if (handlerClassName != null) {
                try {
                    // If the class cannot be loaded, DefaultPushHandler gets the intent instead.
                    receiveIntent.setClass(this, Class.forName(handlerClassName));
                } catch (ClassNotFoundException e) {
                    PBLogger.e("Custom Handler function " + handlerClassName
                            + "doesn't exist");
                    e.printStackTrace();
                    receiveIntent.setClass(this, DefaultPushHandler.class);
                }
            } else {
                receiveIntent.setClass(this, DefaultPushHandler.class);
            }

            // The broadcast names one class, so only that receiver gets it, and the notification
            // step below runs whatever the receiver does.
            sendBroadcast(receiveIntent);

  			/* Notify by Default Method */
            try {
                String silent = "false";
                // A silent_push key that is present but holds null makes equalsIgnoreCase throw;
                // the catch swallows this, so no notification is built.
                if (bundle.containsKey("silent_push")) {
                    silent = bundle.getString("silent_push");
                }
                // "true" in any letter case, such as "TRUE", suppresses the notification.
                if (!silent.equalsIgnoreCase("true")) {
                    Lansavio.sharedInstance().NotificationBuilder()
                            .generateNotification(jobService, params.getTransientExtras(), mHandler);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }
}
