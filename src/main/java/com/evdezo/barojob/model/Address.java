/*
 * A serializable bean of getter and setter pairs that holds either kind of address row. The String
 * fields start as "", so a row that sets only one kind's fields still reads "" for the other
 * kind's fields. The coordinates x and y are boxed Doubles and stay null until they are set.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * One address row: an administrative area (code, code_nm, code_full_nm) from the server, or a
 * road-name search result (address, addressWay, detailBuilding, postNumber, x, y, z).
 */
public class Address implements Serializable {

    private String address = "";
    private String addressWay = "";
    private String code = "";
    private String code_nm = "";
    private String code_full_nm = "";
    private String detailBuilding = "";
    private String postNumber = "";
    /**
     * x and y are Double objects, so an unset coordinate is null, and unboxing it into a double
     * throws NullPointerException.
     */
    private Double x;
    private Double y;
    /**
     * z is a String, unlike the numeric x and y.
     */
    private String z = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressWay() {
        return addressWay;
    }

    public void setAddressWay(String addressWay) {
        this.addressWay = addressWay;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * code_nm has no getter, and toString is the place that returns it.
     */
    public void setCode_nm(String code_nm) {
        this.code_nm = code_nm;
    }

    public String getCode_full_nm() {
        return code_full_nm;
    }

    public void setCode_full_nm(String code_full_nm) {
        this.code_full_nm = code_full_nm;
    }

    public String getDetailBuilding() {
        return detailBuilding;
    }

    public void setDetailBuilding(String detailBuilding) {
        this.detailBuilding = detailBuilding;
    }

    /**
     * postNumber is write-only in this class: it has a setter but nothing here reads it.
     */
    public void setPostNumber(String postNumber) {
        this.postNumber = postNumber;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    /**
     * Spinners and plain list rows show the area name.
     */
    @Override
    public String toString() {
        // A road-name search result that never had setCode_nm called returns "", so its spinner
        // row is blank.
        return code_nm;
    }
}
