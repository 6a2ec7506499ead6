/*
 * Holds one shared Gson instance; Gson is thread-safe, so every caller may reuse it.
 */
package com.net.myokhttp;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
