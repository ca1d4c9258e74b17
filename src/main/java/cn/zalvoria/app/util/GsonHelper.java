/*
 * Wraps one shared Gson instance for parsing and serializing.
 */
package cn.zalvoria.app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 解析，解析失败返回 null
 */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> cls) {
        return parseObject(json, (Type) cls);
    }

    public static <T> T parseObject(String json, Type type) {
        // Gson reports malformed JSON and type mismatches as runtime exceptions, so these come
        // back as null instead of propagating.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
