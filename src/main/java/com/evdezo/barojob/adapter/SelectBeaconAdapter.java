/*
 * Lists beacons with a checkbox each and a text filter over uuid, major and minor, and keeps the
 * hosting SelectBeaconActivity told how many are checked. getCount and getItem rescan the backing
 * list on every call, so visible position n is the nth matching beacon. Tapping a row flips the
 * check flag on the Beacon itself, refreshes the list and calls checkCount. checkCount reports the
 * total checked count and the checked count among visible rows. The context must be a
 * SelectBeaconActivity, because checkCount casts to it.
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
import com.evdezo.barojob.activity.SelectBeaconActivity;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectBeaconAdapter extends ArrayAdapter<Beacon> {
    private List<String> alpabetList = new ArrayList<>();

    private Map<Integer, String> indexMap =
            new HashMap<Integer, String>();

    private String mSections = "";

    private String searchText = "";

    /**
     * This is the list passed to ArrayAdapter, so check flags set here are the ones getCheckItems
     * and the superclass see.
     */
    private List<Beacon> items = new ArrayList<>();

    public SelectBeaconAdapter(Context context, ArrayList<Beacon> items) {
        super(context, R.layout.adapter_beacon_multiple_management, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                // Major and minor are turned into strings before StringMatcher tests them; a
                // beacon is shown if any of the three fields matches.
                if (StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                    count++;
                }
            }

            return count;
        }
    }

    @Override
    public Beacon getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                    if (position == count) {
                        return items.get(i);
                    }

                    count++;
                }
            }

            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //최초로 보여지는 경우 Layout을 inflator
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_beacon_multiple_management, parent, false);
        }

        TextView tvUuid = (TextView) convertView.findViewById(R.id.tv_uuid);
        TextView tvMajor = (TextView) convertView.findViewById(R.id.tv_major);
        TextView tvMinor = (TextView) convertView.findViewById(R.id.tv_minor);

        // Each field is highlighted against the search text, with the same string passed as both
        // the display text and the match text.
        tvUuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
        tvMajor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
        tvMinor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        // The checkbox takes neither clicks nor focus, so a tap anywhere on the row reaches the
        // row listener below, the only place the flag toggles.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state lives on the Beacon, not the view, so it survives view reuse and the
                // next bind reads it back through isCheck.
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
        notifyDataSetChanged();
    }

    /**
     * Scans the full backing list, not the filtered rows, so checked beacons hidden by the search
     * text are still returned.
     */
    public ArrayList<Beacon> getCheckItems() {
        ArrayList<Beacon> items = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            Beacon item = this.items.get(i);

            if (item.isCheck()) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Sets the flag only on rows visible under the current search text. The return is items.size()
     * when checking and 0 when clearing, whatever the filter; the counted totals reach the
     * activity through checkCount.
     */
    public int checkAll(boolean isCheck) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(isCheck);
        }

        notifyDataSetChanged();

        checkCount();

        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * totalCount covers every beacon and showCount only those matching the search text. With 5
     * checked, 2 of them matching, the activity receives (5, 2) and 5 is returned.
     */
    public int checkCount() {
        int totalCount = 0;

        for (int i = 0; i < items.size(); i++) {
            Beacon item = items.get(i);

            if (item.isCheck()) {
                totalCount++;
            }
        }

        int showCount = 0;

        for (int i = 0; i < getCount(); i++) {
            Beacon item = getItem(i);

            if (item.isCheck()) {
                showCount++;
            }
        }

        ((SelectBeaconActivity) getContext()).checkList(totalCount, showCount);

        return totalCount;
    }

    /**
     * Matches by id rather than by object, so a Beacon obtained elsewhere sets the flag on every
     * entry with that id; the return follows the same rule as checkAll.
     */
    public int check(Beacon beacon, boolean isCheck) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == beacon.getId()) {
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
