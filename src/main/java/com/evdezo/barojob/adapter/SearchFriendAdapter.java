/*
 * Shows users in a list with a text filter, a section index built from each name's getChoSung
 * value, and a per-row button that sends an add-friend request. getCount and getItem both rescan
 * the backing list on every call. A row is visible when StringMatcher matches the search text
 * against its name or phone, so the nth visible row is the nth match in list order. A press on the
 * add button stores the row in addItem and starts AddFriendTask with this adapter as listener. On
 * status "0", onAddFriend removes that user and passes the new count to the hosting
 * SearchFriendActivity.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.activity.SearchFriendActivity;
import com.evdezo.barojob.asyncTask.AddFriendTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Contact;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendAdapter extends ArrayAdapter<User> implements SectionIndexer, AddFriendTask.IAddFriendListener {
    /**
     * When true, every row shows the tv_unconfirmed label; only the three-argument constructor
     * sets it.
     */
    private boolean isShowReceive = false;

    /**
     * Holds one entry per run of adjacent non-empty names that share a getChoSung value, in list
     * order; only each entry's first character reaches mSections.
     */
    private List<String> alpabetList = new ArrayList<>();

    /**
     * Maps the backing-list index where each such run starts to that run's getChoSung value.
     */
    private Map<Integer, String> indexMap =
            new HashMap<Integer, String>();

    /**
     * Holds one character per section; getSections splits it into strings and
     * getPositionForSection reads it by section number.
     */
    private String mSections = "";

    private ImageLoader imageLoader;

    private String searchText = "";

    /**
     * This is the same list handed to ArrayAdapter, so a removal in onAddFriend is seen by both
     * this class and the superclass.
     */
    private List<User> items = new ArrayList<>();
    // The member whose add button was pressed last.
    private User addItem;

    public SearchFriendAdapter(Context context, List<User> items) {
        super(context, R.layout.adapter_search_friend, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        initChosung();
    }

    public SearchFriendAdapter(Context context, List<User> items, boolean isShowReceive) {
        super(context, R.layout.adapter_search_friend, items);
        this.items = items;
        this.isShowReceive = isShowReceive;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        initChosung();
    }

    /**
     * Groups only adjacent runs, so names whose values go A, A, B, A give sections A, B, A, and
     * indexMap becomes {0:A, 2:B, 3:A}. Empty names are skipped without breaking a run. It is
     * called only from the constructors, so the index reflects the list as it was at construction.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String befItem = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUser_nm().equals("")) {
                String item = IndexUtil.getChoSung(items.get(i).getUser_nm());
                if (befItem.equals("") || !item.equals(befItem)) {
                    alpabetList.add(item);
                    indexMap.put(i, item);

                    befItem = item;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            // Only the first character of each value is kept, so mSections has one character per
            // alpabetList entry.
            sb.append(alpabetList.get(i).charAt(0));
        }

        mSections = sb.toString();
    }

    @Override
    public int getCount() {
        // Blank or whitespace-only text shows the whole list; any other text costs a full pass
        // over the list on each call.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) ||
                        StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    count++;
                }
            }

            return count;
        }
    }

    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) ||
                        StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    // Position counts matching rows only: with matches at backing indexes 1, 4 and
                    // 6, position 2 returns items.get(6).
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
            convertView = inflater.inflate(R.layout.adapter_search_friend, parent, false);
        }

        ImageView ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tvFriend = (TextView) convertView.findViewById(R.id.tv_friend);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tvUnconfirmed = (TextView) convertView.findViewById(R.id.tv_unconfirmed);
        AppCompatButton btnAddFriend = (AppCompatButton) convertView.findViewById(R.id.btn_add_friend);

        // Builds the image URL by putting "/" plus the profile image path into the base_url string
        // format.
        String imgSrc = getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img());

        imageLoader.DisplayImage(imgSrc, ivProfile);

        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), getItem(position).getUser_nm_chosung()));
        // getCount filters on the raw phone, but the highlight here is computed on the number
        // after PhoneNumberUtils formats it.
        tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        if (isShowReceive) {
            tvUnconfirmed.setVisibility(View.VISIBLE);
        } else {
            tvUnconfirmed.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because a recycled convertView may have belonged
        // to another position; getItem runs at click time, under whatever search text is then in
        // force.
        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member goes to the server as a one-entry contact list, as the contact sync sends it.
                addItem = getItem(position);
                Contact contact = new Contact();
                contact.setName(addItem.getUser_nm());
                contact.setPhone(addItem.getPhone());
                // The task reports back through onAddFriend, because this adapter is passed in as
                // its listener.
                new AddFriendTask(getContext(), new Gson().toJson(Collections.singletonList(contact)), SearchFriendAdapter.this, true).execute();
            }
        });

        // putExtra only accepts the User as the "item" extra because User is Parcelable or
        // Serializable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Returns the first visible row whose name's first character matches the section's character.
     * It tries sections from the requested one downward until one matches, and returns 0 if none
     * does. Section 0 matches a name starting with any digit 0 to 9 instead of
     * mSections.charAt(0). With sections "ABC", asking for 2 when no visible name starts with C
     * falls back to the first row starting with B.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int j = section; j >= 0; j--) {
            for (int i = 0; i < getCount(); i++) {
                if (j == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (!getItem(i).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(i).getUser_nm().charAt(0)), String.valueOf(k))) {
                                return i;
                            }
                        }
                    }
                } else {
                    if (!getItem(i).getUser_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(getItem(i).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(j)))) {
                            return i;
                        }
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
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

    /**
     * Changing the text changes both getCount and getItem, so the list has to re-bind; the section
     * index is left as it was built.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onAddFriend(RequestResult result, boolean isAddBeacon) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                items.remove(addItem);

                ToastUtil.show(getContext(), getContext().getString(R.string.add_friend_success_msg));

                if (getContext() instanceof SearchFriendActivity) {
                    ((SearchFriendActivity) getContext()).setAddedFriend(true);
                    ((SearchFriendActivity) getContext()).setCountText(getCount());
                }
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.add_friend_fail_msg));
            }
        }

        notifyDataSetChanged();
    }
}
