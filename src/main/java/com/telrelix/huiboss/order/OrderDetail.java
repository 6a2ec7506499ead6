/*
 * Read-only bean for one order's full detail: customer contact and coordinates, rider, products,
 * track steps and a payment breakdown. Only status has a setter. The two countdowns are the only
 * long fields; coordinates and money stay strings for the caller to parse.
 */
package com.telrelix.huiboss.order;

import com.telrelix.huiboss.bean.ProListBean;

import java.util.List;

/**
 * /order/order_details. dfk_countdown and con_countdown are deadlines in epoch seconds.
 */
public class OrderDetail {
    private String id;
    private String status;
    private String send_type;
    /**
     * Remaining seconds are this value minus the current epoch second, e.g. a deadline of 1000 at
     * a current time of 940 leaves 60. Zero or less means the deadline has passed.
     */
    private long dfk_countdown;
    /**
     * Is 0 when never set, which any such subtraction treats as long expired.
     */
    private long con_countdown;
    private String remove_reason;
    /**
     * Steps of the order's track, each with its own note and an addtime string.
     */
    private List<OrderTrack> track_list;
    private String contact;
    private String address;
    private String mobile;
    /**
     * Coordinates are strings and null until set; parse them with Double.parseDouble before using
     * them as a position.
     */
    private String latitude;
    private String longitude;
    private String rider_photo;
    private String rider_name;
    private String rider_mobile;
    private String express;
    private String mer_address;
    /**
     * Same product type as RefundDetail's pro_list, so one renderer fits both.
     */
    private List<ProListBean> pro_list;
    private String note;
    private String nickname;
    private String username;
    private String order_number;
    private String addtime;
    private String pay_type;
    private String pay_time;
    private String amount;
    private String dis_fee;
    private String coupon_amount;
    private String points_amount;
    /**
     * Each RuleBean pairs a rule's name with its amount, both as strings.
     */
    private List<RuleBean> rule_list;
    private String pay_amount;
    private String settle_amount;
    private String help_elderly_card;
    private String other_amount;
    private String old_card_amount;
    private String oid;

    public String getId() { return id; }
    public String getStatus() { return status; }
    /**
     * Changes only this local copy; nothing here sends the new status to the server.
     */
    public void setStatus(String status) { this.status = status; }
    public String getSend_type() { return send_type; }
    public long getDfk_countdown() { return dfk_countdown; }
    public long getCon_countdown() { return con_countdown; }
    public String getRemove_reason() { return remove_reason; }
    public List<OrderTrack> getTrack_list() { return track_list; }
    public String getContact() { return contact; }
    public String getAddress() { return address; }
    public String getMobile() { return mobile; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getRider_photo() { return rider_photo; }
    public String getRider_name() { return rider_name; }
    public String getRider_mobile() { return rider_mobile; }
    public String getExpress() { return express; }
    public String getMer_address() { return mer_address; }
    public List<ProListBean> getPro_list() { return pro_list; }
    public String getNote() { return note; }
    public String getNickname() { return nickname; }
    public String getUsername() { return username; }
    public String getOrder_number() { return order_number; }
    public String getAddtime() { return addtime; }
    public String getPay_type() { return pay_type; }
    public String getPay_time() { return pay_time; }
    public String getAmount() { return amount; }
    public String getDis_fee() { return dis_fee; }
    public String getCoupon_amount() { return coupon_amount; }
    public String getPoints_amount() { return points_amount; }
    public List<RuleBean> getRule_list() { return rule_list; }
    public String getPay_amount() { return pay_amount; }
    public String getSettle_amount() { return settle_amount; }
    public String getHelp_elderly_card() { return help_elderly_card; }
    public String getOther_amount() { return other_amount; }
    public String getOld_card_amount() { return old_card_amount; }
    public String getOid() { return oid; }

    /**
     * A discount rule applied to the order (rule_list).
     */
    public static class RuleBean {
        private String name;
        private String rule_amount;

        public String getName() { return name; }
        public String getRule_amount() { return rule_amount; }
    }
}
