/*
 * All three pages are built from the same alarm object and cached in a three-slot array on first
 * request, so getItem returns the same instance for a position on later calls. setItem swaps the
 * alarm and calls notifyDataSetChanged so the count-bearing titles can be re-read. The refresh
 * methods reach directly into the cached beacon and location slots, so they rely on getItem having
 * filled those slots first.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.BeaconFragment;
import com.evdezo.barojob.fragment.LocationFragment;
import com.evdezo.barojob.fragment.PlaceholderFragment;
import com.evdezo.barojob.fragment.ReceiverFragment;
import com.evdezo.barojob.model.PushAlarm;

/**
 * Three tabs whose titles carry counts from the PushAlarm item: its receivers, beacons and
 * locations.
 */
public class ReceiverBeaconPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * Defaults to an empty alarm so an adapter made with the two-argument constructor still has an
     * object for getPageTitle to read counts from.
     */
    private PushAlarm item = new PushAlarm();
    /**
     * Slot i holds the fragment for position i once getItem has created it; slots stay null until
     * then.
     */
    private Fragment[] fragments = new Fragment[3];
    public ReceiverBeaconPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }
    public ReceiverBeaconPagerAdapter(FragmentManager fm, Context context, PushAlarm item) {
        super(fm);
        mContext = context;
        this.item = item;
    }

    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            if( fragments[position] == null){
                fragments[position] = ReceiverFragment.newInstance(this.item);
            }
            return fragments[position];

        }else if(position == 1){

           if( fragments[position] == null) fragments[position] = BeaconFragment.newInstance(this.item);
           return fragments[position];

        }else if(position == 2){

            if( fragments[position] == null) fragments[position] = LocationFragment.newInstance(this.item);
            return fragments[position];

        }
        // The pager does not request this while getCount is 3, but any other position, e.g. 3,
        // returns a new, uncached placeholder numbered 4.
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
                // Example: a member count of 4 gives the receiver string, a space, then 4.
                return  mContext.getString(R.string.receiver) + " " + item.getMember_cnt();
            case 1:
                return  mContext.getString(R.string.beacon) + " " + item.getBeacon_cnt();
            case 2:
                return  mContext.getString(R.string.location) + " " + item.getLocation_cnt();
        }
        return "";
    }

    public void refreshBeacon(){
       ((BeaconFragment)fragments[1]).refresh();
    }
    public void refreshLocation(){
        ((LocationFragment)fragments[2]).refresh();
    }

    public PushAlarm getItem() {
        return item;
    }

    public void setItem(PushAlarm item) {
        // The fragments array is not cleared, so getItem keeps returning fragments that were
        // created with the earlier alarm.
        this.item = item;
        notifyDataSetChanged();
    }
}
