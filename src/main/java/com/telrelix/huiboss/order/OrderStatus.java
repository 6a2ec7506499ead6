/*
 * Maps server status codes to display labels in two tables filled once by the static initializer:
 * statusMap for order status and refundStatusMap for refund status. Codes "11", "21" and "2" share
 * one label, and so do "3" and "31".
 */
package com.telrelix.huiboss.order;

import java.util.HashMap;
import java.util.Map;

public class OrderStatus {
    public  static Map<String,String> statusMap = new HashMap<>();
    public  static Map<String,String> refundStatusMap = new HashMap<>();
    static {
        statusMap.put("1","待付款");
        statusMap.put("11","待发货");
        statusMap.put("21","待发货");
        statusMap.put("2","待发货");
        statusMap.put("3","待收货");
        statusMap.put("31","待收货");//已送达
        statusMap.put("7","已完成");
        statusMap.put("51","已取消");

        refundStatusMap.put("1","未申请");
        refundStatusMap.put("2","申请退款");
        refundStatusMap.put("3","退款中");
        refundStatusMap.put("4","已完成");
        refundStatusMap.put("5","已拒绝");
        refundStatusMap.put("6","已取消");
    }
}
