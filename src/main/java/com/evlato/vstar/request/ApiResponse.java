/*
 * Turns a reply body into a JSON object, checks its result code through the ResultSpec, and reads
 * typed data out of it by key or dotted path. parse must run first; until then json is null and
 * valid is false. On a passing result code, parse converts the spec's data key at once and keeps
 * it in a one-entry cache that the first getData for that key takes.
 */
package com.evlato.vstar.request;

import com.evlato.vstar.request.error.ApiException;
import com.evlato.vstar.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements Serializable {
    /**
     * With a null spec, valid stays false even for well-formed JSON.
     */
    private ResultSpec spec;
    private JSONObject json;
    private boolean valid;
    private HashMap cache;

    public ApiResponse(ResultSpec spec) {
        this.spec = spec;
    }

    /**
     * 获取路径数据 路径格式是key, key.key2 路径需要是JSONObject
     * 
     * @param json
     * @param path
     * @param type
     * @return
     * @throws JSONException
     */
    private Object resolvePath(JSONObject json, String path, Class type) throws JSONException {
        // Walks the path one segment at a time, so "data.user" on {"data":{"user":{...}}} yields
        // the inner object. A missing key throws JSONException and a non-object segment throws
        // ClassCastException; getData reports both as a parse error. Primitive values come back
        // unconverted.
        Object val = null;
        if (null == json)
            return val;
        if (null == path) {
            val = json;
        } else {
            if (path.contains(".")) {
                String fields[] = path.split("\\.");
                val = json;
                for (String key : fields) {
                    val = ((JSONObject) val).get(key);
                }
            } else {
                val = json.get(path);
            }
        }
        if (val instanceof JSONObject) {
            if (JSONObject.class.equals(type)) {
                return val;
            } else {
                val = JsonUtils.toObject((JSONObject) val, type);
            }
        } else if (val instanceof JSONArray) {
            if (JSONArray.class.equals(type)) {
                return val;
            } else {
                // Arrays convert element by element using the component type, so Foo[].class
                // converts each element to Foo.
                val = JsonUtils.toArray(((JSONArray) val), type.getComponentType());
            }
        }
        return val;
    }

    /**
     * 提取字段数据 路径的最后项是数据对象的key
     * 
     * @param name
     * @param type
     * @return
     * @throws JSONException
     */
    private Object extractField(String name, Class type) throws JSONException {
        return resolvePath(json, name, type);
    }

    /**
     * 获取字段数据
     * 
     * @param name
     * @param type
     * @return
     * @throws ApiException
     */
    public Object getData(String name, Class type) throws ApiException {
        Object data = null;
        // remove makes the cached value single-use; a second call for the same key parses the JSON
        // again.
        if (null != cache && cache.containsKey(name)) {
            // 先从缓存读取
            data = cache.remove(name);
        } else if (isValid() && null != json && !type.equals(Void.class)) {
            // 从json重新解析
            try {
                // Reached only for a valid reply; an invalid reply or Void.class as type returns
                // null without parsing.
                data = extractField(name, type);
            } catch (Exception e) {
                throw ApiException.parseError(e);
            }
        }
        return data;
    }

    public void parse(byte[] packet) throws ApiException {
        if (null == packet || packet.length == 0)
            return;

        // Decoded with the platform default charset.
        String jsonString = new String(packet);
        try {
            this.json = new JSONObject(jsonString);
            if (null != spec) {
                String code = json.optString(spec.getResultKey(), "");
                this.valid = spec.isSuccess(code);
                if (valid) {
                    // 暂存数据，只缓存已校验成功的
                    cache = new HashMap();
                    // Runs while the cache is still empty, so getData parses here; a conversion
                    // failure escapes as ApiException and sendWithRetry retries it.
                    cache.put(spec.getDataKey(), getData(spec.getDataKey(), spec.getDataType()));
                }
            }
        } catch (JSONException e) {
            throw ApiException.parseError(e);
        }
    }

    public boolean isValid() {
        return this.valid;
    }

    public Object getResultCode() {
        // Raw result code string, or "" when the key is absent; null without a reply or a spec.
        return null == json || null == spec ? null : json.optString(spec.getResultKey(), "");
    }

    public JSONObject getJson() {
        // Gives a fresh empty object when nothing was parsed, so callers never get null.
        return null == json ? new JSONObject() : json;
    }
}
