package com.lansavio.push;

import android.content.Context;

/**
 * Registers the device with a push provider and reports the token, or the failure, once.
 */
interface PBRegister {
    void registerForPush(Context context, String senderId, RegisteredHandler callback);

    interface RegisteredHandler {
        /** code 1 with the registration id on success, a negative code and null otherwise. */
        void complete(String registrationId, int code, String message);
    }
}
