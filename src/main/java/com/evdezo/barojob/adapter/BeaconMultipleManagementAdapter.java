/*
 * Shows beacons as a checkable list, filtered by a search string against UUID, major and minor,
 * with matches highlighted. The checked state lives on each Beacon through isCheck and setCheck,
 * so it survives filter changes and redraws. Every change to checks calls notifyDataSetChanged and
 * then checkCount, which counts checked beacons over the full list and reports the total to the
 * hosting BeaconMultipleManagementActivity through checkList. getCheckItems returns every checked
 * beacon, including ones the current filter hides.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.BeaconMultipleManagementActivity;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconMultipleManagementAdapter extends ArrayAdapter<Beacon> {

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";
    private String searchText = "";

    /**
     * Same list as handed to the super constructor, held without copying.
     */
    private List<Beacon> items = new ArrayList<>();

    public BeaconMultipleManagementAdapter(Context context, ArrayList<Beacon> items) {
        super(context, R.layout.adapter_beacon_multiple_management, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A blank or whitespace-only search returns the full size; otherwise each beacon with any
        // matching field counts once.
        if (searchText.trim().equals("")){
            return items.size();
        }

        int result = 0;
        for (int i=0;i < items.size(); i++) {
            if (StringMatcher.match(items.get(i).getUuid(), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                result += 1;
            }
        }

        return result;
    }

    @Override
    public Beacon getItem(int position) {
        if (searchText.trim().equals("")){
            return items.get(position);
        }

        // Returns the position-th matching beacon, counting matches from 0; past the last match it
        // falls back to super.getItem on the full list.
        int result = 0;
        for (int i=0;i < items.size(); i++){
            if (StringMatcher.match(items.get(i).getUuid(), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                if (position == result) {
                    return items.get(i);
                } else {
                    result += 1;
                }
            }
        }

        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_beacon_multiple_management, parent, false);
        }

        TextView tv_uuid = (TextView) convertView.findViewById(R.id.tv_uuid);
        TextView tv_major = (TextView) convertView.findViewById(R.id.tv_major);
        TextView tv_minor = (TextView) convertView.findViewById(R.id.tv_minor);

        tv_uuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
        tv_major.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
        tv_minor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

        // The checkbox only mirrors the beacon's flag; with clicks and focus turned off, a tap
        // goes to the row listener below, which flips the flag itself.
        AppCompatCheckBox checkbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkbox.setChecked(getItem(position).isCheck());
        checkbox.setClickable(false);
        checkbox.setFocusable(false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag of the beacon shown at this position under the current filter,
                // then redraws and reports the new total.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return convertView;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.notifyDataSetChanged();
    }

    public ArrayList<Beacon> getCheckItems(){
        ArrayList<Beacon> result = new ArrayList();

        // Scans the full list rather than the filtered view, so checked beacons hidden by the
        // search are still returned.
        for (int i=0;i<items.size();i++) {
            Beacon item = items.get(i);
            if (item.isCheck()){
                result.add(item);
            }
        }

        return result;
    }

    public int checkAll(boolean isCheck) {
        // The loop runs over getCount and getItem, so only beacons visible under the current
        // filter change. Example: 10 beacons with 4 matching the search, checkAll(true) checks
        // those 4.
        for (int i=0;i<getCount();i++) {
            getItem(i).setCheck(isCheck);
        }

        notifyDataSetChanged();

        checkCount();

        // Returns the full list size when checking and 0 when clearing, not the checkCount total;
        // in the example above it returns 10.
        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Counts checked beacons over the full list, then casts the context to
     * BeaconMultipleManagementActivity to pass the count to checkList, so the host must be that
     * activity or the cast throws.
     */
    public int checkCount() {
        int check = 0;
        for (int i=0;i<items.size();i++) {
            if (items.get(i).isCheck()){
                check += 1;
            }
        }

        for (int i=0;i<getCount();i++) {
            if (getItem(i).isCheck()){
            }
        }

        ((BeaconMultipleManagementActivity) getContext()).checkList(check);

        return check;
    }

    /**
     * Sets the flag on each beacon whose id equals the user's id across the full list; the return
     * value follows the same rule as checkAll.
     */
    public int check(User item, boolean isCheck) {
        for (int i=0;i<items.size();i++) {
            if (items.get(i).getId() == item.getId()) {
                items.get(i).setCheck(isCheck);
            }
        }
        notifyDataSetChanged();

        checkCount();

        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }
}
