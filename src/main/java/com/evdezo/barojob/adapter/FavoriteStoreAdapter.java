/*
 * Shows a searchable list of favourite stores, each row with the store image and highlighted store
 * name, and removes a store after a confirmed delete succeeds on the server. The constructor keeps
 * the caller's list, shared with ArrayAdapter, and builds section letters from store-name
 * initials. getCount and getItem filter by store name against searchText. The delete button starts
 * DelFavoriteStoreTask with this adapter as listener, and onDelFavoriteStore then removes the
 * matching row and redraws.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.evdezo.barojob.asyncTask.DelFavoriteStoreTask;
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

public class FavoriteStoreAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener, DelFavoriteStoreTask.IDelFavoriteStoreListener {

    /**
     * Section initials in row order, one entry each time the store-name initial changes between
     * counted rows.
     */
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * First character of each alpabetList entry; a section number is an index into this string.
     */
    private String mSections = "";
    private String searchText = "";
    /**
     * The same list object that is passed to ArrayAdapter, so a removal here also changes what
     * ArrayAdapter holds.
     */
    private List<User> items = new ArrayList<>();
    private int favoritestore_type;
    private ImageLoader imageLoader;

    public FavoriteStoreAdapter(@NonNull Context context, @NonNull ArrayList<User> objects, int favoritestore_type) {
        super(context, R.layout.adapter_favorite_store, objects);
        this.items = objects;
        this.favoritestore_type = favoritestore_type;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        initChosung();
    }

    /**
     * Records an initial each time it differs from the previous counted row's, so sections follow
     * list order: initials A, A, B give "AB". A row counts when its user name is not empty,
     * although the initial comes from its store name.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String prevCho = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getUser_nm().equals("")) {
                String cho = IndexUtil.getChoSung(items.get(i).getStore_nm());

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

    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getStore_nm(), searchText)) {
                    count++;
                }
            }
            return count;
        }
    }

    @Nullable
    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getStore_nm(), searchText)) {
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
        View v = convertView;
        // Reuses a recycled row when one is offered and inflates the layout otherwise.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_favorite_store, parent, false);
        }

        final ImageView ivMain = (ImageView) v.findViewById(R.id.iv_main);
        TextView tvUserNm = (TextView) v.findViewById(R.id.tv_user_nm);
        TextView tvInfo = (TextView) v.findViewById(R.id.tv_info);
        TextView tvPhone = (TextView) v.findViewById(R.id.tv_phone);
        Button btnDel = (Button) v.findViewById(R.id.btn_del);

        // Highlights searchText in the store name, passing its initials list from IndexUtil.
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getStore_nm(), IndexUtil.getChoSungList(getItem(position).getStore_nm())));

        // The store image path with a leading slash fills the argument of the base_url format
        // string.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getStore_img()), ivMain);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                // A copy, whose id is the store's user_id: the row keeps the favourite's id for delete.
                try {
                    User user = getItem(position).clone();
                    user.setId(Long.valueOf(getItem(position).getUser_id()));
                    intent.putExtra("item", user);
                    getContext().startActivity(intent);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the negative button has no listener, so it only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("삭제하시겠습니까?");
                builder.setNegativeButton("취소", null);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getItem runs when the user confirms, so position is resolved against the
                        // filter in force at that moment; the task reports back through
                        // onDelFavoriteStore.
                        new DelFavoriteStoreTask(getContext(), getItem(position).getId(), FavoriteStoreAdapter.this).execute();
                    }
                });
                builder.show();
            }
        });

        return v;
    }

    /**
     * Scans items directly rather than getItem, so returned positions index the unfiltered list
     * whatever searchText is. Steps back to earlier sections until one finds a row; section 0
     * matches store names starting with a digit 0 to 9, and 0 comes back when nothing matches.
     */
    public int getPositionForSection(int section) {
        for (; section >= 0; section--) {
            for (int i = 0; i < items.size(); i++) {
                if (section == 0) {
                    for(int j = 0; j <= 9; j++) {
                        if (!items.get(i).getStore_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(items.get(i).getStore_nm().charAt(0)), String.valueOf(j))) {
                                return i;
                            }
                        }
                    }
                } else {
                    if (!items.get(i).getStore_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(items.get(i).getStore_nm().charAt(0)), String.valueOf(mSections.charAt(section)))) {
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
     * section number passed to getPositionForSection.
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

    public void setSearchText(String searchText) {
        // notifyDataSetChanged makes the list call getCount and getView again under the new
        // filter.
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
    public void onDelFavoriteStore(RequestResult result, long id) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId() == id) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
