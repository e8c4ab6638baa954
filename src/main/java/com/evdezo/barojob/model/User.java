/*
 * Holds one user record in a single mutable bean, together with store, company, address, media and
 * favorite_ columns and query inputs such as keyword, limit, offset, groupBy, orderBy and radius.
 * Nearly every member is a getter and setter over one private field, with no validation and no
 * links between fields, so setting one value never changes another. The only derived value is the
 * initial-consonant string of user_nm, which IndexUtil computes on each read. Every field is a
 * primitive or a String, so default serialization and the shallow clone both carry the whole
 * state.
 */
package com.evdezo.barojob.model;

import com.evdezo.barojob.utils.IndexUtil;

import java.io.Serializable;

/**
 * Implementing Cloneable is what lets clone below call Object.clone; without this interface that
 * call would throw CloneNotSupportedException at runtime.
 */
public class User implements Serializable, Cloneable {

    /**
     * Numeric ids start at 0 in a new instance; the class gives 0 no special meaning and does not
     * check that an id is positive or that related ids agree.
     */
    private long id, user_category_id, parent_category_id, favorite_store_id, all_user_id;
    private String user_nm;         //이름
    private String email;           // 이메일
    private String address_code;    // 업체주소 code
    private String address_details; // 업체주소 상세주소
    private String phone;
    /**
     * Fields ending in _fl are kept as plain strings: any value, null included, is accepted, and
     * what each value means is settled by the code that fills and reads them.
     */
    private String admin_fl;
    /**
     * Holds 0 until set; the class does not check that the value falls in any range.
     */
    private int user_gb;
    private String user_st;
    private String msg;
    private String keyword;
    private String bg_img;
    private String profile_img;
    private String way_address;
    private String jibun_address;
    private String detail_address;
    private String user_id;
    private String user_pw;
    private String del_fl;  // 삭제 여부
    private long created_time;
    private String block_fl;        // 블락 여부
    private String intro_msg;        // 업체 소개
    private String block_me_fl;     // 자신이 블락당한 여부
    private String call_keyword;
    private long updated_time;
    private long company_id;  //업체 id
    private String company_nm, company_desc;
    private String upload_profile_img, upload_bg_img;  //서버에 업로드할 이미지
    /**
     * Image, video and path fields are only strings; nothing here checks that they point anywhere
     * or that an upload_ field agrees with its stored counterpart.
     */
    private String parent_category_nm, user_image_paths, upload_video_thumnail, upload_video,upload_store_video,upload_store_video_thumnail,
    upload_store_img, store_img;
    private String receive_fl, admin_address_code, admin_address_nm;
    private String content, service_content, favorite_service_content, favorite_store_content, store_msg, favorite_store_msg; //서비스,제품 내용
    /**
     * Each favorite_ field is independent of its unprefixed counterpart, such as
     * favorite_store_phone1 beside store_phone, so copying one set into the other must be done
     * field by field.
     */
    private String store_nm, favorite_store_nm, store_content, store_phone, store_phone2, store_phone3,
            favorite_store_phone1, favorite_store_phone2, favorite_store_phone3,image_paths,
            favorite_user_nm, favorite_user_st, favorite_msg, favorite_phone, business_num; //내용,이미지 url, 업태, 매장 전화번호
    private String favorite_detail_address, favorite_way_address, favorite_jibun_address, favorite_store_img; //업체주소, 지번주소, 변경이미지
    /**
     * Coordinates are stored as given, with no range check, and the class never derives distance
     * from them, so distance stays 0 unless it is set.
     */
    private double latitude, longitude, favorite_latitude, favorite_longitude;
    private double distance;
    private boolean isAutoLogin = false;
    /**
     * isCheck and isChecked are separate fields with separate accessors (isCheck/setCheck and
     * isChecked/setChecked); setting one leaves the other unchanged.
     */
    private boolean isCheck = false;
    private int favorite_user_gb, favorite_type, favoritestore_type;
    private boolean isChecked = false;
    /**
     * Paging values are stored as given; zero or negative numbers are not rejected here.
     */
    private int limit, offset;
    /**
     * Free-form strings kept without any check on their content.
     */
    private String groupBy, orderBy;
    private String favorite_userId, favorite_profile_img;
    private long favorite_user_id;
    private String favorite_fl, like_fl; // 단골 여부, 좋아요 여부
    private String favorite_admin_fl, now_read_fl; // admin fl, now read fl
    private String read_fl; // whether a writing's member has read it (writing-user rows)
    /**
     * Stored without a unit or range check; nothing in the class compares it with distance.
     */
    private double radius;
    private String favorite_url, store_url, url, favorite_store_url;
    /**
     * Counters are plain ints set from outside; the class never increments them, so a new instance
     * reports 0 for each.
     */
    private int like_cnt, favorite_cnt, today_hit_cnt;
    private int level;
    private String code_nm,code_full_nm;
    private String here;
    private int hit_cnt;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReceive_fl() {
        return receive_fl;
    }

    public void setReceive_fl(String receive_fl) {
        this.receive_fl = receive_fl;
    }

    public String getAdmin_address_code() {
        return admin_address_code;
    }

    public void setAdmin_address_code(String admin_address_code) {
        this.admin_address_code = admin_address_code;
    }

    public String getAdmin_address_nm() {
        return admin_address_nm;
    }

    public void setAdmin_address_nm(String admin_address_nm) {
        this.admin_address_nm = admin_address_nm;
    }

    /**
     * Stored as a raw long; no unit conversion or clock reading happens here.
     */
    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCode_full_nm() {
        return code_full_nm;
    }

    public void setCode_full_nm(String code_full_nm) {
        this.code_full_nm = code_full_nm;
    }

    public String getCode_nm() {
        return code_nm;
    }

    public void setCode_nm(String code_nm) {
        this.code_nm = code_nm;
    }

    public String getParent_category_nm() {
        return parent_category_nm;
    }

    public void setParent_category_nm(String parent_category_nm) {
        this.parent_category_nm = parent_category_nm;
    }

    public long getUser_category_id() {
        return user_category_id;
    }

    public void setUser_category_id(long user_category_id) {
        this.user_category_id = user_category_id;
    }

    public long getParent_category_id() {
        return parent_category_id;
    }

    public void setParent_category_id(long parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    /**
     * call_keyword and keyword are separate fields, and setting one does not touch the other.
     */
    public String getCall_keyword() {
        return call_keyword;
    }

    public void setCall_keyword(String call_keyword) {
        this.call_keyword = call_keyword;
    }

    /**
     * block_fl and block_me_fl are independent strings; the class keeps no rule that ties them
     * together.
     */
    public String getBlock_fl() {
        return block_fl;
    }

    public void setBlock_fl(String block_fl) {
        this.block_fl = block_fl;
    }

    public String getBlock_me_fl() {
        return block_me_fl;
    }

    public void setBlock_me_fl(String block_me_fl) {
        this.block_me_fl = block_me_fl;
    }

    public String getFavorite_store_img() {
        return favorite_store_img;
    }

    public void setFavorite_store_img(String favorite_store_img) {
        this.favorite_store_img = favorite_store_img;
    }

    /**
     * Returns whatever was last set, 0 by default, with no upper bound applied.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFavoritestore_type() {
        return favoritestore_type;
    }

    public void setFavoritestore_type(int favoritestore_type) {
        this.favoritestore_type = favoritestore_type;
    }

    public String getRead_fl() {
        return read_fl;
    }

    public void setRead_fl(String read_fl) {
        this.read_fl = read_fl;
    }

    public String getNow_read_fl() {
        return now_read_fl;
    }

    public void setNow_read_fl(String now_read_fl) {
        this.now_read_fl = now_read_fl;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * user_image_paths and image_paths are separate fields; neither getter falls back to the other
     * when its own field is null.
     */
    public String getUser_image_paths() {
        return user_image_paths;
    }

    public void setUser_image_paths(String user_image_paths) {
        this.user_image_paths = user_image_paths;
    }

    public String getUpload_video() {
        return upload_video;
    }

    public void setUpload_video(String upload_video) {
        this.upload_video = upload_video;
    }

    public String getUpload_video_thumnail() {
        return upload_video_thumnail;
    }

    public void setUpload_video_thumnail(String upload_video_thumnail) {
        this.upload_video_thumnail = upload_video_thumnail;
    }

    public String getUpload_store_video() {
        return upload_store_video;
    }

    public void setUpload_store_video(String upload_store_video) {
        this.upload_store_video = upload_store_video;
    }

    public String getUpload_store_video_thumnail() {
        return upload_store_video_thumnail;
    }

    public void setUpload_store_video_thumnail(String upload_store_video_thumnail) {
        this.upload_store_video_thumnail = upload_store_video_thumnail;
    }

    public String getService_content() {
        return service_content;
    }

    public void setService_content(String service_content) {
        this.service_content = service_content;
    }

    public String getFavorite_service_content() {
        return favorite_service_content;
    }

    public void setFavorite_service_content(String favorite_service_content) {
        this.favorite_service_content = favorite_service_content;
    }

    public String getStore_msg() {
        return store_msg;
    }

    public void setStore_msg(String store_msg) {
        this.store_msg = store_msg;
    }

    public String getFavorite_store_msg() {
        return favorite_store_msg;
    }

    public void setFavorite_store_msg(String favorite_store_msg) {
        this.favorite_store_msg = favorite_store_msg;
    }

    public String getStore_img() {
        return store_img;
    }

    public void setStore_img(String store_img) {
        this.store_img = store_img;
    }

    public String getUpload_store_img() {
        return upload_store_img;
    }

    public void setUpload_store_img(String upload_store_img) {
        this.upload_store_img = upload_store_img;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    public int getFavorite_cnt() {
        return favorite_cnt;
    }

    public void setFavorite_cnt(int favorite_cnt) {
        this.favorite_cnt = favorite_cnt;
    }

    public int getToday_hit_cnt() {
        return today_hit_cnt;
    }

    public void setToday_hit_cnt(int today_hit_cnt) {
        this.today_hit_cnt = today_hit_cnt;
    }

    public int getHit_cnt() {
        return hit_cnt;
    }

    public void setHit_cnt(int hit_cnt) {
        this.hit_cnt = hit_cnt;
    }

    public String getHere() {
        return here;
    }

    public void setHere(String here) {
        this.here = here;
    }

    public String getStore_url() {
        return store_url;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public String getFavorite_store_url() {
        return favorite_store_url;
    }

    public void setFavorite_store_url(String favorite_store_url) {
        this.favorite_store_url = favorite_store_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFavorite_url() {
        return favorite_url;
    }

    public void setFavorite_url(String favorite_url) {
        this.favorite_url = favorite_url;
    }

    /**
     * favorite_userId is a String and is distinct from the long favorite_user_id further down; the
     * two are never synchronized.
     */
    public String getFavorite_userId() {
        return favorite_userId;
    }

    public void setFavorite_userId(String favorite_userId) {
        this.favorite_userId = favorite_userId;
    }

    public String getFavorite_user_nm() {
        return favorite_user_nm;
    }

    public void setFavorite_user_nm(String favorite_user_nm) {
        this.favorite_user_nm = favorite_user_nm;
    }

    public String getFavorite_phone() {
        return favorite_phone;
    }

    public void setFavorite_phone(String favorite_phone) {
        this.favorite_phone = favorite_phone;
    }

    public String getFavorite_msg() {
        return favorite_msg;
    }

    public void setFavorite_msg(String favorite_msg) {
        this.favorite_msg = favorite_msg;
    }

    public String getFavorite_admin_fl() {
        return favorite_admin_fl;
    }

    public void setFavorite_admin_fl(String favorite_admin_fl) {
        this.favorite_admin_fl = favorite_admin_fl;
    }

    public String getFavorite_user_st() {
        return favorite_user_st;
    }

    public void setFavorite_user_st(String favorite_user_st) {
        this.favorite_user_st = favorite_user_st;
    }

    public int getFavorite_user_gb() {
        return favorite_user_gb;
    }

    public void setFavorite_user_gb(int favorite_user_gb) {
        this.favorite_user_gb = favorite_user_gb;
    }

    public String getFavorite_profile_img() {
        return favorite_profile_img;
    }

    public void setFavorite_profile_img(String favorite_profile_img) {
        this.favorite_profile_img = favorite_profile_img;
    }

    public long getFavorite_store_id() {
        return favorite_store_id;
    }

    public void setFavorite_store_id(long favorite_store_id) {
        this.favorite_store_id = favorite_store_id;
    }

    public String getFavorite_store_nm() {
        return favorite_store_nm;
    }

    public void setFavorite_store_nm(String favorite_store_nm) {
        this.favorite_store_nm = favorite_store_nm;
    }

    public String getFavorite_store_content() {
        return favorite_store_content;
    }

    public void setFavorite_store_content(String favorite_store_content) {
        this.favorite_store_content = favorite_store_content;
    }

    public String getFavorite_store_phone1() {
        return favorite_store_phone1;
    }

    public void setFavorite_store_phone1(String favorite_store_phone1) {
        this.favorite_store_phone1 = favorite_store_phone1;
    }

    public String getFavorite_store_phone2() {
        return favorite_store_phone2;
    }

    public void setFavorite_store_phone2(String favorite_store_phone2) {
        this.favorite_store_phone2 = favorite_store_phone2;
    }

    public String getFavorite_store_phone3() {
        return favorite_store_phone3;
    }

    public void setFavorite_store_phone3(String favorite_store_phone3) {
        this.favorite_store_phone3 = favorite_store_phone3;
    }

    public double getFavorite_latitude() {
        return favorite_latitude;
    }

    public void setFavorite_latitude(double favorite_latitude) {
        this.favorite_latitude = favorite_latitude;
    }

    public double getFavorite_longitude() {
        return favorite_longitude;
    }

    public void setFavorite_longitude(double favorite_longitude) {
        this.favorite_longitude = favorite_longitude;
    }

    public String getFavorite_way_address() {
        return favorite_way_address;
    }

    public void setFavorite_way_address(String favorite_way_address) {
        this.favorite_way_address = favorite_way_address;
    }

    public String getFavorite_jibun_address() {
        return favorite_jibun_address;
    }

    public void setFavorite_jibun_address(String favorite_jibun_address) {
        this.favorite_jibun_address = favorite_jibun_address;
    }

    public String getFavorite_detail_address() {
        return favorite_detail_address;
    }

    public void setFavorite_detail_address(String favorite_detail_address) {
        this.favorite_detail_address = favorite_detail_address;
    }

    public long getAll_user_id() {
        return all_user_id;
    }

    public void setAll_user_id(long all_user_id) {
        this.all_user_id = all_user_id;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getLike_fl() {
        return like_fl;
    }

    public void setLike_fl(String like_fl) {
        this.like_fl = like_fl;
    }

    public int getFavorite_type() {
        return favorite_type;
    }

    public void setFavorite_type(int favorite_type) {
        this.favorite_type = favorite_type;
    }

    /**
     * Long id field that is separate from the String favorite_userId; a new instance holds 0 here.
     */
    public long getFavorite_user_id() {
        return favorite_user_id;
    }

    public void setFavorite_user_id(long favorite_user_id) {
        this.favorite_user_id = favorite_user_id;
    }

    public String getFavorite_fl() {
        return favorite_fl;
    }

    public void setFavorite_fl(String favorite_fl) {
        this.favorite_fl = favorite_fl;
    }

    /**
     * Returns the stored value only; the method does not compute anything from latitude and
     * longitude.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getImage_paths() {
        return image_paths;
    }

    public void setImage_paths(String image_paths) {
        this.image_paths = image_paths;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public String getStore_nm() {
        return store_nm;
    }

    public void setStore_nm(String store_nm) {
        this.store_nm = store_nm;
    }

    public String getStore_content() {
        return store_content;
    }

    public void setStore_content(String store_content) {
        this.store_content = store_content;
    }

    public String getStore_phone2() {
        return store_phone2;
    }

    public void setStore_phone2(String store_phone2) {
        this.store_phone2 = store_phone2;
    }

    public String getStore_phone3() {
        return store_phone3;
    }

    public void setStore_phone3(String store_phone3) {
        this.store_phone3 = store_phone3;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getWay_address() {
        return way_address;
    }

    public void setWay_address(String way_address) {
        this.way_address = way_address;
    }

    public String getJibun_address() {
        return jibun_address;
    }

    public void setJibun_address(String jibun_address) {
        this.jibun_address = jibun_address;
    }

    /**
     * user_id is a String held apart from the numeric id; changing one leaves the other as it was.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The bean property exposed by this accessor pair is checked, which is different from the
     * check property of isCheck and setCheck.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getUser_gb() {
        return user_gb;
    }

    public void setUser_gb(int user_gb) {
        this.user_gb = user_gb;
    }

    public String getUpload_profile_img() {
        return upload_profile_img;
    }

    public void setUpload_profile_img(String upload_profile_img) {
        this.upload_profile_img = upload_profile_img;
    }

    public String getUpload_bg_img() {
        return upload_bg_img;
    }

    public void setUpload_bg_img(String upload_bg_img) {
        this.upload_bg_img = upload_bg_img;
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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUser_st() {
        return user_st;
    }

    public void setUser_st(String user_st) {
        this.user_st = user_st;
    }

    /**
     * Because the getter uses the is- prefix, bean tools see this property as autoLogin, not
     * isAutoLogin.
     */
    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public String getUser_pw() {
        return user_pw;
    }

    public void setUser_pw(String user_pw) {
        this.user_pw = user_pw;
    }

    /**
     * Getter with no backing field and no setter, so bean tools treat it as read-only; it passes
     * the current user_nm to IndexUtil.getChoSungList on every call, and the result always follows
     * the latest name.
     */
    public String getUser_nm_chosung() {
        return IndexUtil.getChoSungList(user_nm);
    }

    /**
     * Reads isCheck only; isChecked is read through isChecked().
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getCompany_nm() {
        return company_nm;
    }

    public void setCompany_nm(String company_nm) {
        this.company_nm = company_nm;
    }

    public String getCompany_desc() {
        return company_desc;
    }

    public void setCompany_desc(String company_desc) {
        this.company_desc = company_desc;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getUser_nm() {
        return user_nm;
    }

    public void setUser_nm(String user_nm) {
        this.user_nm = user_nm;
    }

    public String getAdmin_fl() {
        return admin_fl;
    }

    public void setAdmin_fl(String admin_fl) {
        this.admin_fl = admin_fl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Numeric key of the record; 0 in a new instance.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }

    /**
     * Returns only the name, so anything that prints a User shows user_nm, and this method returns
     * null when the name was never set.
     */
    @Override
    public String toString() {
        return user_nm;
    }

    /**
     * Object.clone copies every field; primitives are duplicated and String references are shared,
     * which is enough here because all fields are primitives or immutable Strings. Object.clone
     * cannot throw here because the class is Cloneable, yet the declared
     * CloneNotSupportedException still forces callers to catch or declare it.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }

    public String getBusiness_num() {
        return business_num;
    }

    public void setBusiness_num(String business_num) {
        this.business_num = business_num;
    }

    /**
     * store_phone sits beside store_phone2 and store_phone3 with no combined getter; each must be
     * read on its own.
     */
    public String getStore_phone() {
        return store_phone;
    }

    public void setStore_phone(String store_phone) {
        this.store_phone = store_phone;
    }

    /**
     * Kept apart from admin_address_code; setting either one does not update the other.
     */
    public String getAddress_code() {
        return address_code;
    }

    public void setAddress_code(String address_code) {
        this.address_code = address_code;
    }

    public String getAddress_details() {
        return address_details;
    }

    public void setAddress_details(String address_details) {
        this.address_details = address_details;
    }

    /**
     * Stored as given, null included; no length or content check is made.
     */
    public String getIntro_msg() {
        return intro_msg;
    }

    public void setIntro_msg(String intro_msg) {
        this.intro_msg = intro_msg;
    }
}
