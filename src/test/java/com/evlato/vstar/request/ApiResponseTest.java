/*
 * Exercises ApiResponse on raw reply bytes, with RequestTaskTest.Recorder supplying the result
 * key, data key and data type. After parse, getData follows a dotted key path into nested JSON and
 * converts the value into the requested class. A plain class is filled from JSON members, and an
 * array is converted element by element by its component type. A null key returns the whole reply
 * as a JSONObject, and Void returns nothing. A missing path raises ApiException with PARSE_ERROR,
 * and a response built with no handler has no result code.
 */
package com.evlato.vstar.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlato.vstar.request.error.ApiException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {
    /**
     * Conversion target; level is filled from the string "3" in one place and from the numbers 1
     * and 2 in the array, so both forms must convert to int.
     */
    static class User {
        String name;
        int level;
    }

    @Test
    public void dottedPathsReachNestedDataAndArraysConvertByComponentType() throws Exception {
        ApiResponse response = new ApiResponse(new RequestTaskTest.Recorder("code", "data.user", User.class));
        response.parse(("{\"code\":\"0\",\"data\":{\"user\":{\"name\":\"ann\",\"level\":\"3\"},"
                + "\"items\":[{\"name\":\"a\",\"level\":1},{\"name\":\"b\",\"level\":2}]}}").getBytes("UTF-8"));
        // The reply is valid because its "code" value is "0", which Recorder.isSuccess accepts.
        assertTrue(response.isValid());

        User user = (User) response.getData("data.user", User.class);
        assertEquals("ann", user.name);
        assertEquals(3, user.level);

        // "data.items" is not the Recorder's data key, so getData reads whatever path it is given
        // and not only the configured one.
        User[] items = (User[]) response.getData("data.items", User[].class);
        assertEquals(2, items.length);
        assertEquals("b", items[1].name);
        assertEquals(2, items[1].level);

        try {
            // "data" exists but has no "none" member; the read must throw instead of returning
            // null.
            response.getData("data.none", User.class);
            fail("missing key read");
        } catch (ApiException e) {
            assertEquals(ApiException.PARSE_ERROR, e.getCode());
        }
    }

    @Test
    public void nullDataKeyReadsTheWholeReplyAndVoidTypeReadsNothing() throws Exception {
        byte[] reply = "{\"code\":\"0\",\"data\":{}}".getBytes("UTF-8");
        ApiResponse whole = new ApiResponse(new RequestTaskTest.Recorder("code", null, JSONObject.class));
        whole.parse(reply);
        assertEquals("0", ((JSONObject) whole.getData(null, JSONObject.class)).getString("code"));

        ApiResponse none = new ApiResponse(new RequestTaskTest.Recorder("code", "data", Void.class));
        none.parse(reply);
        assertTrue(none.isValid());
        // A Void data type yields null even though "data" holds an object.
        assertNull(none.getData("data", Void.class));
    }

    @Test
    public void replyParsedWithoutASpecHasNoResultCode() throws Exception {
        ApiResponse response = new ApiResponse(null);
        response.parse("{\"code\":\"0\"}".getBytes("UTF-8"));
        // With a null handler there is no result key, so no code is read even though the reply has
        // "code".
        assertNull(response.getResultCode());
    }
}
