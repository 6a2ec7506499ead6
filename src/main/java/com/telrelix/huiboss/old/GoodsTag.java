/*
 * Gson model of one goods spec with its price and stock as text; parse inventory before comparing
 * quantities.
 */
package com.telrelix.huiboss.old;

public class GoodsTag {
    private String id;
    private String tagname;
    private String price;
    private String inventory;

    public String getId() {
        return id;
    }

    public String getTagname() {
        return tagname;
    }

    public String getPrice() {
        return price;
    }

    public String getInventory() {
        return inventory;
    }
}
