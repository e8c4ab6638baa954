/*
 * Shows a single store-list page, built once and cached, with its title taken from a string
 * resource. getCurrentFragment returns that cached page, or null before the pager first asks for
 * it.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.StoreFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * One slot because getCount is 1, so only index 0 is valid for getCurrentFragment.
     */
    private Fragment[] fragments = new Fragment[1];
    private int[] imageResId = {
            R.drawable.menu1_off,
            R.drawable.menu2_off
    };
    public StorePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){

            if( fragments[position] == null){
                fragments[position] = StoreFragment.newInstance();
            }
            return fragments[position];
        }
        // Any position other than 0 gets a fresh placeholder numbered position plus one; with one
        // page, the pager only requests 0.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                return  context.getString(R.string.store_list);

        }
        // Any position other than 0 gets an empty title.
        return "";
    }
    public Fragment getCurrentFragment(int index) {
        return fragments[index];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
