/*
 * A serializable career row. parent_id, parent_category_nm and category_nm have getters but no
 * setters, so a Career built in code can fill only category_id, location and months, and the other
 * fields keep their defaults.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * One career entry: a job category and the months worked in it at a place.
 */
public class Career implements Serializable {

    private long parent_id;
    private long category_id;
    private String parent_category_nm = "";
    private String category_nm = "";
    private String location = "";
    private int months;

    public long getParent_id() {
        return parent_id;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getParent_category_nm() {
        return parent_category_nm;
    }

    public String getCategory_nm() {
        return category_nm;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMonths() {
        return months;
    }

    /**
     * The setter checks no range, so any int is accepted, including 0 or a negative value. months
     * is 0 until it is set.
     */
    public void setMonths(int months) {
        this.months = months;
    }
}
