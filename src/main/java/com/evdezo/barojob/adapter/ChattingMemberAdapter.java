/*
 * Shows the members of a chat room, each with profile image, name and formatted phone number;
 * tapping a row opens ProfileDetailsActivity for that member. A chat button appears only when the
 * room's type is 4 and the room's user_id equals the signed-in user's id from
 * MainApplication.mUser. The button is hidden on the signed-in user's own row. Pressing it starts
 * a new ChattingActivity for the room and the chosen member.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;

public class ChattingMemberAdapter extends ArrayAdapter<User> {

    private ArrayList<User> items = new ArrayList<User>();
    /**
     * The room these members belong to; its room_type and user_id decide whether chat buttons are
     * shown.
     */
    private ChattingRoom item = new ChattingRoom();
    private ImageLoader imageLoader;

    public ChattingMemberAdapter(Context context, ArrayList<User> items, ChattingRoom item) {
        super(context, R.layout.adapter_chatting_member, items);
        this.items = items;
        this.item = item;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_chatting_member, parent, false);
        }

        final ImageView iv_profile = (ImageView) rowView.findViewById(R.id.iv_profile);
        // The image URL is the base_url resource formatted with "/" plus the member's profile_img
        // value.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);
        final TextView tv_user_nm = (TextView) rowView.findViewById(R.id.tv_user_nm);
        final TextView tv_phone = (TextView) rowView.findViewById(R.id.tv_phone);
        final TextView tv_receive = (TextView) rowView.findViewById(R.id.tv_receive);
        final Button btn_chatting = (Button) rowView.findViewById(R.id.btn_chatting);

        tv_user_nm.setText(getItem(position).getUser_nm());
        // PhoneNumberUtils.formatNumber inserts separators for display only; the stored phone
        // value is not changed.
        tv_phone.setText(PhoneNumberUtils.formatNumber(getItem(position).getPhone()));

        // Visibility is set on every bind because a recycled row may still show the previous row's
        // button state.
        if (item != null
                && item.getRoom_type() == 4
                && item.getUser_id() == MainApplication.mUser.getId()) {
            // The signed-in id is turned into text before it is compared with the member's
            // user_id.
            if (String.valueOf(MainApplication.mUser.getId()).equals(getItem(position).getUser_id())) {
                btn_chatting.setVisibility(View.GONE);
            } else {
                btn_chatting.setVisibility(View.VISIBLE);

                // getContext() must be a ChattingActivity, because it starts the new room with
                // request code GO_CHATTING_MEMBER and may finish itself.
                btn_chatting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ChattingActivity.class);
                        // Both the room and the chosen member are passed, as extras "item" and
                        // "userItem".
                        intent.putExtra("item", item);
                        intent.putExtra("userItem", getItem(position));
                        ((ChattingActivity) getContext()).startActivityForResult(intent, StaticValues.GO_CHATTING_MEMBER);

                        // 기존 방 종료
                        if (getContext() != null && ((ChattingActivity) getContext()).getUserItem() != null) {
                            ((ChattingActivity) getContext()).finish();
                        }
                    }
                });
            }
        } else {
            // Any other room type, another room user_id or a null room hides the button.
            btn_chatting.setVisibility(View.GONE);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        return rowView;
    }

    /**
     * Returns the list given to the constructor, which is the one the adapter displays.
     */
    public ArrayList<User> getItems() {
        return items;
    }
}
