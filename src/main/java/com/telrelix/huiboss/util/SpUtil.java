/*
 * sp must be assigned before any call, or the call throws; each write is applied asynchronously
 * and is visible to later reads at once.
 */
package com.telrelix.huiboss.util;

import android.content.SharedPreferences;

public class SpUtil {
    public static SharedPreferences sp;

    public static void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
