/*
 * Shows one details page for a given User, built once from that user and then cached; the title
 * comes from a string resource. getCurrentFragment returns the cached page, or null before the
 * pager first requests it.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.UserDetailsFragment;
import com.evdezo.barojob.model.User;

public class UserDetailsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private Fragment[] fragments = new Fragment[1];
    private int[] imageResId = {
            R.drawable.menu1_off,
            R.drawable.menu2_off
    };
    /**
     * Set only in the constructor and passed to the details page the first time getItem builds it;
     * it is never replaced afterwards.
     */
    private User user;
    public UserDetailsPagerAdapter(FragmentManager fm, Context context, User user) {
        super(fm);
        this.context = context;
        this.user = user;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){

            if( fragments[position] == null){
                fragments[position] = UserDetailsFragment.newInstance(this.user);
            }
            return fragments[position];
        }
        // Positions other than 0 get a fresh placeholder numbered position plus one; with getCount
        // at 1, the pager only asks for 0.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                return  context.getString(R.string.store_details);
            case 1:
                return  context.getString(R.string.product);


        }
        return "";
    }
    public Fragment getCurrentFragment(int index) {
        // Only index 0 is valid; any other index throws ArrayIndexOutOfBoundsException.
        return fragments[index];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
