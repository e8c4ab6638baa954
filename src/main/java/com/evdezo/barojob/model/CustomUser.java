/*
 * Public mutable fields with no accessors; not Serializable, unlike neighbouring models.
 */
package com.evdezo.barojob.model;

public class CustomUser {
    public long id;
    public String name;
    public String img;
    public String phone;
    public String msg;
}
