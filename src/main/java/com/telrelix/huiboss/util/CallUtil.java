/*
 * ACTION_DIAL only fills in the dialer and needs no call permission; NEW_TASK lets a non-activity
 * context start it.
 */
package com.telrelix.huiboss.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtil {
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
