/*
 * A serializable writing bean that holds posts, notices and comments. Setters cover what a new
 * writing needs when composed in code: id, parent, group, author id, type, mode, content, del_fl
 * and the three picked-user id lists. Author name, profile image, file_no, image_paths and both
 * time fields have getters only. String fields default to "" and numbers to 0.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

/**
 * A post, notice or comment (writing_type 2 = comment, 3 = receivers only). created_time is in
 * seconds; image_paths is a comma list of server paths.
 */
public class Writing implements Serializable {

    private long id;
    /**
     * parent_id and group_id are plain longs and are 0 until they are set.
     */
    private long parent_id;
    private long group_id;
    private long user_id;
    private String user_nm = "";
    private String profile_img = "";
    /**
     * writing_type keeps whatever int it is given; no value is checked against the types in the
     * class comment.
     */
    private int writing_type;
    private long writingmode_id;
    private String content = "";
    /**
     * file_no is a String with a getter only.
     */
    private String file_no = "";
    /**
     * The paths are not split here. Because "".split(",") yields one empty element, a writing with
     * no images has to be checked for "" before it is split.
     */
    private String image_paths = "";
    private String del_fl = "";
    /**
     * created_time is in seconds, so it must be multiplied by 1000 for millisecond APIs.
     * created_time_format is a separate string that does not follow changes to created_time.
     */
    private long created_time;
    private String created_time_format = "";
    /** Comma lists of the picked users' ids (WritingUserType Receiver, Referencer, Grantor). */
    private String receiver_ids = "";
    private String referencer_ids = "";
    private String grantor_ids = "";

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

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_nm() {
        return user_nm;
    }

    public String getProfile_img() {
        return profile_img;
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

    public String getFile_no() {
        return file_no;
    }

    public String getImage_paths() {
        return image_paths;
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

    public String getCreated_time_format() {
        return created_time_format;
    }

    public String getReceiver_ids() {
        return receiver_ids;
    }

    /**
     * These setters take an already joined string, such as "3,7,12" for three users. Nothing here
     * joins, trims or removes duplicate ids.
     */
    public void setReceiver_ids(String receiver_ids) {
        this.receiver_ids = receiver_ids;
    }

    public String getReferencer_ids() {
        return referencer_ids;
    }

    public void setReferencer_ids(String referencer_ids) {
        this.referencer_ids = referencer_ids;
    }

    public String getGrantor_ids() {
        return grantor_ids;
    }

    public void setGrantor_ids(String grantor_ids) {
        this.grantor_ids = grantor_ids;
    }
}
