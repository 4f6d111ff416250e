package com.lansavio.example;

import android.app.Application;

import com.lansavio.push.Lansavio;

/** An app that embeds the SDK: it starts it once, here, and hears the ids it gets. */
public class ExampleApplication extends Application {
    static final String APP_ID = "5a1b2c3d4e5f60718293a4b5";
    static final String SENDER_ID = "381822109456";

    @Override
    public void onCreate() {
        super.onCreate();
        Lansavio.sharedInstance().setIdsHandler(new Lansavio.IdsHandler() {
            @Override
            public void userIDs(String userId, String registrationId) {
                System.out.println("Lansavio user id: " + userId);
                System.out.println("Registration token: " + registrationId);
            }
        });
        Lansavio.sharedInstance().init(this, APP_ID, SENDER_ID);
    }
}
