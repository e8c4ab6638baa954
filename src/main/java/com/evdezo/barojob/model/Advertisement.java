/*
 * Serializable data holder for one advertisement record: identifiers, owning user, timestamps,
 * location and type codes, name and content text, one attachment's path, display name and size,
 * and two string flags. Every member is a plain getter or setter over a private field, with no
 * validation, derivation or cross-field rule, so callers own consistency between related fields.
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding,
 * removing or retyping a field makes previously serialized instances unreadable.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class Advertisement implements Serializable {
    
    /**
     * The long and int fields default to 0, so an unset value cannot be told apart from a stored
     * 0.
     */
    private long id;
    private long user_id;
    private long created_time;
    private long updated_time;

    private int location;
    private int advertise_type;

    private String advertise_nm;
    private String advertise_content;
    /**
     * The three attachment fields are set independently; clearing attachment leaves the name and
     * size as they were.
     */
    private String attachment;
    private String attachment_nm;
    private long attachment_size;
    private String del_fl;
    private String keep_image_fl;

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getAdvertise_type() {
        return advertise_type;
    }

    public void setAdvertise_type(int advertise_type) {
        this.advertise_type = advertise_type;
    }

    public String getAdvertise_nm() {
        return advertise_nm;
    }

    public void setAdvertise_nm(String advertise_nm) {
        this.advertise_nm = advertise_nm;
    }

    public String getAdvertise_content() {
        return advertise_content;
    }

    public void setAdvertise_content(String advertise_content) {
        this.advertise_content = advertise_content;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachment_nm() {
        return attachment_nm;
    }

    public void setAttachment_nm(String attachment_nm) {
        this.attachment_nm = attachment_nm;
    }

    public long getAttachment_size() {
        return attachment_size;
    }

    public void setAttachment_size(long attachment_size) {
        this.attachment_size = attachment_size;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public String getKeep_image_fl() {
        return keep_image_fl;
    }

    public void setKeep_image_fl(String keep_image_fl) {
        this.keep_image_fl = keep_image_fl;
    }

}
