package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * One phone book entry, sent to the server as an element of contactJsonArray.
 */
public class Contact implements Serializable {

    private String name = "";
    private String phone = "";

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
