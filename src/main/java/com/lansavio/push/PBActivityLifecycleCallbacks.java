/*
 * Tracks the current activity and whether the app is in the foreground, treating it as
 * backgrounded only after a pause lasts 500 ms without a resume. Coming back from the background
 * restarts the session time and shows any pending app message. Each activity start also shows
 * messages and replays stored poll data or poll responses. curActivity and the single availability
 * listener are static, so other code can read and subscribe without an instance.
 */
package com.lansavio.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lansavio.push.utils.PBPrefs;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class PBActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on create, start and resume; cleared on destroy only if the destroyed activity is still
     * the current one.
     */
    static Activity curActivity;
    /**
     * Static, so a new instance keeps the existing start time; reset on each return from the
     * background.
     */
    private static Double sStartSessionTime;
    /**
     * Starts true so the first resume is not counted as a return from the background.
     */
    private static boolean mIsForeground = true;
    private static final int CHECK_DELAY = 500;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable check;
    private boolean mPaused = true;
    private final Lansavio mInstance;
    private static ActivityAvailableListener mActivityAvailableListener;

    PBActivityLifecycleCallbacks(final Lansavio instance) {
        mInstance = instance;

        if (sStartSessionTime == null) {
            sStartSessionTime = (double) System.currentTimeMillis();
        }
    }

    /**
     * Only one listener is kept, replacing any earlier one; if an activity is already known it is
     * notified at once.
     */
    static void setActivityAvailableListener(final ActivityAvailableListener listener) {
        if (curActivity != null) {
            listener.available(curActivity);
            mActivityAvailableListener = listener;
        } else {
            mActivityAvailableListener = listener;
        }
    }

    /**
     * Clears whichever listener is set, regardless of the argument.
     */
    public static void removeActivityAvailableListener(final ActivityAvailableListener listener) {
        mActivityAvailableListener = null;
    }

    private static void setCurActivity(final Activity activity) {
        curActivity = activity;
        if (mActivityAvailableListener != null) {
            mActivityAvailableListener.available(curActivity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurActivity(activity);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == curActivity) {
            curActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurActivity(activity);
        mPaused = false;
        // True only if the delayed check ran, e.g. A pauses and B resumes 100 ms later: the check
        // is removed and this stays false.
        final boolean wasBackground = !mIsForeground;
        mIsForeground = true;
        if (check != null) {
            mHandler.removeCallbacks(check);
        }

        if (wasBackground) {
            sStartSessionTime = (double) System.currentTimeMillis();
            // onActivityStarted also calls this on API 16+, so a return from the background calls
            // it on both start and resume.
            PushUtils.showAppMessageIfAvailable(activity);
        } else {
            PBLogger.d("onActivityResumed:foreground");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        PBLogger.d("Activity:" + activity.getPackageName());
        setCurActivity(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            PushUtils.showAppMessageIfAvailable(activity);
        }
        checkForPolls(activity);
    }

    private void checkForPolls(Activity activity) {
        // An empty bundle from the stored string shows no dialog.
        if (PBPrefs.getPollData(activity) != null && !PBPrefs.getPollData(activity).isEmpty()) {
            Bundle extras = Utils.getBundleFromString(PBPrefs.getPollData(activity));
            if (!extras.isEmpty())
                new PollDialog(activity, extras);
        }

        // Any failure replaying the stored poll response is logged and not rethrown.
        if (PBPrefs.getPollResponse(activity) != null && !PBPrefs.getPollResponse(activity).isEmpty()) {
            try {
                Bundle extras = Utils.getBundleFromString(PBPrefs.getPollResponse(activity));
                PushUtils.PollClicked(activity, extras, PBPrefs.getPollResponseButtonId(activity));
            } catch (Exception ex) {
                PBLogger.e(ex.getLocalizedMessage());
            }

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Do Nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;

        if (check != null) {
            mHandler.removeCallbacks(check);
        }

        // Each pause replaces the pending check; after 500 ms it marks the app backgrounded only
        // if no resume cleared mPaused.
        mHandler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (mIsForeground && mPaused) {
                    mIsForeground = false;
                    Lansavio.sharedInstance().viewedInApp = false;
                }
            }
        }, CHECK_DELAY);
    }

    static boolean isInForeground() {
        return mIsForeground;
    }

    static void setForeGroundStatue(boolean val) {
        mIsForeground = val;
    }

    interface ActivityAvailableListener {
        void available(Activity activity);
    }
}
