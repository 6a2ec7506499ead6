/*
 * Unrounded conversion of dp to pixels by system density, e.g. 3 gives 4.5 at density 1.5.
 */
package com.telrelix.huiboss.util;

import android.content.res.Resources;

public class DisplayUtil {
    public static float dp2px(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
