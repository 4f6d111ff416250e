/*
 * Static helpers shared by the push code. They record and report location updates through default
 * SharedPreferences and a status-bar notification, fill profile placeholders in message text, and
 * load bitmaps from a URL, the app assets or drawable resources. They also move work onto the main
 * thread or an AsyncTask and convert between Bundles and JSON strings. A location result passes
 * from setLocationUpdatesResult to PushUtils and into a stored summary built by the title and text
 * helpers. The only mutable state here is the ImageStore, which is created on first request and
 * then reused by every background image fetch.
 */
package com.lansavio.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.webkit.URLUtil;

import com.lansavio.push.utils.PBPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * The channel id is used both to create the channel on Android O and later and to tag the
     * notification, so the two uses must stay equal.
     */
    private static final String CHANNEL_ID = "channel_0001";
    /**
     * Stores the flag under KEY_LOCATION_UPDATES_REQUESTED; apply() makes it visible to
     * getRequestingLocationUpdates at once while the disk write finishes asynchronously.
     */
    static void setRequestingLocationUpdates(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_LOCATION_UPDATES_REQUESTED, value)
                .apply();
    }
    // Returns whether location updates have been requested.
    static boolean getRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false);
    }
    // Displays a notification with the location results.
    static void sendNotification(Context context, String notificationDetails) {
        Intent notificationIntent = new Intent(context, PBActivityLifecycleCallbacks.class);
        notificationIntent.putExtra("from_notification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Locations also arrive while no activity is current.
        if (PBActivityLifecycleCallbacks.curActivity != null)
            stackBuilder.addParentStack(PBActivityLifecycleCallbacks.curActivity);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each call replaces
        // its extras instead of adding another.
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_sync).setColor(android.graphics.Color.RED)
        .setContentTitle("Location update").setContentText(notificationDetails).setContentIntent(notificationPendingIntent);
        builder.setAutoCancel(true);



        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the builder is posted
        // without a channel id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = Lansavio.getContext().getApplicationContext().getApplicationInfo().name;


            // Creating a channel whose id already exists does not add a second one, so every call
            // ends up using the same channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,name, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(CHANNEL_ID);



        }
        // The fixed id 0 means each location notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(0, builder.build());
    }

    // Returns the title for reporting about a list of {@link Location} objects.
    static String getLocationResultTitle(Context context, List<Location> locations) {
        // The plural resource picks its form from the count and also formats the count into the
        // text; the current date and time follow in default locale format, giving the count
        // string, then ": ", then the timestamp.
        String numLocationsReported = context.getResources().getQuantityString(
                R.plurals.num_locations_reported, locations.size(), locations.size());
        return numLocationsReported + ": " +
                DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * Lists each location as "(latitude, longitude)" on its own line, e.g. one fix at 1.5, 2.0
     * gives "(1.5, 2.0)\n"; an empty list yields "Unknown".
     */
    private static String getLocationResultText(Context context, List<Location> locations) {
        if (locations.isEmpty()) {
            return "Unknown";
        }
        StringBuilder sb = new StringBuilder();

        for (Location location : locations) {
            sb.append("(");
            sb.append(location.getLatitude());
            sb.append(", ");
            sb.append(location.getLongitude());
            sb.append(")");
            sb.append("\n");
        }

        return sb.toString();
    }

    // Stores the location updates result in SharedPreferences.
    static void setLocationUpdatesResult(Context context, List<Location> locations) {
        PBLogger.d("Location Result" + locations.toString());
        // The list needs at least one element because get(0) throws on an empty list; only the
        // first fix goes to PushUtils, while all of them go into the stored text.
        Location location = locations.get(0);
        if(location != null){
            PushUtils.setLocation(location);
        }

        // The stored value is the title, a newline, then the per-location lines, and
        // getLocationUpdatesResult returns it unchanged.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_LOCATION_UPDATES_RESULT, getLocationResultTitle(context, locations) +
                        "\n" + getLocationResultText(context, locations))
                .apply();
    }

    // Fetches location results from SharedPreferences.
    static String getLocationUpdatesResult(Context context) {
        // Returns an empty string when no result has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LOCATION_UPDATES_RESULT, "");
    }

    /**
     * Replaces placeholders of the form ${key|default}, where key is f_name, l_name, name, email,
     * age or gender, with the value PBPrefs holds for that key or else the default text; null or
     * empty messages come back unchanged.
     */
    static String modifyCustomFields(Context context,String message){

        if(message!= null && !message.isEmpty()){
            // The default must start with a character other than |, { or }, then runs lazily up to
            // the first closing brace, so "${name|friend}" gives key name and default friend.
            final Pattern pattern = Pattern.compile("\\$\\{(f_name|l_name|name|email|age|gender)\\|([^|}{][\\s\\S]*?)\\}");

            // The matcher scans the original text, so replacements made to message below do not
            // shift or disturb later matches.
            Matcher matcher = pattern.matcher(message);
            if(matcher.groupCount() > 0) {
                while (matcher.find()) {
                    // Get the stored attribute, falling back to the value in the placeholder

                    String type = matcher.group(1);
                    String defaultValue = matcher.group(2);
                    String value = PBPrefs.getCustom(context,type);

                   if(value != null) {
                       // String.replace swaps every copy of the same placeholder, e.g. "Hi
                       // ${name|friend}, ${name|friend}" with no stored name becomes "Hi friend,
                       // friend".
                       message = message.replace(matcher.group(0), value);
                   } else {
                       message = message.replace(matcher.group(0), defaultValue);

                   }
                }

            }
        }

        return message;

    }



    /**
     * Throws IllegalArgumentException naming the constant when value is null, and otherwise does
     * nothing.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(String.format("Please set the %1$s constant and recompile the app.", name));
        }
    }

    public static Bitmap getORdownloadIcon(String bitmapIcon, Context ctx, int iconSize) {
        Bitmap icon = null;
        if (bitmapIcon != null) {
            if (bitmapIcon.startsWith("http://") || bitmapIcon.startsWith("https://"))
                icon = downloadBitmap(bitmapIcon, ctx, iconSize);
            if (icon == null)
                icon = getIconFromAssetsOrDrawable(bitmapIcon, ctx);
        }
        return icon;
    }

    /**
     * Tries the asset path as given, then the path with .png, .jpg and .gif appended, then a
     * drawable resource of that name; every failure is swallowed, and null means nothing decoded.
     */
    public static Bitmap getIconFromAssetsOrDrawable(String bitmapStr, Context ctx){
        Bitmap bitmap = null;

        try {
            // Try to load the bitmap from the assets path provided by the user
            InputStream asset = ctx.getAssets().open(bitmapStr);
            // decodeStream returns null for data it cannot decode, which also moves the search on
            // to the next candidate.
            bitmap = BitmapFactory.decodeStream(asset);
            asset.close();
        } catch (Throwable ignored) {
        }

        if (bitmap == null) {
            try {
                List<String> image_extensions = Arrays.asList(new String[] {".png", ".jpg", ".gif"});

                for (String ext: image_extensions) {
                    try {
                        InputStream asset = ctx.getAssets().open(bitmapStr + ext);
                        bitmap = BitmapFactory.decodeStream(asset);
                        asset.close();
                    } catch (Throwable ignored) {
                    }
                    if (bitmap != null)
                        break;
                }

                if (bitmap == null) {
                    // Reached only when no asset matched; an id of 0 means no resource was found.
                    int icon = getResourceIcon(bitmapStr, ctx);
                    if (icon != 0)
                        bitmap = BitmapFactory.decodeResource(ctx.getResources(), icon);
                }

            } catch (Throwable ignored) {
            }
        }
        return bitmap;
    }

    /**
     * Looks the name up first among the app's own drawables, then as a public field of
     * android.R.drawable through reflection; returns 0 when neither exists or the name is null.
     */
    public static int getResourceIcon(String iconName, Context ctx) {
        int icon = 0;

        // matches() tests the whole string, so only a name that is exactly one digit is excluded
        // here.
        if ((iconName != null) && (!iconName.matches("^[0-9]"))) {
            icon = ctx.getResources().getIdentifier(iconName, "drawable", ctx.getPackageName());
            if (icon == 0) {
                try {
                    Field iconField = android.R.drawable.class.getField(iconName);
                    icon = iconField.getInt(null);
                } catch (Throwable ignored) {
                }
            }
        }
        return icon;
    }

    /**
     * Reads the whole response into memory, decodes once for size only and once for pixels, and
     * returns null after logging any failure.
     */
    public static Bitmap downloadBitmap(String bitmapUrl, Context ctx, int iconSize) {
        Bitmap bitmap = null;
        if (bitmapUrl == null)
            return null;

        Log.v("downloadBitmap: ", bitmapUrl);

        InputStream is = null;
        try {
            URL url = new URL(bitmapUrl);
            URLConnection connection = url.openConnection();
            // Both connecting and reading give up after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            is = connection.getInputStream();

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            is.close();
            outstream.close();
            byte[] response = outstream.toByteArray();
            BitmapFactory.Options bo = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
            // allocates no pixels.
            bo.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(response, 0, response.length, bo);

            float sampleSize = 1.0F;
            // An iconSize of -1 keeps full size; otherwise the longer side is divided by the
            // target size in pixels, e.g. a 512x512 image with iconSize 64 at density 2.0 gives
            // 512 / 128 = 4.
            if(-1!=iconSize){
                sampleSize=Math.max(bo.outWidth, bo.outHeight)/(iconSize*ctx.getResources().getDisplayMetrics().density);
            }
            bo.inJustDecodeBounds=false;
            // Rounding gives the integer factor BitmapFactory needs; a result below 1, as for an
            // image smaller than the target, decodes at full size because the decoder treats such
            // values as 1.
            bo.inSampleSize=Math.round(sampleSize);
            bitmap = BitmapFactory.decodeByteArray(response, 0, response.length,bo);
        } catch (Throwable t) {
            Log.w("Could not download: ", t);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
            System.gc();
        }

        return bitmap;
    }
    /**
     * Performs the same download as downloadBitmap but returns the raw bytes undecoded, or null
     * for a null URL or any failure.
     */
    public static byte[] getData(String bitmapUrl) {
        if (bitmapUrl == null)
            return null;

        Log.v("downloadBitmap: ", bitmapUrl);

        InputStream is = null;
        try {
            URL url = new URL(bitmapUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            is = connection.getInputStream();

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            is.close();
            outstream.close();
            return outstream.toByteArray();
        } catch (Throwable t) {
            Log.w("Could not download: ", t);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }
            System.gc();
        }

        return null;
    }



    /**
     * On the main thread the task runs before this method returns; from any other thread it is
     * only queued on the main looper, so callers cannot assume it has finished.
     */
    public static void runOnMainUIThread(Runnable task) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) { //Check if the thread is the UI thread
            task.run(); //Run directly if it is the UI thread
        } else {
            Handler handler = new Handler(Looper.getMainLooper()); //Create the Handler
            handler.post(task); //Run on UI thread
        }
    }

    /**
     * An interruption only prints the stack trace and ends the wait early.
     */
    public static void sleep(int miliSeconds) {
        try {
            Thread.sleep(miliSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every background fetch; getImageStore creates it.
     */
    static private ImageStore imageStore;

    /**
     * Does nothing for a null or invalid URL; otherwise fetches the image on an AsyncTask worker,
     * discards the returned image and logs any CantGetImageException.
     */
    static void runOnBackgroundThread(String url, final ImageStore.Callback callback) {
        if (url != null && URLUtil.isValidUrl(url)) {
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... urls) {
                    try {
                        ImageStore imageStore = getImageStore();
                        // Uses the captured url parameter; execute() passes no arguments, so urls
                        // is empty.
                        imageStore.getImage(url);
                    } catch (ImageStore.CantGetImageException e) {
                        PBLogger.e(e.getLocalizedMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                }
            }.execute();
        }
    }

    /**
     * Created on first use with the Lansavio context and kept for later calls.
     */
    static ImageStore getImageStore() {
        if (imageStore == null) {
            imageStore = new ImageStore(Lansavio.getContext(), Lansavio.getContext().getPackageName());
        }
        return imageStore;
    }

    /**
     * Every value is stored as its toString() text, so numbers and nested types lose their type; a
     * null value throws NullPointerException, which the JSONException handler does not catch.
     */
    static String convertValuesToJsonString(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }
    /**
     * Every JSON value, including nested objects and arrays, is stored as its string form; text
     * that is not a JSON object leaves the bundle empty because the constructor fails before any
     * key is read.
     */
    static Bundle getBundleFromString(String source){
        Bundle bundle =new Bundle();
        PBLogger.i(source);
        try {
            JSONObject jsonObject=new JSONObject(source);
            Iterator<String> iterator=jsonObject.keys();
            while (iterator.hasNext()) {
                String key=iterator.next();
                String value = jsonObject.get(key).toString();
                bundle.putString(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;



    }
    /**
     * These preference keys are shared by the setters and getters above; renaming them leaves
     * values already saved unreachable.
     */
    private static final String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";
    private static final String KEY_LOCATION_UPDATES_RESULT = "location-update-result";
}
