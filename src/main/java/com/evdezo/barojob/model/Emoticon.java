package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * An emoticon: the text typed into a message and the drawable shown for it.
 */
public class Emoticon implements Serializable {

    private String text = "";
    private int resId;

    public Emoticon(String text, int resId) {
        this.text = text;
        this.resId = resId;
    }

    public String getText() {
        return text;
    }

    public int getResId() {
        return resId;
    }
}
