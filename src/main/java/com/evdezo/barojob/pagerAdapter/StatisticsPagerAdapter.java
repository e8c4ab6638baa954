/*
 * Shows two statistics pages, regional matching and regional sign-ups. Each is created on first
 * request and kept in a two-slot array for later lookup through getCurrentFragment. Unlike most of
 * the other adapters, the titles here are fixed literals rather than string resources.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.fragment.JoinStatisticsFragment;
import com.evdezo.barojob.fragment.MatchingStatisticsFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;

public class StatisticsPagerAdapter  extends FragmentPagerAdapter {
    private Context context;
    /**
     * The index equals the page position; a slot stays null until getItem builds it.
     */
    private Fragment[] fragments = new Fragment[2];

    public StatisticsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {

            if (fragments[position] == null) {
                fragments[position] = MatchingStatisticsFragment.newInstance();
            }
            return fragments[position];
        } else if (position == 1) {
            if (fragments[position] == null) {
                fragments[position] = JoinStatisticsFragment.newInstance();
            }
            return fragments[position];
        }  else {
            // Positions past 1 are not requested while getCount is 2; this fallback builds a fresh
            // placeholder each time, numbered position plus one.
            return PlaceholderFragment.newInstance(position + 1);
        }
    }

    public Fragment getCurrentFragment(int index) {
        // Returns null for a page the pager has not yet built; an index beyond 1 throws
        // ArrayIndexOutOfBoundsException.
        return fragments[index];
    }
    @Override
    public int getCount() {
        return 2;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return  "지역별 매칭";
            case 1:
                return  "지역별 회원가입";

        }
        return "";
    }
}
