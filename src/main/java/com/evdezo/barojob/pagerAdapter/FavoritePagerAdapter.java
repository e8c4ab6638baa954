/*
 * Serves two fragment tabs: FavoriteFragment at position 0 and FavoriteMeFragment at 1, titled
 * from the favorite and follower strings. getItem builds each fragment once and keeps it in
 * fragments, so repeated calls and getCurrentFragment return that same instance.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.FavoriteFragment;
import com.evdezo.barojob.fragment.FavoriteMeFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;

public class FavoritePagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	
	private int[] imageResId = {R.drawable.menu1_off, R.drawable.menu2_off};
	
	private Fragment[] fragments = new Fragment[2];
	
	public FavoritePagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			if (fragments[position] == null) fragments[position] = FavoriteFragment.newInstance();
			return fragments[position];
		} else if (position == 1) {
			if (fragments[position] == null) fragments[position] = FavoriteMeFragment.newInstance();
			return fragments[position];
		}
		
		// Only positions outside 0 and 1 get here; that placeholder is numbered position + 1 and
		// is not cached.
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return context.getString(R.string.favorite);
		case 1:
			return context.getString(R.string.follower);
		default:
			return "";
		}
	}
	
	public Fragment getCurrentFragment(int position) {
		// Null until getItem has run for that position; positions outside 0 and 1 throw
		// ArrayIndexOutOfBoundsException.
		return fragments[position];
	}
}
