/*
 * Event telling the product screens to reload categories or the shown list.
 */
package com.telrelix.huiboss.goods;

public class GoodsEvent {
    /**
     * 1是修改类别，其他值刷新当前商品列表
     */
    public int type;
}
