/*
 * Gson model of the merchant centre reply, with only getters, so after parsing it is read-only.
 */
package com.telrelix.huiboss.bean;

import java.io.Serializable;

/**
 * Data of /userCenter/index: the merchant, its shop and the order summary. Serializable, as it goes
 * into an Intent extra.
 */
public class MerCenterIndex implements Serializable {
    /**
     * Every field is a String, counts and money included, so arithmetic needs parsing and a null
     * check, as Gson leaves missing keys null.
     */
    private String id;
    private String merchant_name;
    private String logo;
    private String collectNum;
    private String province_cn;
    private String city_cn;
    private String region_cn;
    private String month_order;
    private String total_order;
    /**
     * Money arrives as text; parsing "12.50" with new BigDecimal keeps the cents exact, where
     * double may not.
     */
    private String refund_amount;
    private String total_amount;
    /**
     * A second pair of counters alongside month_order and total_order, read the same way.
     */
    private String card_month_order;
    private String card_total_order;
    private String seven_day_refund;
    private String content;
    private String region;
    private String addtime;
    private String address;
    private String certificate;
    /**
     * Plain strings keep the class Serializable with no extra work; adding a non-Serializable
     * field would make writing it fail with NotSerializableException.
     */
    private String other_certificates_img;

    public String getId() {
        return id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public String getProvince_cn() {
        return province_cn;
    }

    public String getCity_cn() {
        return city_cn;
    }

    public String getRegion_cn() {
        return region_cn;
    }

    public String getMonth_order() {
        return month_order;
    }

    public String getTotal_order() {
        return total_order;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getCard_month_order() {
        return card_month_order;
    }

    public String getCard_total_order() {
        return card_total_order;
    }

    public String getSeven_day_refund() {
        return seven_day_refund;
    }

    public String getContent() {
        return content;
    }

    public String getRegion() {
        return region;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getAddress() {
        return address;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getOther_certificates_img() {
        return other_certificates_img;
    }
}
