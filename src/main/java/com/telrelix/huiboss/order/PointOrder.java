/*
 * Read-only bean in which every field is a string, and status is compared as text, never parsed.
 * The list row prints points, the points label, then x and number, so points "200" and number "2"
 * read as 200积分  x2.
 */
package com.telrelix.huiboss.order;

/**
 * One points-mall exchange order (/integralMarket/order_list); status "0" waits for its check,
 * "1" is checked.
 */
public class PointOrder {
    private String id;
    private String title;
    private String img;
    private String points;
    private String number;
    private String nickname;
    private String mobile;
    private String addtime;
    private String status;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getImg() { return img; }
    public String getPoints() { return points; }
    public String getNumber() { return number; }
    public String getNickname() { return nickname; }
    public String getMobile() { return mobile; }
    public String getAddtime() { return addtime; }
    public String getStatus() { return status; }
}
