/*
 * Provides the three join steps as fragments: SelectUserGbFragment, ClauseFragment and
 * InfoInputFragment at positions 0 to 2. Each is created on the first getItem call for it and
 * cached in fragments, which getCurrentFragment reads. The first title is a Korean literal; the
 * other two come from string resources.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.ClauseFragment;
import com.evdezo.barojob.fragment.InfoInputFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.SelectUserGbFragment;

public class JoinPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	
	private Fragment[] fragments = new Fragment[3];
	
	public JoinPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			if (fragments[position] == null) fragments[position] = SelectUserGbFragment.newInstance();
			return fragments[position];
		} else if (position == 1) {
			if (fragments[position] == null) fragments[position] = ClauseFragment.newInstance();
			return fragments[position];
		} else if (position == 2) {
			if (fragments[position] == null) fragments[position] = InfoInputFragment.newInstance();
			return fragments[position];
		}
		
		// Reached only for positions past 2; a new placeholder is made on each call.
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
				return "회원종류 선택";
			case 1:
				return context.getString(R.string.clause_agree);
			case 2:
				return context.getString(R.string.info_input);
			default:
				return "";
		}
    }
	
	public Fragment getCurrentFragment(int position) {
		// Null until getItem has created the fragment for that step.
		return fragments[position];
	}
}
