/*
 * Converts org.json values into Java objects by turning them back into JSON text and letting Gson
 * parse that text.
 */
package com.evlato.vstar.util;

import com.google.gson.Gson;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps JSON onto beans with Gson: an object onto a bean of a class, an array onto an array of a
 * component type. A value that does not fit throws a JsonSyntaxException.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static Object toObject(JSONObject json, Class type) {
        return GSON.fromJson(json.toString(), type);
    }

    public static Object toArray(JSONArray json, Class componentType) {
        // A zero-length array of the component type supplies the array class Gson needs. For
        // example, String.class gives String[].class, so ["a","b"] becomes a String[] of length
        // two.
        return GSON.fromJson(json.toString(), Array.newInstance(componentType, 0).getClass());
    }
}
