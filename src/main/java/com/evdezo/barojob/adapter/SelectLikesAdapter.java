/*
 * Shows a checkable list of users for a likes selection screen, choosing which name and message to
 * show from likesType and each entry's user-type flag. Check state is stored on each User and
 * mirrored into the hosting SelectUserPagerActivity. A row tap reports one user through checkUser,
 * and checkAll reports the whole list through checkAllUser. initCheck restores the flags from a
 * list of already-chosen users, matched by id. The context must be a SelectUserPagerActivity,
 * because both reporting paths cast to it.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;

public class SelectLikesAdapter extends ArrayAdapter<User> {
    private String searchText = "";

    private ArrayList<User> items = new ArrayList<>();

    private ImageLoader imageLoader;

    /**
     * Types 1 and 3 read each User's favorite_* fields; any other value reads the user's own
     * fields.
     */
    private int likesType = 1;

    private Boolean[] favoriteArray;

    public SelectLikesAdapter(Context context, ArrayList<User> items, int likesType) {
        super(context, R.layout.adapter_select_likes, items);
        this.items = items;
        this.likesType = likesType;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        favoriteArray = new Boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            favoriteArray[i] = true;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //최초로 보여지는 경우 Layout을 inflator
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_select_likes, parent, false);
        }

        ImageView profile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);

        TextView tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

        AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setChecked(getItem(position).isCheck());
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // The checkbox is disabled and takes no clicks or focus, so only the row listener changes
        // the check state.
        checkBox.setEnabled(false);

        String userNm = "";
        String userMsg = "";

        // For types 1 and 3, a favorite_user_gb of 1 shows store name and content, and 2 shows
        // user name and message. Any other value leaves both empty, so the row shows a blank name
        // and "-".
        if (likesType == 1 || likesType == 3) {
            Long userId = getItem(position).getFavorite_user_id();

            if (getItem(position).getFavorite_user_gb() == 1) {
                userNm = getItem(position).getFavorite_store_nm();
                userMsg = getItem(position).getFavorite_store_phone1();
                userMsg = getItem(position).getFavorite_store_content();
            } else if (getItem(position).getFavorite_user_gb() == 2) {
                userNm = getItem(position).getFavorite_user_nm();
                userMsg = getItem(position).getFavorite_phone();
                userMsg = getItem(position).getFavorite_msg();
            }
        } else {
            Long userId = Long.valueOf(getItem(position).getUser_id());

            // user_gb chooses the same way: 1 shows store name and content, 2 shows user name and
            // message.
            if (getItem(position).getUser_gb() == 1) {
                userNm = getItem(position).getStore_nm();
                userMsg = getItem(position).getStore_content();
            } else if (getItem(position).getUser_gb() == 2) {
                userNm = getItem(position).getUser_nm();
                userMsg = getItem(position).getPhone();
                userMsg = getItem(position).getMsg();
            }
        }

        // A null or empty message is shown as a single dash.
        if (userMsg == null || userMsg.equals("")) {
            tv_msg.setText("-");
        } else {
            tv_msg.setText(userMsg);
        }

        tv_user_nm.setText(userNm);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before the activity is told, so checkUser receives the new
                // state.
                getItem(position).setCheck(!getItem(position).isCheck());

                notifyDataSetChanged();

                ((SelectUserPagerActivity) getContext()).checkUser(getItem(position), getItem(position).isCheck());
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
     * Loops over ArrayAdapter's getCount, which counts the list given at construction. It then
     * passes the whole items field and the new state to the activity, and returns items.size()
     * when checking or 0 when clearing.
     */
    public int checkAll(boolean isCheck) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setCheck(isCheck);
        }

        notifyDataSetChanged();

        ((SelectUserPagerActivity) getContext()).checkAllUser(items, isCheck);

        if (isCheck) {
            return items.size();
        } else {
            return 0;
        }
    }

    public ArrayList<User> getItems() {
        return items;
    }

    /**
     * Replaces only this field; ArrayAdapter keeps reading the list given to the constructor, so
     * getItem and getCount are unaffected.
     */
    public void setItems(ArrayList<User> items) {
        this.items = items;
    }

    /**
     * A user is checked if any entry of checkedItems has the same id, and unchecked otherwise.
     * count adds one per matching pair, so a duplicate id counts twice. With ids {1,2,3} and
     * checked ids {2,3,9}, two users are checked and 2 is returned.
     */
    public int initCheck(ArrayList<User> checkedItems) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            boolean T = false;

            for (int j = 0; j < checkedItems.size(); j++) {
                if (items.get(i).getId() == checkedItems.get(j).getId()) {
                    items.get(i).setCheck(true);
                    count++;
                    T = true;
                }
            }

            if (!T) {
                items.get(i).setCheck(false);
            }
        }

        // Only the list view is refreshed; the activity is not told about the restored flags here.
        notifyDataSetChanged();

        return count;
    }
}
