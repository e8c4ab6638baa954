/*
 * Lists User rows with a name and a formatted phone number, narrowing the list to users who match
 * the search text and highlighting it. getCount and getItem apply the same match test across the
 * whole list in order, so under a search, position n is the n-th matching user. Each call rescans
 * the list. The call button dials the user's phone directly, or for user_gb 1 first asks whether
 * to dial the personal phone or the store phone. setSearchText changes both the filter and the
 * highlight.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class AdminAdapter extends ArrayAdapter<User> {
    private String searchText = "";
    private boolean isShowReceive = false;

    /**
     * The constructor replaces this with the caller's list itself.
     */
    private List<User> items = new ArrayList();

    public AdminAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_admin, items);

        this.items = items;
    }

    @Override
    public int getCount() {
        // Blank search text counts every row. Otherwise String.contains checks the untrimmed text
        // case-sensitively, so " kim" only matches where the leading space appears.
        if(searchText.trim().equals("")) {
            return items.size();
        } else {
            int cnt = 0;

            for (int i = 0; i < items.size(); i++) {
                // Store name and store phone count only for user_gb 1 and are read only after name
                // and phone fail. getUser_nm, getPhone, getStore_nm and getStore_phone must return
                // non-null when they are reached.
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText) || items.get(i).getStore_phone().contains(searchText)))) {
                    cnt++;
                }
            }
            return cnt;
        }
    }

    @Override
    public User getItem(int position) {
        // Example: with users A, B, C where only A and C match, getCount is 2, getItem(0) is A and
        // getItem(1) is C.
        if(searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText) || items.get(i).getStore_phone().contains(searchText)))) {
                    if(position == cnt) {
                        return items.get(i);
                    }
                    cnt++;
                }
            }
            // Reached only when position is at or past the number of matches. It then falls back
            // to ArrayAdapter's lookup by raw position in the unfiltered list.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No holder is used, so the three views are looked up on every bind.
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adapter_admin, parent, false);

        }

        TextView tv_user_nm = (TextView) row.findViewById(R.id.tv_user_nm);
        TextView tv_phone = (TextView) row.findViewById(R.id.tv_phone);
        Button btn_call = (Button) row.findViewById(R.id.btn_call);

        String user_nm = "";
        // For user_gb 1 the store name follows in parentheses, e.g. "Kim (Cafe)", and highlighting
        // runs over that combined string.
        if(getItem(position).getUser_gb() == 1) {
            user_nm = getItem(position).getUser_nm() + " (" + getItem(position).getStore_nm() + ")";
        } else {
            user_nm = getItem(position).getUser_nm();
        }
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, user_nm));

        String phone = "";

        // Both branches format only the user's phone. The store phone appears only through the
        // call button's dialog.
        if(getItem(position).getUser_gb() == 1) {
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
        } else {
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
        }

        tv_phone.setText(SearchUtil.searchHighlight(searchText, phone));

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog index 0 dials the user's phone and index 1 the store phone. Other user
                // types are dialled straight away.
                if(getItem(position).getUser_gb() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    String[] items = {"휴대폰", "일반"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i == 0) {
                                IntentUtil.goCall(getContext(), getItem(position).getPhone());
                            } else if(i == 1) {
                                IntentUtil.goCall(getContext(), getItem(position).getStore_phone());
                            }
                        }
                    });
                    builder.show();
                } else {
                    IntentUtil.goCall(getContext(), getItem(position).getPhone());
                }
            }
        });

        return row;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * The redraw from notifyDataSetChanged makes getCount and getItem reread the new text, which
     * refilters the rows as well as rehighlighting them.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }
}
