package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansavio.push.utils.PBPrefs;

import org.junit.Test;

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
        assertTrue(token.startsWith(SENDER_ID + ":"));
        assertEquals(objectId + " " + token, registered.get());
        assertEquals(objectId + " " + token, ids.get());
        assertEquals(APP_ID, server.device(objectId).getString("appId"));
        assertEquals(token, server.device(objectId).getString("token"));
    }
}
