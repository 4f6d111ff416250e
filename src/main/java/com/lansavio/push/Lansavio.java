package com.lansavio.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import com.lansavio.push.utils.PBPrefs;

/**
 * The SDK's start: the host app calls {@code Lansavio.sharedInstance().init(...)} once, from its
 * Application, and sets the handlers and fields it wants through the same instance.
 */
public class Lansavio {
    static Context mContext;
    private static Lansavio sInstance;
    private static String mAppId;
    private static String mRegistrationId;
    private static boolean mRegisterForGCMFired;
    private static boolean mRanSessionInitThread;
    static LOG_LEVEL mLogLevel = LOG_LEVEL.VERBOSE;
    private static RegHandler mRegHandler;
    private static IdsHandler mIdsHandler;
    private static OpenedHandler mOpenedHandler;
    private static ReceivedHandler mReceivedHandler;

    /** Set once the in-app messages were fetched, until the app goes to the background. */
    boolean viewedInApp;
    /** The app's own receiver for MSG_RECEIVE and MSG_OPEN, once setCustomHandler accepted it. */
    Class<? extends BroadcastReceiver> intentReceiver;

    /** From the most to the least detailed; PBLogger logs at and above the one set. */
    public enum LOG_LEVEL {VERBOSE, DEBUG, INFO, WARN, ERROR, NONE}

    public interface RegHandler {
        void registered(String userId, String registrationId);
    }

    public interface IdsHandler {
        void userIDs(String userId, String registrationId);
    }

    public interface OpenedHandler {
        void opened(Bundle notification);
    }

    public interface ReceivedHandler {
        void received(Bundle notification);
    }

    public static synchronized Lansavio sharedInstance() {
        if (sInstance == null) {
            sInstance = new Lansavio();
        }
        return sInstance;
    }

    /**
     * Registers the device for push with the sender id, then subscribes it on the Lansavio API
     * under the application id (24 hexadecimal characters).
     */
    public void init(Context context, String appId, String senderId) {
        mContext = context.getApplicationContext();
        Utils.checkNotNull(appId, "APPLICATION_ID");
        Utils.checkNotNull(senderId, "SENDER_ID");
        if (!PushUtils.isValidApplicationId(appId)) {
            PBLogger.e("The application id " + appId + " is not valid: it must be 24 hexadecimal characters.");
            return;
        }
        mAppId = appId;
        PBPrefs.setApplicationId(mContext, appId);
        ((Application) mContext).registerActivityLifecycleCallbacks(new PBActivityLifecycleCallbacks(this));

        if (PushUtils.GCMExists()) {
            new PBRegisterGCM().registerForPush(mContext, senderId, new PBRegister.RegisteredHandler() {
                @Override
                public void complete(String registrationId, int code, String message) {
                    if (code != 1) {
                        PBLogger.e("Registration failed (" + code + "): " + message);
                        return;
                    }
                    mRegistrationId = registrationId;
                    PBPrefs.setToken(mContext, registrationId);
                    mRegisterForGCMFired = true;
                    String objectId = PBPrefs.getObjectId(mContext);
                    if (objectId == null) {
                        new PushUtils().subscribe();
                    } else {
                        new PushUtils().updateSubscribe(objectId);
                    }
                }
            });
        }
    }

    public void setRegHandler(RegHandler handler) {
        mRegHandler = handler;
    }

    public void setIdsHandler(IdsHandler handler) {
        mIdsHandler = handler;
    }

    public void setOpenedHandler(OpenedHandler handler) {
        mOpenedHandler = handler;
    }

    public void setReceivedHandler(ReceivedHandler handler) {
        mReceivedHandler = handler;
    }

    /** One of the LOG_LEVEL names, in any case; another name is logged and changes nothing. */
    public void setLogLevel(String level) {
        LOG_LEVEL logLevel = PushUtils.getLogLevelFromString(level);
        if (logLevel == null) {
            PBLogger.e("No log level is named " + level);
        } else {
            mLogLevel = logLevel;
        }
    }

    /** The receiver, declared in the app's manifest, that gets MSG_RECEIVE and MSG_OPEN. */
    public void setCustomHandler(Class<? extends BroadcastReceiver> handler) {
        PushUtils.setCustomHandler(handler, mContext);
    }

    /** Kept for the message placeholders, such as ${f_name|friend}, and sent to the device. */
    public void setCustomField(String field, String value) {
        PBPrefs.setCustom(mContext, field, value);
        PushUtils.pushData(field, value);
    }

    public void toggleNotifications(boolean enabled) {
        PushUtils.pushData("subscribed", enabled);
    }

    public void trackLocation(boolean enabled) {
        new LocationUtils().locationUpdatedStatue(enabled);
    }

    PBNotificationBuilder NotificationBuilder() {
        return new PBNotificationBuilder();
    }

    static Context getContext() {
        return mContext;
    }

    static void setNotificationEnabled(boolean enabled) {
        PBPrefs.setSubscribed(mContext, enabled);
    }

    static String getmAppId() {
        return mAppId;
    }

    static String getRegistrationId() {
        return mRegistrationId;
    }

    static boolean isRegisterForGCMFired() {
        return mRegisterForGCMFired;
    }

    static void setRanSessionInitThread(boolean ran) {
        mRanSessionInitThread = ran;
    }

    static RegHandler getRegHandler() {
        return mRegHandler;
    }

    static IdsHandler getIdsHandler() {
        return mIdsHandler;
    }

    static OpenedHandler getOpenedHandler() {
        return mOpenedHandler;
    }

    static ReceivedHandler getReceivedHandler() {
        return mReceivedHandler;
    }
}
