/*
 * Multi-select friend picker with the same name-or-phone text filter as FriendAdapter. Selection
 * is kept in each User's check flag, so it lives in the model objects and survives filter changes
 * and view recycling. Tapping a row toggles the flag, refreshes, and calls checkCount, which
 * counts checked users over the full list and reports the total to the hosting
 * FriendMultipleActivity. checkAll and getCheckList work only on the rows visible under the
 * current filter, while checkCount always counts every item.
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
import com.evdezo.barojob.activity.FriendMultipleActivity;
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

public class FriendMultipleAdapter extends ArrayAdapter<User> implements SectionIndexer {

    private List<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * One character per section, read by getSections and getPositionForSection.
     */
    private String mSections = "";

    /**
     * Current filter text, changed through setSearchText; blank or whitespace-only means no
     * filtering.
     */
    private String searchText = "";
    /**
     * Same reference that is passed to the superclass constructor; the check flags of these User
     * objects are the selection state.
     */
    private List<User> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public FriendMultipleAdapter(Context context, List<User> items) {
        super(context, R.layout.adapter_friend_multiple, items);
        this.items = items;

        // One loader is shared by every row, with no_profile as its fallback image.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * Walks items in order and adds a section each time the key returned by IndexUtil.getChoSung
     * differs from the previous key; empty names are skipped. The first character of each key goes
     * into mSections.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String prevChosung = "";
        for (int i = 0; i < items.size(); i++) {
            if(!items.get(i).getUser_nm().equals("")) {
                String currentChosung = IndexUtil.getChoSung(items.get(i).getUser_nm());
                if (prevChosung.equals("") || !currentChosung.equals(prevChosung)) {
                    alpabetList.add(currentChosung);
                    indexMap.put(i, currentChosung);
                    prevChosung = currentChosung;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sb.append(alpabetList.get(i).charAt(0));
        }
        mSections = sb.toString();
    }

    @Override
    public int getCount() {
        // The trim only decides whether filtering applies; matching uses the untrimmed searchText.
        if(searchText.trim().equals(""))
            return items.size();

        int searchCount = 0;
        for(int i=0; i<items.size(); i++) {
            if(StringMatcher.match(items.get(i).getUser_nm(), searchText)
                    || StringMatcher.match(items.get(i).getPhone() , searchText)) {
                searchCount++;
            }
        }
        return searchCount;
    }

    @Override
    public User getItem(int position) {
        if(searchText.trim().equals(""))
            return items.get(position);

        int searchPosition = 0;
        for(int i=0; i<items.size(); i++) {
            if(StringMatcher.match(items.get(i).getUser_nm(), searchText)
                    || StringMatcher.match(items.get(i).getPhone() , searchText)) {
                if(position == searchPosition){
                    return items.get(i);
                }
                searchPosition++;
            }
        }
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 새로운 뷰를 만들 때
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = layoutInflater.inflate(R.layout.adapter_friend_multiple, parent, false);
        }

        final ImageView mYellowIv = (ImageView) convertView.findViewById(R.id.iv_profile);
        final TextView mTextTv = (TextView) convertView.findViewById(R.id.tv_user_nm);
        final TextView mPhoneTv = (TextView) convertView.findViewById(R.id.tv_phone);

        // The image always goes through the loader, whose default drawable is no_profile.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), mYellowIv);

        mTextTv.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), getItem(position).getUser_nm()));
        mPhoneTv.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        AppCompatCheckBox mCheckbox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        // With the checkbox neither clickable nor focusable, taps go to the row's click listener
        // and the row stays clickable inside the list.
        mCheckbox.setClickable(false);
        mCheckbox.setFocusable(false);
        // The checkbox state is reapplied from the model on every bind, because recycled views may
        // still show another user's state.
        mCheckbox.setChecked(getItem(position).isCheck());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag of the user at this position under the current filter, then
                // redraws and reports the new total.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
                checkCount();
            }
        });

        return convertView;
    }

    /**
     * Sets the flag only on rows visible under the current filter. The return value is the visible
     * row count, while checkCount reports the full-list total. Example: 10 friends, a filter
     * showing 3, and 2 hidden users already checked: checkAll(true) returns 3, but the activity is
     * told 5.
     */
    public int checkAll(boolean flag) {
        for(int i=0; i<getCount(); i++) {
            getItem(i).setCheck(flag);
        }

        notifyDataSetChanged();
        checkCount();

        if(flag) {
            return getCount();
        } else {
            return 0;
        }
    }

    /**
     * Requires the adapter's context to be a FriendMultipleActivity; any other context makes the
     * cast throw ClassCastException. The count ignores the filter.
     */
    public int checkCount() {
        int count = 0;

        for(int i=0; i<items.size(); i++) {
            if(items.get(i).isCheck())
                count++;
        }

        for(int i=0; i<getCount(); i++) {
            getItem(i).isCheck();
        }

        ((FriendMultipleActivity)getContext()).checkList(count);
        return count;
    }

    /**
     * Collects checked users among the visible rows in list order; checked users hidden by the
     * filter are left out.
     */
    public ArrayList<User> getCheckList() {
        ArrayList<User> checkList = new ArrayList<>();

        for(int i=0; i<getCount(); i++) {
            if(getItem(i).isCheck())
                checkList.add(getItem(i));
        }

        return checkList;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans items directly rather than the filtered rows, so the returned index points into
        // the full list. Section 0 matches names that start with a digit 0-9, and other sections
        // compare the name's first character with mSections. Returns 0 when nothing matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                if (i == 0) {
                    String tmp;
                    for (int k = 0; k <= 9; k++) {
                        tmp = String.valueOf(k);

                        if(!items.get(j).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), tmp)) {
                                return j;
                            }
                        }
                    }
                } else {
                    if(!items.get(j).getUser_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                            return j;
                        }
                    }
                }
            }
        }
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
        // The activity is told the count again after each filter change.
        checkCount();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }
}
