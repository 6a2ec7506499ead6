/*
 * Gson model of one review row with the reviewer's mobile, the goods and any attached images.
 */
package com.telrelix.huiboss.comment;

import com.telrelix.huiboss.bean.ImgBean;

import java.util.List;

/**
 * One review in the list. addtime is epoch seconds; score "1".."5".
 */
public class Comment {
    private String id;
    private String mobile;
    private String description;
    private String goodsName;
    /**
     * Multiply the parsed seconds by 1000 for Java millisecond APIs, e.g. "90" becomes 90000.
     */
    private String addtime;
    private String score;
    private String goodsImg;
    /**
     * Review images, each an ImgBean; null when the key is absent.
     */
    private List<ImgBean> scoreImg;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDescription() {
        return description;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getScore() {
        return score;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public List<ImgBean> getScoreImg() {
        return scoreImg;
    }
}
