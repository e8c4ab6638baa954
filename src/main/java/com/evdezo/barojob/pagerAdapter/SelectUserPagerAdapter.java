/*
 * Presents three user-selection pages (likes, favorites, group), each created once and cached in a
 * three-slot array. Apart from the pager callbacks, it fans out search text, member removal and
 * check resets to all three cached fragments by casting each one to MainFragment. Those broadcast
 * methods therefore need every page to have been created through getItem beforehand.
 * getCurrentFragment exposes a cached slot directly and returns null for a page not yet built.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.SelectFavoriteFragment;
import com.evdezo.barojob.fragment.SelectGroupFragment;
import com.evdezo.barojob.fragment.SelectLikesFragment;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.MainFragment;

public class SelectUserPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Slot i holds the page for position i; the broadcast loops walk all three slots.
     */
    private Fragment[] fragments = new Fragment[3];
    private int[] imageResId = {
            R.drawable.menu2_off,
            R.drawable.menu3_off,
            R.drawable.menu2_off
    };
    public SelectUserPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0){

            if( fragments[position] == null){
                fragments[position] = SelectLikesFragment.newInstance();
            }
            return fragments[position];
        }else if(position == 1){
            if( fragments[position] == null){
                fragments[position] = SelectFavoriteFragment.newInstance();
            }
            return fragments[position];
        }else if(position == 2){
            if( fragments[position] == null){
                fragments[position] = SelectGroupFragment.newInstance();
            }
            return fragments[position];
        }
        // Only reached for positions outside 0 to 2, which the pager does not request while
        // getCount is 3; it returns a new, uncached placeholder numbered position plus one.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
       switch (position) {
            case 0:
                return  context.getString(R.string.likes);
            case 1:
               return  context.getString(R.string.favorite);
            case 2:
               return  context.getString(R.string.group);
        }
        return "";
    }
    public Fragment getCurrentFragment(int index) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return fragments[index];
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void onSearchTextChanged(String text){
        // Passes the same text to each page in slot order, so all three receive it, not just the
        // visible one.
        for(int i=0; i<fragments.length; i++){
            ((MainFragment)fragments[i]).onSearchTextChanged(text);
        }
    }
    public void deleteSeletedMember(User member){
        // Forwards the member to every page rather than only the visible one.
        for(int i=0; i<fragments.length; i++){
            ((MainFragment)fragments[i]).deleteSeletedMember(member);
        }
    }
    public void initCheck(){
        // Resets every page in the same slot order; like the other broadcasts, it needs all three
        // slots filled.
        for(int i=0; i<fragments.length; i++){
            ((MainFragment)fragments[i]).initCheck();
        }
    }
}
