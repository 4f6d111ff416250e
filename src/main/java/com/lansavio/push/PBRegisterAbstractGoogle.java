/*
 * Registers the device for push with a Google token provider, while subclasses supply getToken and
 * getProviderName. registerForPush stores the handler, resets firedCallback and checks Play
 * services. If the check passes, it starts at most one background thread, which calls
 * attemptRegistration up to five times and waits longer after each failed attempt. Every outcome
 * goes to the stored handler with a code: 1 for success, -7 when services are missing, -8 when the
 * check throws, -9 for unavailable service on the third attempt, -11 for other IOExceptions and
 * -12 for any other throwable.
 */
package com.lansavio.push;

import android.content.Context;

import java.io.IOException;

abstract class PBRegisterAbstractGoogle implements PBRegister {

    private static int REGISTRATION_RETRY_COUNT = 5;
    private static int REGISTRATION_RETRY_BACKOFF_MS = 10000;

    static String DEVICE_REGISTERED_SUCCESSFULLY = "Device has been registered for push notifications successfully ";

    private RegisteredHandler registeredHandler;

    private Thread registerThread;


    private final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    String GP_SERVICE_NOT_INSTALLED = "'Google Play services' app not installed or disabled on the device.";

    /**
     * This string is built during field initialization, so getProviderName runs before any
     * subclass constructor body and must not depend on subclass fields.
     */
    String ISSUE_WITH_MANIFEST_OR_GPS = "Could not register with " + getProviderName() + " due to an issue with your AndroidManifest.xml or with 'Google Play services'.";

    String ERROR_GETTING_TOKEN = "Error while trying getting Token";

    String UNHANDLED_EXCEPTION = "Unhandled exception which is:- ";

    /**
     * Once set, later non-retriable IOExceptions are only logged and are not reported to the
     * handler again, until registerForPush is called with a new handler.
     */
    private boolean firedCallback;

    abstract String getToken(String senderID) throws Throwable;

    abstract String getProviderName();

    PBRegisterAbstractGoogle() {
    }

    @Override
    public void registerForPush(Context context, String senderId, RegisteredHandler callback) {
        // The handler is a field that the worker thread reads on every report, so a later call
        // redirects a running thread's results to the new handler.
        registeredHandler = callback;
        firedCallback = false;
        internalRegisterForPush(senderId);
    }

    private void internalRegisterForPush(final String senderId) {
        // Check if Google Play services Exist and is up to date.
        try {
            if (!PBGCMinstalled.isGMSInstalledAndEnabled()) {
                PBLogger.e(GP_SERVICE_NOT_INSTALLED);
                registeredHandler.complete(null, -7, GP_SERVICE_NOT_INSTALLED);
            } else
                registerInBackground(senderId);

        } catch (Throwable exception) {
            PBLogger.e(ISSUE_WITH_MANIFEST_OR_GPS);
            registeredHandler.complete(null, -8, ISSUE_WITH_MANIFEST_OR_GPS);
        }
    }


    private synchronized void registerInBackground(final String senderId) {

        // A call made while a registration thread is still alive starts nothing new, and its
        // senderId is ignored.
        if (registerThread == null || !registerThread.isAlive()) {
            registerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int currentRetry = 0; currentRetry < REGISTRATION_RETRY_COUNT; currentRetry++) {
                        boolean finished = attemptRegistration(senderId, currentRetry);

                        if (finished) break;

                        // The wait grows linearly: 10 s after attempt 0 and 20 s after attempt 1.
                        // On repeated SERVICE_NOT_AVAILABLE errors, attempt 2 reports -9 and ends
                        // the loop, so the thread runs at most three attempts in that case.
                        Utils.sleep(REGISTRATION_RETRY_BACKOFF_MS * (currentRetry + 1));
                    }
                }
            });
            registerThread.start();
        }
    }

    private boolean attemptRegistration(String senderId, int currentRetry) {
        // Defaults to true, so success, non-retriable IOExceptions and any other throwable all end
        // the retry loop. Only SERVICE_NOT_AVAILABLE can keep it going.
        boolean finished = true;
        try {
            String registrationId = getToken(senderId);

            PBLogger.i(DEVICE_REGISTERED_SUCCESSFULLY + registrationId);

            registeredHandler.complete(registrationId, 1, DEVICE_REGISTERED_SUCCESSFULLY);
        } catch (IOException ex) {
            // The retriable case is detected only when the exception message exactly equals
            // SERVICE_NOT_AVAILABLE.
            if (!SERVICE_NOT_AVAILABLE.equals(ex.getMessage())) {
                // A non retriable error occurred
                PBLogger.e(ERROR_GETTING_TOKEN + " " + getProviderName() + ex.getLocalizedMessage());
                if (!firedCallback)
                    registeredHandler.complete(null, -11, ERROR_GETTING_TOKEN + ex.getLocalizedMessage());
            } else {
                if (currentRetry >= REGISTRATION_RETRY_COUNT - 1) {
                    // No more retries
                    PBLogger.e("Retry count of " + REGISTRATION_RETRY_COUNT + " exceed! Could not get a " + getProviderName() + " Token.");


                } else {
                    // Retry
                    PBLogger.i("'Google Play services' returned " + SERVICE_NOT_AVAILABLE + " error. Current retry count: " + currentRetry);
                    // The -9 report goes out after the third failed attempt, and returning true
                    // stops any further retries.
                    if (currentRetry == 2) {
                        registeredHandler.complete(null, -9, SERVICE_NOT_AVAILABLE);
                        firedCallback = true;
                        return finished;
                    }
                }
                finished = false;
            }
        } catch (Throwable t) {
            // An unexpected error is reported instead of crashing the app.

            PBLogger.e(UNHANDLED_EXCEPTION + getProviderName() + t.getLocalizedMessage());
            registeredHandler.complete(null, -12, UNHANDLED_EXCEPTION + t.getLocalizedMessage());

        }
        return finished;
    }
}
