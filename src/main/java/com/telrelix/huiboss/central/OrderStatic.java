/*
 * Gson model of order statistics: flat counters plus a list of orders, each carrying its own
 * refunds. Every value is a String, so totals need parsing before arithmetic.
 */
package com.telrelix.huiboss.central;

import java.util.List;

/**
 * Counters and order rows of /userCenter/order_count and /userCenter/card_order_count.
 */
public class OrderStatic {
    /**
     * Counters are read-only after parsing; a key missing from the reply of either endpoint leaves
     * its field null.
     */
    private String over_order;
    private String refund_order;
    private String total_order;
    private String cancel_order;
    private String done_order;
    private String done_total_order;
    private String done_over_money;
    private String pay_order;
    private String over_money;
    /**
     * Null when the reply has no list key, distinct from an empty page.
     */
    private List<ListBean> list;

    public String getOver_order() {
        return over_order;
    }

    public String getRefund_order() {
        return refund_order;
    }

    public String getTotal_order() {
        return total_order;
    }

    public String getCancel_order() {
        return cancel_order;
    }

    public String getDone_order() {
        return done_order;
    }

    public String getDone_total_order() {
        return done_total_order;
    }

    public String getDone_over_money() {
        return done_over_money;
    }

    public String getPay_order() {
        return pay_order;
    }

    public String getOver_money() {
        return over_money;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One order row; status stays the raw server code string.
     */
    public static class ListBean {
        private String id;
        private String status;
        private String order_number;
        private String addtime;
        private String send_type;
        /**
         * settle_amount is text, e.g. "99.90"; parsing it with new BigDecimal keeps the cents
         * exact.
         */
        private String settle_amount;
        /**
         * Zero or more refunds of this order; null when the key is absent.
         */
        private List<RefundBean> refund_list;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getSend_type() {
            return send_type;
        }

        public String getSettle_amount() {
            return settle_amount;
        }

        public List<RefundBean> getRefund_list() {
            return refund_list;
        }

        /**
         * One refund; its status is separate from the order's status, so one order may hold
         * refunds in different states.
         */
        public static class RefundBean {
            private String id;
            private String cancel_number;
            /**
             * cancel_amount is text like settle_amount; summing several refunds needs each one
             * parsed.
             */
            private String cancel_amount;
            private String status;

            public String getId() {
                return id;
            }

            public String getCancel_number() {
                return cancel_number;
            }

            public String getCancel_amount() {
                return cancel_amount;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
