/*
 * A serializable beacon record with getter and setter pairs. isCheck is not transient, so the
 * selection state travels with the object when it is serialized.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A registered BLE beacon, identified by uuid, major and minor. isCheck is selection state of
 * the lists only.
 */
public class Beacon implements Serializable {

    private long id;
    private String uuid = "";
    /**
     * major and minor are primitive ints, so they read 0 until they are set.
     */
    private int major;
    private int minor;
    private boolean isCheck = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
