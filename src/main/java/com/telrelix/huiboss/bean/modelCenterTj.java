package com.telrelix.huiboss.bean;

/**
 * One summary row of the merchant centre: a name and two figures.
 */
public class modelCenterTj {
    private String type_name;
    private String type1;
    private String type2;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }
}
