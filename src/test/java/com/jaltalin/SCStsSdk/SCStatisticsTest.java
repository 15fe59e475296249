/*
 * Tests the SCStatistics facade, which posts statistics messages, each under a head, to a local
 * GameServer under "sts/"; server.stats groups the received bodies by head path. A message goes
 * out at once, or is stored in the store file and flushed as one batch per head, either on the
 * timer or once the file nears 1024 bytes. Heads listed at init go to the alternate host. onPause
 * moves the send queue into the "scCach" file and onResume sends it. A refused message is sent
 * again until a server accepts it.
 */
package com.jaltalin.SCStsSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.jaltalin.base.SCFileManager;

import gameserver.GameServer;

import java.util.ArrayList;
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
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, "1001", "secret").start();
        base = server.baseUrl() + "sts/";
        init(base);
        Thread.sleep(500); // the start's own flush of the store file runs first
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The facade keeps its first init, so each test inits a fresh one as the game's first start would. */
    private void init(String host) {
        Application app = RuntimeEnvironment.getApplication();
        // base + "alt/" is where the heads named in "pay,buy" are posted; it stays the same even
        // when a test passes another main host.
        new SCStatistics().init(app, "1001", "secret", host, base + "alt/", "pay,buy", null);
    }

    private static List<String> await(GameServer server, String head, int count) throws InterruptedException {
        // Polls up to about 10 s until count bodies arrived under head, then returns what is there
        // even if fewer, so the caller's assertion shows the shortfall.
        for (int i = 0; i < 100 && server.stats.received(head).size() < count; i++) {
            Thread.sleep(100);
        }
        return server.stats.received(head);
    }

    private static String storeFile() {
        return SCStsGlobal.SAVE_FILE_PATH + SCStsGlobal.FILE_scStore;
    }

    @Test
    public void submitSendsAMapAtOnce() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("roleId", "42");
        SCStatistics.sharedInstance().submitStatistics("login", data, false);
        // A map is turned into JSON and posted on its own.
        assertEquals("[{\"roleId\":\"42\"}]", await(server, "login", 1).toString());
    }

    @Test
    public void headsOfAnotherHostArePostedThere() throws Exception {
        SCStatistics.sharedInstance().submitStatistics("pay", "{\"a\":1}", false);
        SCStatistics.sharedInstance().submitStatistics("level", "{\"b\":2}", false);
        assertEquals("[{\"a\":1}]", await(server, "alt/pay", 1).toString());
        assertEquals("[{\"b\":2}]", await(server, "level", 1).toString());
        // "pay" is posted only under "alt/pay" and never under the main host.
        assertTrue(server.stats.received("pay").isEmpty());
    }

    @Test
    public void storedMessagesAreFlushedOnTheTimerAsOneBatchPerHead() throws Exception {
        SCStatistics.sharedInstance().submitStatistics("shop", "{\"n\":1}", true);
        SCStatistics.sharedInstance().submitStatistics("shop", "{\"n\":2}", true);
        ArrayList<String> lines = SCFileManager.sharedInstance().readFile(storeFile());
        // Each stored line is the head, "|split|", then the JSON, in the order submitted; nothing
        // is sent yet.
        assertEquals("[shop|split|{\"n\":1}, shop|split|{\"n\":2}]", lines.toString());
        assertTrue(server.stats.received("shop").isEmpty());

        init(base); // a start schedules the flush at once
        // Both stored messages of the head arrive as one JSON array, and the store file is empty
        // afterwards.
        assertEquals("[[{\"n\":1}, {\"n\":2}]]", await(server, "shop", 1).toString());
        assertTrue(SCFileManager.sharedInstance().readFile(storeFile()).isEmpty());
    }

    @Test
    public void storeIsFlushedEarlyOnceItReaches1024Bytes() throws Exception {
        // The JSON pads 90 'x' characters, so each stored line is about 100 bytes.
        String json = "{\"pad\":\"" + new String(new char[90]).replace('\0', 'x') + "\"}";
        int sent = 0;
        // Keeps storing while the file size plus one more message and 12 bytes stays under 1024,
        // so none of these triggers the early flush.
        while (SCFileManager.sharedInstance().GetFileSize(storeFile()) + json.length() + 12 < 1024) {
            SCStatistics.sharedInstance().submitStatistics("bag", json, true);
            sent++;
        }
        assertTrue(server.stats.received("bag").isEmpty());
        SCStatistics.sharedInstance().submitStatistics("bag", json, true);
        List<String> got = await(server, "bag", 1);
        assertEquals(1, got.size());
        // Counting "pad" in the single batch shows it holds every stored message plus the one that
        // crossed the limit.
        assertEquals(sent + 1, got.get(0).split("\"pad\"").length - 1);
    }

    @Test
    public void aRefusedMessageIsSentAgain() throws Exception {
        // A server built with "other" in place of "secret" refuses the client's messages, so
        // nothing is recorded.
        GameServer wrong = new GameServer(0, "1001", "other").start();
        int port = wrong.port();
        init(wrong.baseUrl() + "sts/");
        SCStatistics.sharedInstance().submitStatistics("retry", "{\"r\":1}", false);
        Thread.sleep(1500);
        assertTrue(wrong.stats.received("retry").isEmpty());
        wrong.stop();
        // A new server on the same port with "secret" gets the message again with no new submit.
        GameServer right = new GameServer(port, "1001", "secret").start();
        try {
            assertEquals("[{\"r\":1}]", await(right, "retry", 1).toString());
        } finally {
            right.stop();
        }
    }

    @Test
    public void pauseMovesTheQueueToTheCacheAndResumeSendsIt() throws Exception {
        // The first pause stops sending, so the message submitted next stays queued and the second
        // pause writes it to the cache.
        SCStatistics.sharedInstance().onPause();
        SCStatistics.sharedInstance().submitStatistics("exit", "{\"e\":1}", false);
        SCStatistics.sharedInstance().onPause();
        ArrayList<String> cache = SCFileManager.sharedInstance().readFile(SCStsGlobal.SAVE_FILE_PATH + "scCach");
        String data = Base64.encodeToString("{\"e\":1}".getBytes(), Base64.NO_WRAP);
        // The cache line joins the head, the JSON in base64 without line breaks and the full
        // target URL with "|split|".
        assertEquals("[exit|split|" + data + "|split|" + base + "exit]", cache.toString());
        Thread.sleep(1500);
        assertTrue(server.stats.received("exit").isEmpty());

        SCStatistics.sharedInstance().onResume();
        assertEquals("[{\"e\":1}]", await(server, "exit", 1).toString());
        // Resume sends the cached message and empties the cache file.
        assertTrue(SCFileManager.sharedInstance().readFile(SCStsGlobal.SAVE_FILE_PATH + "scCach").isEmpty());
    }

    @Test
    public void messagesQueuedFromSeveralThreadsAreAllKept() throws Exception {
        // SCStsNet is used directly: four threads call send on one instance with one message, and
        // pause then writes the queue to the cache.
        final SCStsNet net = new SCStsNet();
        final StrMessageData message = SCStatisticsHelp.packageMsg("many", "{\"m\":1}");
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 20000; i++) {
                        net.send(message);
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        net.pause();
        // 4 threads × 20000 sends = 80000 cache lines, so no send was lost between threads.
        assertEquals(80000, SCFileManager.sharedInstance().readFile(SCStsGlobal.SAVE_FILE_PATH + "scCach").size());
    }
}
