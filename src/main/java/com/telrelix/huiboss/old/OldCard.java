/*
 * Read-only record of a card: id, name, phone, card number and balance, all kept as strings;
 * Serializable, so it can be put in an Intent extra.
 */
package com.telrelix.huiboss.old;

import java.io.Serializable;

public class OldCard implements Serializable {
    private String id;
    private String name;
    private String phone;
    private String card;
    private String balance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCard() {
        return card;
    }

    public String getBalance() {
        return balance;
    }
}
