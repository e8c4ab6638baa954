/*
 * Holds one count tied to an address code together with that code's short and full names, filled
 * through setters and read through getters. count is an int starting at 0 and the three Strings
 * start null; nothing here checks that the names belong to the code.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class Statistics implements Serializable {

    /**
     * 주소코드
     */
    private String address_code;

    /**
     * 코드명
     */
    private String code_nm;

    /**
     * 전체 코드명
     */
    private String code_full_nm;

    /**
     * 갯수
     */
    private int count;

    public String getAddress_code() {
        return address_code;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    public String getCode_full_nm() {
        return code_full_nm;
    }

    public void setCode_full_nm(String code_full_nm) {
        this.code_full_nm = code_full_nm;
    }

    public String getCode_nm() {
        return code_nm;
    }

    public void setCode_nm(String code_nm) {
        this.code_nm = code_nm;
    }

    /**
     * count is an int, so it holds values up to Integer.MAX_VALUE, and it reads 0 when never set.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
