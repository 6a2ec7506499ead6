/*
 * Gson model for one goods row; every field is a String.
 */
package com.telrelix.huiboss.bean;

/**
 * One row of /product/product_list. display "0" on shelf, "1" off; audit "2" under review.
 */
public class Goods {
    private String id;
    private String title;
    private String addtime;
    private String all_sale_num;
    private String title_img;
    private String display;
    private String audit;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getAll_sale_num() {
        return all_sale_num;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * The only setter, so display is the one field that can change after parsing, e.g. from "0" to
     * "1" to show the row as off shelf.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    public String getAudit() {
        return audit;
    }
}
