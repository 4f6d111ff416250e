/*
 * Static helpers that register the device with a push backend and keep it in sync. Subscription
 * JSON is built from DeviceInfo and sent asynchronously through PBClient. The returned object id
 * is stored in PBPrefs, and ids, registration, opened and received events are reported to handlers
 * held by Lansavio, with each handler call passed to the main thread through runOnMainUIThread.
 * Other helpers fetch in-app messages and queue them for LandingActivity under the
 * UpdateDisplayState lock, report notification opens and poll answers, and check app ids, log
 * levels and custom receivers. update and the in-app fetch build their request paths from the
 * object id that subscribe stores.
 */
package com.lansavio.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lansavio.push.utils.PBPrefs;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    /**
     * Accepts exactly 24 hexadecimal characters in either case. For example
     * "0123456789abcdefABCDEF01" passes, while a 23-character id, or a 24-character id containing
     * 'g', returns false. A null id throws IllegalArgumentException instead of returning false.
     */
    static boolean isValidApplicationId(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException();
        }
        boolean appIdOnValidSize = appId.length() == 24;
        if (!appIdOnValidSize) {
            return false;
        }
        // The first character outside 0-9, a-f or A-F ends the check with false, so the loop
        // reaches true only when every character is hex.
        for (int i = 0, len = appId.length(); i < len; i++) {
            char c = appId.charAt(i);
            if ((c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'f')
                    || (c >= 'A' && c <= 'F')) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Below API 13 (HONEYCOMB_MR2) the width comes from the deprecated Display.getWidth. From API
     * 13 it is the x of a Point filled by getSize. The annotations let both branches compile
     * against one target.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private static int getDisplayWidth(Display display) {
        int width;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

    /**
     * Sends a partial subscription change, such as a location or a single custom key, as a PUT to
     * 2/subscriptions/<objectId>. A missing context or a device with no stored object id returns a
     * message string and sends no request.
     */
    static String update(final JSONObject data) {

        if (Lansavio.getContext() == null) {
            return TestMessages.WRONG_OR_NUL_CONTEXT(null);
        }

        final String objectId;
        if ((objectId = PBPrefs.getObjectId(Lansavio.getContext())) == null) {
            PBLogger.i("Device must be registered on LansaVio.");
            return "Device must be registered on LansaVio.";
        }
        // One-element array, so the anonymous handler can write the outcome text into a final
        // local. The handler fills it with a success text or with a failure text holding the
        // status, body and error.
        final String[] message = {""};
        PBClient.putAsync(Lansavio.getmAppId(), "2/subscriptions/" + objectId, data,
                new PBClient.ResponseHandler() {
                    @Override
                    void onFailure(int statusCode, String response, Throwable throwable) {
                        PBLogger.d(objectId + " /" + response);
                        message[0] = "Update fail due to:- ,statue code:- " + statusCode + " response:- "
                                + response + " error:- " + throwable.getLocalizedMessage();
                    }

                    @Override
                    void onSuccess(String response) {
                        PBLogger.d(objectId + " /" + response);
                        message[0] = "Update done successfully";
                    }
                });
        return message[0];
    }

    /**
     * Re-sends the full device profile to an existing subscription. It runs only when a context
     * exists and registration with the messaging service has fired, and it marks the session init
     * as run before building the request.
     */
    void updateSubscribe(final String objectId) {

        if (Lansavio.getContext() != null && Lansavio.isRegisterForGCMFired()) {
            Lansavio.setRanSessionInitThread(true);
            PBLogger.i("Update device data on LansaVio");

            try {

                // Top-level fields describe the token, app and device. "1" for platform and
                // "native" for SDKType are fixed values sent with every subscription.
                final JSONObject json = new JSONObject();
                json.put("token", Lansavio.getRegistrationId());
                json.put("appID", Lansavio.getmAppId());
                json.put("uuid", DeviceInfo.getUDID(Lansavio.getContext()));
                json.put("platform", "1");
                json.put("timeZone", DeviceInfo.getTz());
                json.put("countryCode", DeviceInfo.getMCC());
                json.put("SDKType", "native");

                // Device metrics go under a nested metrics key instead of the top level, in the
                // same layout subscribe uses.
                final JSONObject metrics = new JSONObject();
                metrics.put("appVersion", DeviceInfo.getAppVersion());
                metrics.put("resolution", DeviceInfo.getResolution());
                metrics.put("deviceModel", DeviceInfo.getDevice());
                metrics.put("locale", DeviceInfo.getLocale());
                metrics.put("PushBotslibVersion", "3.2.11");
                metrics.put("osVersion", DeviceInfo.getOSVersion());
                metrics.put("carrier", DeviceInfo.getCarrier());

                json.put("metrics", metrics);

                PBClient.putAsync(Lansavio.getmAppId(), "2/subscriptions/" + objectId, json,
                        new PBClient.ResponseHandler() {
                            @Override
                            void onFailure(int statusCode, String response, Throwable throwable) {
                                // A 202 Accepted reported as a failure is taken to mean the server
                                // no longer knows the device. Clearing the stored object id lets
                                // the device register again after the app restarts, as the warning
                                // says.
                                if (statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                                    PBLogger.w("Resetting ObjectId as device not found on LansaVio, \n"
                                            + "Device will register when you close and re-open the app");
                                    PBPrefs.setObjectId(Lansavio.getContext(), null);
                                } else {
                                    PBLogger.e("Request Error: " + response);
                                }


                            }

                            @Override
                            void onSuccess(String response) {
                                // A successful update notifies only the ids handler; the
                                // registered handler is called only from subscribe.
                                PushUtils.idsCallback();
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new subscription with a POST to 2/subscriptions. Unlike updateSubscribe, it leaves
     * appID out of the body and does not check the context first.
     */
    void subscribe() {

        if (!Lansavio.isRegisterForGCMFired())
            return;
        Lansavio.setRanSessionInitThread(true);
        PBLogger.i("Subscribe on LansaVio");

        try {
            final JSONObject json = new JSONObject();
            json.put("token", Lansavio.getRegistrationId());
            json.put("uuid", DeviceInfo.getUDID(Lansavio.getContext()));
            json.put("platform", "1");
            json.put("timeZone", DeviceInfo.getTz());
            json.put("countryCode", DeviceInfo.getMCC());
            json.put("SDKType", "native");

            final JSONObject metrics = new JSONObject();
            metrics.put("appVersion", DeviceInfo.getAppVersion());
            metrics.put("resolution", DeviceInfo.getResolution());
            metrics.put("deviceModel", DeviceInfo.getDevice());
            metrics.put("locale", DeviceInfo.getLocale());
            metrics.put("PushBotslibVersion", "3.2.11");
            metrics.put("osVersion", DeviceInfo.getOSVersion());
            metrics.put("carrier", DeviceInfo.getCarrier());
            json.put("metrics", metrics);
            //Async Post
            PBClient.postAsync(Lansavio.getmAppId(), "2/subscriptions", json,
                    new PBClient.ResponseHandler() {
                        @Override
                        void onFailure(int statusCode, String response, Throwable throwable) {
                            // A failure with a null response body is not logged at all.
                            if (response != null)
                                PBLogger.e("Request Error: " + response);
                        }

                        @Override
                        void onSuccess(String response) {
                            try {

                                // The answer must be a JSON object with an _id. getString throws
                                // JSONException when the key is missing; the catch below only
                                // prints it, so no id is stored and no callback fires.
                                JSONObject jsonObject = new JSONObject(response);
                                PBLogger.d("Lansavio ObjectId:" + jsonObject.get("_id"));
                                if (jsonObject.getString("_id") != null) {
                                    // The id is saved before the callbacks because both callbacks
                                    // read it back from PBPrefs rather than from this response.
                                    PBPrefs.setObjectId(Lansavio.getContext(),
                                            jsonObject.getString("_id"));

                                    PushUtils.idsCallback();
                                    PushUtils.registeredCallback();
                                }

                            } catch (Throwable t) {
                                t.printStackTrace();
                            }


                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the stored user id and token to the ids handler, on the main thread.
     */
    private static void idsCallback() {
        // The handler is checked here so no empty task is posted. It is checked again in
        // internalIdCallback in case it is cleared before the posted task runs.
        if (Lansavio.getIdsHandler() != null) {
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalIdCallback();
                }
            });
        }
    }

    /**
     * Reads the token and object id from PBPrefs when the task runs, not when it was posted. The
     * handler receives the object id as the user id first and the token second.
     */
    private static void internalIdCallback() {
        if (Lansavio.getIdsHandler() != null) {
            String regId;
            String userId;

            regId = PBPrefs.getToken(Lansavio.getContext());
            userId = PBPrefs.getObjectId(Lansavio.getContext());
            Lansavio.getIdsHandler().userIDs(userId, regId);
        }
    }

    /**
     * Uses the same main-thread hand-off as idsCallback, but for the registration handler. Within
     * this class it is called only after subscribe stores a new object id.
     */
    private static void registeredCallback() {

        if (Lansavio.getRegHandler() != null) {
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalRegisteredCallback();
                }
            });
        }
    }

    private static void internalRegisteredCallback() {
        if (Lansavio.getRegHandler() != null) {
            String regId;
            String userId;


            regId = PBPrefs.getToken(Lansavio.getContext());
            userId = PBPrefs.getObjectId(Lansavio.getContext());

            Lansavio.getRegHandler().registered(userId, regId);
        }
    }

    /**
     * Fetches pending in-app messages at most once per shared instance. viewedInApp is set before
     * the request, so later calls skip the fetch even if this request fails. Below Jelly Bean the
     * flag is still set but nothing is fetched.
     */
    static void showAppMessageIfAvailable(final Activity parent) {


        if (!Lansavio.sharedInstance().viewedInApp) {

            Lansavio.sharedInstance().viewedInApp = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                PBLogger.d("showAppMessageIfAvailable");
                PBClient
                        .getAsync(Lansavio.getmAppId(), "2/inapp/" + PBPrefs.getObjectId(Lansavio.getContext()), null,
                                new PBClient.ResponseHandler() {


                                    @Override
                                    void onSuccess(final String response) {

                                        // The raw response is saved to PBPrefs before display.
                                        // showAppMessage then runs on the activity's UI thread,
                                        // and its checked exceptions are only printed.
                                        PBPrefs.setInApp(Lansavio.getContext(), response);
                                        PBLogger.i(response);
                                        parent.runOnUiThread(new Runnable() {
                                            @Override
                                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                            public void run() {
                                                try {
                                                    PushUtils.showAppMessage(response, parent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (BadDecideObjectException e) {
                                                    e.printStackTrace();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
            }
        }
    }

    /**
     * Parses the response as a JSON array and proposes each entry for display while holding the
     * UpdateDisplayState lock. Each proposed entry gets an intent id and a task that loads its
     * image and then starts LandingActivity with that id.
     */
    static void showAppMessage(String response, final Activity parent) throws JSONException, BadDecideObjectException, InterruptedException {
        // An empty string, or an array with no entries, returns without creating a pool or taking
        // the lock.
        if (!response.isEmpty()) {
            final JSONArray in_app = new JSONArray(response);
            if (in_app.length() != 0) {
                // One thread per array entry, so three messages give a pool of three threads even
                // if the loop stops early. The length check above keeps the size at least one,
                // since a fixed pool of zero threads throws IllegalArgumentException.
                ExecutorService executors = Executors.newFixedThreadPool(in_app.length());
                List<Callable<Void>> imageLoads = new ArrayList<Callable<Void>>();

                ReentrantLock lock = UpdateDisplayState.getLockObject();


                // The lock covers the whole loop, so the checks and proposals see one consistent
                // display state. The finally block releases it even if parsing an entry throws
                // JSONException.
                lock.lock();
                try {
                for (int i = 0; i < in_app.length(); i++) {
                    // If a proposal is already current when an iteration starts, that entry and
                    // every later one are skipped.
                    if (UpdateDisplayState.hasCurrentProposal()) {
                        break;
                    }

                    final JSONObject last_inapp = in_app.getJSONObject(i);

                    PBLogger.i("Response per object: " + last_inapp.toString());

                    PBInAppNotification notif = new PBInAppNotification(last_inapp);
                    UpdateDisplayState.DisplayState.InAppNotificationState proposal = new UpdateDisplayState.DisplayState.InAppNotificationState(notif);

                    String objectId = PBPrefs.getObjectId(Lansavio.getContext());

                    // The returned intent id links this proposal to the LandingActivity launch
                    // below, which receives it under INTENT_ID_KEY.
                    final int intentId = UpdateDisplayState.proposeDisplay(proposal, objectId, Lansavio.getRegistrationId());

                    PBLogger.v("IMPORTANT:intentId:" + intentId);


                    // Tasks are only collected here and are submitted after the lock is released,
                    // so image loading never runs while the display-state lock is held.
                    imageLoads.add(new Callable<Void>() {
                        @Override
                        public Void call() {
                            try {
                                Utils.getImageStore().getImage(last_inapp.optString("image"), new ImageStore.Callback() {
                                    @Override
                                    public void onResult(String key, Bitmap image) {
                                        // The activity is started from the image store's callback,
                                        // so the landing screen opens only once the image request
                                        // reports a result.
                                        Intent intent = new Intent(parent, LandingActivity.class);
                                        intent.putExtra(LandingActivity.INTENT_ID_KEY, intentId);
                                        parent.startActivity(intent);
                                    }
                                });
                            } catch (ImageStore.CantGetImageException e) {
                                e.printStackTrace();
                                // If the image cannot be fetched, the display state reserved for
                                // this intent id is released, so it does not stay reserved with no
                                // activity to show it.
                                UpdateDisplayState.releaseDisplayState(intentId);
                            }
                            return null;
                        }
                    });


                }
                } finally {
                lock.unlock();
                }
                // The image loads run on the pool without blocking the calling UI thread; the pool
                // shuts down once they finish.
                for (Callable<Void> task : imageLoads) {
                    executors.submit(task);
                }
                executors.shutdown();
            }
        }
    }

    static boolean FCMExists() {
        return FirebaseMessaging.class != null;
    }

    /**
     * Referencing the class literal loads the class. If the library is missing, the resulting
     * error is caught as a Throwable and reported as false.
     */
    static boolean GCMExists() {
        boolean exists;
        try {
            exists = GoogleCloudMessaging.class != null;
        } catch (Throwable ignored) {
            //package does not exist
            exists = false;
        }
        return exists;
    }

    /**
     * Records a poll answer. It calls the opened handler first, then posts the time, push id and
     * device id to answered/<poll id>/<button id>. The object id and app id come straight from the
     * com.lansavio shared preferences of the given context, not from the Lansavio context.
     */
    public static void PollClicked(final Context context, final Bundle bundle, final String button_id) {
        try {
            openedCallback(bundle);
            JSONObject json = new JSONObject();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // Minute-precision timestamp with a numeric offset. With the zone set to UTC below,
            // the offset is always +0000.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
            df.setTimeZone(tz);
            final String nowAsISO = df.format(new Date());
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "com.lansavio", Context.MODE_PRIVATE);
            String objectId = sharedPref.getString("lansavio_object_id", null);
            String appId = sharedPref.getString("application_id", null);

            json.put("date", nowAsISO);
            json.put("push_id", bundle.getString("pb_n_id"));
            json.put("device_id", objectId);
            json.put("platform", 1);
            try {
                // The poll extra must parse as a JSON object with an id. If it is malformed or has
                // no id, the inner catch prints the error and no answer is posted.
                final String pollString = bundle.getString("poll");
                JSONObject pollObject = new JSONObject(pollString);
                String id = pollObject.getString("id");

                //Async Post
                PBClient.postAsync(appId, "answered/" + id + "/" + button_id, json,
                        new PBClient.ResponseHandler() {
                            @Override
                            void onFailure(int statusCode, String response, Throwable throwable) {
                                // On failure the pending poll data is moved into the response slot
                                // together with the chosen button, so the answer stays in PBPrefs,
                                // and the pending data is then cleared.
                                PBLogger.d(response);
                                PBPrefs.setPollResponse(context, PBPrefs.getPollData(context));
                                PBPrefs.setPollResponseButtonId(context, button_id);
                                PBPrefs.setPollData(context, null);
                            }

                            @Override
                            void onSuccess(String response) {
                                // On success all three poll entries in PBPrefs are cleared,
                                // leaving nothing pending.
                                PBLogger.d(response);
                                PBPrefs.setPollData(context, null);
                                PBPrefs.setPollResponse(context, null);
                                PBPrefs.setPollResponseButtonId(context, null);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a notification open to 2/pushOpened. The opened handler is called from both response
     * branches, so it fires only after the request finishes, whether or not it succeeds.
     * PollClicked, by contrast, calls the handler before its request.
     */
    public static void PushNotificationOpened(final Context context, final Bundle bundle) {

        try {
            JSONObject json = new JSONObject();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
            df.setTimeZone(tz);
            final String nowAsISO = df.format(new Date());
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "com.lansavio", Context.MODE_PRIVATE);
            String objectId = sharedPref.getString("lansavio_object_id", null);
            String appId = sharedPref.getString("application_id", null);

            json.put("date", nowAsISO);
            json.put("push_id", bundle.getString("pb_n_id"));
            json.put("device_id", objectId);
            json.put("platform", 1);

            //Async Post
            PBClient.postAsync(appId, "2/pushOpened", json,
                    new PBClient.ResponseHandler() {
                        @Override
                        void onFailure(int statusCode, String response, Throwable throwable) {
                            openedCallback(bundle);
                            PBLogger.d(response);
                        }

                        @Override
                        void onSuccess(String response) {
                            openedCallback(bundle);
                            PBLogger.d(response);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread the task runs inline and finishes before this returns. From any other
     * thread it is posted to a Handler on the main looper, and this returns at once.
     */
    static void runOnMainUIThread(Runnable runnable) {
        boolean onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (onMainThread) {
            runnable.run();
        } else {
            Handler mainHandle = new Handler(Looper.getMainLooper());
            mainHandle.post(runnable);
        }
    }

    /**
     * Upper-cases the name with the default locale before valueOf, so a lower-case name matches
     * its upper-case constant. A name that matches no constant gives null, because the
     * IllegalArgumentException is swallowed.
     */
    static Lansavio.LOG_LEVEL getLogLevelFromString(String logLevelString) {
        Lansavio.LOG_LEVEL result = null;
        try {
            result = Lansavio.LOG_LEVEL.valueOf(logLevelString.toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {

        }
        return result;
    }

    /**
     * Saves the receiver's class name to PBPrefs once the class loads. It becomes the shared
     * instance's intentReceiver only if the manifest declares it as a receiver. If that lookup
     * fails, the saved name stays but intentReceiver is left unchanged.
     */
    static void setCustomHandler(Class<? extends BroadcastReceiver> handlerClass, Context context) {
        try {
            Class.forName(handlerClass.getCanonicalName());
        } catch (ClassNotFoundException e) {
            PBLogger.e("Custom Handler function " + handlerClass.getCanonicalName() + "doesn't exist");
            return;
        }
        PBPrefs.setHandler(context, handlerClass.getName());

        ComponentName componentName = new ComponentName(context.getPackageName(), handlerClass.getCanonicalName());
        try {
            context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            PBLogger.e("AndroidManifest.xml missing required receiver: " + handlerClass.getCanonicalName());
            return;
        }

        Lansavio.sharedInstance().intentReceiver = handlerClass;
    }

    /**
     * Sends latitude then longitude as a two-element array under location, through update. For
     * example, 52.1 and 4.3 become {"location":[52.1,4.3]}.
     */
    static void setLocation(Location location) {
        try {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(location.getLatitude());
        jsonArray.put(location.getLongitude());
        JSONObject json = new JSONObject();
        json.put("location", jsonArray);
        update(json);
        }catch (JSONException e){
        }
    }

    /**
     * Logs the current handler before checking it, then passes the delivery to the main thread so
     * the handler always runs there.
     */
    static void openedCallback(final Bundle notification) {
        PBLogger.d("openedHandler: OPENED " + Lansavio.getOpenedHandler());
        if (Lansavio.getOpenedHandler() != null) {
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    PBLogger.d("openedHandler: Opened callback!");
                    internalOpenedCallback(notification);
                }
            });

        }
    }

    /**
     * Checks the handler again because it may have been cleared between posting and running.
     */
    private static void internalOpenedCallback(Bundle notification) {
        PBLogger.d("openedHandler: Opened callback from handler" + Lansavio.getOpenedHandler());
        if (Lansavio.getOpenedHandler() != null) {
            PBLogger.d("openedHandler: Opened callback!");
            Lansavio.getOpenedHandler().opened(notification);
        }
    }

    /**
     * Forwards the notification bundle to the received handler through the same main-thread
     * hand-off.
     */
    static void PushNotificationReceived(Context context, Bundle bundle) {
        receivedCallback(bundle);
    }

    private static void receivedCallback(final Bundle notification) {
        if (Lansavio.getReceivedHandler() != null) {
            runOnMainUIThread(new Runnable() {
                @Override
                public void run() {
                    internalReceivedCallback(notification);
                }
            });
        }
    }

    private static void internalReceivedCallback(final Bundle notification) {
        if (Lansavio.getReceivedHandler() != null) {
            Lansavio.getReceivedHandler().received(notification);
        }
    }

    //Push data

    static void pushData(String key, String value) {
        // Wraps one key/value pair in a JSON object and sends it through update, so a stored
        // object id is needed, as for any update.
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            update(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Boolean variant; the value is stored as a JSON boolean, not a string.
     */
    static void pushData(String key, boolean value) {
        try {
            JSONObject object = new JSONObject();
            object.put(key, value);
            update(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
