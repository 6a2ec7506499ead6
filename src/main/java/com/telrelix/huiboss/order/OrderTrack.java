package com.telrelix.huiboss.order;

/**
 * One step of an order's track; addtime is a unix timestamp in seconds.
 */
public class OrderTrack {
    private String note;
    private String addtime;

    public String getNote() {
        return note;
    }

    public String getAddtime() {
        return addtime;
    }
}
