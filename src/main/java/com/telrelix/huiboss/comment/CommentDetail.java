/*
 * Gson model of one review detail; every field except scoreImg is a String.
 */
package com.telrelix.huiboss.comment;

import com.telrelix.huiboss.bean.ImgBean;

import java.util.List;

/**
 * One review with its goods and, unless anonymous (is_anonymous "2" shows them), the reviewer.
 */
public class CommentDetail {
    private String goodsImg;
    private String goodsName;
    private String tagname;
    /**
     * price and goodsNum are text; their product needs both parsed, e.g. "5.00" and "3" give
     * 15.00.
     */
    private String price;
    private String goodsNum;
    /**
     * The class does not apply is_anonymous itself; any hiding of these reviewer fields is up to
     * the caller.
     */
    private String mobile;
    private String avatars;
    private String addtime;
    private String description;
    /**
     * score must be parsed to an int before use as a star count, e.g. "4" gives 4.
     */
    private String score;
    private List<ImgBean> scoreImg;
    /**
     * Holds text, so comparing with "2".equals(...) stays null-safe.
     */
    private String is_anonymous;
    private String nickname;
    private String username;
    private String order_number;

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getTagname() {
        return tagname;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatars() {
        return avatars;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getDescription() {
        return description;
    }

    public String getScore() {
        return score;
    }

    public List<ImgBean> getScoreImg() {
        return scoreImg;
    }

    public String getIs_anonymous() {
        return is_anonymous;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getOrder_number() {
        return order_number;
    }
}
