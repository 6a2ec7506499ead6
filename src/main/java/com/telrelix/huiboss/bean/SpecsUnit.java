/*
 * Gson model of one unit.
 */
package com.telrelix.huiboss.bean;

/**
 * A spec unit from /product/product_tag_unit_list.
 */
public class SpecsUnit {
    private String id;
    private String c_name;

    /**
     * Gson uses this constructor; the two-argument one builds a unit directly in code.
     */
    public SpecsUnit() {
    }

    public SpecsUnit(String id, String c_name) {
        this.id = id;
        this.c_name = c_name;
    }

    public String getId() {
        return id;
    }

    public String getC_name() {
        return c_name;
    }
}
