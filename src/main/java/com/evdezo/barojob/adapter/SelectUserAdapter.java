/*
 * Feeds a searchable, sectioned list of users for selection. Each row shows a profile image, a
 * name, a type label and formatted phone numbers beside a check box. While a search string is set,
 * getCount and getItem expose only users whose name or phone contains it, numbered among matches
 * only, and rows, counts and check-all all read through those two methods. Row taps flip a user's
 * check flag unless the user is locked by isChecked, then redraw and report the total and visible
 * checked counts to the hosting SelectUserActivity. Section letters come from user names once, at
 * construction.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Holds one entry per run of consecutive users that share an IndexUtil.getChoSung key, in list
     * order.
     */
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";
    private List<User> items = new ArrayList<>();
    /**
     * Loads profile images into row views, with no_profile set as its default drawable.
     */
    private ImageLoader imageLoader;

    public SelectUserAdapter(Context mContext, List<User> items) {
        super(mContext, R.layout.adapter_select_user, items);
        // The list object is shared with ArrayAdapter and the caller, so check flags set here show
        // on the caller's User objects.
        this.items = items;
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
            if (!items.get(i).getUser_nm().equals("")) {
                tempStr = IndexUtil.getChoSung(items.get(i).getUser_nm());

                // A key is recorded only when it changes from the previous run: keys P, Q, Q, P
                // give three entries at indexes 0, 1 and 3.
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
            // Only the first character of each key is kept, so mSections has one character per
            // recorded run.
            sections.append(alpabetList.get(i).charAt(0));
        }
        mSections = sections.toString();
    }

    @Override
    public int getCount() {
        // A blank or whitespace-only search exposes every user.
        if(searchText.trim().equals("")) return items.size();
        else {
            int cnt = 0;
            for(int i=0; i < items.size(); i++) {
                // Matching is a plain case-sensitive substring test, so name and phone must be
                // non-null while a search is active.
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)) {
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
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)) {
                    // Returns the position-th matching user in list order; each call rescans from
                    // the start of the list.
                    if (position == cnt) {
                        return items.get(i);
                    }

                    cnt++;
                }
            }

            // A position past the last match falls back to ArrayAdapter's element at that index in
            // the full list.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.adapter_select_user, parent, false);
        }

        ImageView ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);

        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);
        String userNm = "";
        // For user_gb 1 the store name is appended, so name N at store S shows as "N (S)"; other
        // values show the name alone, and the highlight runs on the combined text.
        if(getItem(position).getUser_gb() == 1) {
            userNm = getItem(position).getUser_nm() + " (" + getItem(position).getStore_nm() + ")";
        } else {
            userNm = getItem(position).getUser_nm();
        }
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, userNm));

        // A null or empty profile image shows no_profile directly instead of requesting a URL
        // built from base_url.
        if(getItem(position).getProfile_img() != null && !getItem(position).getProfile_img().equals("")) {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);
        } else {
            ivProfile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        }

        // The info line is a type label, enterprise for user_gb 1 and common otherwise, followed
        // by a comma and code_full_nm.
        if(getItem(position).getUser_gb() == 1) {
            tvInfo.setText(getContext().getString(R.string.enterprise) + ", " + getItem(position).getCode_full_nm());
        } else {
            tvInfo.setText(getContext().getString(R.string.common) + ", " + getItem(position).getCode_full_nm());
        }

        String phoneNo = "";
        if(getItem(position).getUser_gb() == 1) {
            // Numbers go through PhoneNumberUtils.formatNumber; for user_gb 1 a non-empty store
            // phone is appended in parentheses after the personal phone.
            phoneNo = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
            if(getItem(position).getStore_phone() != null && !getItem(position).getStore_phone().equals("")) {
                phoneNo += " (" + PhoneNumberUtils.formatNumber(getItem(position).getStore_phone()) + ")";
            }
        } else {
            phoneNo = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
        }
        // The highlight runs on the formatted phone text, while the filter matched the raw phone
        // value.
        tvPhone.setText(SearchUtil.searchHighlight(searchText, phoneNo));

        // Users flagged by isChecked show their state in a disabled box, and the row listener is
        // cleared so a recycled view keeps no toggle from an earlier row.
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
            // A tap on an unlocked row toggles that user's flag; the non-clickable, non-focusable
            // box leaves the tap to this listener.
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
        // Unlike the filtered methods, this scans the full list and returns an index into it. It
        // tries sectionIndex and then each lower section. Section 0 matches a name starting with
        // any digit 0–9; other sections match mSections' character through StringMatcher. For
        // mSections "XYZ" and index 2 with no Z names, the first Y name's index is returned, and 0
        // when nothing matches.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (!items.get(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (!items.get(j).getUser_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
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
     * Collects checked users from the whole list, including ones hidden by the current search.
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
        // Only visible users change, and checking returns getCount(), the number of visible users,
        // while unchecking returns 0.
        for(int i=0; i < getCount(); i++){
            getItem(i).setCheck(isTrue);
        }
        notifyDataSetChanged();
        checkCount();

        if(isTrue) {
            return getCount();
        } else {
            return 0;
        }
    }

    public int checkCount() {
        // The first count spans every user and the second only visible ones. With 4 checked in
        // total and 1 of them visible, the activity gets checkList(4, 1) and 4 is returned.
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

        ((SelectUserActivity)(getContext())).checkList(checkCount1, checkCount2);
        return checkCount1;
    }


    /**
     * Sets every user whose id matches checkUser, visible or not, then redraws and reports counts.
     * Returns the full list size when checking and 0 otherwise.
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
