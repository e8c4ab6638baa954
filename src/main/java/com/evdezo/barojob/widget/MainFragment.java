/*
 * Fragment whose search, refresh, add, excel, initCheck and member-delete hooks all have empty
 * bodies, so calling any of them does nothing.
 */
package com.evdezo.barojob.widget;

import android.support.v4.app.Fragment;

import com.evdezo.barojob.model.User;

public class MainFragment extends Fragment {
	public void onSearchTextChanged(String text) {
	}
	public void refresh() {
	}
	public void add() {
	}
	public void excel() {
	}
	public void initCheck() {
	}
	public void deleteSeletedMember(User user) {
	}
}
