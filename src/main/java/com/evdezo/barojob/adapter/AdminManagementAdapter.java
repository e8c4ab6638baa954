/*
 * Admin-management list of User rows. It uses the same search filtering through getCount and
 * getItem and shows a code name, a name, a type label and phone numbers. Tapping a row opens
 * ModifyMyInfoActivity in admin mode for the linked user. The more icon asks for confirmation and
 * then runs DelAdminTask with this adapter as its callback. onDelAdmin refreshes the host
 * LocationManagementActivity when the status is "0" and shows a failure toast otherwise, so
 * deletes need that activity as the context.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.LocationManagementActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.asyncTask.DelAdminTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AdminManagementAdapter extends ArrayAdapter<User> implements DelAdminTask.IDelAdmin {
    private String searchText = "";
    private boolean isShowReceive = false;

    /**
     * The constructor replaces this with the caller's list itself.
     */
    private List<User> items = new ArrayList();

    private ImageLoader imageLoader;

    public AdminManagementAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_admin_management, items);

        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        // Blank search text shows every row. Otherwise a linear scan counts matches, so each
        // getCount and getItem call costs one pass over the list.
        if(searchText.trim().equals("")) {
            return items.size();
        } else {
            int cnt = 0;

            for (int i = 0; i < items.size(); i++) {
                // Same match rule as getItem: name or phone, plus store name or store phone for
                // user_gb 1. Case-sensitive, untrimmed text, and the getters other than store phone
                // must not be null.
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText) || (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
                    cnt++;
                }
            }
            return cnt;
        }
    }

    @Override
    public User getItem(int position) {
        // Example: if rows 0 and 2 match, getItem(0) returns row 0 and getItem(1) skips row 1 and
        // returns row 2.
        if(searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText) || (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
                    if(position == cnt) {
                        return items.get(i);
                    }
                    cnt++;
                }
            }
            // Reached only for a position past the last match. It returns the unfiltered list
            // entry at that raw position.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adapter_admin_management, parent, false);

        }

        TextView tv_user_nm = (TextView) row.findViewById(R.id.tv_user_nm);
        TextView tv_address = (TextView) row.findViewById(R.id.tv_address);
        TextView tv_info = (TextView) row.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) row.findViewById(R.id.tv_phone);


        // Always wraps the code name in parentheses. A null code name shows as "(null)" through
        // string concatenation.
        tv_address.setText("(" + getItem(position).getCode_nm() + ")");

        String user_nm = "";
        if(getItem(position).getUser_gb() == 1) {
            user_nm = getItem(position).getUser_nm() + " (" + getItem(position).getStore_nm() + ")";
        } else {
            user_nm = getItem(position).getUser_nm();
        }
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, user_nm));


        if(getItem(position).getUser_gb() == 1) {
            tv_info.setText(R.string.enterprise);
        } else {
            tv_info.setText(R.string.common);
        }

        String phone = "";

        // For user_gb 1, a store phone that is neither null nor empty is appended, giving "<phone>
        // (<store phone>)". Other types show only their own phone.
        if(getItem(position).getUser_gb() == 1) {
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
            if(getItem(position).getStore_phone() != null && !getItem(position).getStore_phone().equals(""))
                phone += " (" + PhoneNumberUtils.formatNumber(getItem(position).getStore_phone()) + ")";
        } else {
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
        }

        tv_phone.setText(SearchUtil.searchHighlight(searchText, phone));

        row.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion is keyed by the row's own id, not user_id, and the outcome
                        // returns through onDelAdmin on this adapter.
                        new DelAdminTask(getContext(), getItem(position).getId(), AdminManagementAdapter.this).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        // Rebound on every getView, so a recycled row opens the user at its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getItem(position));
            }
        });

        return row;
    }

    /**
     * Request code GO_MODIFY_MY_INFO must be handled by the host's onActivityResult. The cast
     * requires the context to be an Activity.
     */
    private void goAdd(User item) {
        Intent intent = new Intent(getContext(), ModifyMyInfoActivity.class);
        // The row's id is the admin row's; the member is user_id, edited in admin mode.
        User member = new User();
        // Long.parseLong throws NumberFormatException if user_id is null or not numeric. Only id,
        // type and name are copied into the User passed on.
        member.setId(Long.parseLong(item.getUser_id()));
        member.setUser_gb(item.getUser_gb());
        member.setUser_nm(item.getUser_nm());
        intent.putExtra("item", member);
        intent.putExtra("isAdmin", true);
        ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_MODIFY_MY_INFO);
    }

    @Override
    public void onDelAdmin(RequestResult result) {
        // Status "0" means success. Comparing constant-first sends a null status to the failure
        // branch instead of throwing. The cast requires the context to be a
        // LocationManagementActivity.
        if("0".equals(result.get_STATUS())) {
            ((LocationManagementActivity) getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * notifyDataSetChanged makes getCount and getItem reread the text, which refilters and
     * rehighlights the rows.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }
}
