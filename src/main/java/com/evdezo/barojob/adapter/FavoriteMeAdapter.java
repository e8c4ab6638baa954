/*
 * Shows a searchable list of users with section letters taken from name initials, each row with
 * profile image, highlighted name and phone, and distance. The constructor keeps the caller's
 * list, which ArrayAdapter also holds, and builds the section letters once. getCount and getItem
 * filter that list by searchText, and getView and getPositionForSection read rows only through
 * them, so setSearchText shifts every position. The three task callbacks update state on that list
 * after a reply whose status is "0", then call notifyDataSetChanged to redraw.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.AddFavoriteTask;
import com.evdezo.barojob.asyncTask.DelFavoriteTask;
import com.evdezo.barojob.asyncTask.UpdateUserStTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteMeAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener, AddFavoriteTask.IAddFavoriteListener, DelFavoriteTask.IDelFavoriteListener {

    /**
     * Section initials in row order, one entry each time the initial changes between neighbouring
     * named rows.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the row index in items where each new initial starts to that initial.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * First character of each alpabetList entry; a section number is an index into this string.
     */
    private String mSections = "";
    /**
     * Current filter; blank or whitespace-only means the full list is shown.
     */
    private String searchText = "";
    /**
     * The same list object that is passed to ArrayAdapter, so changes made through either one are
     * seen by both.
     */
    private List<User> items = new ArrayList<>();
    /**
     * One flag per row of the list as given to the constructor, all true at start; the favourite
     * callbacks set entries by item index.
     */
    private Boolean[] favoriteArray;
    private ImageLoader imageLoader;

    public FavoriteMeAdapter(@NonNull Context context, @NonNull ArrayList<User> objects) {
        super(context, R.layout.adapter_favorite, objects);
        this.items = objects;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        initChosung();

        favoriteArray = new Boolean[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            favoriteArray[i] = true;
        }
    }

    /**
     * Sections follow list order, not sorted order. Example: initials A, A, B for rows 0 to 2 give
     * alpabetList [A, B], indexMap {0: A, 2: B} and mSections "AB", while A, B, A would give
     * "ABA". Rows with an empty name are skipped and do not reset prevCho.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String prevCho = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUser_nm().equals("")) {
                String cho = IndexUtil.getChoSung(items.get(i).getUser_nm());

                if (prevCho.equals("") || !cho.equals(prevCho)) {
                    alpabetList.add(cho);
                    indexMap.put(i, cho);
                    prevCho = cho;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sb.append(alpabetList.get(i).charAt(0));
        }
        mSections = sb.toString();
    }

    /**
     * With a search, counts rows whose name or phone StringMatcher.match accepts; the scan order
     * must match getItem's so that position n means the same row in both.
     */
    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Returns the position-th matching row by walking items and counting matches, so each call
     * rescans the whole list. Example: with matches at items 1 and 4, position 1 returns items 4.
     * A position past the last match falls back to ArrayAdapter's getItem, which reads the
     * unfiltered list at that index.
     */
    @Nullable
    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    if (position == count) {
                        return items.get(i);
                    }
                    count++;
                }
            }
            return super.getItem(position);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates the layout otherwise.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_favorite, parent, false);
        }

        final ImageView ivProfile = (ImageView) v.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView) v.findViewById(R.id.tv_user_nm);
        TextView tvInfo = (TextView) v.findViewById(R.id.tv_info);
        TextView tvPhone = (TextView) v.findViewById(R.id.tv_phone);
        TextView tvDistance = (TextView) v.findViewById(R.id.tv_distance);
        Button btnFavoriteY = (Button) v.findViewById(R.id.btn_favorite_y);
        Button btnFavoriteN = (Button) v.findViewById(R.id.btn_favorite_n);

        // Highlights searchText in the name, also passing the name's initials list from IndexUtil.
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), IndexUtil.getChoSungList(getItem(position).getUser_nm())));

        // The base_url string resource is a format string whose argument is the image path with a
        // leading slash; the loader was given the no_profile default in the constructor.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/"+ getItem(position).getProfile_img()), ivProfile);
        tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        // Distance shows only when positive, with two decimals in the default locale, e.g. 3.14159
        // becomes 3.14; zero or less hides the view, which also clears what a recycled row showed.
        if (getItem(position).getDistance() > 0) {
            tvDistance.setText(String.format("%.2f", getItem(position).getDistance()));
            tvDistance.setVisibility(View.VISIBLE);
        } else {
            tvDistance.setVisibility(View.GONE);
        }

        // Both favourite buttons are hidden on every bind, whatever a recycled row showed before.
        btnFavoriteY.setVisibility(View.GONE);
        btnFavoriteN.setVisibility(View.GONE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                // getItem returns the list's own User, so setId replaces that row's stored id with
                // its user_id before it goes out as the "item" extra; position is the one captured
                // when the row was bound.
                User user = getItem(position);
                user.setId(Long.valueOf(getItem(position).getUser_id()));
                intent.putExtra("item", user);
                getContext().startActivity(intent);
            }
        });

        return v;
    }

    public int getPositionForSection(int section) {
        // Steps back to earlier sections until one finds an item. Section 0 matches names that
        // start with a digit 0 to 9, not its own letter. Positions refer to the rows currently
        // shown under searchText, and 0 is returned when nothing matches. Any section above 0
        // must be less than the length of mSections.
        for (; section >= 0; section--) {
            for (int i = 0; i < getCount(); i++) {
                if (section == 0) {
                    for(int j = 0; j <= 9; j++) {
                        if (!getItem(i).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(i).getUser_nm().charAt(0)), String.valueOf(j))) {
                                return i;
                            }
                        }
                    }
                } else {
                    if (!getItem(i).getUser_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(getItem(i).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(section)))) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Builds one single-character string per character of mSections; the array index is the
     * section number that getPositionForSection receives.
     */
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
     * notifyDataSetChanged makes the list call getCount and getView again, which applies the new
     * filter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onUpdateUserSt(RequestResult result, String ids, String user_st) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                String[] userIds = ids.split(",");
                for (int i = 0; i < userIds.length; i++) {
                    for (int j = 0; j < items.size(); j++) {
                        if (userIds[i].equals(String.valueOf(items.get(j).getId()))) {
                            items.get(j).setUser_st(user_st);
                            break;
                        }
                    }
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_fail_msg));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAddFavorite(RequestResult result, String favorite_user_id, int position) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getFavorite_user_id() == Long.valueOf(favorite_user_id)) {
                        favoriteArray[i] = true;
                        break;
                    }
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.add_favorite_msg));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDelFavorite(RequestResult result, String favorite_user_id, int position) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getFavorite_user_id() == Long.valueOf(favorite_user_id)) {
                        favoriteArray[i] = false;
                        break;
                    }
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_favorite_msg));
            }
        }
        notifyDataSetChanged();
    }
}
