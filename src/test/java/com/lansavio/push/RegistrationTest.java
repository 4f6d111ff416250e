/*
 * Tests device registration. The first start gets a token from GoogleCloudMessaging and POSTs to
 * 2/subscriptions; the server stores the body, adds the X-LANSAVIO-APPID header as "appId" and
 * returns a new id, and both handlers receive the id and the token. A later init with a stored id
 * PUTs fields to 2/subscriptions/<id>, which merges them into the record. When the server answers
 * "device not found", the stored id must be forgotten. init with a malformed app id stores
 * nothing, a null sender id throws, and without Play services no token is stored.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lansavio.push.utils.PBPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

public class RegistrationTest extends SdkTest {

    @Test
    public void firstStartSubscribesAndHandsTheIdsToBothHandlers() throws Exception {
        AtomicReference<String> registered = new AtomicReference<>();
        AtomicReference<String> ids = new AtomicReference<>();
        Lansavio.sharedInstance().setRegHandler((userId, token) -> registered.set(userId + " " + token));
        Lansavio.sharedInstance().setIdsHandler((userId, token) -> ids.set(userId + " " + token));

        String objectId = start();

        waitFor(() -> registered.get() != null && ids.get() != null);
        String token = PBPrefs.getToken(app);
        // The GoogleCloudMessaging class on the test classpath builds the token as the sender id,
        // a colon and random hex.
        assertTrue(token.startsWith(SENDER_ID + ":"));
        assertEquals(objectId + " " + token, registered.get());
        assertEquals(objectId + " " + token, ids.get());
        // "appId" is written by the server from the request header, not taken from the body.
        assertEquals(APP_ID, server.device(objectId).getString("appId"));
        assertEquals(token, server.device(objectId).getString("token"));
    }

    @Test
    public void laterStartUpdatesTheStoredDeviceAndForgetsAnIdTheServerDoesNotKnow() throws Exception {
        String objectId = start();
        AtomicReference<String> ids = new AtomicReference<>();
        Lansavio.sharedInstance().setIdsHandler((userId, token) -> ids.set(userId));

        Lansavio.sharedInstance().init(app, APP_ID, SENDER_ID);

        // "appID", with a capital D, can only come from the update body, so its presence shows the
        // PUT arrived and was merged.
        waitFor(() -> server.device(objectId).has("appID") && ids.get() != null);
        assertEquals(objectId, ids.get());
        assertEquals(APP_ID, server.device(objectId).getString("appID"));
        assertEquals(PBPrefs.getToken(app), server.device(objectId).getString("token"));

        // These 24 hex digits have the shape of a server id, but no device is stored under them,
        // so the PUT gets 202 "device not found".
        PBPrefs.setObjectId(app, "ffffffffffffffffffffffff");
        Lansavio.sharedInstance().init(app, APP_ID, SENDER_ID);
        waitFor(() -> PBPrefs.getObjectId(app) == null);
    }

    @Test
    public void initRegistersNothingWithoutValidIdsOrPlayServices() {
        // This matches APP_ID except for its last character, 'z', which is not a hex digit; no
        // application id may be stored.
        Lansavio.sharedInstance().init(app, "5a1b2c3d4e5f60718293a4bz", SENDER_ID);
        assertNull(PBPrefs.getApplicationId(app));

        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> Lansavio.sharedInstance().init(app, APP_ID, null));
        assertEquals("Please set the SENDER_ID constant and recompile the app.", missing.getMessage());

        ShadowLog.clear();
        // Play services were never installed in this test, unlike in start(), so no token is
        // expected and a log line must contain "(-7)".
        Lansavio.sharedInstance().init(app, APP_ID, SENDER_ID);
        assertNull(PBPrefs.getToken(app));
        assertTrue(ShadowLog.getLogsForTag("Lansavio").stream().anyMatch(log -> log.msg.contains("(-7)")));
    }
}
