/*
 * Lists members one row per User and filters them by search text as it goes, without building a
 * filtered list. getCount and getItem scan the full list with the same match rule, so each
 * position the list view asks for maps to an index among the matching users. setSearchText changes
 * that rule and redraws. Each row offers a call button and a menu of admin actions; most start
 * activities for a result on the hosting Activity, and deletion runs through DelUserTask, whose
 * completion comes back to OnDelCompleted.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddPushAlarmActivity;
import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.asyncTask.DelUserTask;
import com.evdezo.barojob.dialog.UserJoinDetailsDialog;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the deletion callback so the adapter itself hears when a DelUserTask it started
 * finishes.
 */
public class MemberManagementAdapter extends ArrayAdapter<User> implements DelUserTask.IDelCompleteListener {

    /**
     * Holds the same list reference given to the ArrayAdapter superclass, so the filter scans and
     * the super.getItem fallback read the same users; every constructor replaces the empty
     * default.
     */
    private List<User> items = new ArrayList<>();
    /**
     * Starts empty so the full list shows until setSearchText is called; empty or all-space text
     * turns filtering off.
     */
    private String searchText = "";

    private ImageLoader imageLoader;

    /**
     * Both constructors store the list and set up an image loader whose default drawable is the
     * no-profile image.
     */
    public MemberManagementAdapter(Context context, List<User> items, boolean isSearch) {
        super(context, R.layout.adapter_member_management, items);
        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    public MemberManagementAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_member_management, items);
        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        // Trimming only decides whether a search is active; a non-blank search is matched
        // untrimmed, so leading or trailing spaces still count in contains.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            // count only the items matching the search text
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                // A user matches when the name or phone contains the text, or, for user_gb 1 only,
                // when the store name or a non-null store phone contains it. String.contains makes
                // the match case-sensitive. getItem repeats this rule, and the two copies must
                // stay identical or counts and positions will disagree.
                if (items.get(i).getUser_nm().contains(searchText)
                        || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1
                        && (items.get(i).getStore_nm().contains(searchText)
                        || (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public User getItem(int position) {
        // Example: with users A (match), B (no match) and C (match), getCount returns 2, and
        // getItem(1) counts A as searchPosition 0, skips B, and returns C at searchPosition 1.
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // position refers to the filtered list of matching items
            int searchPosition = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUser_nm().contains(searchText)
                        || items.get(i).getPhone().contains(searchText)
                        || (items.get(i).getUser_gb() == 1
                        && (items.get(i).getStore_nm().contains(searchText)
                        || (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
                    if (position == searchPosition) {
                        return items.get(i);
                    }
                    searchPosition++;
                }
            }
        }
        // Reached only when a search is active and position is at or past the number of matches;
        // it then returns the user at that raw index of the full list.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; every text and listener is set again below,
        // so nothing from a previous user stays on the row.
        View v = convertView;

        if (v == null) {
            v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_management, parent, false);
        }

        TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        TextView tv_created_time = (TextView) v.findViewById(R.id.tv_created_time);
        Button btn_call = (Button) v.findViewById(R.id.btn_call);

        // While a search is active, each getItem call in this method repeats the filter scan over
        // the whole list.
        tv_created_time.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd"));

        // For user_gb 1 the store name is added in parentheses, giving "name (store)", and
        // highlighting runs over the whole combined text.
        String user_nm = "";
        if(getItem(position).getUser_gb() == 1){
            user_nm = getItem(position).getUser_nm() + " (" + getItem(position).getStore_nm() + ")";
        }else{
            user_nm = getItem(position).getUser_nm();
        }
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, user_nm));

        // user_gb 1 shows the enterprise label followed by the full code name; any other value
        // shows the common label.
        if (getItem(position).getUser_gb() == 1) {
            tv_info.setText(getContext().getString(R.string.enterprise)
                    + ", "
                    + getItem(position).getCode_full_nm()
            );
        } else {
            tv_info.setText(getContext().getString(R.string.common));
        }
        String phone = "";
        if (getItem(position).getUser_gb() == 1) {
            // For user_gb 1 the formatted personal phone is shown, with the formatted store phone
            // added in parentheses only when it is neither null nor empty.
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());

            if (getItem(position).getStore_phone() != null && !getItem(position).getStore_phone().equals("")) {
                phone = phone + " (" + PhoneNumberUtils.formatNumber(getItem(position).getStore_phone()) + ")";
            }
        } else {
            phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());
        }
        tv_phone.setText(SearchUtil.searchHighlight(searchText, phone));

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user_gb 1 may have two numbers to choose from; user_gb 2 calls the personal
                // phone directly; for any other value the button does nothing.
                if(getItem(position).getUser_gb() == 1) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());

                    final String[] strings;
                    if(getItem(position).getStore_phone() != null && !getItem(position).getStore_phone().equals("")) {
                        strings = new String[]{
                                PhoneNumberUtils.formatNumber(getItem(position).getPhone()),
                                PhoneNumberUtils.formatNumber(getItem(position).getStore_phone())
                        };
                    }else{
                        strings = new String[]{
                                PhoneNumberUtils.formatNumber(getItem(position).getPhone())
                        };
                    }

                    // Both indexes call the number at that index, so the entry the user taps is
                    // the one dialed.
                    dlg.setItems(strings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i == 0){
                                IntentUtil.goCall(getContext(), strings[i]);
                            }else if(i == 1){
                                IntentUtil.goCall(getContext(), strings[i]);
                            }
                        }
                    });
                    // only ask which number to call when a store phone exists
                    if(strings.length > 1) {
                        dlg.show();
                    }else{
                        // With a single number the dialog is built but never shown, and the
                        // personal phone is called at once.
                        IntentUtil.goCall(getContext(), PhoneNumberUtils.formatNumber(getItem(position).getPhone()));
                    }
                }else if(getItem(position).getUser_gb() == 2) {
                    IntentUtil.goCall(getContext(), PhoneNumberUtils.formatNumber(getItem(position).getPhone()));
                }
            }
        });

        v.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
                // The first two labels come from resources and the rest are literals. The listener
                // below dispatches by comparing the tapped label with literal text, so modify and
                // delete only react when those resource strings equal the literals they are
                // compared against.
                final String [] dialogItems = {
                        getContext().getString(R.string.modify)
                        , getContext().getString(R.string.delete)
                        , "매물등록"
                        , "푸시"
                        , "메일"
                        , "가입승인"
                };
                dlg.setItems(dialogItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if("수정".equals(dialogItems[i])){
                            goAdd(getItem(position));
                        }else if("삭제".equals(dialogItems[i])){
                            AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
                            dlg.setMessage(R.string.del_q);
                            dlg.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The delete runs asynchronously; its result comes back
                                    // through OnDelCompleted on this adapter.
                                    new DelUserTask(getContext(), getItem(position), MemberManagementAdapter.this).execute();
                                }
                            });
                            dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            dlg.show();
                        }else if("매물등록".equals(dialogItems[i])){
                            // GO_ADD_REQUEST, GO_ADD_PUSH_ALARM and GO_MODIFY_MY_INFO are request
                            // codes returned to the hosting activity's onActivityResult. getContext
                            // must be an Activity or the cast throws.
                            Intent intent = new Intent(getContext(), AddRequestActivity.class);
                            // The User goes in as an intent extra, so the model must be
                            // Serializable or Parcelable.
                            intent.putExtra("userItem", getItem(position));
                            ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_ADD_REQUEST);

                        }else if("푸시".equals(dialogItems[i])){
                            ArrayList<User> list = new ArrayList<>();
                            list.add(getItem(position));

                            Intent intent = new Intent(getContext(), AddPushAlarmActivity.class);
                            // The push screen takes a list under "checkList", so the single user
                            // is wrapped in a one-element list.
                            intent.putExtra("checkList", list);
                            ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_ADD_PUSH_ALARM);
                        }else if("메일".equals(dialogItems[i])){
                            // A null or empty email only shows a toast and starts nothing.
                            if(getItem(position).getEmail() == null || getItem(position).getEmail().equals("")) {
                                ToastUtil.show(getContext(), "이메일 주소가 없습니다.");
                            }else {
                                ArrayList<User> list = new ArrayList<>();
                                list.add(getItem(position));

                                Intent intent = new Intent(getContext(), AddPushAlarmActivity.class);
                                intent.putExtra("checkList", list);
                                // Same screen and request code as push; only the isMail extra
                                // tells the two cases apart.
                                intent.putExtra("isMail", true);
                                ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_ADD_PUSH_ALARM);
                            }
                        }else if("가입승인".equals(dialogItems[i])){
                            // Casts the context to AppCompatActivity to reach its support fragment
                            // manager, and passes null as the third argument.
                            new UserJoinDetailsDialog(getContext(), getItem(position), null).show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "user_join");
                        }
                    }
                });
                dlg.show();

            }
        });

        // Tapping the row outside the buttons opens the same edit screen as the modify menu entry.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(getItem(position));
            }
        });

        return v;
    }
    /**
     * Opens the member edit screen in admin mode for the given user; the result goes back to the
     * hosting activity under GO_MODIFY_MY_INFO.
     */
    private void goAdd(User user) {
        Intent intent = new Intent(getContext(), ModifyMyInfoActivity.class);
        intent.putExtra("item", user);
        intent.putExtra("isAdmin", true);
        ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_MODIFY_MY_INFO);
    }

    @Override
    public void OnDelCompleted(RequestResult result) {
        // Status "0" counts as success: the context is cast to MemberManagementActivity and
        // refreshed before the success toast. Any other status only shows the failure toast.
        if ("0".equals(result.get_STATUS())) {
            ((MemberManagementActivity) getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * notifyDataSetChanged makes the list view call getCount and getItem again, which applies the
     * new filter; without it the visible rows would keep the old filter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
