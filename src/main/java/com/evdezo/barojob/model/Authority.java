/*
 * Serializable holder for an authority entry that ties together a user, a group, an authority map
 * and an authority, with its type, name, state, role and group name. Each method reads or writes
 * one private field; nothing is computed or checked. The class has no serialVersionUID, so
 * changing its fields changes the JVM-computed one and breaks reading of older serialized copies.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class Authority implements Serializable {

    private long id;
    private long user_id;
    private long group_id;
    private long authoritymap_id;
    private long authority_id;

    /**
     * String fields start as null, unlike the long ids, which start at 0.
     */
    private String authority_type;
    private String authority_nm;
    private String authority_st;
    private String role_nm;
    private String group_nm;

    /**
     * The plural strings sit beside the single authority_id and authority_st; the class never
     * splits them or keeps them in step, so setting one does not update the other.
     */
    private String authority_ids;
    private String authority_sts;

    public String getAuthority_ids() {
        return authority_ids;
    }

    public void setAuthority_ids(String authority_ids) {
        this.authority_ids = authority_ids;
    }

    public String getAuthority_sts() {
        return authority_sts;
    }

    public void setAuthority_sts(String authority_sts) {
        this.authority_sts = authority_sts;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroup_nm() {
        return group_nm;
    }

    public void setGroup_nm(String group_nm) {
        this.group_nm = group_nm;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public long getAuthority_id() {
        return authority_id;
    }

    public void setAuthority_id(long authority_id) {
        this.authority_id = authority_id;
    }

    public long getAuthoritymap_id() {
        return authoritymap_id;
    }

    public void setAuthoritymap_id(long authoritymap_id) {
        this.authoritymap_id = authoritymap_id;
    }

    public String getAuthority_st() {
        return authority_st;
    }

    public void setAuthority_st(String authority_st) {
        this.authority_st = authority_st;
    }

    public String getAuthority_type() {
        return authority_type;
    }

    public void setAuthority_type(String authority_type) {
        this.authority_type = authority_type;
    }

    public String getAuthority_nm() {
        return authority_nm;
    }

    public void setAuthority_nm(String authority_nm) {
        this.authority_nm = authority_nm;
    }

    public String getRole_nm() {
        return role_nm;
    }

    public void setRole_nm(String role_nm) {
        this.role_nm = role_nm;
    }
}
