/*
 * Buckets users or chatting rooms into Rank and Group objects for list display, and sorts groups
 * by name. The user converters put everyone in one "no input" bucket with id 0 and level 0. That
 * bucket is added only when the input is non-empty, so an empty list yields an empty result. The
 * chatting room converter builds one group per comma-separated group id a room carries and appends
 * the "no input" bucket last. Each converter then marks a bucket checked only when every user in
 * it is checked.
 */
package com.evdezo.barojob.myUtils;

import android.content.Context;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.User;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtil {
    public static ArrayList<Rank> convertRankBy(Context context, ArrayList<User> userList) {
        ArrayList<Rank> rankList = new ArrayList<>();
        Rank noInputRank = new Rank();
        noInputRank.setId(0);
        noInputRank.setRank_nm(context.getString(R.string.no_input));
        noInputRank.setLevel(0);
        // A User carries no rank, so everyone is listed under "no input".
        noInputRank.getUserList().addAll(userList);
        if (noInputRank.getUserList().size() > 0) {
            rankList.add(noInputRank);
        }

        // A bucket is checked only if none of its users has isCheck false; e.g. three users with
        // one unchecked leave it unchecked, while an empty user list leaves it checked.
        for (int i = 0; i < rankList.size(); i++) {
            boolean group_check = true;
            for (int j = 0; j < rankList.get(i).getUserList().size(); j++) {
                if (rankList.get(i).getUserList().get(j).isCheck() == false) {
                    group_check = false;
                    break;
                }
            }
            rankList.get(i).setCheck(group_check);
        }

        return rankList;
    }
    public static ArrayList<Group> convertGroupBy(Context context, ArrayList<User> userList) {
        ArrayList<Group> groupList = new ArrayList<>();
        Group noInputGroup = new Group();
        noInputGroup.setId(0);
        noInputGroup.setGroup_nm(context.getString(R.string.no_input));
        noInputGroup.setLevel(0);
        for (int i = 0; i < userList.size(); i++) {
            User user = userList.get(i);
            // A User carries no group, so each one is listed under "no input".
            noInputGroup.getUserList().add(user);
        }

        if (noInputGroup.getUserList().size() > 0) {
            groupList.add(noInputGroup);
        }

        // Same all-users-checked rule as in convertRankBy.
        for (int i = 0; i < groupList.size(); i++) {
            boolean group_check = true;
            for (int j = 0; j < groupList.get(i).getUserList().size(); j++) {
                if (groupList.get(i).getUserList().get(j).isCheck() == false) {
                    group_check = false;
                    break;
                }
            }
            groupList.get(i).setCheck(group_check);
        }

        return groupList;
    }

    public static ArrayList<Group> convertChattingRoomGroupBy(Context context, ArrayList<ChattingRoom> chattingRoomList) {
        ArrayList<Group> resultList = new ArrayList<>();
        Group noInputGroup = new Group();
        noInputGroup.setId(0);
        noInputGroup.setGroup_nm(context.getString(R.string.no_input));
        noInputGroup.setLevel(0);
        for (int i = 0; i < chattingRoomList.size(); i++) {
            ChattingRoom chattingRoom = chattingRoomList.get(i);
            String member_group_ids = "";
            String member_group_nms = "";
            // Type 1 rooms read the singular group id and name fields, types 2 and 4 the plural
            // ones; any other type keeps the empty strings and lands in the "no input" group.
            if(chattingRoom.getRoom_type() == 1 ) {
                member_group_ids = chattingRoom.getMember_group_id();
                member_group_nms = chattingRoom.getMember_group_nm();
            } else if(chattingRoom.getRoom_type() == 2 ||chattingRoom.getRoom_type() == 4 ) {
                member_group_ids = chattingRoom.getMember_group_ids();
                member_group_nms = chattingRoom.getMember_group_nms();
            }
            if (member_group_ids == null || member_group_ids.equals("")) {
                noInputGroup.getChattingRoomList().add(chattingRoom);
                continue;
            }
            // Ids and names are paired by position, so both strings need the same number of
            // comma-separated entries, and each id must parse as a long.
            String[] group_ids = member_group_ids.split(",");
            String[] group_names = member_group_nms.split(",");
            for (int j = 0; j < group_ids.length; j++) {
                boolean isExistGroup = false;
                int groupIndex = 0;
                // A linear scan looks for an existing group with this id, so groups appear in the
                // order their ids are first seen. E.g. room A with ids "3,5" and room B with "5"
                // give group 3 holding A, and group 5 holding A then B.
                for (int k = 0; k < resultList.size(); k++) {
                    if (resultList.get(k).getId() == Long.valueOf(group_ids[j])) {
                        isExistGroup = true;
                        groupIndex = k;
                    }
                }
                if (isExistGroup == false) {
                    // New groups get only an id and a name; level is not set here.
                    Group group = new Group();
                    group.setId(Long.valueOf(group_ids[j]));
                    group.setGroup_nm(group_names[j]);

                    resultList.add(group);
                    groupIndex = resultList.size()-1;
                }
                resultList.get(groupIndex).getChattingRoomList().add(chattingRoom);
            }
        }

        if (noInputGroup.getChattingRoomList().size() > 0) {
            resultList.add(noInputGroup);
        }

        // Only chatting rooms are added above, so each flag depends solely on what the group's
        // user list already holds; with no users the inner loop does nothing and the flag is true.
        for (int i = 0; i < resultList.size(); i++) {
            boolean group_check = true;
            for (int j = 0; j < resultList.get(i).getUserList().size(); j++) {
                if (resultList.get(i).getUserList().get(j).isCheck() == false) {
                    group_check = false;
                    break;
                }
            }
            resultList.get(i).setCheck(group_check);
        }

        return resultList;
    }

    public static ArrayList<Group> sortGroup_nm(ArrayList<Group> groupList) {
        ArrayList<Group> resultList = new ArrayList<>();
        // ArrayList.clone is shallow: the returned list can be reordered without touching
        // groupList, but it holds the same Group objects.
        resultList = (ArrayList<Group>)groupList.clone();
        Collections.sort(resultList, new Comparator<Group>() {
            // The Collator uses the default locale, so names are ordered by that language's rules
            // rather than by raw char values.
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(Group lhs, Group rhs) {
                return collator.compare(lhs.getGroup_nm(), rhs.getGroup_nm());
            }
        });
        return resultList;
    }

}
