/*
 * Stand-in for Google Cloud Messaging, which no registry serves: it is not Google's code. It gives
 * each register call a new registration token, as GCM does for a device, so that the SDK's
 * registration runs on this machine. It delivers no pushes; a run sends GCM's broadcast itself.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** A new registration token for the sender. */
    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return senderId + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
