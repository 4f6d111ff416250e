package com.lansavio.push;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One in-app proposal at a time: proposeDisplay gives it an intent id, LandingActivity claims it
 * by that id and releases it when it closes.
 */
class UpdateDisplayState {
    private static final ReentrantLock sLock = new ReentrantLock();
    private static int sNextIntentId = 0;
    private static int sCurrentIntentId = -1;
    private static UpdateDisplayState sCurrent;

    private final DisplayState mDisplayState;

    private UpdateDisplayState(DisplayState displayState) {
        mDisplayState = displayState;
    }

    static ReentrantLock getLockObject() {
        return sLock;
    }

    static boolean hasCurrentProposal() {
        sLock.lock();
        try {
            return sCurrent != null;
        } finally {
            sLock.unlock();
        }
    }

    /** A new intent id for the state, or -1 while another proposal is current. */
    static int proposeDisplay(DisplayState state, String distinctId, String token) {
        sLock.lock();
        try {
            if (sCurrent != null) {
                return -1;
            }
            sCurrent = new UpdateDisplayState(state);
            sCurrentIntentId = ++sNextIntentId;
            return sCurrentIntentId;
        } finally {
            sLock.unlock();
        }
    }

    /** The current proposal when the id is its own, else null. */
    static UpdateDisplayState claimDisplayState(int intentId) {
        sLock.lock();
        try {
            return intentId == sCurrentIntentId ? sCurrent : null;
        } finally {
            sLock.unlock();
        }
    }

    static void releaseDisplayState(int intentId) {
        sLock.lock();
        try {
            if (intentId == sCurrentIntentId) {
                sCurrent = null;
                sCurrentIntentId = -1;
            }
        } finally {
            sLock.unlock();
        }
    }

    DisplayState getDisplayState() {
        return mDisplayState;
    }

    abstract static class DisplayState {
        static final class InAppNotificationState extends DisplayState {
            private final InAppNotification mInAppNotification;

            InAppNotificationState(InAppNotification inAppNotification) {
                mInAppNotification = inAppNotification;
            }

            InAppNotification getInAppNotification() {
                return mInAppNotification;
            }
        }
    }
}
