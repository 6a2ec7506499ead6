package com.telrelix.huiboss.bean;

import java.io.Serializable;

/**
 * Gson model of one image with id, img and imgs strings; every field is a String, so it serializes
 * whole.
 */
public class ImgBean implements Serializable {
    private String id;
    private String img;
    private String imgs;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getImgs() {
        return imgs;
    }
}
