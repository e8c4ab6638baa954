/*
 * Mutable query state that one list screen reuses across requests. limit, del_fl, first_id,
 * last_id and isNewRefreshing have setters and are updated between loads. id, user_id, keyword and
 * offset have getters only, so on an object made with new they keep 0 or "".
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Query and paging state for the advertisement list: first_id is sent when refreshing, last_id
 * when loading more.
 */
public class SearchAdvertisement implements Serializable {

    private long id;
    private long user_id;
    private String del_fl = "";
    private String keyword = "";
    /**
     * limit is the row count of a request and is 0 until setLimit is called.
     */
    private int limit;
    /**
     * offset has no setter, so it stays 0 on an object built in code.
     */
    private int offset;
    /**
     * first_id and last_id are both 0 until they are set.
     */
    private long first_id;
    private long last_id;
    /**
     * This flag is false until setNewRefreshing(true) is called and is not reset by any other
     * setter.
     */
    private boolean isNewRefreshing = false;

    public long getId() {
        return id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public long getFirst_id() {
        return first_id;
    }

    public void setFirst_id(long first_id) {
        this.first_id = first_id;
    }

    public long getLast_id() {
        return last_id;
    }

    public void setLast_id(long last_id) {
        this.last_id = last_id;
    }

    public boolean isNewRefreshing() {
        return isNewRefreshing;
    }

    public void setNewRefreshing(boolean newRefreshing) {
        isNewRefreshing = newRefreshing;
    }
}
