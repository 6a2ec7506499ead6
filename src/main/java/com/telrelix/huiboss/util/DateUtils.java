/*
 * Formats epoch seconds as yyyy-MM-dd HH:mm:ss in the default time zone; the String overload
 * returns non-numeric or null input unchanged.
 */
package com.telrelix.huiboss.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String stampToDateY(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static String stampToDateY(String seconds) {
        try {
            return stampToDateY(Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            return seconds;
        }
    }
}
