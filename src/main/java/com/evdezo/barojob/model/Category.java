package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A node of the category tree; parent_id links it to its parent (0 at the root).
 */
public class Category implements Serializable {

    private long id;
    private long parent_id;
    private String category_nm = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public String getCategory_nm() {
        return category_nm;
    }

    public void setCategory_nm(String category_nm) {
        this.category_nm = category_nm;
    }

    /**
     * Spinners and plain list rows show the category name.
     */
    @Override
    public String toString() {
        return category_nm;
    }
}
