package com.telrelix.huiboss.bean;

import java.util.List;

/**
 * A goods category; list holds the subcategories of a top category.
 */
public class GoodsCate {
    private String id;
    private String cate_name;
    private List<GoodsCate> list;

    public String getId() {
        return id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public List<GoodsCate> getList() {
        return list;
    }
}
