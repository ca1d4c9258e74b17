/*
 * Saves and reads string values in one private SharedPreferences file, opened from the application
 * context on each call.
 */
package cn.zalvoria.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalvoria.GlobalContext;

/**
 * 应用数据保存
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs() {
        return GlobalContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Values are saved as their String.valueOf text, so numbers come back as strings and a null
     * value comes back as the text null.
     */
    public static void put(String key, Object value) {
        prefs().edit().putString(key, String.valueOf(value)).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
