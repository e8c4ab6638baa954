/*
 * Serializable holder for a purchasable product: an id, a name, an in-app id, integer value and
 * price, two grouping codes, and the flag string del_fl. Every method reads or writes one private
 * field without checks, so price and product_value are never compared or derived from each other
 * here.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class Product implements Serializable {

    private long id;
    private String product_nm;
    private String inapp_id;

    private int product_value;
    private int payment_gb;
    /**
     * price is an int with no currency or unit stored alongside it; a fresh Product reports 0
     * until setPrice is called.
     */
    private int price;

    private int product_user_gb;

    private String del_fl;

    public int getProduct_user_gb() {
        return product_user_gb;
    }

    public void setProduct_user_gb(int product_user_gb) {
        this.product_user_gb = product_user_gb;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public int getProduct_value() {
        return product_value;
    }

    public void setProduct_value(int product_value) {
        this.product_value = product_value;
    }

    public int getPayment_gb() {
        return payment_gb;
    }

    public void setPayment_gb(int payment_gb) {
        this.payment_gb = payment_gb;
    }

    public String getInapp_id() {
        return inapp_id;
    }

    public void setInapp_id(String inapp_id) {
        this.inapp_id = inapp_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProduct_nm() {
        return product_nm;
    }

    public void setProduct_nm(String product_nm) {
        this.product_nm = product_nm;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
