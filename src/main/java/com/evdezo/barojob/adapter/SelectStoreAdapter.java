/*
 * Feeds a searchable, sectioned list of User records shown by store, each row with a check box. A
 * search string narrows what getCount and getItem expose: a record passes when its user name or
 * phone matches through StringMatcher, and positions are counted among passing records only. Row
 * taps flip each User's check flag unless the record is locked by isChecked. Every change redraws
 * and reports both the total checked count and the visible checked count to the hosting
 * SelectStoreActivity. Section letters for the index are built once from user names in the
 * constructor.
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
import com.evdezo.barojob.activity.SelectStoreActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectStoreAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Holds one entry per run of consecutive items that share an IndexUtil.getChoSung key, in list
     * order.
     */
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * Holds the first character of each alpabetList entry; section index i is character i of this
     * string.
     */
    private String mSections = "";
    private String searchText = "";
    private List<User> items = new ArrayList<>();
    private ImageLoader imageLoader;

    public SelectStoreAdapter(Context mContext, List<User> items) {
        super(mContext, R.layout.adapter_select_user, items);
        // The same list object is held here and passed to ArrayAdapter, so searching only changes
        // which of its elements are exposed.
        this.items = items;
        // Sections are built from the list as given at construction; nothing in this class
        // rebuilds them when the list or the search text changes.
        initChosung();

        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String tempIdx = "";
        String tempStr = "";

        for (int i = 0; i < items.size(); i++) {
            // Records with an empty name are skipped and do not break a run.
            if (!items.get(i).getUser_nm().equals("")) {
                tempStr = IndexUtil.getChoSung(items.get(i).getUser_nm());

                // A key is recorded only when it differs from the previous recorded key. Keys X,
                // X, Y, X give alpabetList [X, Y, X], indexMap {0: X, 2: Y, 3: X} and mSections
                // "XYX".
                if (tempIdx.equals("") || !tempStr.equals(tempIdx)) {
                    alpabetList.add(tempStr);
                    indexMap.put(i, tempStr);
                    tempIdx = tempStr;
                }
            }
        }

        //Sections의 패턴 결합(한개의 글자로)
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sections.append(alpabetList.get(i).charAt(0));
        }
        mSections = sections.toString();
    }

    @Override
    public int getCount() {
        // A blank or whitespace-only search exposes the whole list; otherwise every record is
        // rescanned on each call.
        if(searchText.trim().equals("")) return items.size();
        else {
            int cnt = 0;
            for(int i=0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    cnt++;
                }
            }

            return cnt;
        }
    }

    @Override
    public User getItem(int position) {
        if(searchText.trim().equals("")) return items.get(position);
        else {
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    // Returns the position-th passing record in list order. With records a, b, c
                    // where only b and c pass, position 1 gives c.
                    if (position == cnt) {
                        return items.get(i);
                    }

                    cnt++;
                }
            }

            // A position past the last match falls back to ArrayAdapter's own element at that
            // index in the unfiltered list.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_select_user, parent, false);
        }

        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);

        // The title shows the store name with the search text highlighted, while the filter itself
        // matched on user name and phone.
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getStore_nm(), getItem(position).getStore_nm()));

        // Rows without a store message show a dash instead.
        if(StringUtil.isEmpty(getItem(position).getStore_msg())) {
            tvMsg.setText("-");
        } else {
            tvMsg.setText(SearchUtil.searchHighlight(searchText, getItem(position).getStore_msg()));
        }

        // Records flagged by isChecked are locked: the box shows their check state but is
        // disabled. The click listener is removed so a recycled row does not keep another row's
        // toggle.
        if(getItem(position).isChecked()){
            AppCompatCheckBox cbChatSelectCheckbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
            cbChatSelectCheckbox.setChecked(getItem(position).isCheck());
            cbChatSelectCheckbox.setClickable(false);
            cbChatSelectCheckbox.setFocusable(false);
            cbChatSelectCheckbox.setEnabled(false);
            convertView.setOnClickListener(null);
        } else {
            AppCompatCheckBox cbChatSelectCheckbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
            cbChatSelectCheckbox.setChecked(getItem(position).isCheck());
            cbChatSelectCheckbox.setClickable(false);
            cbChatSelectCheckbox.setFocusable(false);
            cbChatSelectCheckbox.setEnabled(true);
            // On unlocked rows a tap toggles the record's flag. The box itself is made
            // non-clickable and non-focusable so the tap reaches this row listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getItem(position).setCheck(!getItem(position).isCheck());
                    notifyDataSetChanged();
                    checkCount();
                }
            });
        }

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Reports section 0 for every position.
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks back from sectionIndex to the first section that has a matching name and returns
        // that item's position within the filtered view. Section 0 matches any leading digit 0–9
        // instead of its own letter. Returns 0 if nothing matches.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (!getItem(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getUser_nm().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (!getItem(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Each character of mSections becomes one single-character section label.
        String[] sections = new String[mSections.length()];

        //Section의 길이 만큼 index생성
        for (int i = 0; i < mSections.length(); i++) sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // A new search redraws the list and reports counts for the new visible set.
        notifyDataSetChanged();
        checkCount();
    }

    /**
     * Collects checked records from the whole list, including ones hidden by the current search.
     */
    public ArrayList<User> getCheckItems() {
        ArrayList<User> checkUsers = new ArrayList<>();
        for(int j=0; j < items.size(); j++) {
            User user = items.get(j);
            if (user.isCheck()) {
                checkUsers.add(user);
            }
        }

        return checkUsers;
    }

    public int checkAll(boolean isTrue) {
        // Only records visible under the current search are changed, yet checking returns the full
        // list size and unchecking returns 0.
        for(int i=0; i < getCount(); i++){
            getItem(i).setCheck(isTrue);
        }
        notifyDataSetChanged();
        checkCount();

        if(isTrue) {
            return items.size();
        } else {
            return 0;
        }
    }

    public int checkCount() {
        // The first count covers the whole list and the second only the visible records. With 5
        // checked overall and 2 of them visible, the activity gets checkList(5, 2) and 5 is
        // returned.
        int checkCount1 = 0;
        for(int j=0; j < items.size(); j++) {
            User user = items.get(j);
            if (user.isCheck()) {
                checkCount1++;
            }
        }

        int checkCount2 = 0;
        for(int j=0; j < getCount(); j++) {
            User user = getItem(j);
            if (user.isCheck()) {
                checkCount2++;
            }
        }

        ((SelectStoreActivity)(getContext())).checkList(checkCount1, checkCount2);
        return checkCount1;
    }


    /**
     * Matches by id across the whole list, so every record sharing checkUser's id is set, hidden
     * or not. Returns the list size when checking and 0 otherwise.
     */
    public int check(User checkUser, boolean isTrue) {
        for(int j=0; j < items.size(); j++) {
            if(items.get(j).getId() == checkUser.getId()) {
                items.get(j).setCheck(isTrue);
            }
        }
        notifyDataSetChanged();
        checkCount();

        if(isTrue) {
            return items.size();
        } else {
            return 0;
        }
    }
}
