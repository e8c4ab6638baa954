/*
 * Shows the same rank-grouped expandable list as the plain rank adapter, but its child rows are
 * management rows tied to one Group. A child's menu edits the user, deletes it after checking the
 * group's delete authority and asking for confirmation, or opens authority management; tapping the
 * row also edits. Deletion runs in DelUserTask, which reports to OnDelCompleted, where a success
 * refreshes the hosting MemberManagementActivity.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddAuthorityActivity;
import com.evdezo.barojob.activity.AddMemberActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.asyncTask.DelUserTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class MemberRankByManagementAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelUserTask.IDelCompleteListener{

    private Context mContext;
    private ArrayList<Rank> items = new ArrayList<>();
    /**
     * Decides whether deleting is allowed and is passed to the edit screen; the constructor may
     * set it to null, which skips the authority check.
     */
    private Group group = new Group();


    public MemberRankByManagementAdapter(Context context, ArrayList<Rank> items, Group group) {
        mContext = context;
        this.items = items;
        this.group = group;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if(view == null){
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_group, viewGroup, false);
        }

        ImageView iv_indicator = (ImageView)view.findViewById(R.id.iv_indicator);
        if(b){
            // Expanded shows the expand-more icon, collapsed the expand-less one.
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }else{
            iv_indicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        view.findViewById(R.id.view_index).setVisibility(View.GONE);
        TextView tv_index = (TextView)view.findViewById(R.id.tv_index);
        TextView tv_count = (TextView)view.findViewById(R.id.tv_count);

        // Only group 0 shows its index label; the others stay INVISIBLE so they keep the same
        // spacing.
        if(i == 0) {
            tv_index.setVisibility(View.VISIBLE);
        }else{
            tv_index.setVisibility(View.INVISIBLE);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_group_name);
        tv.setText(getGroup(i).getRank_nm());
        tv_count.setText(String.valueOf(getRealChildrenCount(i)));

        return view;
    }

    @Override
    public int getRealChildrenCount(int i) {
        return getGroup(i).getUserList().size();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable through the list itself; taps are handled by the click
        // listeners set in getRealChildView.
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if(view == null){
            // Uses the member management row layout so a view_more control exists; only name and
            // phone are filled, and tv_info is cleared so a recycled row shows nothing stale.
            view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_management, viewGroup, false);
        }

        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);

        tv_user_nm.setText(getChild(groupPosition, childPosition).getUser_nm());
        tv_info.setText("");
        tv_phone.setText(getChild(groupPosition, childPosition).getPhone());

        view.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                // The menu is dispatched by index, so 0, 1 and 2 must stay in this array's order:
                // modify, delete, authority management.
                dlg.setItems(new String[]{
                        mContext.getString(R.string.modify),
                        mContext.getString(R.string.delete),
                        mContext.getString(R.string.authority_management)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == 0){
                            goAdd(getChild(groupPosition, childPosition));
                        }else if(i == 1){
                            // deleting requires the "D" status of the user management authority
                            if(group != null) {
                                // If the group lacks status "D" for the user management role, a
                                // toast is shown and the method returns before the confirmation
                                // dialog is built.
                                if (!AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_USER_MANAGEMENT.name(), "D")) {
                                    ToastUtil.show(mContext, mContext.getString(R.string.no_delete_authority_msg));
                                    return;
                                }
                            }
                            AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                            dlg.setMessage(R.string.del_q);
                            dlg.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runs the delete in the background; the result arrives in
                                    // OnDelCompleted on this adapter.
                                    new DelUserTask(mContext, getChild(groupPosition, childPosition), MemberRankByManagementAdapter.this).execute();
                                }
                            });
                            dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            dlg.show();
                        }else if(i == 2){
                            Intent intent = new Intent(mContext, AddAuthorityActivity.class);
                            // Opens authority management with no extras, so the screen is not tied
                            // to the tapped user.
                            mContext.startActivity(intent);
                        }
                    }
                });
                dlg.show();
            }
        });

        // Tapping anywhere on the row opens the same edit screen as the modify menu entry.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getChild(groupPosition, childPosition));
            }
        });

        return view;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public Rank getGroup(int i) {
        return items.get(i);
    }

    @Override
    public User getChild(int i, int i1) {
        // Child positions index directly into the rank's user list, so they must be below its
        // size.
        return getGroup(i).getUserList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return items.get(i).getId();
    }

    @Override
    public long getChildId(int i, int i1) {
        return getGroup(i).getUserList().get(i1).getId();
    }

    /**
     * Sends both the group and the user to the add/edit screen; because it uses startActivity, no
     * result comes back to the caller.
     */
    private void goAdd(User user){
        Intent intent = new Intent(mContext, AddMemberActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("item", user);
        mContext.startActivity(intent);
    }

    @Override
    public void OnDelCompleted(RequestResult result) {
        // Status "0" counts as success: the context is cast to MemberManagementActivity and
        // refreshed, so this adapter must be hosted by that activity. Any other status only shows
        // the failure toast.
        if("0".equals(result.get_STATUS())){
            ((MemberManagementActivity)mContext).refresh();
            ToastUtil.show(mContext, mContext.getString(R.string.del_success_msg));
        }else{
            ToastUtil.show(mContext, mContext.getString(R.string.del_fail_msg));
        }
    }
}
