/*
 * Backs a list of locations with a checkbox on each row, narrowed by a search string that is
 * matched against each location's address, latitude or longitude. getCount and getItem together
 * form the filtered view: both rescan the full list with the same three StringMatcher tests, so
 * position n means the n-th matching location in list order. Clicking a row toggles that
 * location's check flag. Each change to check state ends with checkCount, which reports totals to
 * the hosting SelectLocationActivity, so the adapter's context must be that activity.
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
import com.evdezo.barojob.activity.SelectLocationActivity;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectLocationAdapter extends ArrayAdapter<Location> {
    private List<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";
    private List<Location> items = new ArrayList<Location>();


    /**
     * Stores the caller's list reference; the search filter and the check flags read and write its
     * elements directly.
     */
    public SelectLocationAdapter(Context context, ArrayList<Location> items) {
        super(context, R.layout.adapter_select_location, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A blank or whitespace-only search shows every item without scanning; otherwise each call
        // makes one full pass over the list.
        if(searchText.trim().equals("")) return items.size();
        else{
            for(int m=0; m<items.size(); m++){
                // Coordinates are matched in their String.valueOf form, not the three-decimal text
                // that getView displays.
                if (StringMatcher.match(items.get(m).getAddress(), searchText)
                        || StringMatcher.match(String.valueOf(items.get(m).getLatitude()), searchText)
                        || StringMatcher.match(String.valueOf(items.get(m).getLongitude()), searchText)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Location getItem(int position) {
        if(searchText.trim().equals("")) return items.get(position);
        else{
            int i=0;
            for(int m=0; m<items.size(); m++){
                if(StringMatcher.match(items.get(m).getAddress(), searchText)
                        || StringMatcher.match(String.valueOf(items.get(m).getLatitude()), searchText)
                        || StringMatcher.match(String.valueOf(items.get(m).getLongitude()), searchText)) {
                    // i counts the matches seen so far, so with matches at indices 1, 4 and 7,
                    // position 2 returns items.get(7).
                    if (position == i) {
                        return items.get(m);
                    }
                    i++;
                }
            }
        }
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_select_location, parent, false);
        }

        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_latitude = (TextView) view.findViewById(R.id.tv_latitude);
        TextView tv_longitude = (TextView) view.findViewById(R.id.tv_longitude);

        // For the address, the list from IndexUtil.getChoSungList is passed as the third argument
        // to searchHighlight; the coordinates pass their formatted text twice instead.
        tv_address.setText(
                SearchUtil.searchHighlight(searchText, getItem(position).getAddress()
                        , IndexUtil.getChoSungList(getItem(position).getAddress()
                        )
                ));
        // Coordinates are shown with three decimals, so 37.56659 becomes 37.567, and highlighting
        // runs on that formatted text.
        tv_latitude.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLatitude())
                , String.format("%.3f", getItem(position).getLatitude())));
        tv_longitude.setText(SearchUtil.searchHighlight(searchText, String.format("%.3f", getItem(position).getLongitude())
                , String.format("%.3f", getItem(position).getLongitude())));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        // The checkbox only displays state. A click on the whole row toggles it, so the box must
        // not take touches or focus itself.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        // position is captured when the row is bound. getItem resolves it against the current
        // search when the click happens, and notifyDataSetChanged rebinds recycled rows with fresh
        // positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });
        return view;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Redrawing makes getCount and getItem filter again with the new text; no check flags change.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Scans the full list, so checked locations hidden by the current search are included.
     */
    public ArrayList<Location> getCheckItems() {
        ArrayList<Location> checkItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Location item = items.get(i);
            if (item.isCheck()) {
                checkItems.add(item);
            }
        }
        return checkItems;
    }

    /**
     * Only locations visible under the current search change. The result is the full list size
     * when checking and 0 when clearing, whatever number was visible.
     */
    public int checkAll(boolean check) {
        for (int m = 0; m < getCount(); m++) {
            getItem(m).setCheck(check);
        }

        notifyDataSetChanged();
        checkCount();

        if (check) return items.size();
        else return 0;
    }

    /**
     * allCount counts checked items in the whole list and checkCount counts those among the
     * filtered rows. Both are passed to the activity, and allCount is returned.
     */
    public int checkCount() {
        int allCount = 0;
        int checkCount = 0;
        for (int m = 0; m < items.size(); m++) {
            if (items.get(m).isCheck()) allCount++;
        }
        for (int m = 0; m < getCount(); m++) {
            if (getItem(m).isCheck()) checkCount++;
        }
        ((SelectLocationActivity) getContext()).checkList(allCount, checkCount);
        return allCount;
    }

    /**
     * Matches by id rather than by reference, so every entry that shares the location's id gets
     * the same flag.
     */
    public int check(Location location, boolean check) {
        for (int m = 0; m < items.size(); m++) {
            if (items.get(m).getId() == location.getId()) {
                items.get(m).setCheck(check);
            }
        }

        notifyDataSetChanged();
        checkCount();

        if (check) return items.size();
        else return 0;
    }

}
