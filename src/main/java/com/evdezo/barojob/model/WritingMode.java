/*
 * Holds one writing-mode record: an id, a numeric mode, a display name, two string flags and an
 * integer order, each read and written through its own getter and setter with no validation.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class WritingMode implements Serializable {

    private long id;
    private int writing_mode;
    private String writingmode_nm;
    /**
     * Flags are free strings; any value, null included, is accepted here.
     */
    private String use_fl;
    private String comment_fl;
    /**
     * Starts at 0 and is never checked for duplicates or range.
     */
    private int order;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWriting_mode() {
        return writing_mode;
    }

    public void setWriting_mode(int writing_mode) {
        this.writing_mode = writing_mode;
    }

    public String getWritingmode_nm() {
        return writingmode_nm;
    }

    public void setWritingmode_nm(String writingmode_nm) {
        this.writingmode_nm = writingmode_nm;
    }

    public String getUse_fl() {
        return use_fl;
    }

    public void setUse_fl(String use_fl) {
        this.use_fl = use_fl;
    }

    public String getComment_fl() {
        return comment_fl;
    }

    public void setComment_fl(String comment_fl) {
        this.comment_fl = comment_fl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
