/*
 * Holds two fragment pages, ChattingRoomFragment at 0 and ShowMoreFragment at 1, each created on
 * the first getItem call and then returned from fragments. Every page title is the empty string.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.ChattingRoomFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.ShowMoreFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	
	private int[] imageResId = {R.drawable.menu2_off, R.drawable.menu3_off};
	
	private Fragment[] fragments = new Fragment[2];
	
	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			if (fragments[position] == null) fragments[position] = ChattingRoomFragment.newInstance();
			return fragments[position];
		} else if (position == 1) {
			if (fragments[position] == null) fragments[position] = ShowMoreFragment.newInstance();
			return fragments[position];
		}
		
		// Positions past 1 get a fresh, uncached placeholder numbered position + 1.
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
		return "";
    }
	
	public Fragment getCurrentFragment(int position) {
		// Null if getItem has not yet built that page; out-of-range positions throw.
		return fragments[position];
	}
}
