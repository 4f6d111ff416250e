/*
 * Supplies the provider name "GCM" and fetches a registration token for a sender ID from
 * GoogleCloudMessaging, using the context returned by Lansavio.getContext().
 */
package com.lansavio.push;

import com.google.android.gms.gcm.GoogleCloudMessaging;

class PBRegisterGCM extends PBRegisterAbstractGoogle {

    PBRegisterGCM() {
    }

    @Override
    String getProviderName() {
        return "GCM";
    }


    @Override
    String getToken(String senderID) throws Throwable {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(Lansavio.getContext());
        // This is a blocking network call, which is why the base class runs it on its own thread.
        return gcm.register(senderID);
    }


}
