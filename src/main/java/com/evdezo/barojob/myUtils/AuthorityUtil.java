package com.evdezo.barojob.myUtils;

import android.content.Context;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.asyncTask.GetAuthorityListTask;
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

    /** The signed-in member's authorities in every group, as the server keeps them. */
    private static ArrayList<Authority> authorities = new ArrayList<>();

    public AuthorityUtil() {

    }

    /** Loads the signed-in member's authorities (group 0: all groups); none while nobody is signed in. */
    public static void refresh(Context context) {
        authorities = new ArrayList<>();
        if (MainApplication.mUser != null)
            new GetAuthorityListTask(context, new Group(), MainApplication.mUser, new GetAuthorityListTask.IAuthorityReceivedListener() {
                @Override
                public void OnReceived(ArrayList<Authority> result) {
                    if (result != null) authorities = result;
                }
            }).execute();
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
     * The groups in which the member holds the authority with the status letter (C, R, U or D).
     */
    public static ArrayList<Group> getGroupAuthorityList(String authority, String status) {
        ArrayList<Group> list = new ArrayList<>();
        for (Authority a : authorities) {
            if (authority.equals(a.getRole_nm()) && a.getAuthority_st() != null && a.getAuthority_st().contains(status)) {
                Group group = new Group();
                group.setId(a.getGroup_id());
                group.setGroup_nm(a.getGroup_nm());
                list.add(group);
            }
        }
        return list;
    }

    /**
     * The member's status letters for the authority in the group.
     */
    public static String getStatus(long group_id, String authority) {
        // Returns an empty string rather than null, so callers can call equals on the result
        // directly.
        String str = "";
        for (Authority a : authorities)
            if (a.getGroup_id() == group_id && authority.equals(a.getRole_nm()) && a.getAuthority_st() != null)
                str = a.getAuthority_st();
        return str;
    }

    /**
     * Whether the member's status letters for the authority in the group hold the status.
     */
    public static boolean isExistStatus(long group_id, String authority, String status) {
        return getStatus(group_id, authority).contains(status);
    }
}
