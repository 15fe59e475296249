/*
 * Tests HttpExecutor.sendWithRetry against a local GameServer whose "vstar/track" endpoint records
 * the parameters of each request it gets. Each test builds a RequestConfig through
 * RequestConfigBuilder from a URL, a request type and a Hashtable of parameters. It then passes an
 * ApiResponse to fill (or null), a flag and a retry count. setUp gives AppContext the application
 * before any send, and the server is restarted for every test so received counts start at zero.
 */
package com.evlato.vstar.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evlato.vstar.app.AppContext;
import com.evlato.vstar.request.error.ApiException;

import gameserver.GameServer;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
    private GameServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0, "1001", "secret").start();
        url = server.baseUrl() + "vstar/track";
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachRequestTypeCarriesItsParams() throws Exception {
        // The role id holds a space, '&' and '=', so a wrong encoding would split it or add an "x"
        // key; the server must decode exactly the same two pairs for form POST, JSON POST and GET.
        Hashtable params = RequestTaskTest.params("event", "login", "roleId", "4 2&x=y");
        int[] types = { RequestConfig.TYPE_POST, RequestConfig.TYPE_POST_JSON, RequestConfig.TYPE_GET };
        for (int i = 0; i < types.length; i++) {
            ApiResponse response = new ApiResponse(new RequestTaskTest.Recorder("code", "data", JSONObject.class));
            HttpExecutor.sendWithRetry(new RequestConfigBuilder(url, types[i], params), response, false, 0);
            assertTrue(response.isValid());
            // Requests go out one after another on this thread, so the i-th received map belongs
            // to types[i].
            Map<String, String> got = server.vstar.received().get(i);
            assertEquals(params, new Hashtable(got));
        }
    }

    @Test
    public void noNetworkFailsBeforeSending() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            HttpExecutor.sendWithRetry(new RequestConfigBuilder(url, RequestConfig.TYPE_POST,
                    RequestTaskTest.params("event", "login")), null, true, 3);
            fail("sent without a network");
        } catch (ApiException e) {
            assertEquals(ApiException.NETWORK_ERROR, e.getCode());
        }
        assertEquals(0, server.vstar.received().size());
    }

    @Test
    public void zeroTimeoutsTakeTheDefaultsSoASilentServerTimesOut() throws Exception {
        // The connection waits in the backlog and no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            // This config carries no timeouts, so only the executor's default read timeout can end
            // the wait on a socket that accepts but never answers.
            RequestConfig config = new RequestConfigBuilder("http://127.0.0.1:" + silent.getLocalPort() + "/",
                    RequestConfig.TYPE_POST, RequestTaskTest.params("event", "login"));
            // The send runs on its own thread so that the test can bound the wait with join; the
            // ApiException of the timeout is swallowed because only the ending matters.
            Thread sender = new Thread(() -> {
                try {
                    HttpExecutor.sendWithRetry(config, null, false, 0);
                } catch (ApiException e) {}
            });
            sender.start();
            // 15 s default read timeout and the 3 s wait.
            sender.join(25000);
            // join returns after at most 25 s; a live sender means the read never timed out.
            assertFalse("still waiting for the reply", sender.isAlive());
        }
    }
}
