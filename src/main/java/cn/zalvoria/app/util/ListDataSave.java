/*
 * Stores string lists as JSON text under string keys in a named SharedPreferences file and reads
 * them back through GsonHelper.
 */
package cn.zalvoria.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 JSON 把字符串列表存进 SharedPreferences（文件名为构造时给的 prefsName）
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setDataList(String tag, List<String> list) {
        // Replaces any list stored earlier under tag; apply() writes asynchronously.
        preferences.edit().putString(tag, GsonHelper.toJson(list)).apply();
    }

    /** 存过的列表；没有时为空列表（可修改） */
    public List<String> getDataList(String tag) {
        List<String> list = GsonHelper.parseObject(preferences.getString(tag, null), new TypeToken<List<String>>() {
        }.getType());
        // The result is copied into a new ArrayList, so callers always get a list they can modify
        // without touching the parsed one.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }
}
