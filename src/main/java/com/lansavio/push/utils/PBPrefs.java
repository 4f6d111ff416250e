package com.lansavio.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file "com.lansavio". Setting a value to null removes its key.
 */
public class PBPrefs {
    private static final String PREFS_NAME = "com.lansavio";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getObjectId(Context context) {
        return get(context, "lansavio_object_id");
    }

    public static void setObjectId(Context context, String objectId) {
        set(context, "lansavio_object_id", objectId);
    }

    public static String getApplicationId(Context context) {
        return get(context, "application_id");
    }

    public static void setApplicationId(Context context, String appId) {
        set(context, "application_id", appId);
    }

    public static String getToken(Context context) {
        return get(context, "token");
    }

    public static void setToken(Context context, String token) {
        set(context, "token", token);
    }

    /** The class name of the app's custom push handler. */
    public static String getHandler(Context context) {
        return get(context, "handler");
    }

    public static void setHandler(Context context, String handler) {
        set(context, "handler", handler);
    }

    public static String getGeneratedUDID(Context context) {
        return get(context, "generated_udid");
    }

    public static void setGeneratedUDID(Context context, String udid) {
        set(context, "generated_udid", udid);
    }

    /** The last push that carried a poll, as JSON, until it is answered or dismissed. */
    public static String getPollData(Context context) {
        return get(context, "poll_data");
    }

    public static void setPollData(Context context, String pollData) {
        set(context, "poll_data", pollData);
    }

    /** A poll whose answer could not be sent yet, with the answer's id. */
    public static String getPollResponse(Context context) {
        return get(context, "poll_response");
    }

    public static void setPollResponse(Context context, String pollResponse) {
        set(context, "poll_response", pollResponse);
    }

    public static String getPollResponseButtonId(Context context) {
        return get(context, "poll_response_button_id");
    }

    public static void setPollResponseButtonId(Context context, String buttonId) {
        set(context, "poll_response_button_id", buttonId);
    }

    /** A profile field set by the app, such as f_name. */
    public static String getCustom(Context context, String field) {
        return get(context, "custom_" + field);
    }

    public static void setCustom(Context context, String field, String value) {
        set(context, "custom_" + field, value);
    }

    /** The last in-app messages fetched, as the API sent them. */
    public static void setInApp(Context context, String inApp) {
        set(context, "inapp", inApp);
    }

    public static void setPermissionStatue(Context context, String permission, boolean granted) {
        prefs(context).edit().putBoolean(permission, granted).apply();
    }

    /** Whether the device is subscribed to notifications, as the API last accepted it. */
    public static void setSubscribed(Context context, boolean subscribed) {
        prefs(context).edit().putBoolean("subscribed", subscribed).apply();
    }
}
