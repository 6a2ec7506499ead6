/*
 * Mutable counterpart of the read-only response beans: every field has a getter and a setter, so a
 * line can be built and edited locally before it is sent.
 */
package com.telrelix.huiboss.old;

/** A basket line; its field names are the wire format of submit_order's products. */
public class ShopGoods {
    private String p_id;
    private String p_title;
    private String p_title_img;
    private String tagid;
    private String tagname;
    /**
     * Unit price as a string; a line total means parsing it and multiplying by number.
     */
    private String price;
    /**
     * Quantity as an int, defaulting to 0; nothing here limits it to positive values.
     */
    private int number;

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public String getP_title_img() {
        return p_title_img;
    }

    public void setP_title_img(String p_title_img) {
        this.p_title_img = p_title_img;
    }

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
