/*
 * Server addresses built once at class load from the huiboss.server system property, with a local
 * default; reassigning BASE_URL later leaves the derived URLs unchanged.
 */
package com.telrelix.huiboss.contant;

public final class Url {
    public static String BASE_URL = System.getProperty("huiboss.server", "http://127.0.0.1:8080");
    public static String API_URL = BASE_URL + "/api";
    public static String IMG_URL = BASE_URL;
    public static String APP_HISTORY = API_URL + "/site/appHistory";
    public static String APP_VERSION = API_URL + "/site/version";
}
