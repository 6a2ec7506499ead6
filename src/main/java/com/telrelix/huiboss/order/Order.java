/*
 * Read-only list-row bean in which amounts, counts, times and flags are all strings, so callers
 * parse them before arithmetic or formatting. Only status has a setter, which lets a screen change
 * one row in place after an action instead of refetching the page.
 */
package com.telrelix.huiboss.order;

import java.util.List;

/**
 * One row of /order/order_list, and of /order/order_refund_list where id and status are the
 * refund's.
 */
public class Order {
    private String id;
    /**
     * The one int field; it is 0 when never assigned.
     */
    private int order_type;
    /**
     * Product lines of the order; null until filled, so check for null before iterating.
     */
    private List<ImgsBean> imgs;
    private String status;
    private String send_type;
    private String auto_complete;
    private String automatic_receive_order;
    private String remove_reason;
    private String settle_amount;
    private String amount;
    private String pro_num;
    private String addtime;
    private String contact;
    private String address;
    private String mobile;
    private String rider_mobile;

    public String getId() {
        return id;
    }

    public int getOrder_type() {
        return order_type;
    }

    public List<ImgsBean> getImgs() {
        return imgs;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSend_type() {
        return send_type;
    }

    public String getAuto_complete() {
        return auto_complete;
    }

    public String getAutomatic_receive_order() {
        return automatic_receive_order;
    }

    public String getRemove_reason() {
        return remove_reason;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getPro_num() {
        return pro_num;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRider_mobile() {
        return rider_mobile;
    }

    /**
     * One product line with image path, title, tagname, unit price and quantity. Here quantity is
     * a string, unlike the int in ShopGoods.
     */
    public static class ImgsBean {
        private String img;
        private String p_title;
        private String tagname;
        private String price;
        /**
         * Parse both strings before multiplying, e.g. "2" times "3.50" gives 7.00.
         */
        private String number;

        public String getImg() {
            return img;
        }

        public String getP_title() {
            return p_title;
        }

        public String getTagname() {
            return tagname;
        }

        public String getPrice() {
            return price;
        }

        public String getNumber() {
            return number;
        }
    }
}
