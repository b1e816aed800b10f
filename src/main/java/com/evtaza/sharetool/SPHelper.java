/*
 * Wraps the app-private preferences file named by SP_NAME for storing int values; each make call
 * builds a new wrapper over that same file, and the tests read the share state back from it
 * directly.
 */
package com.evtaza.sharetool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存分享状态的SharedPreferences工具类
 */
public class SPHelper {

    //应用私有的SharedPreferences文件名
    public static final String SP_NAME = "sharetool";

    private final SharedPreferences sp;

    private SPHelper(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPHelper make(Context context) {
        return new SPHelper(context);
    }

    public void setIntData(String key, int value) {
        // apply makes the value visible to later reads of this preferences file at once and writes
        // it to disk in the background, so callers get no success or failure result.
        sp.edit().putInt(key, value).apply();
    }
}
