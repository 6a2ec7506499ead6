/*
 * Timestamp formatting, image URL completion and hex conversion. stringToHex and hexToString
 * round-trip any text that does not end in NUL characters.
 */
package com.telrelix.huiboss.util;

import com.telrelix.huiboss.contant.Url;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {
    /**
     * time: epoch seconds. type "11": yyyy-MM-dd; "2": yyyy-MM-dd HH:mm; otherwise yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateToString(String time, String type) {
        // Any other type, null included, selects the full pattern.
        String pattern = "11".equals(type) ? "yyyy-MM-dd" : "2".equals(type) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time.trim()) * 1000));
        } catch (RuntimeException e) {
            // Non-numeric or null time comes back unchanged, e.g. "abc" stays "abc".
            return time;
        }
    }

    public static String getImgUrl(String path) {
        // Null and absolute URLs pass through; "a.png" becomes IMG_URL + "a.png", with no slash
        // added.
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return Url.IMG_URL + path;
    }

    /** The UTF-8 bytes of s as lower-case hex. */
    public static String stringToHex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Hex (either case) back to a UTF-8 string; trailing 0x00 bytes (padding) are dropped. */
    public static String hexToString(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An odd trailing digit is skipped, e.g. "41f" yields "A"; a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        byte[] bytes = out.toByteArray();
        int n = bytes.length;
        // Only trailing zeros are removed, e.g. bytes 41 00 42 00 keep 41 00 42.
        while (n > 0 && bytes[n - 1] == 0) {
            n--;
        }
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }
}
