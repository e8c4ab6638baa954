/*
 * Serializable group record holding its own and its parent's id and name, a level, company and
 * user ids, description and flags, lists of authorities, users and chatting rooms, and a checked
 * flag. Accessors read or write one field each, except the initial-consonant getter, which derives
 * its value from group_nm on every call, and toString, which returns the name. Serializing a Group
 * also serializes every element of its three lists, so those element types must be serializable
 * for writeObject to succeed.
 */
package com.evdezo.barojob.model;

import com.evdezo.barojob.utils.IndexUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {

    private long id;
    private long user_id;

    private int group_cnt;
    private long parent_id;
    private long company_id;

    private long level;
    /**
     * Strings default to "" rather than null, so getters and toString give an empty string until a
     * setter stores something else.
     */
    private String parent_group_nm = "";
    private String group_nm = "";

    /**
     * The lists start empty, so their getters return null only after a setter is given null;
     * getters hand back the live list and setters keep the caller's reference, so changes through
     * either side alter this group.
     */
    private ArrayList<Authority> authorityList = new ArrayList<>();
    private ArrayList<User> userList = new ArrayList<>();
    private ArrayList<ChattingRoom> chattingRoomList = new ArrayList<>();

    private boolean isCheck = false;

    private String group_nm_chosung = "";
    private String user_ids = "";
    private String user_nms = "";

    private String group_desc = "";
    private String use_fl = "";
    private String del_fl = "";

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public ArrayList<ChattingRoom> getChattingRoomList() {
        return chattingRoomList;
    }

    public void setChattingRoomList(ArrayList<ChattingRoom> chattingRoomList) {
        this.chattingRoomList = chattingRoomList;
    }

    public int getGroup_cnt() {
        return group_cnt;
    }

    public void setGroup_cnt(int group_cnt) {
        this.group_cnt = group_cnt;
    }

    /**
     * Computed from the current group_nm through IndexUtil on each call, so it follows later
     * setGroup_nm changes, and there is no matching setter.
     */
    public String getGroup_nm_chosung() {
        return IndexUtil.getChoSungList(group_nm);
    }

    public String getUser_nms() {
        return user_nms;
    }

    public void setUser_nms(String user_nms) {
        this.user_nms = user_nms;
    }

    public String getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(String user_ids) {
        this.user_ids = user_ids;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public ArrayList<Authority> getAuthorityList() {
        return authorityList;
    }

    public void setAuthorityList(ArrayList<Authority> authorityList) {
        this.authorityList = authorityList;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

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

    public String getGroup_nm() {
        return group_nm;
    }

    public void setGroup_nm(String group_nm) {
        this.group_nm = group_nm;
    }

    public String getGroup_desc() {
        return group_desc;
    }

    public void setGroup_desc(String group_desc) {
        this.group_desc = group_desc;
    }

    public String getUse_fl() {
        return use_fl;
    }

    public void setUse_fl(String use_fl) {
        this.use_fl = use_fl;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getParent_group_nm() {
        return parent_group_nm;
    }

    public void setParent_group_nm(String parent_group_nm) {
        this.parent_group_nm = parent_group_nm;
    }

    /**
     * Returns the name, so a Group placed where text is expected shows group_nm; after
     * setGroup_nm(null) this returns null.
     */
    @Override
    public String toString() {
        return group_nm;
    }
}
