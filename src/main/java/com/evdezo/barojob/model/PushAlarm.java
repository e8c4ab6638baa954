/*
 * Serializable holder for a push alarm: message text and type codes, sender details, an
 * attachment, counts, several string flags, a radius and distance, and JSON, beacon and receiver
 * data kept as plain strings. Each method reads or writes a single private field; nothing is
 * parsed, computed or validated, and related fields are never kept consistent by the class.
 * Several fields are declared after their accessors, which Java allows, since field order in the
 * source does not affect member access. With no serialVersionUID declared, any field change alters
 * the JVM-computed value and older serialized copies stop deserializing.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class PushAlarm implements Serializable {

    private long id;
    private int push_type;
    private int msg_type;
    /**
     * The three counts are independent ints defaulting to 0; for example, setting member_cnt to 5
     * leaves unread_cnt at 0 until it is set separately.
     */
    private int unreceive_cnt;

    private int member_cnt;
    private int unread_cnt;

    private String msg;
    private String del_fl;
    private String test_fl;
    private String popup_fl;
    /**
     * receiver_ids is a single string; the class does not split it into ids or count them.
     */
    private String receiver_ids;

    private String title;
    private String phone;
    private String profile_img;
    private String bg_img;

    /**
     * Attachment path, name and size are set independently, so clearing one leaves the others in
     * place.
     */
    private String attachment;
    private String attachment_nm;
    private long attachment_size;

    private String etc;
    /**
     * created_time and user_id are primitives, so an unset value reads as 0.
     */
    private long created_time;
    private long user_id;

    public int getClick_type() {
        return click_type;
    }

    public void setClick_type(int click_type) {
        this.click_type = click_type;
    }

    /**
     * Defaults to 0 until setClick_type is called.
     */
    private int click_type;

    public double getRadius() {
        return radius;
    }

    /**
     * radius and distance are doubles defaulting to 0.0; the class never compares them, so
     * deciding whether a distance falls within the radius is left to callers.
     */
    private double radius;

    public String getKeep_image_fl() {
        return keep_image_fl;
    }

    public void setKeep_image_fl(String keep_image_fl) {
        this.keep_image_fl = keep_image_fl;
    }

    private String keep_image_fl;

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getKeep_file_fl() {
        return keep_file_fl;
    }

    public void setKeep_file_fl(String keep_file_fl) {
        this.keep_file_fl = keep_file_fl;
    }

    private String keep_file_fl;

    public String getKeep_map_fl() {
        return keep_map_fl;
    }

    public void setKeep_map_fl(String keep_map_fl) {
        this.keep_map_fl = keep_map_fl;
    }

    private String keep_map_fl;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    private double distance;

    public int getLocation_cnt() {
        return location_cnt;
    }

    public void setLocation_cnt(int location_cnt) {
        this.location_cnt = location_cnt;
    }

    /**
     * location_cnt is not derived from sensingLocationJson, so a caller that changes one must
     * update the other itself.
     */
    private int location_cnt;

    public String getSensingLocationJson() {
        return sensingLocationJson;
    }

    public void setSensingLocationJson(String sensingLocationJson) {
        this.sensingLocationJson = sensingLocationJson;
    }

    /**
     * Held as raw text; nothing here parses it, so a malformed value is stored and returned
     * unchanged.
     */
    private String sensingLocationJson;

    public int getBeacon_cnt() {
        return beacon_cnt;
    }

    public void setBeacon_cnt(int beacon_cnt) {
        this.beacon_cnt = beacon_cnt;
    }

    /**
     * beacon_cnt and beacon_ids are likewise independent; setting beacon_ids does not change
     * beacon_cnt.
     */
    private int beacon_cnt;

    public String getBeacon_ids() {
        return beacon_ids;
    }

    public void setBeacon_ids(String beacon_ids) {
        this.beacon_ids = beacon_ids;
    }

    private String beacon_ids;

    public int getUnreceive_cnt() {
        return unreceive_cnt;
    }

    public void setUnreceive_cnt(int unreceive_cnt) {
        this.unreceive_cnt = unreceive_cnt;
    }

    public String getTest_fl() {
        return test_fl;
    }

    public void setTest_fl(String test_fl) {
        this.test_fl = test_fl;
    }

    public String getPopup_fl() {
        return popup_fl;
    }

    public void setPopup_fl(String popup_fl) {
        this.popup_fl = popup_fl;
    }

    public String getReceiver_ids() {
        return receiver_ids;
    }

    public void setReceiver_ids(String receiver_ids) {
        this.receiver_ids = receiver_ids;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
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

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

    public int getMember_cnt() {
        return member_cnt;
    }

    public void setMember_cnt(int member_cnt) {
        this.member_cnt = member_cnt;
    }

    public int getUnread_cnt() {
        return unread_cnt;
    }

    public void setUnread_cnt(int unread_cnt) {
        this.unread_cnt = unread_cnt;
    }
}
