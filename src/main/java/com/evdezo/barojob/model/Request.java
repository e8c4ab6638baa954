/*
 * Holds one property listing as a flat, mutable set of fields, each with a plain getter and
 * setter, so callers fill an instance with setters and read it back with getters. No method checks
 * or derives one field from another: prices, areas, floors, addresses, coordinates, registrant
 * details and the image fields are all stored exactly as given. Numeric fields start at 0 and
 * reference fields at null, except uploadImageList, which starts as an empty list. Every field is
 * a primitive, a String or an ArrayList of Strings, so Java serialization of an instance covers
 * all of its state.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable with no custom read or write logic, so default serialization writes
 * every non-static field declared in this class.
 */
public class Request implements Serializable {

    /**
     * 요청 ID
     */
    private long id;
    /**
     * 회원 ID
     */
    private long user_id;
    /**
     * 카테고리 ID
     */
    private long category_id;
    /**
     * 요청 구분
     */
    private int req_gb;
    /**
     * 거래구분
     */
    private int transaction_type;
    /**
     * 매매가
     */
    private long selling_price;
    /**
     * 입주가능일 구분
     */
    private int occupancy_date_gb;
    /**
     * 입주가능일 - 년월입력시
     */
    private String occupancy_date;
    /**
     * 대출가능
     */
    private long loan_price;
    /**
     * 관리비
     */
    private String administration_price;
    /**
     * 전세
     */
    private String lease_fl;
    /**
     * 월세
     */
    private String monthly_lease_fl;
    /**
     * 단기임대
     */
    private String short_lease_fl;
    /**
     * 전용면적
     */
    private double square_measure;
    /**
     * 전체층수
     */
    private int total_floors;
    /**
     * 지하층수
     */
    private int underground_floors;
    /**
     * 해당층수
     */
    private int floors;
    /**
     * 방수
     */
    private int room_cnt;
    /**
     * 욕실수
     */
    private int bathroom_cnt;
    /**
     * 방향
     */
    private String direction;
    /**
     * 현관구조
     */
    private String porch_type;
    /**
     * 난방시설
     */
    private int heating_system;
    /**
     * 제목
     */
    private String title;
    /**
     * 내용
     */
    private String content;

    /**
     * 지번주소코드
     */
    private String req_address_code;

    /**
     * 지번주소
     */
    private String jibun;

    /**
     * 도로명주소
     */
    private String road;
    /**
     * 상세주소
     */
    private String req_address_details;
    /**
     * 준공년도(연식)
     */
    private int completion_year;
    /**
     * 주차유형
     */
    private int parking_gb;
    /**
     * 복합쇼핑몰
     */
    private int shoppingmall_gb;

    /**
     * 구분
     */
    private int status_gb;
    /**
     * 용도
     */
    private String purpose;
    /**
     * 추천용도
     */
    private String recommend_purpose;

    /**
     * 대형차량출입가능
     * */
    private String largecar_fl;
    /**
     * 전력사용 가능용량
     */
    private double electric_power;
    /**
     * 층고
     */
    private double floor_height;
    /**
     * 적재하중
     */
    private double hoist;
    /**
     * 인허가
     */
    private String permission;
    /**
     * 매출
     */
    private String monthly_sales;

    /**
     * 리모델링 년도
     * */
    private String remodeling_year;

    /**
     *건물면적
     *  */
    private String building_area;
    /**
     * 주차장 대수
     * */
    private int parking_cnt;

    /**
     * 매물사진 path 경로 완성 본
     */
    private String image_paths;

    /**
     * 요청하는 파일
     */
    private String req_img;

    /**
     * 요청하는 파일 목록
     */
    private ArrayList<String> uploadImageList = new ArrayList<>();

    /**
     * 등록자 이름
     */
    private String registered_nm;

    /**
     * 등록자 핸드폰
     */
    private String registered_phone;

    /**
     * 옵션 IDS
     * */
    private String requestoption_ids;

    /**
     * 삭제여부
     */
    private String del_fl;

    /**
     * category 명
     */
    private String category_nm;

    /**
     * 1레벨 category 명
     */
    private String parent_category_nm;

    /**
     * 1레벨 category 아이디
     */
    private long parent_id;

    /**
     * 전세 최소가
     * */
    private long deposit_price;

    /**
     * 월세 최소가
     */
    private long monthly_price;

    /**
     * 위도 좌표
    */
    private double req_latitude;

    /**
     * 경도 좌표
    */
    private double req_longitude;

    /**
     * 매물위치 주소 전체 이름
    */
    private String req_code_full_nm;

    /**
     * 매물위치 이름
     */
    private String req_code_nm;

    /**
     * 매물 단계
     * */
    private int level;


    /**
     * 매물과의 거리
     */
    private double distance;

    /**
     * 검색 키워드
     * */
    private String keyword;

    /**
     * 지도 플래그
     */
    private String map_fl;

    /** 거래구분 코드값
     * */
    private String transaction_type_in;

    /**
     * 등록자 중개사 이름
     */
    private String registered_store_nm;

    /**
     * 등록자 중개사 전화번호
     */
    private String registered_store_phone;

    /**
     * 등록자 팩스번호
     */
    private String registered_fax;

    /**
     * 등록자 이메일
     */
    private String registered_email;

    /**
     * 매물 상태값
     * */
    private String req_st;

    /**
     * The status here is a String, while status_gb is a separate int; nothing in this class keeps
     * the two in step.
     */
    public String getReq_st() {
        return req_st;
    }

    public void setReq_st(String req_st) {
        this.req_st = req_st;
    }

    public String getRegistered_store_nm() {
        return registered_store_nm;
    }

    public void setRegistered_store_nm(String registered_store_nm) {
        this.registered_store_nm = registered_store_nm;
    }

    public String getRegistered_store_phone() {
        return registered_store_phone;
    }

    public void setRegistered_store_phone(String registered_store_phone) {
        this.registered_store_phone = registered_store_phone;
    }

    public String getRegistered_email() {
        return registered_email;
    }

    public void setRegistered_email(String registered_email) {
        this.registered_email = registered_email;
    }

    public String getRegistered_fax() {
        return registered_fax;
    }

    public void setRegistered_fax(String registered_fax) {
        this.registered_fax = registered_fax;
    }

    /**
     * map_fl is a String flag that defaults to null; an unset flag and an explicit value are told
     * apart only by that null.
     */
    public String getMap_fl() {
        return map_fl;
    }

    public void setMap_fl(String map_fl) {
        this.map_fl = map_fl;
    }

    /**
     * transaction_type_in is a String held apart from the int transaction_type; setting one never
     * updates the other, so a caller using both must set both.
     */
    public String getTransaction_type_in() {
        return transaction_type_in;
    }

    public void setTransaction_type_in(String transaction_type_in) {
        this.transaction_type_in = transaction_type_in;
    }

    /**
     * keyword is null until set; nothing here trims or checks it.
     */
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * distance is a double that reads 0.0 when never set, so an unfilled record looks the same as
     * one at zero distance.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * parent_id is a long that reads 0 until set, the same as for id, user_id and category_id.
     */
    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * level is an int defaulting to 0; no range is enforced, so any int value is accepted.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * req_img, image_paths and uploadImageList are three independent fields; setting any one of
     * them leaves the other two unchanged.
     */
    public String getReq_img() {
        return req_img;
    }

    public void setReq_img(String req_img) {
        this.req_img = req_img;
    }

    public String getImage_paths() {
        return image_paths;
    }

    public void setImage_paths(String image_paths) {
        this.image_paths = image_paths;
    }


    public String getCategory_nm() {
        return category_nm;
    }

    public void setCategory_nm(String category_nm) {
        this.category_nm = category_nm;
    }

    public String getParent_category_nm() {
        return parent_category_nm;
    }

    public void setParent_category_nm(String parent_category_nm) {
        this.parent_category_nm = parent_category_nm;
    }

    /**
     * deposit_price and monthly_price are longs that read 0 until set; there is no check that
     * either is non-negative or that one relates to the other.
     */
    public long getDeposit_price() {
        return deposit_price;
    }

    public void setDeposit_price(long deposit_price) {
        this.deposit_price = deposit_price;
    }

    public long getMonthly_price() {
        return monthly_price;
    }

    public void setMonthly_price(long monthly_price) {
        this.monthly_price = monthly_price;
    }

    /**
     * Latitude and longitude are doubles defaulting to 0.0, so a record whose coordinates were
     * never set reports the point (0.0, 0.0) rather than null.
     */
    public double getReq_latitude() {
        return req_latitude;
    }

    public void setReq_latitude(double req_latitude) {
        this.req_latitude = req_latitude;
    }

    public double getReq_longitude() {
        return req_longitude;
    }

    public void setReq_longitude(double req_longitude) {
        this.req_longitude = req_longitude;
    }

    /**
     * req_code_full_nm and req_code_nm are independent Strings; neither is built from
     * req_address_code or from the other.
     */
    public String getReq_code_full_nm() {
        return req_code_full_nm;
    }

    public void setReq_code_full_nm(String req_code_full_nm) {
        this.req_code_full_nm = req_code_full_nm;
    }

    public String getReq_code_nm() {
        return req_code_nm;
    }

    public void setReq_code_nm(String req_code_nm) {
        this.req_code_nm = req_code_nm;
    }

    /**
     * Returns the list this object holds, not a copy, so adding to or removing from the result
     * changes this Request directly. Because the field starts as an empty ArrayList, this returns
     * a non-null, empty list until setUploadImageList replaces it.
     */
    public ArrayList<String> getUploadImageList() {
        return uploadImageList;
    }

    /**
     * Stores the given reference as is, so later changes the caller makes to that list show
     * through this object; passing null makes getUploadImageList return null afterwards.
     */
    public void setUploadImageList(ArrayList<String> uploadImageList) {
        this.uploadImageList = uploadImageList;
    }

    public String getRegistered_nm() {
        return registered_nm;
    }

    public void setRegistered_nm(String registered_nm) {
        this.registered_nm = registered_nm;
    }

    public String getRegistered_phone() {
        return registered_phone;
    }

    public void setRegistered_phone(String registered_phone) {
        this.registered_phone = registered_phone;
    }

    /**
     * The option ids are kept together in one String; this class neither splits nor validates it.
     */
    public String getRequestoption_ids() {
        return requestoption_ids;
    }

    public void setRequestoption_ids(String requestoption_ids) {
        this.requestoption_ids = requestoption_ids;
    }

    /**
     * id is a primitive long, so an instance that was never given an id reads 0 here instead of
     * null.
     */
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

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    /**
     * req_gb is an int code with no range check; any int is stored as given.
     */
    public int getReq_gb() {
        return req_gb;
    }

    public void setReq_gb(int req_gb) {
        this.req_gb = req_gb;
    }

    public int getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(int transaction_type) {
        this.transaction_type = transaction_type;
    }

    /**
     * selling_price is a long, so values above the int range are kept without overflow; no sign
     * check is made.
     */
    public long getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(long selling_price) {
        this.selling_price = selling_price;
    }

    public int getOccupancy_date_gb() {
        return occupancy_date_gb;
    }

    public void setOccupancy_date_gb(int occupancy_date_gb) {
        this.occupancy_date_gb = occupancy_date_gb;
    }

    public String getOccupancy_date() {
        return occupancy_date;
    }

    public void setOccupancy_date(String occupancy_date) {
        this.occupancy_date = occupancy_date;
    }

    /**
     * loan_price is a long like selling_price, but administration_price below is a String, so
     * comparing or adding the two needs parsing first.
     */
    public long getLoan_price() {
        return loan_price;
    }

    public void setLoan_price(long loan_price) {
        this.loan_price = loan_price;
    }

    /**
     * administration_price is stored as text, so it may hold any string, including an empty one;
     * arithmetic on it needs parsing by the caller.
     */
    public String getAdministration_price() {
        return administration_price;
    }

    public void setAdministration_price(String administration_price) {
        this.administration_price = administration_price;
    }

    /**
     * The lease, monthly lease and short lease flags are three separate Strings, each null until
     * set; more than one may be set at once, since nothing here makes them exclusive.
     */
    public String getLease_fl() {
        return lease_fl;
    }

    public void setLease_fl(String lease_fl) {
        this.lease_fl = lease_fl;
    }

    public String getMonthly_lease_fl() {
        return monthly_lease_fl;
    }

    public void setMonthly_lease_fl(String monthly_lease_fl) {
        this.monthly_lease_fl = monthly_lease_fl;
    }

    public String getShort_lease_fl() {
        return short_lease_fl;
    }

    public void setShort_lease_fl(String short_lease_fl) {
        this.short_lease_fl = short_lease_fl;
    }

    /**
     * square_measure is a double, while building_area further down is a String; the two areas are
     * stored independently and are never converted into each other.
     */
    public double getSquare_measure() {
        return square_measure;
    }

    public void setSquare_measure(double square_measure) {
        this.square_measure = square_measure;
    }

    /**
     * total_floors, underground_floors and floors are plain ints with no checks between them, so
     * floors may exceed total_floors or be negative if a caller sets it so.
     */
    public int getTotal_floors() {
        return total_floors;
    }

    public void setTotal_floors(int total_floors) {
        this.total_floors = total_floors;
    }

    public int getUnderground_floors() {
        return underground_floors;
    }

    public void setUnderground_floors(int underground_floors) {
        this.underground_floors = underground_floors;
    }

    public int getFloors() {
        return floors;
    }

    public void setFloors(int floors) {
        this.floors = floors;
    }

    public int getRoom_cnt() {
        return room_cnt;
    }

    public void setRoom_cnt(int room_cnt) {
        this.room_cnt = room_cnt;
    }

    public int getBathroom_cnt() {
        return bathroom_cnt;
    }

    public void setBathroom_cnt(int bathroom_cnt) {
        this.bathroom_cnt = bathroom_cnt;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getPorch_type() {
        return porch_type;
    }

    public void setPorch_type(String porch_type) {
        this.porch_type = porch_type;
    }

    /**
     * heating_system is an int code, whereas direction and porch_type above are Strings; each is
     * stored unchanged.
     */
    public int getHeating_system() {
        return heating_system;
    }

    public void setHeating_system(int heating_system) {
        this.heating_system = heating_system;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * req_address_code, jibun, road and req_address_details are stored separately; setting the
     * code does not fill or clear any of the address strings.
     */
    public String getReq_address_code() {
        return req_address_code;
    }

    public void setReq_address_code(String req_address_code) {
        this.req_address_code = req_address_code;
    }

    public String getJibun() {
        return jibun;
    }

    public void setJibun(String jibun) {
        this.jibun = jibun;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getReq_address_details() {
        return req_address_details;
    }

    public void setReq_address_details(String req_address_details) {
        this.req_address_details = req_address_details;
    }

    /**
     * completion_year is an int that reads 0 when unset, whereas remodeling_year is a String that
     * reads null when unset.
     */
    public int getCompletion_year() {
        return completion_year;
    }

    public void setCompletion_year(int completion_year) {
        this.completion_year = completion_year;
    }

    public int getParking_gb() {
        return parking_gb;
    }

    public void setParking_gb(int parking_gb) {
        this.parking_gb = parking_gb;
    }

    public int getShoppingmall_gb() {
        return shoppingmall_gb;
    }

    public void setShoppingmall_gb(int shoppingmall_gb) {
        this.shoppingmall_gb = shoppingmall_gb;
    }

    public int getStatus_gb() {
        return status_gb;
    }

    public void setStatus_gb(int status_gb) {
        this.status_gb = status_gb;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getRecommend_purpose() {
        return recommend_purpose;
    }

    public void setRecommend_purpose(String recommend_purpose) {
        this.recommend_purpose = recommend_purpose;
    }

    public String getLargecar_fl() {
        return largecar_fl;
    }

    public void setLargecar_fl(String largecar_fl) {
        this.largecar_fl = largecar_fl;
    }

    /**
     * electric_power, floor_height and hoist are doubles defaulting to 0.0, so an unset value and
     * a real zero look the same.
     */
    public double getElectric_power() {
        return electric_power;
    }

    public void setElectric_power(double electric_power) {
        this.electric_power = electric_power;
    }

    public double getFloor_height() {
        return floor_height;
    }

    public void setFloor_height(double floor_height) {
        this.floor_height = floor_height;
    }

    public double getHoist() {
        return hoist;
    }

    public void setHoist(double hoist) {
        this.hoist = hoist;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * monthly_sales is text, not a number, so the caller must parse it before any arithmetic.
     */
    public String getMonthly_sales() {
        return monthly_sales;
    }

    public void setMonthly_sales(String monthly_sales) {
        this.monthly_sales = monthly_sales;
    }

    public String getRemodeling_year() {
        return remodeling_year;
    }

    public void setRemodeling_year(String remodeling_year) {
        this.remodeling_year = remodeling_year;
    }

    public String getBuilding_area() {
        return building_area;
    }

    public void setBuilding_area(String building_area) {
        this.building_area = building_area;
    }

    /**
     * parking_cnt is an int count kept apart from the int parking_gb; neither limits the other.
     */
    public int getParking_cnt() {
        return parking_cnt;
    }

    public void setParking_cnt(int parking_cnt) {
        this.parking_cnt = parking_cnt;
    }

    /**
     * del_fl is a String flag that reads null until set; this class does not interpret its value.
     */
    public String getDel_fl() {
        return del_fl;
    }

    public void setDel_fl(String del_fl) {
        this.del_fl = del_fl;
    }
}
