/*
 * Turns a caller-supplied list of Menu entries into pager pages, one page per entry, each titled
 * by its entry's name. The page kind is chosen by menu id: ids 0 and 1 each get a new
 * WritingFragment with a fresh WritingMode, and any other id gets a PlaceholderFragment numbered
 * from one.
 */
package com.evdezo.barojob.pagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.WritingFragment;
import com.evdezo.barojob.model.Menu;
import com.evdezo.barojob.model.WritingMode;

import java.util.ArrayList;

public class MyWritingPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Menu> menuList = new ArrayList<>();

    public MyWritingPagerAdapter(FragmentManager fm, ArrayList<Menu> menuList) {
        super(fm);
        // The caller's list object is kept rather than copied, so getCount and getPageTitle read
        // whatever that list holds at the time they are called.
        this.menuList = menuList;
    }

    @Override
    public Fragment getItem(int position) {

            Menu menu = menuList.get(position);
            if(menu.getMenuId() == 0){
                return WritingFragment.newInstance(new WritingMode());
            }
            else if(menu.getMenuId() == 1){
                return WritingFragment.newInstance(new WritingMode());

            }
            else{
                // Example: an entry with id 2 at position 4 yields placeholder 5.
                return PlaceholderFragment.newInstance(position + 1);
            }

    }

    @Override
    public int getCount() {

        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position).getName();
    }
}
