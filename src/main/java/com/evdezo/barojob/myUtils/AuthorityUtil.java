package com.evdezo.barojob.myUtils;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.model.Authority;
import com.evdezo.barojob.model.Group;

import java.util.ArrayList;

public class AuthorityUtil {

    public enum AdminAuthority {
        ROLE_NOTICE_MANAGEMENT,
        ROLE_GROUP_MANAGEMENT,
        ROLE_USER_MANAGEMENT,
        ROLE_AUTHORITY_MANAGEMENT,
        ROLE_FILE_MANAGEMENT,

    }

    public enum CommonAuthority {
        ROLE_WRITING_MANAGEMENT
    }

    public AuthorityUtil() {

    }

    /**
     * 다음 로직은 간단하다
     * 나중에 확장 및 구현시 매개변수를 사용하여 세분화 해라.
     */
    public static boolean isVisibleAdminMenu() {

        // Returns false whether or not a user is logged in.
        if (MainApplication.mUser == null)
            return false;
        return false;
    }

    /**
     * Each call returns a new empty list, so a caller can add to it without affecting other
     * callers.
     */
    public static ArrayList<Group> getGroupList() {
        ArrayList<Group> list = new ArrayList<>();
        return list;
    }

    /**
     * 다음 로직은 개념만 있으니 확장성 있는 해결책을 제시해라.
     */
    public static ArrayList<Authority> getGroupAuthorityList(long group_id) {

        ArrayList<Authority> list = new ArrayList<>();
        return list;
    }

    /**
     * 다음 로직은 개념만 있으니 확장성 있는 해결책을 제시해라.
     */
    public static ArrayList<Group> getGroupAuthorityList(String authority, String status) {
        ArrayList<Group> list = new ArrayList<>();
        return list;
    }

    /**
     * 다음 로직은 개념만 있으니 확장성 있는 해결책을 제시해라.
     */
    public static String getStatus(long group_id, String authority) {
        // Returns an empty string rather than null, so callers can call equals on the result
        // directly.
        String str = "";
        return str;
    }

    /**
     * 다음 로직은 개념만 있으니 확장성 있는 해결책을 제시해라.
     */
    public static boolean isExistStatus(long group_id, String authority, String status) {
        return false;
    }
}
