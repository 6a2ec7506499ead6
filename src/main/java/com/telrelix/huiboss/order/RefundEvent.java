/*
 * Empty marker event, posted on EventBus after a refund is approved or deleted.
 */
package com.telrelix.huiboss.order;

public class RefundEvent {
}
