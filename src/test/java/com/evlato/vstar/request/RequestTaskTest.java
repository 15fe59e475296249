/*
 * Tests RequestTask.enqueue, which sends in the background, retries failed calls and hands the
 * outcome to a ResultHandler's onResult on the main looper thread. Recorder is that handler, and
 * ApiResponseTest reuses it together with params. An HTTP failure gives a ResultError with code 0
 * once the retries run out. A reply that fails the result check gives the reply's numeric code,
 * and it is not retried. The GameServer's "vstar/track" endpoint records every request, so its
 * count shows how many attempts were made.
 */
package com.evlato.vstar.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlato.vstar.app.AppContext;

import gameserver.GameServer;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private GameServer server;
    private String url;

    /** A handler that keeps what onResult got, and on which thread. */
    static class Recorder extends ResultHandler {
        /**
         * The three values the handler hands to the request code: where the result code sits,
         * where the data sits, and which class the data becomes.
         */
        private final String resultKey;
        private final String dataKey;
        private final Class dataType;
        /**
         * done is volatile so that a write from any thread is seen by the polling loop in await;
         * result, error and thread are written before it and so are visible once done reads true.
         */
        volatile boolean done;
        Object result;
        ResultError error;
        Thread thread;

        Recorder(String resultKey, String dataKey, Class dataType) {
            this.resultKey = resultKey;
            this.dataKey = dataKey;
            this.dataType = dataType;
        }

        public String getResultKey() {
            return resultKey;
        }

        /**
         * Only the exact string "0" counts as success; a missing or null value fails the check.
         */
        public boolean isSuccess(String value) {
            return "0".equals(value);
        }

        public String getDataKey() {
            return dataKey;
        }

        public Class getDataType() {
            return dataType;
        }

        @Override
        public void onResult(Object result, ResultError error) {
            this.result = result;
            this.error = error;
            this.thread = Thread.currentThread();
            done = true;
        }

        Recorder await() throws InterruptedException {
            // Polls up to 300 times at 50 ms, about 15 s, idling the main looper so that a result
            // posted there is delivered; the assertion after the loop fails the test if none came.
            for (int i = 0; i < 300 && !done; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no result", done);
            return this;
        }
    }

    /**
     * Pairs the arguments in order as key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Hashtable params(String... keyValues) {
        Hashtable params = new Hashtable();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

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
    public void failedCallIsRetriedThenReportedAsResultError() throws Exception {
        Recorder handler = new Recorder("code", "data", JSONObject.class);
        long start = System.currentTimeMillis();
        // No event: the server answers 400 each time.
        RequestTask.enqueue(url, params("roleId", "42"), handler, 5000, 15000, true, 2);
        handler.await();
        assertTrue(System.currentTimeMillis() - start >= 6000);
        assertEquals(2, server.vstar.received().size());
        assertNull(handler.result);
        // The 400 reply holds no result code to read, so the error code is 0.
        assertEquals(0, handler.error.getCode());
        // onResult runs on the main looper's thread, not on the thread that sent the request.
        assertSame(Looper.getMainLooper().getThread(), handler.thread);
    }

    @Test
    public void failedResultCodeBecomesTheErrorCodeOrZeroWhenNotNumeric() throws Exception {
        Recorder byCode = new Recorder("code", "data", JSONObject.class);
        // Short overload; the reply's "code" value is 1002, a number, so the failed check turns it
        // into the error code.
        RequestTask.enqueue(url, params("event", "purchase"), byCode);
        assertEquals(1002, byCode.await().error.getCode());

        Recorder byMsg = new Recorder("msg", "data", JSONObject.class);
        // With "msg" as the result key the failing value is not numeric, so the code falls back to
        // 0.
        RequestTask.enqueue(url, params("event", "purchase"), byMsg);
        assertEquals(0, byMsg.await().error.getCode());
        // A reply that fails its result check is not retried.
        assertEquals(2, server.vstar.received().size());
    }
}
