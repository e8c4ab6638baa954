/*
 * A serializable summary of a chat room with a preview of its last message. id, room_type, del_fl
 * and the member fields member_id, member_cnt, member_nm and member_nms have setters, so a room
 * can be built or adjusted in code. The group id and name fields, msg, msg_type, profile_img,
 * unread_cnt and updated_time have getters only. String fields default to "" and numbers to 0.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A chat room with its last message. Type 1 rooms use member_group_id/_nm, group rooms the
 * comma lists member_group_ids/_nms. updated_time is in seconds.
 */
public class ChattingRoom implements Serializable {

    private long id;
    private long user_id;
    private int room_type;
    private String title = "";
    private String del_fl = "";
    /**
     * member_id is a long that is 0 until it is set.
     */
    private long member_id;
    private int member_cnt;
    private String member_nm = "";
    private String member_nms = "";
    /**
     * member_group_id is a String even when it holds a single id.
     */
    private String member_group_id = "";
    /**
     * The comma lists are stored as raw strings and are not split here. An empty list reads as "".
     */
    private String member_group_ids = "";
    private String member_group_nm = "";
    private String member_group_nms = "";
    private String msg = "";
    private int msg_type;
    private String profile_img = "";
    private int unread_cnt;
    /**
     * updated_time is in seconds, so it must be multiplied by 1000 before it is compared with
     * System.currentTimeMillis().
     */
    private long updated_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDel_fl() {
        return del_fl;
    }

    /**
     * del_fl is the only flag of a room that can be changed in place.
     */
    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public int getMember_cnt() {
        return member_cnt;
    }

    /**
     * member_cnt, member_nm and member_nms are separate setters, so a change of members needs each
     * of them called to keep them consistent.
     */
    public void setMember_cnt(int member_cnt) {
        this.member_cnt = member_cnt;
    }

    public String getMember_nm() {
        return member_nm;
    }

    public void setMember_nm(String member_nm) {
        this.member_nm = member_nm;
    }

    public String getMember_nms() {
        return member_nms;
    }

    public void setMember_nms(String member_nms) {
        this.member_nms = member_nms;
    }

    public String getMember_group_id() {
        return member_group_id;
    }

    public String getMember_group_ids() {
        return member_group_ids;
    }

    public String getMember_group_nm() {
        return member_group_nm;
    }

    public String getMember_group_nms() {
        return member_group_nms;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public int getUnread_cnt() {
        return unread_cnt;
    }

    public long getUpdated_time() {
        return updated_time;
    }
}
