/*
 * Shows two member-authority pages, both UserAuthorityFragment instances that differ only in the
 * integer passed at creation, each cached on first request. Which page a position gets is decided
 * by comparing the position with the UserAuthorityPager enum values from StaticValues. Titles, by
 * contrast, are fixed literals chosen by the plain positions 0 and 1.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.UserAuthorityFragment;
import com.evdezo.barojob.myUtils.StaticValues;

public class UserAuthorityPagerAdapter  extends FragmentPagerAdapter {
    private Context context;
    private Fragment[] fragments = new Fragment[2];
    private int[] imageResId = {
            R.drawable.menu2_off,
            R.drawable.menu3_off
    };
    public UserAuthorityPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The position itself indexes the cache, so the enum value it matched must fall within the
        // two-slot array.
        if(position == StaticValues.UserAuthorityPager.INQUIRY.value){

            if( fragments[position] == null){
                fragments[position] = UserAuthorityFragment.newInstance(3);
            }
            return fragments[position];
        }else if(position == StaticValues.UserAuthorityPager.BLOCK.value){
            if( fragments[position] == null){
                fragments[position] = UserAuthorityFragment.newInstance(4);
            }
            return fragments[position];
        }
        // Positions matching neither enum value get a fresh placeholder numbered position plus
        // one.
        return PlaceholderFragment.newInstance(position + 1);
    }
    public Fragment getCurrentFragment(int index) {
        return fragments[index];
    }
    @Override
    public int getCount() {
        return 2;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use literal positions rather than the enum values that getItem checks, so title 0
        // names whichever page the enum maps to position 0.
        switch (position) {
            case 0:
                return  "나우 조회 회원";
            case 1:
                return  "차단 회원";

        }
        return "";
    }
}
