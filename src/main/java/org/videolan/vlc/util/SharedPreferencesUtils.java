/*
 * Thin wrapper over the private "config" SharedPreferences file, which is looked up afresh from
 * the given Context on every call; the singleton itself holds no state.
 */
package org.videolan.vlc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final SharedPreferencesUtils instance = new SharedPreferencesUtils();

    /**
     * The context argument is ignored; each method takes a Context again.
     */
    public static SharedPreferencesUtils getInstant(Context context) {
        return instance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    // value 为 null 时删除该项
    public void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString
        // right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }
}
