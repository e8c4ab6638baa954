/*
 * A serializable rank holding the users who have it and a selection flag. toString returns
 * rank_nm, so a spinner of ranks shows their names.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rank with the users holding it. userList starts empty, never null.
 */
public class Rank implements Serializable {

    private long id;
    private String rank_nm = "";
    private int level;
    /**
     * getUserList returns this same list, not a copy, and there is no setter. Callers therefore
     * add or remove users by changing the returned list.
     */
    private ArrayList<User> userList = new ArrayList<>();
    private boolean isCheck = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRank_nm() {
        return rank_nm;
    }

    public void setRank_nm(String rank_nm) {
        this.rank_nm = rank_nm;
    }

    /**
     * level is write-only here: it has a setter but no getter.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public String toString() {
        // The result is "" until setRank_nm is called, so an unnamed rank shows a blank row.
        return rank_nm;
    }
}
