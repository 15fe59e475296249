package com.jaltalin.SCStsSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCStatisticsTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, "1001", "secret").start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> await(GameServer server, String head, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.stats.received(head).size() < count; i++) {
            Thread.sleep(100);
        }
        return server.stats.received(head);
    }

    @Test
    public void submitSendsAtOnceToTheHeadsHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SCStatistics().init(app, "1001", "secret", server.baseUrl() + "sts/", "x", "y", null);
        Map<String, String> data = new HashMap<>();
        data.put("roleId", "42");
        SCStatistics.sharedInstance().submitStatistics("login", data, false);
        List<String> got = await(server, "login", 1);
        assertEquals(1, got.size());
        assertEquals("{\"roleId\":\"42\"}", got.get(0));
    }
}
