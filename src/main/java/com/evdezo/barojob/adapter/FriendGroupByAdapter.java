/*
 * Shows friends grouped under expandable headers in an AnimatedExpandableListView, where each
 * Group holds its own list of users. Group rows show the group name, its member count and an
 * expand indicator. Child rows reuse the friend row layout and offer call, chat, profile and
 * long-press delete actions, each of which looks up the user by group and child position when it
 * fires. A delete runs DelFriendTask, whose callback onDelFriend removes the matching id from each
 * group's user list and refreshes the view. There is no text filter, so positions map directly
 * onto the lists.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.asyncTask.DelFriendTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class FriendGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelFriendTask.IDelFriendListener {

    /**
     * The caller's list, kept by reference; the user list inside each group is edited in place by
     * onDelFriend.
     */
    private ArrayList<Group> items = new ArrayList<>();
    /**
     * Used for inflating rows, loading resources, starting activities and creating the delete
     * task.
     */
    private Context context;
    private ImageLoader imageLoader;

    public FriendGroupByAdapter(Context context, ArrayList<Group> items) {
        this.context = context;
        this.items = items;

        // One loader is shared by every child row, with no_profile as its fallback image.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Also used by getGroupView for the member count label.
        return getGroup(groupPosition).getUserList().size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public User getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from Group.getId, while child ids come from each User's id.
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getUserList().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list view that ids may not stay tied to the same data after a change
        // such as a delete.
        return false;
    }

    /**
     * Rebinds the indicator, the index label, the name and the count on every call, because
     * convertView may be a recycled header.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 새로운 뷰를 만들 때
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflater);
            convertView = layoutInflater.inflate(R.layout.adapter_group, parent, false);
        }

        ImageView mIvIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // An expanded group shows ic_expand_more and a collapsed one shows ic_expand_less.
        if(isExpanded) {
            mIvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        } else {
            mIvIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        View mViewIndex = convertView.findViewById(R.id.view_index);
        // The view_index view is hidden on every header.
        mViewIndex.setVisibility(View.GONE);
        TextView mTvIndex = (TextView) convertView.findViewById(R.id.tv_index);
        TextView mTvCount = (TextView) convertView.findViewById(R.id.tv_count);

        // Only the first group shows tv_index; INVISIBLE rather than GONE keeps its space so the
        // headers stay aligned.
        if(groupPosition == 0) {
            mTvIndex.setVisibility(View.VISIBLE);
        } else {
            mTvIndex.setVisibility(View.INVISIBLE);
        }

        final TextView mTvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
        mTvGroupName.setText(getGroup(groupPosition).getGroup_nm());
        mTvCount.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        return convertView;
    }

    /**
     * Listeners capture groupPosition and childPosition and call getChild when clicked, so they
     * act on whatever user sits at that position at click time.
     */
    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflater);
            convertView = layoutInflater.inflate(R.layout.adapter_friend, parent, false);
        }

        final ImageView mYellowIv = (ImageView) convertView.findViewById(R.id.iv_profile);
        // A null image name shows the placeholder directly; otherwise the URL is the base_url
        // string resource formatted with "/" plus the file name.
        if(getChild(groupPosition, childPosition).getProfile_img() == null) {
            mYellowIv.setImageDrawable(context.getResources().getDrawable(R.drawable.no_profile));
        } else {
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + getChild(groupPosition, childPosition).getProfile_img()), mYellowIv);
        }

        final TextView mTextTv = (TextView) convertView.findViewById(R.id.tv_user_nm);
        final TextView mPhoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
        final AppCompatButton mcallBtn = (AppCompatButton) convertView.findViewById(R.id.btn_call);
        final AppCompatButton mChattingBtn = (AppCompatButton) convertView.findViewById(R.id.btn_chatting);

        // Name and phone are shown without highlighting because this adapter has no search text.
        mTextTv.setText(getChild(groupPosition, childPosition).getUser_nm());
        mPhoneTv.setText(PhoneNumberUtils.formatNumber(getChild(groupPosition, childPosition).getPhone()));

        mcallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts dialing at once rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getChild(groupPosition, childPosition).getPhone()));
                context.startActivity(intent);
            }
        });

        mChattingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChattingActivity receives a one-element user list under the "friendList" extra.
                ArrayList<User> users = new ArrayList<User>();
                users.add(getChild(groupPosition, childPosition));

                Intent intent = new Intent(context, ChattingActivity.class);
                intent.putExtra("friendList", users);
                context.startActivity(intent);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileDetailsActivity.class);
                // The profile screen gets the User object under the "item" extra.
                intent.putExtra("item", getChild(groupPosition, childPosition));
                context.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu has a single entry, so the click handler does not check which.
                String[] menu = new String[]{context.getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getChild(groupPosition, childPosition).getUser_nm());
                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries the signed-in MainApplication.mUser id and the
                        // friend's id, and its result comes back to onDelFriend on this adapter.
                        new DelFriendTask(context, MainApplication.mUser.getId(), getChild(groupPosition, childPosition).getId(), FriendGroupByAdapter.this).execute();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list view; taps are handled by the
        // OnClickListener set on each child row in getRealChildView.
        return false;
    }

    @Override
    public void onDelFriend(RequestResult requestResult, long id) {
        if(requestResult != null) {
            if("0".equals(requestResult.get_STATUS())) {
                for(int i=0; i<items.size(); i++) {
                    for(int j=0; j<items.get(i).getUserList().size(); j++) {
                        if(items.get(i).getUserList().get(j).getId() == id) items.get(i).getUserList().remove(j);
                    }
                }
                ToastUtil.show(context, context.getString(R.string.del_friend_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.del_friend_fail_msg));
            }
        }
        notifyDataSetChanged();
    }
}
