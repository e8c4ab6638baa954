package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A menu entry; menuId is the drawable id of its icon and also identifies the entry.
 */
public class Menu implements Serializable {

    private int menuId;
    private String name = "";

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
