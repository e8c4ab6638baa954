package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Coin history row and its search filter (payment_gb and limit are sent only when > 0).
 */
public class Coin implements Serializable {

    private long user_id;
    private int payment_gb;
    private int limit;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getPayment_gb() {
        return payment_gb;
    }

    public int getLimit() {
        return limit;
    }
}
