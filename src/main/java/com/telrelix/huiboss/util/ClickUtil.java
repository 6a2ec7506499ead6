/*
 * A click less than 500 ms after the last one, in any view, counts as fast, e.g. clicks at 1000
 * then 1300 ms. Even a fast click resets the clock.
 */
package com.telrelix.huiboss.util;

import android.os.SystemClock;

public class ClickUtil {
    private static final long MIN_DELAY = 500;
    private static long lastClick;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < MIN_DELAY;
        lastClick = now;
        return fast;
    }
}
