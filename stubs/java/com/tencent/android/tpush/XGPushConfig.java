// Stand-in for the Tencent TPNS push SDK (com.tencent.android.tpush.XGPushConfig): settings and this device's token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static boolean autoInit = true;
    static boolean debug;

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    public static void setAutoInit(boolean enable) {
        autoInit = enable;
    }

    public static void enableAutoStart(Context context, boolean enable) {
        prefs(context).edit().putBoolean("auto_start", enable).apply();
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static String getToken(Context context) {
        // Gives the random token registerPush saved, or empty before that; the SDK's token comes
        // from its servers.
        return prefs(context).getString("token", "");
    }
}
