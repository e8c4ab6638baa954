/*
 * Returns the result of SortUtil.sortGroup_nm applied to a newly created, empty list of groups.
 */
package com.evdezo.barojob.myUtils;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;

import java.util.ArrayList;

public class UserUtil {

	public static ArrayList<Group> getGroupList() {
		ArrayList<Group> groups = new ArrayList<Group>();
		User user = MainApplication.mUser;

		return SortUtil.sortGroup_nm(groups);
	}
}
