package com.telrelix.huiboss.bean;

/**
 * Logged-in user's credentials, stored as JSON under MyApp.KEY_USER and parsed back at startup.
 */
public class LoginUser {
    private String token;
    private String tokenSecret;
    private String uid;

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUid() {
        return uid;
    }
}
