/*
 * Gson model with String fields only.
 */
package com.telrelix.huiboss.bean;

/**
 * One goods line of an order or refund (pro_list).
 */
public class ProListBean {
    private String title_img;
    private String p_title;
    private String tagname;
    /**
     * price and number are text; a line total parses both, e.g. "12.50" and "2" give 25.00.
     */
    private String price;
    private String number;

    public String getTitle_img() {
        return title_img;
    }

    public String getP_title() {
        return p_title;
    }

    public String getTagname() {
        return tagname;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }
}
