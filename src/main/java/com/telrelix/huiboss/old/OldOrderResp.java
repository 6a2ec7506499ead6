/*
 * Holds only order_id, named after its snake_case wire field.
 */
package com.telrelix.huiboss.old;

public class OldOrderResp {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
