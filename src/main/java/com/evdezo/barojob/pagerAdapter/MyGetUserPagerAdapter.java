/*
 * Five pages, each a RequestFragment built with its own position 0 to 4, created on the first
 * getItem call for it and then returned from fragments. Titles are Korean literals for recruiting,
 * confirmed, cancelled, completed and closed, in that order.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.RequestFragment;

public class MyGetUserPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	
	private Fragment[] fragments = new Fragment[5];
	
	public MyGetUserPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			// Each page passes its own position to RequestFragment, so adding a page means
			// extending this chain, the array size, getCount and getPageTitle together.
			if (fragments[position] == null) fragments[position] = new RequestFragment(0);
			return fragments[position];
		} else if (position == 1) {
			if (fragments[position] == null) fragments[position] = new RequestFragment(1);
			return fragments[position];
		} else if (position == 2) {
			if (fragments[position] == null) fragments[position] = new RequestFragment(2);
			return fragments[position];
		} else if (position == 3) {
			if (fragments[position] == null) fragments[position] = new RequestFragment(3);
			return fragments[position];
		} else if (position == 4) {
			if (fragments[position] == null) fragments[position] = new RequestFragment(4);
			return fragments[position];
		}
		
		// Only positions past 4 reach this uncached placeholder.
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 5;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "구인중";
		case 1:
			return "확정";
		case 2:
			return "취소";
		case 3:
			return "완료";
		case 4:
			return "마감";
		default:
			return "";
		}
    }
	
	public Fragment getCurrentFragment(int position) {
		// Null until getItem has created that page's fragment; positions outside 0 to 4 throw.
		return fragments[position];
	}
}
