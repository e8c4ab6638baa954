/*
 * Gives three pages, each a RequestFragment built with its own position 0, 1 or 2 and cached in
 * fragments on the first getItem call. Titles are Korean literals for confirmed, cancelled and
 * completed.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.RequestFragment;

public class MyGetJobPagerAdapter extends FragmentPagerAdapter {

	private Context context;

	private Fragment[] fragments = new Fragment[3];

	public MyGetJobPagerAdapter(FragmentManager fm, Context context) {

		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			// The constructor argument equals the page position, so a page and its fragment share
			// one index.
			if (fragments[position] == null)
				fragments[position] = new RequestFragment(0);
			return fragments[position];
		} else if (position == 1) {
			if (fragments[position] == null)
				fragments[position] = new RequestFragment(1);
			return fragments[position];
		} else if (position == 2) {
			if (fragments[position] == null)
				fragments[position] = new RequestFragment(2);
			return fragments[position];
		}

		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "확정";
		case 1:
			return "취소";
		case 2:
			return "완료";
		default:
			return "";
		}
	}

	public Fragment getCurrentFragment(int position) {
		// Null until getItem has created that page's fragment.
		return fragments[position];
	}
}
