package com.zendatra.bjt.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to objects with one shared Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** For generic targets, e.g. a TypeToken's getType(). */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
