/*
 * Lists users for picking exactly one, with a radio button on each row. A search string is matched
 * against each user's name or phone, and a section index supports fast scrolling. getCount and
 * getItem form the filtered view by rescanning the full list in order, as SelectLocationAdapter
 * does. Both constructors call initChosung, which builds the section string from
 * IndexUtil.getChoSung over the full, unfiltered list; getSections and getPositionForSection read
 * that string. A row click clears every user and then checks the tapped one.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMemberOneAdapter extends ArrayAdapter<User> implements SectionIndexer {
    private boolean isShowReceive = false;
    private List<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";
    private List<User> items = new ArrayList<User>();

    public SelectMemberOneAdapter(Context context, List<User> items) {
        super(context, R.layout.adapter_select_user, items);
        this.items = items;
        initChosung();
    }

    public SelectMemberOneAdapter(Context context, List<User> items, boolean isShowReceive) {
        super(context, R.layout.adapter_select_user, items);
        this.items = items;
        this.isShowReceive = isShowReceive;
        initChosung();
    }

    /**
     * A section is added each time the value differs from the last one added, so the result
     * depends on list order: names giving A, B, A make three sections. Users with an empty name
     * are skipped, and only the first character of each value goes into mSections.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String temp = "";
        for (int m = 0; m < items.size(); m++) {
            if (!items.get(m).getUser_nm().equals("")) {
                String chosung = IndexUtil.getChoSung(items.get(m).getUser_nm());
                // The first user with a name always starts a section, because temp is still empty
                // at that point.
                if (temp.equals("") || !chosung.equals(temp)) {
                    alpabetList.add(chosung);
                    // indexMap keys each section by the full-list index of the user that starts
                    // it.
                    indexMap.put(m, chosung);
                    temp = chosung;
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int m = 0; m < alpabetList.size(); m++) {
            builder.append(alpabetList.get(m).charAt(0));
        }
        mSections = builder.toString();
    }

    @Override
    public int getCount() {
        int count = 0;
        // A blank or whitespace-only search returns the whole list; otherwise a user counts when
        // either the name or the phone matches.
        if (searchText.trim().equals("")) return items.size();
        else {
            for (int m = 0; m < items.size(); m++) {
                if (StringMatcher.match(items.get(m).getUser_nm(), searchText) || StringMatcher.match(items.get(m).getPhone(), searchText)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) return items.get(position);
        else {
            int i = 0;
            for (int m = 0; m < items.size(); m++) {
                // i counts the matches seen so far; with matches at indices 0, 3 and 5, position 1
                // returns items.get(3).
                if (StringMatcher.match(items.get(m).getUser_nm(), searchText) || StringMatcher.match(items.get(m).getPhone(), searchText)) {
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
            view = inflater.inflate(R.layout.adapter_select_member_one, parent, false);
        }

        View view_image = view.findViewById(R.id.view_image);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_receive = (TextView) view.findViewById(R.id.tv_receive);
        AppCompatRadioButton radiobutton = (AppCompatRadioButton) view.findViewById(R.id.radiobutton);


        // Name highlighting receives the user's stored getUser_nm_chosung value as its third
        // argument.
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), getItem(position).getUser_nm_chosung()));

        // Users with an id above 0 show the image, info and phone. An id of 0 or less hides all
        // three, leaving only the name.
        if (getItem(position).getId() > 0) {
            view_image.setVisibility(View.VISIBLE);
            tv_info.setVisibility(View.VISIBLE);
            tv_phone.setVisibility(View.VISIBLE);

            // Info is reset on every bind, because recycled rows may hold text from another user.
            tv_info.setText("");
            tv_phone.setText(SearchUtil.searchHighlight(searchText, getItem(position).getPhone()));

            TextView tv_outside = (TextView) view.findViewById(R.id.tv_outside);

        } else {
            view_image.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
            tv_phone.setVisibility(View.GONE);
        }


        // The radio button only mirrors the user's flag; the row click below is what changes it.
        radiobutton.setChecked(getItem(position).isCheck());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing every item first means the toggle below always ends with this
                // row checked. Items hidden by the filter are cleared as well.
                for (User item : items) item.setCheck(false);

                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public Object[] getSections() {
        // Each character of mSections becomes its own section, so a three-character string gives
        // three sections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks back from the requested section to earlier ones until a user matches, and returns
        // the first full-list index whose name starts with a matching character. Section 0 matches
        // names that start with a digit from 0 to 9 instead of its own character. With no match at
        // all, 0 is returned.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int n = 0; n <= 9; n++) {

                        if (!items.get(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(n)))
                            return j;
                    }
                } else {
                    if (!items.get(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    public String getSearchText() {
        return searchText;
    }

    /**
     * Redraws so the list filters again with the new text, then recounts the checks.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
        checkCount();
    }

    /**
     * Scans the full list, so a checked user hidden by the search is still returned.
     */
    public ArrayList<User> getCheckItems() {
        ArrayList<User> checkItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            User item = items.get(i);
            if (item.isCheck()) {
                checkItems.add(item);
            }
        }
        return checkItems;
    }


    /**
     * Only users visible under the current search change. The result is the full list size when
     * checking and 0 when clearing.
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
     * Counts checked users in the full list and among the filtered rows, and returns the full-list
     * count; nothing is reported to the activity here.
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

        return allCount;
    }

    /**
     * Matches by id rather than by reference, so every entry with the user's id gets the flag.
     */
    public int check(User user, boolean check) {
        for (int m = 0; m < items.size(); m++) {
            if (items.get(m).getId() == user.getId()) {
                items.get(m).setCheck(check);
            }
        }

        notifyDataSetChanged();
        checkCount();

        if (check) return items.size();
        else return 0;
    }

}
