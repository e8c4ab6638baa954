/*
 * Serves five fragment tabs: search, call record, likes, favorite and group. getItem compares the
 * position with each StaticValues.MainPager value, builds the matching fragment on first use and
 * caches it in fragments at that position. getCurrentFragment returns the cached fragment or null.
 * Titles are looked up by the fixed positions 0 to 4.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.CallRecordFragment;
import com.evdezo.barojob.fragment.FavoriteFragment;
import com.evdezo.barojob.fragment.GroupFragment;
import com.evdezo.barojob.fragment.LikesFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.SearchFragment;
import com.evdezo.barojob.myUtils.StaticValues;

public class MainPagerPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	
	private int[] imageResId = {R.drawable.menu2_off, R.drawable.menu3_off, R.drawable.menu2_off, R.drawable.menu2_off, R.drawable.menu2_off};
	
	private Fragment[] fragments = new Fragment[5];
	
	public MainPagerPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// The enum values index the five-slot fragments array, so each must lie between 0 and 4.
		// These values decide which fragment a page shows, while getPageTitle decides its label by
		// plain number.
		if (position == StaticValues.MainPager.SEARCH.value) {
			if (fragments[position] == null) fragments[position] = SearchFragment.newInstance();
			return fragments[position];
		} else if (position == StaticValues.MainPager.CALL_RECORD.value) {
			if (fragments[position] == null) fragments[position] = CallRecordFragment.newInstance();
			return fragments[position];
		} else if (position == StaticValues.MainPager.LIKES.value) {
			if (fragments[position] == null) fragments[position] = LikesFragment.newInstance();
			return fragments[position];
		} else if (position == StaticValues.MainPager.FAVORITE.value) {
			if (fragments[position] == null) fragments[position] = FavoriteFragment.newInstance();
			return fragments[position];
		} else if (position == StaticValues.MainPager.GROUP.value) {
			if (fragments[position] == null) fragments[position] = GroupFragment.newInstance();
			return fragments[position];
		}
		
		// Used only when no MainPager value equals the position; the placeholder is not cached.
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
			return context.getString(R.string.search);
		case 1:
			return context.getString(R.string.call_record);
		case 2:
			return context.getString(R.string.likes);
		case 3:
			return context.getString(R.string.favorite);
		case 4:
			return context.getString(R.string.group);
		default:
			return "";
		}
    }
	
	public Fragment getCurrentFragment(int position) {
		// Null until getItem has built that tab's fragment.
		return fragments[position];
	}
}
