/*
 * Mutable query and paging state for a writing list. Most filters have setters: id, parent_id,
 * writing_type, writingmode_id, content, del_fl, the date range, limit, first_id and last_id.
 * user_id and offset have getters only and keep 0 on an object made with new. isLastPage has a
 * setter but no getter, so nothing in this class exposes it. String fields default to "" and
 * numbers to 0.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * Query and paging state for a writing list: first_id is sent when refreshing, last_id when
 * loading more.
 */
public class SearchWriting implements Serializable {

    private long id;
    /**
     * parent_id is 0 until it is set.
     */
    private long parent_id;
    private long user_id;
    /**
     * writing_type and writingmode_id are independent filters and can be set separately.
     */
    private int writing_type;
    private long writingmode_id;
    private String content = "";
    private String del_fl = "";
    /**
     * The dates are kept as Strings and are neither parsed nor checked here, so a start date after
     * the end date passes through unchanged. "" is the unset value.
     */
    private String start_date = "";
    private String end_date = "";
    /**
     * limit is the row count of a request and is 0 until setLimit is called.
     */
    private int limit;
    /**
     * offset has no setter, so it stays 0 on an object built in code.
     */
    private int offset;
    /**
     * first_id and last_id start at 0 and are changed only through their setters.
     */
    private long first_id;
    private long last_id;
    /**
     * isLastPage is write-only here: it has a setter and no getter.
     */
    private boolean isLastPage = false;
    /**
     * isNewRefreshing is false until setNewRefreshing(true) is called.
     */
    private boolean isNewRefreshing = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getWriting_type() {
        return writing_type;
    }

    public void setWriting_type(int writing_type) {
        this.writing_type = writing_type;
    }

    public long getWritingmode_id() {
        return writingmode_id;
    }

    public void setWritingmode_id(long writingmode_id) {
        this.writingmode_id = writingmode_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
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

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public boolean isNewRefreshing() {
        return isNewRefreshing;
    }

    public void setNewRefreshing(boolean newRefreshing) {
        isNewRefreshing = newRefreshing;
    }
}
