/*
 * Shows groups as checkable rows so several can be picked at once, with search filtering and index
 * headers. getCount and getItem filter the backing list on each call. Precomputed headers cover
 * unfiltered positions, and filteredIndex derives headers for filtered rows on the fly. Tapping a
 * row flips its group's check flag, redraws, and calls checkCount. checkCount counts checked
 * groups across the whole list and passes the total to GroupMultipleManagementActivity, so the
 * context must be that activity.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.GroupMultipleManagementActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMultipleManagementAdapter extends ArrayAdapter<Group> implements SectionIndexer {
    private List<Group> items = new ArrayList<>();
    private String searchText = "";

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";


    public GroupMultipleManagementAdapter(Context context, List<Group> objects) {
        super(context, R.layout.adapter_group_multiple_management, objects);
        // Shared with the base ArrayAdapter; check flags live on these Group objects, so they
        // survive filtering and redraws.
        this.items = objects;
        initChosung();
    }

    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String before = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGroup_nm().equals(""))
                continue;
            String now = IndexUtil.getChoSung(items.get(i).getGroup_nm());
            // A header is recorded at each unfiltered position whose non-empty name gives a
            // getChoSung value different from the last recorded one.
            if (before.equals("") || !now.equals(before)) {
                alpabetList.add(now);
                indexMap.put(i, now);
                before = now;
            }
        }

        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sections.append(alpabetList.get(i).charAt(0));
        }
        mSections = sections.toString();
    }

    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;

            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getGroup_nm(), searchText)) {
                    count++;
                }
            }

            return count;
        }
    }

    @Override
    public Group getItem(int i) {
        // Filtered position i is the i-th group matching searchText; when there is no match at i,
        // the base adapter's item at i is returned.
        if (searchText.trim().equals("")) {
            return items.get(i);
        } else {
            int position = 0;
            for (int j = 0; j < items.size(); j++) {
                if (StringMatcher.match(items.get(j).getGroup_nm(), searchText)) {
                    if (i == position) {
                        return items.get(j);
                    }
                    position++;
                }
            }
        }

        return super.getItem(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_group_multiple_management, parent, false);
        }

        TextView indexView = (TextView) v.findViewById(R.id.tv_index);
        TextView tv_group_nm = (TextView) v.findViewById(R.id.tv_group_nm);
        TextView tv_group_cnt = (TextView) v.findViewById(R.id.tv_group_cnt);


        // With no search the precomputed map applies. With a search, headers are recomputed
        // against neighbouring filtered rows, because the map's keys are unfiltered positions.
        String index = searchText.trim().equals("") ? indexMap.get(position) : filteredIndex(position);
        if (index != null) {
            indexView.setText(index);
            indexView.setVisibility(View.VISIBLE);
        } else {
            indexView.setVisibility(View.INVISIBLE);
        }


        tv_group_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getGroup_nm(), getItem(position).getGroup_nm_chosung()));
        tv_group_cnt.setText(String.valueOf(getItem(position).getGroup_cnt()));

        AppCompatCheckBox checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        // The box only mirrors the model; turning off click and focus lets the row's own click
        // listener receive the tap.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag on the Group itself, then redraws so the box reflects it and
                // reports the new total.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return v;
    }

    /**
     * Looks back to the nearest earlier filtered row with a non-empty name and returns a header
     * only if that row's getChoSung value differs from this one's. For filtered rows giving A, A,
     * B, rows 0 and 2 get A and B and row 1 gets null. The first non-empty row always gets a
     * header.
     */
    private String filteredIndex(int position) {
        String nm = getItem(position).getGroup_nm();
        if (nm.equals(""))
            return null;
        String now = IndexUtil.getChoSung(nm);
        for (int p = position - 1; p >= 0; p--) {
            String prev = getItem(p).getGroup_nm();
            if (!prev.equals(""))
                return now.equals(IndexUtil.getChoSung(prev)) ? null : now;
        }
        return now;
    }

    /**
     * Works on filtered positions through getCount and getItem, so the result points at a row that
     * is actually shown. Steps down from the requested section until one matches; section 0 is
     * compared with the digits 0–9 and the others with mSections.charAt(i).
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (!getItem(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (!getItem(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getGroup_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }

        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }

    /**
     * Reads the whole list, so groups that were checked and are now hidden by the search are still
     * returned.
     */
    public ArrayList<Group> getCheckItems() {
        ArrayList<Group> list = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Group item = items.get(i);
            if (item.isCheck()) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Only rows visible under the current filter change. The return value is items.size() when
     * checking and 0 otherwise, while checkCount reports the real total to the activity.
     */
    public int checkAll(boolean check) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(check);
        }

        notifyDataSetChanged();
        checkCount();

        return check ? items.size() : 0;
    }

    /**
     * Counts over the whole list, not just the filtered rows.
     */
    public int checkCount() {
        int check = 0;
        for(int i=0; i<items.size(); i++) {
            if(items.get(i).isCheck()) {
                check++;
            }
        }

        for(int i=0 ; i<getCount();i++) {
            getItem(i).isCheck();
        }

        ((GroupMultipleManagementActivity) getContext()).checkList(check);

        return check;
    }

    /**
     * Sets the flag on every group whose id equals the user's id, then redraws and reports the
     * total, as checkAll does.
     */
    public int check(User item, boolean check) {
        for(int i=0; i<items.size();i++) {
            if(items.get(i).getId() == item.getId()) {
                items.get(i).setCheck(check);
            }
        }

        notifyDataSetChanged();
        checkCount();
        return check ? items.size() : 0;
    }
}
