/*
 * A serializable message bean whose fields are almost all read-only. Only read_fl, unread_cnt and
 * unread_user_ids have setters, so a screen can update the read state of a message it already
 * holds while everything else stays as received. String fields default to "" and numbers to 0.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * One chat message, from the chat endpoints or a GCM push. created_time is in seconds.
 * msg_type n is a group message kind and 50+n the same kind sent one-to-one.
 */
public class ChattingMsg implements Serializable {

    private long id;
    private long chatting_room_id;
    private long user_id;
    private String user_nm = "";
    private String profile_img = "";
    private String msg = "";
    /**
     * Under the 50+n rule, for a kind n below 50, subtracting 50 from a value of 50 or more gives
     * the group kind; for example, 53 is kind 3 sent one-to-one.
     */
    private int msg_type;
    private String attachment = "";
    private String attachment_nm = "";
    private long attachment_size;
    private String etc = "";
    /**
     * latitude and longitude are primitive doubles, so they read 0.0 when they are not set.
     */
    private double latitude;
    private double longitude;
    /**
     * created_time is in seconds, so it must be multiplied by 1000 for millisecond APIs such as
     * java.util.Date; for example, 60 becomes 60000.
     */
    private long created_time;
    /**
     * created_time_format is a separate ready-made string with a getter only. Changing
     * created_time does not update it.
     */
    private String created_time_format = "";
    private String read_fl = "";
    /**
     * unread_cnt and unread_user_ids can be changed in place, so the two can drift apart unless
     * both setters are called together.
     */
    private int unread_cnt;
    /**
     * The ids are kept as one String and are not parsed in this class.
     */
    private String unread_user_ids = "";
    private int room_type;
    private int member_cnt;
    /**
     * A String here (push payload), unlike ChattingRoom.member_id.
     */
    private String member_id = "";
    private String member_nm = "";
    private String member_nms = "";

    public long getId() {
        return id;
    }

    public long getChatting_room_id() {
        return chatting_room_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUser_nm() {
        return user_nm;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachment_nm() {
        return attachment_nm;
    }

    public long getAttachment_size() {
        return attachment_size;
    }

    public String getEtc() {
        return etc;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getCreated_time_format() {
        return created_time_format;
    }

    public String getRead_fl() {
        return read_fl;
    }

    public void setRead_fl(String read_fl) {
        this.read_fl = read_fl;
    }

    public int getUnread_cnt() {
        return unread_cnt;
    }

    public void setUnread_cnt(int unread_cnt) {
        this.unread_cnt = unread_cnt;
    }

    public String getUnread_user_ids() {
        return unread_user_ids;
    }

    public void setUnread_user_ids(String unread_user_ids) {
        this.unread_user_ids = unread_user_ids;
    }

    public int getRoom_type() {
        return room_type;
    }

    public int getMember_cnt() {
        return member_cnt;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_nm() {
        return member_nm;
    }

    public String getMember_nms() {
        return member_nms;
    }
}
