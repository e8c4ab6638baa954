/*
 * A serializable payment bean that also serves as the list filter. Only user_id and cancel_fl have
 * setters, so a filter built in code can carry just those two fields. The product, payment kind,
 * price and time keep their defaults unless they come from elsewhere.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A payment row, also used as the search filter of the payment list. created_time is in
 * seconds.
 */
public class Payment implements Serializable {

    private long id;
    private long user_id;
    private long product_id;
    private String product_nm = "";
    private int payment_gb;
    private int payment_price;
    private String cancel_fl = "";
    /**
     * created_time is in seconds, so it must be multiplied by 1000 for millisecond time APIs; for
     * example, 90 becomes 90000.
     */
    private long created_time;

    public long getId() {
        return id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getProduct_id() {
        return product_id;
    }

    public String getProduct_nm() {
        return product_nm;
    }

    public int getPayment_gb() {
        return payment_gb;
    }

    public int getPayment_price() {
        return payment_price;
    }

    public String getCancel_fl() {
        return cancel_fl;
    }

    /**
     * cancel_fl is the only field of a payment row that can be changed in place.
     */
    public void setCancel_fl(String cancel_fl) {
        this.cancel_fl = cancel_fl;
    }

    public long getCreated_time() {
        return created_time;
    }
}
