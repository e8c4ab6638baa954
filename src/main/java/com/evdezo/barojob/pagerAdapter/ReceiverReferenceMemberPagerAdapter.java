/*
 * Shows the members tied to one Writing as one or two pages, receivers first and then referencers.
 * Each page is a MemberFragment given its page position and the writing, so one fragment class
 * serves both tabs. The page count depends on the writing's type, and titles come from string
 * resources by position.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.MemberFragment;
import com.evdezo.barojob.model.Writing;

public class ReceiverReferenceMemberPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * Defaults to an empty Writing so getCount can still read a type when the two-argument
     * constructor is used.
     */
    private Writing item = new Writing();
    public ReceiverReferenceMemberPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }
    public ReceiverReferenceMemberPagerAdapter(FragmentManager fm, Context context, Writing item) {
        super(fm);
        mContext = context;
        this.item = item;
    }

    @Override
    public Fragment getItem(int position) {
        return MemberFragment.newInstance(position,this.item);

    }
    @Override
    public int getCount() {

        // Type 3 shows only the receiver page; type 1 and every other type show both pages.
        if(item.getWriting_type() == 1){
            return 2;
        }else if(item.getWriting_type() == 3 ){
            return 1;
        }

        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return  mContext.getString(R.string.receiver);
            case 1:
                return  mContext.getString(R.string.referencer);
        }
        return "";
    }


}
