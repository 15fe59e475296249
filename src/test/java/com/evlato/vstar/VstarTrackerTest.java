/*
 * Checks end to end that a login event sent through VstarTracker reaches a local GameServer with
 * its event, type and role id, and that the server's reply comes back and is logged under the
 * "VstarTrack" tag. setUp points VstarTracker at the server through the URL system property, so
 * init and trackLoginEvent must run after it. tearDown clears the property before stopping the
 * server so that no other test keeps using this address.
 */
package com.evlato.vstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import gameserver.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VstarTrackerTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, "1001", "secret").start();
        System.setProperty(VstarTracker.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(VstarTracker.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void loginEventReachesServerAndItsReplyTheHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VstarTracker.init(app);
        VstarTracker.trackLoginEvent(app, "2", "42");
        String logged = null;
        // Polls up to 100 times at 100 ms, about 10 s in all, idling the main looper each round so
        // that a reply posted there gets handled; the loop ends at the first log line starting
        // with "track login".
        for (int i = 0; i < 100 && logged == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VstarTrack")) {
                if (item.msg.startsWith("track login")) logged = item.msg;
            }
        }
        List<Map<String, String>> got = server.vstar.received();
        // Exactly one map means the event was sent once and was not repeated while the reply was
        // handled.
        assertEquals(1, got.size());
        assertEquals("login", got.get(0).get("event"));
        assertEquals("2", got.get(0).get("type"));
        assertEquals("42", got.get(0).get("roleId"));
        // The assertion message shows the log line that was found, or "null" when none came, so a
        // failure says what arrived.
        assertTrue(String.valueOf(logged), logged != null && logged.startsWith("track login ok: {")
                && logged.contains("\"roleId\":\"42\""));
    }
}
