/*
 * Carries an integer status code posted on EventBus after an order is shipped or checked.
 */
package com.telrelix.huiboss.order;

public class OrderEvent {

    public  static  int Statu_Dispatch = 3;
    public  static  int Statu_Lift = 7;

    public int statu_code;

    public OrderEvent(int statu_code) {
        this.statu_code = statu_code;
    }
}
