package com.lansavio.push;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * HTTP util class
 */
class PBClient {
    /**
     * Request paths are relative to this base, e.g. "2/inapp/opened". The system property
     * lansavio.api.url points it at another server, such as the stand-in in stubs/.
     */
    private static final String BASE_URL = System.getProperty("lansavio.api.url", "https://api.lansavio.com/");

    /* Time out constants */
    private static final int TIMEOUT = 100000;


    /**
     * Callbacks for the result of a request
     */
    static class ResponseHandler {
        void onSuccess(String resBody) {
        }

        void onFailure(int statusCode, String responseBody, Throwable error) {
        }
    }

    /**
     * HTTP GET asynchronously in a separate thread.
     *
     * @param appId           The App Id
     * @param url             The API URL
     * @param jsonBody        the data passed (not sent)
     * @param responseHandler Callbacks for the result
     */
    static void getAsync(final String appId, final String url, final JSONObject jsonBody, final ResponseHandler responseHandler) {
        // jsonBody is not sent; a null verb leaves HttpURLConnection on GET.
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeRequest(url, appId, null, null, responseHandler);
            }
        }).start();
    }

    /**
     * HTTP PUT asynchronously in a separate thread.
     *
     * @param appId           The App Id
     * @param url             The API URL
     * @param jsonBody        the data passed
     * @param responseHandler Callbacks for the result
     */
    static void putAsync(final String appId, final String url, final JSONObject jsonBody, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeRequest(url, appId, "PUT", jsonBody, responseHandler);
            }
        }).start();
    }

    /**
     * HTTP POST asynchronously in a separate thread.
     *
     * @param appId           The App Id
     * @param url             The API URL
     * @param jsonBody        the data passed
     * @param responseHandler Callbacks for the result
     */
    static void postAsync(final String appId, final String url, final JSONObject jsonBody, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeRequest(url, appId, "POST", jsonBody, responseHandler);
            }
        }).start();
    }

    /**
     * Build the needed headers, parameters and execute the HTTP method specified
     * Responses the {@code handler} callback for
     * {@link ResponseHandler#onSuccess(String resBody)} or
     * {@link ResponseHandler#onFailure(int, String responseBody, Throwable error)}
     */
    private static void executeRequest(String url, String appId, String verb, JSONObject params, ResponseHandler handler) {
        HttpURLConnection connection = null;
        String resBody = null;
        int statusCode = -1;
        try {

            connection = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
            connection.setReadTimeout(TIMEOUT);
            connection.setConnectTimeout(TIMEOUT);
            connection.setUseCaches(false);

            // The input flag depends on params only; the request body is written below whenever
            // params is non-null.
            if (params != null)
                connection.setDoInput(true);
            if (appId != null)
                connection.setRequestProperty("X-LANSAVIO-APPID", appId);
            if (verb != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestMethod(verb);
                connection.setDoOutput(true);
            }
            PBLogger.i(verb + " " + url + " " + params + " " + appId);

            if (params != null) {
                String jsonBody = params.toString();

                PBLogger.i("Params: " + jsonBody);

                byte[] body = jsonBody.getBytes("UTF-8");
                // A fixed length sends the exact byte count, not the character count, so multibyte
                // text is sized correctly.
                connection.setFixedLengthStreamingMode(body.length);

                OutputStream os = connection.getOutputStream();
                os.write(body);
            }

            statusCode = connection.getResponseCode();

            PBLogger.i("Response status code: " + statusCode);
            // On failure the body is read from the error stream, falling back to the input stream;
            // resBody stays null if neither exists.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_CREATED) {
                InputStream err = connection.getErrorStream();
                if (err == null)
                    err = connection.getInputStream();
                if (err != null) {
                    Scanner s = new Scanner(err, "UTF-8");
                    // The "\\A" delimiter reads the whole stream as one token; an empty stream
                    // gives "".
                    resBody = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();

                    PBLogger.i("Response: " + resBody);
                } else {
                    PBLogger.w("No response body!");
                }
                if (handler != null) {
                    handler.onFailure(statusCode, resBody, null);
                }
            } else {
                InputStream response = connection.getInputStream();
                Scanner s = new Scanner(response, "UTF-8");
                resBody = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                s.close();

                // A successful request carrying "subscribed" also updates the local
                // notification-enabled state.
                if (params != null && params.has("subscribed")) {
                    Lansavio.setNotificationEnabled(params.getBoolean("subscribed"));
                }

                if (handler != null) {
                    handler.onSuccess(resBody);
                }
            }

        } catch (Throwable t) {
            // On a thrown error statusCode is still -1 unless a response code was read before it.
            if (t instanceof ConnectException || t instanceof UnknownHostException) {
                PBLogger.i("Device is offline, Please check internet connection. Throwable: " + t.getClass().getName());
            } else {
                PBLogger.w(verb + " Error from network. " + t);
            }
            if (handler != null) {
                handler.onFailure(statusCode, null, t);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
