/*
 * Read-only goods row with id, title, title_img path, inventory and price as strings, plus
 * total_Pages, an int held on each item rather than on a list wrapper.
 */
package com.telrelix.huiboss.old;

public class PensionGoods {
    private String id;
    private String title;
    private String title_img;
    private String inventory;
    private String price;
    private int total_Pages;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getInventory() {
        return inventory;
    }

    public String getPrice() {
        return price;
    }

    public int getTotal_Pages() {
        return total_Pages;
    }
}
