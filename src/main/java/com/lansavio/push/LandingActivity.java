/*
 * Shows a full-screen in-app notification whose state is claimed from UpdateDisplayState by the id
 * in the launching intent, filling the image, texts and colours from a PBInAppNotification and
 * then animating them in. The primary button opens the notification's Android call-to-action URI,
 * and both it and the close control post a "2/inapp/opened" report. Both then clear Lansavio's
 * viewedInApp flag, finish and release the claimed state. Back does the same without a report. A
 * JSONException while building the screen finishes the activity and releases the state.
 */
package com.lansavio.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.push.utils.PBPrefs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LandingActivity extends Activity {
    /**
     * Display state claimed for mIntentId in onCreate; null means nothing was available to show.
     */
    private UpdateDisplayState mUpdateDisplayState;
    public static final String INTENT_ID_KEY = "com.lansavio.INAPP_INTENT_ID_KEY";
    /**
     * Stays -1 until onCreate reads the extra; every releaseDisplayState call uses this value.
     */
    private int mIntentId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives Integer.MAX_VALUE, which is passed to claimDisplayState like any
        // other id.
        mIntentId = getIntent().getIntExtra(INTENT_ID_KEY, Integer.MAX_VALUE);
        mUpdateDisplayState = UpdateDisplayState.claimDisplayState(mIntentId);

        PBLogger.v("mUpdateDisplayState: " + mUpdateDisplayState + "mIntentId: " + mIntentId);

        // On null, no state was claimed, so the activity finishes without releasing anything.
        if (mUpdateDisplayState == null) {
            finish();
        } else {
            try {
                // A JSONException from building or reading the button data lands here, so the
                // state is released instead of staying claimed.
                onCreateInAppNotification();
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
                UpdateDisplayState.releaseDisplayState(mIntentId);
            }

        }
    }

    /**
     * setContentView must run before the findViewById calls below. The cast at the next line
     * assumes an in-app notification state; any other kind throws ClassCastException, which is not
     * caught.
     */
    private void onCreateInAppNotification() throws JSONException {
        setContentView(R.layout.com_lansavio_android_activity_notification_full);

        ImageView backgroundImage = findViewById(R.id.com_lansavio_android_notification_gradient);
        TextView titleView = findViewById(R.id.com_lansavio_android_notification_title);
        TextView subtextView = findViewById(R.id.com_lansavio_android_notification_subtext);
        LinearLayout closeButtonWrapper = findViewById(R.id.com_lansavio_android_button_exit_wrapper);
        ImageView closeButtonImageView = findViewById(R.id.com_lansavio_android_image_close);

        UpdateDisplayState.DisplayState.InAppNotificationState inApp = (UpdateDisplayState.DisplayState.InAppNotificationState) mUpdateDisplayState.getDisplayState();

        final FadingImageView inAppImageView = findViewById(R.id.com_lansavio_android_notification_image);
        final PBInAppNotification notification = (PBInAppNotification) inApp.getInAppNotification();
        final ArrayList<Button> ctaButtons = new ArrayList<Button>();
        // The layout has one call-to-action button; the list feeds both the setup loop and the
        // entry animations.
        ctaButtons.add(findViewById(R.id.com_lansavio_android_notification_button));

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int orientation = this.getResources().getConfiguration().orientation;
        // In portrait the close wrapper's bottom margin is 6% of the display height, e.g. a 1920
        // px tall display gives (int)(0.06 × 1920) = 115 px; landscape keeps the layout's margin.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButtonWrapper.getLayoutParams();
            params.setMargins(0, 0, 0, (int) (0.06F * size.y));
            closeButtonWrapper.setLayoutParams(params);
        }

        backgroundImage.setBackgroundColor(getParsedColor(notification.getBackgroundColor()));

        // With an image URL the bitmap comes from the image store; if that fails the error is
        // logged and the view stays visible with no bitmap. Without a URL the view is hidden.
        if (notification.getImageUrl() != null) {

            try {
                inAppImageView.setImageBitmap(Utils.getImageStore().getImage(notification.getImageUrl()));
                inAppImageView.showShadow(notification.getFadingImage());
            } catch (ImageStore.CantGetImageException ex) {
                PBLogger.e(ex.getLocalizedMessage());
            }

        } else {
            inAppImageView.setVisibility(View.GONE);
        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(notification.getTitle());
        titleView.setTextColor(getParsedColor(notification.getTitleColor()));

        subtextView.setVisibility(View.VISIBLE);
        subtextView.setText(notification.getBody());
        subtextView.setTextColor(getParsedColor(notification.getBodyColor()));

        // The values are read back by key in setUpInAppButton and its click handler. org.json
        // drops a key whose put value is null, so a null primary text later makes getString throw,
        // which is caught in onCreate and finishes the activity.
        final JSONObject buttonJson = new JSONObject();
        buttonJson.put("primaryText", notification.getPrimaryText());
        buttonJson.put("inapp_id", notification.getId());
        buttonJson.put("primaryCtaAndroid", notification.getPrimaryCta());

        // Covers index 0 only, the single button added above.
        for (int i = 0; i < 1; i++) {
            final Button inAppButton = ctaButtons.get(i);
            setUpInAppButton(inAppButton, buttonJson, i);
        }

        closeButtonImageView.setColorFilter(getParsedColor("#000000"));
        // Closing posts the same report as the button but without a "tracking" object. The post
        // runs on its own thread, so the finish below does not wait for it.
        closeButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject payload = new JSONObject();
                try {
                    // If a put fails, the error is printed and the payload is still sent with
                    // whatever fields were set.
                    payload.put("device_id", PBPrefs.getObjectId(Lansavio.getContext()));
                    payload.put("inapp_id", notification.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PBClient.postAsync(PBPrefs.getApplicationId(Lansavio.getContext()), "2/inapp/opened", payload, new PBClient.ResponseHandler() {
                    @Override
                    void onSuccess(String responseBody) {
                        PBLogger.d("Clicked response" + responseBody);
                    }
                });
                Lansavio.sharedInstance().viewedInApp = false;
                LandingActivity.this.finish();
                UpdateDisplayState.releaseDisplayState(mIntentId);

            }
        });

        setUpNotificationAnimations(inAppImageView, titleView, subtextView, ctaButtons, closeButtonWrapper);
    }

    /**
     * Styles the button and wires a touch highlight and a click handler that opens the
     * call-to-action and reports it.
     */
    private void setUpInAppButton(final Button inAppButton, final JSONObject buttonJson, int which) throws JSONException {
        inAppButton.setVisibility(View.VISIBLE);
        inAppButton.setText(buttonJson.getString("primaryText"));
        inAppButton.setTextColor(getParsedColor("#000000"));

        // Clearing the transformation removes the button's default all-caps styling, so the text
        // shows as given.
        inAppButton.setTransformationMethod(null);

        // The same drawable is set as the background and recoloured by the touch listener, so
        // colour changes show on the button.
        final GradientDrawable buttonBackground = new GradientDrawable();
        inAppButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlight the button while it is pressed
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final int highLight = 864454278;
                    buttonBackground.setColor(highLight);
                } else {
                    buttonBackground.setColor(Color.parseColor("#edd310"));
                }
                // Returning false leaves the event unconsumed so the click listener still fires;
                // returning true would block onClick.
                return false; // make sure to return false
            }
        });

        buttonBackground.setColor(Color.parseColor("#edd310"));
        buttonBackground.setStroke(1, Color.parseColor("#edd310"));
        buttonBackground.setCornerRadius(3);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            inAppButton.setBackgroundDrawable(buttonBackground);
        } else {
            inAppButton.setBackground(buttonBackground);
        }


        inAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null if the key lookup throws; otherwise it ends up holding "button" and,
                // when a URI was launched, "url".
                JSONObject clickedTracking = null;
                try {
                    // A missing key (e.g. a null call-to-action dropped at build time) throws
                    // here, and the outer catch skips straight to the report with no tracking.
                    final String uriString = buttonJson.getString("primaryCtaAndroid");
                    if (uriString != null) {
                        // An empty string skips launching and the "url" entry, but the "button"
                        // entry is still added below.
                        if (uriString.length() > 0) {
                            Uri uri;
                            try {
                                uri = Uri.parse(uriString);
                            } catch (IllegalArgumentException ignored) {
                                // On a parse failure the handler returns before reporting,
                                // finishing or releasing the state.
                                return;
                            }

                            try {
                                Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
                                // With no app to handle the URI the error is ignored and the click
                                // is still tracked and reported.
                                LandingActivity.this.startActivity(uriIntent);
                            } catch (ActivityNotFoundException ignored) {
                            }

                            try {
                                clickedTracking = new JSONObject();
                                clickedTracking.put("url", uriString);
                            } catch (JSONException ignored) {
                            }
                        }
                    }

                    try {
                        String buttonId = "primary";
                        if (clickedTracking == null) {
                            clickedTracking = new JSONObject();
                        }

                        // Sent with the report below, under "tracking".
                        clickedTracking.put("button", buttonId);
                    } catch (JSONException ignored) {
                    }

                } catch (JSONException ignored) {
                }

                JSONObject payload = new JSONObject();
                try {
                    payload.put("device_id", PBPrefs.getObjectId(Lansavio.getContext()));
                    payload.put("inapp_id", buttonJson.getString("inapp_id"));
                    // A null clickedTracking makes org.json drop the "tracking" key rather than
                    // send a null.
                    payload.put("tracking", clickedTracking);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PBClient.postAsync(PBPrefs.getApplicationId(Lansavio.getContext()), "2/inapp/opened", payload, new PBClient.ResponseHandler() {
                    @Override
                    void onSuccess(String responseBody) {
                        PBLogger.d("Clicked response" + responseBody);
                    }
                });
                Lansavio.sharedInstance().viewedInApp = false;
                LandingActivity.this.finish();
                UpdateDisplayState.releaseDisplayState(mIntentId);
            }

        });

    }


    private void setUpNotificationAnimations(ImageView notificationImage, TextView notificationTitle, TextView notificationBody, ArrayList<Button> ctaButtons, LinearLayout closeButtonWrapper) {

        // Grows from 95% to full size over 200 ms, pivoting on the horizontal centre and bottom
        // edge.
        ScaleAnimation scale = new ScaleAnimation(0.95F, 1.0F, 0.95F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 1.0F);
        scale.setDuration(200L);
        notificationImage.startAnimation(scale);

        // Slides each view up from half its own height below its final place, slowing as it
        // arrives.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.0F);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setDuration(200L);
        // One animation object drives title, body and buttons, so they move in step.
        notificationTitle.startAnimation(translate);
        notificationBody.startAnimation(translate);
        for (Button ctaButton : ctaButtons) {
            ctaButton.startAnimation(translate);

        }

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.com_lansavio_android_fade_in);
        closeButtonWrapper.startAnimation(fadeIn);

    }

    /**
     * Expands #RGB shorthand to #RRGGBB, e.g. "#f0a" becomes "#ff00aa"; a null string, like any
     * string Color.parseColor rejects, gives the fallback below.
     */
    private static int getParsedColor(String colorStr) {
        // Length 4 means "#" plus three characters; the regex only matches hex digits, so "#xyz"
        // is left as is and falls back to white.
        if (colorStr != null && colorStr.length() == 4) {
            colorStr = colorStr.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
        }

        // Opaque white is returned for any string Color.parseColor rejects.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception ignored) {
        }

        return color;
    }


    @Override
    public void onBackPressed() {
        // Same cleanup as the close and button handlers, but no opened report is posted.
        Lansavio.sharedInstance().viewedInApp = false;
        UpdateDisplayState.releaseDisplayState(mIntentId);
        super.onBackPressed();
    }

    // Image Downloader
    private static class MyTaskParams {
        /**
         * Bundles the URL and target view because doInBackground takes a single parameter type.
         */
        String imageURL;
        FadingImageView inAppImageView;

        MyTaskParams(String url, FadingImageView imageView) {
            this.imageURL = url;
            this.inAppImageView = imageView;
        }
    }

    private static class DownloadInAppImage extends AsyncTask<MyTaskParams, Void, Bitmap> {
        FadingImageView imageView;


        @Override
        protected Bitmap doInBackground(MyTaskParams... params) {
            String url = params[0].imageURL;
            // Stored in a field here on the worker thread so onPostExecute can use it on the UI
            // thread.
            imageView = params[0].inAppImageView;

            return Utils.downloadBitmap(url, Lansavio.mContext, -1);

        }

        @Override

        protected void onPostExecute(Bitmap result) {
            // A null download result clears the view's image.
            imageView.setImageBitmap(result);
        }
    }
}
