/*
 * Shows the selected users in a dialog, each row with a name, formatted phone number, profile
 * image and delete button. Delete notifies the hosting activity first, which may be either of two
 * selection activities, then removes the user from the shared list and refreshes the rows. Once
 * the list is empty, the dialog is dismissed if one was supplied.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.dialog.SelectedFriendDialog;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class SelectedFriendAdapter extends ArrayAdapter<User> {
    /**
     * The same list object given to ArrayAdapter, so removals here change the displayed rows.
     */
    private List<User> items = new ArrayList<>();
    private ImageLoader imageLoader;

    private SelectedFriendDialog selectedMemberDialog;

    public SelectedFriendAdapter(Context context, List<User> items, SelectedFriendDialog selectedMemberDialog) {
        super(context, R.layout.adapter_selected_friend, items);
        this.items = items;
        this.selectedMemberDialog = selectedMemberDialog;

        // Profile images load through ImageLoader, with no_profile shown as the default drawable.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_selected_friend, parent, false);
        }

        TextView tv_user_nm = (TextView)convertView.findViewById(R.id.tv_user_nm);
        ImageView iv_profile = (ImageView)convertView.findViewById(R.id.iv_profile);
        TextView tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
        TextView tv_receive = (TextView)convertView.findViewById(R.id.tv_receive);
        AppCompatButton btn_delete = (AppCompatButton)convertView.findViewById(R.id.btn_delete);


        tv_user_nm.setText(getItem(position).getUser_nm());

        // The phone number is formatted with the platform's PhoneNumberUtils before display.
        tv_phone.setText(PhoneNumberUtils.formatNumber(getItem(position).getPhone()));
        // The image URL comes from the base_url string resource formatted with "/" plus the user's
        // profile image path.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SelectUserPagerActivity is only asked to run its checkCount; SelectUserActivity
                // is given the user to delete; any other context is not notified.
                if(getContext() instanceof SelectUserPagerActivity) {
                    ((SelectUserPagerActivity)getContext()).checkCount();
                }
                else if(getContext() instanceof SelectUserActivity) {
                    ((SelectUserActivity)getContext()).deleteSeletedMember(getItem(position));
                }

                // Removal happens after the activity call, because getItem(position) would point
                // at the next user afterwards.
                items.remove(position);
                notifyDataSetChanged();

                // The dialog closes when the last user is removed; with a null dialog nothing is
                // closed.
                if(items.size() == 0) {
                    if(selectedMemberDialog != null) {
                        selectedMemberDialog.dismiss();
                    }
                }
            }
        });

        // An empty listener makes the row clickable, so a tap on the row does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return convertView;
    }
}
