/*
 * Read-only refund bean whose only setter is setStatus, as in OrderDetail. It has no countdown,
 * rider or track fields. It shares OrderDetail.RuleBean and ProListBean, so price-rule and product
 * rendering written for one detail type fits the other. Money, coordinates and times are strings
 * for the caller to parse.
 */
package com.telrelix.huiboss.order;

import com.telrelix.huiboss.bean.ProListBean;

import java.util.List;

/**
 * /order/order_refund_details: the refund (id, status "1".."6", cancel_*) with its order's data;
 * settle_amount is the refund amount.
 */
public class RefundDetail {
    private String id;
    private String status;
    private String cancel_number;
    private String cancel_addtime;
    private String cancel_reason;
    /**
     * The cancel_img entries are objects, each an ImgBean with one img path, rather than bare
     * strings.
     */
    private List<ImgBean> cancel_img;
    private String settle_amount;
    private String amount;
    private String pay_amount;
    private String coupon_amount;
    private String points_amount;
    /**
     * Typed as OrderDetail's nested class, so changing RuleBean changes the parsing of both beans.
     */
    private List<OrderDetail.RuleBean> rule_list;
    private String contact;
    private String address;
    private String mobile;
    private String send_type;
    private String username;
    private String nickname;
    private String longitude;
    private String latitude;
    /**
     * Same product list type as OrderDetail.pro_list.
     */
    private List<ProListBean> pro_list;
    private String note;
    private String order_number;
    private String addtime;
    private String pay_type;
    private String pay_time;
    private String help_elderly_card;
    private String other_amount;

    public String getId() { return id; }
    public String getStatus() { return status; }
    /**
     * status is text from "1" to "6", so compare it with equals rather than numerically; the
     * setter only changes this local copy.
     */
    public void setStatus(String status) { this.status = status; }
    public String getCancel_number() { return cancel_number; }
    public String getCancel_addtime() { return cancel_addtime; }
    public String getCancel_reason() { return cancel_reason; }
    public List<ImgBean> getCancel_img() { return cancel_img; }
    public String getSettle_amount() { return settle_amount; }
    public String getAmount() { return amount; }
    public String getPay_amount() { return pay_amount; }
    public String getCoupon_amount() { return coupon_amount; }
    public String getPoints_amount() { return points_amount; }
    public List<OrderDetail.RuleBean> getRule_list() { return rule_list; }
    public String getContact() { return contact; }
    public String getAddress() { return address; }
    public String getMobile() { return mobile; }
    public String getSend_type() { return send_type; }
    public String getUsername() { return username; }
    public String getNickname() { return nickname; }
    public String getLongitude() { return longitude; }
    public String getLatitude() { return latitude; }
    public List<ProListBean> getPro_list() { return pro_list; }
    public String getNote() { return note; }
    public String getOrder_number() { return order_number; }
    public String getAddtime() { return addtime; }
    public String getPay_type() { return pay_type; }
    public String getPay_time() { return pay_time; }
    public String getHelp_elderly_card() { return help_elderly_card; }
    public String getOther_amount() { return other_amount; }

    /**
     * Holds one image path; pass it through StringUtil.getImgUrl to get a full URL when it is
     * relative.
     */
    public static class ImgBean {
        private String img;

        public String getImg() { return img; }
    }
}
