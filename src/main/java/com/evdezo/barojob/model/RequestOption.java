package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * An option of a listing. check_fl is the server's Y/N; isCheck is the screen's check state.
 */
public class RequestOption implements Serializable {

    private long id;
    private String option_nm = "";
    private String check_fl = "";
    private boolean isCheck = false;

    public long getId() {
        return id;
    }

    public String getOption_nm() {
        return option_nm;
    }

    public String getCheck_fl() {
        return check_fl;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
