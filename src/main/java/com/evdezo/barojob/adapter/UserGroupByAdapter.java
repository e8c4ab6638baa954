/*
 * Binds a list of Group objects, each holding a user list, to an animated expandable list in which
 * groups are header rows and their users are child rows. Header rows show the group name, member
 * count and an expand indicator. Tapping a header asks the owning GroupFragment to expand or
 * collapse it, so the fragment drives expansion. Child rows show a user's name and message, taken
 * from a CustomUser built per row, and carry buttons that open user details, place a call or start
 * a chat. As a DelFriendTask listener, the adapter also shows a toast for a friend-deletion result
 * and then refreshes.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.DelFriendTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.fragment.GroupFragment;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

public class UserGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelFriendTask.IDelFriendListener {

	/**
	 * The constructor replaces this empty list with the caller's list, so changes the caller makes
	 * to that list show up after notifyDataSetChanged.
	 */
	private ArrayList<Group> items = new ArrayList<Group>();
	private Context context;
	/**
	 * Hosting fragment, used both to start the group editor for a result and to expand or collapse
	 * groups.
	 */
	private GroupFragment groupFragment;
	private ImageLoader imageLoader;
	
	public UserGroupByAdapter(Context context, GroupFragment groupFragment, ArrayList<Group> items) {
		this.context = context;
		this.items = items;
		this.groupFragment = groupFragment;
		// Loader set to fall back to the no_profile drawable when an image is missing.
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);
	}
	
	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Counts come straight from each group's user list, so a group with an empty list gives a
		// header with no children and a "(0)" count label.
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
		return items.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getUserList().get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not declared stable, so the list does not rely on group or child ids to keep
		// rows matched across data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup parent) {
		// A view is inflated only when no recycled one is passed in, so every widget below must be
		// set again on each call or it would keep the previous group's state.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_group, parent, false);

		}
		
		ImageView iv_indicator = (ImageView)view.findViewById(R.id.iv_indicator);
		
		if (isExpanded) {
			iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_gray_24dp));
		} else {
			iv_indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_gray_24dp));
		}
		
		Button btn_edit = (Button)view.findViewById(R.id.btn_edit);
		View view_index = view.findViewById(R.id.view_index);
		// The index views in the shared group layout are not used by this list and are hidden on
		// every bind.
		view_index.setVisibility(View.GONE);
		
		TextView tv_index = (TextView)view.findViewById(R.id.tv_index);
		TextView tv_count = (TextView)view.findViewById(R.id.tv_count);
		tv_index.setVisibility(View.INVISIBLE);
		
		TextView tv_group_name = (TextView)view.findViewById(R.id.tv_group_name);
		tv_group_name.setText(getGroup(groupPosition).getGroup_nm());
		// The label wraps the child count in parentheses, for example 5 users gives "(5)".
		tv_count.setText("(" + String.valueOf(getRealChildrenCount(groupPosition)) + ")");
		
		
		// A group whose id is 0 gets no edit button; INVISIBLE keeps the button's space so the
		// header layout does not shift.
		if (getGroup(groupPosition).getId() == 0) {
			btn_edit.setVisibility(View.INVISIBLE);
		} else {
			btn_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, AddGroupActivity.class);
					intent.putExtra("item", getGroup(groupPosition));
					// Request code GO_ADD_GROUP goes through the fragment, so the fragment's
					// onActivityResult receives the edit result.
					groupFragment.startActivityForResult(intent, StaticValues.GO_ADD_GROUP);
				}
			});
			// Needed because a recycled header may have been hidden earlier for a group with id 0.
			btn_edit.setVisibility(View.VISIBLE);
		}
		// isExpanded is captured when the row is bound, so a tap reverses the state the row was
		// drawn in and leaves the change to the fragment.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExpanded) {
					groupFragment.collapseGroup(groupPosition);
				} else {
					groupFragment.expandGroup(groupPosition);
				}
				
			}
		});

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable; taps on a user row are handled by the click listeners set
		// in getRealChildView instead.
		return false;
	}

	@Override
	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_likes, parent, false);
		}
	
		ImageView iv_profile = (ImageView)view.findViewById(R.id.iv_profile);
		TextView tv_user_nm = (TextView)view.findViewById(R.id.tv_user_nm);
		TextView tv_msg = (TextView)view.findViewById(R.id.tv_msg);
		Button btn_favorite_y = (Button)view.findViewById(R.id.btn_favorite_y);
		Button btn_favorite_n = (Button)view.findViewById(R.id.btn_favorite_n);
		Button btn_smarthome = (Button)view.findViewById(R.id.btn_smarthome);
		Button btn_call = (Button)view.findViewById(R.id.btn_call);
		Button btn_chatting = (Button)view.findViewById(R.id.btn_chatting);
		// Name, message, phone and id for the row are read from this CustomUser, which CustomUtil
		// derives from the child User.
		final CustomUser customUser = CustomUtil.getCustomUser(getChild(groupPosition, childPosition));
		// A null or empty message is shown as "-" so the row never shows a blank message line.
		if (customUser.msg != null && !customUser.msg.equals("")) {
			tv_msg.setText(customUser.msg);
		} else {
			tv_msg.setText("-");
		}
		tv_user_nm.setText(customUser.name);
		
		// Both favorite buttons from the shared row layout are hidden in this list.
		btn_favorite_y.setVisibility(View.GONE);
		btn_favorite_n.setVisibility(View.GONE);
		
		// Opens UserDetailsActivity with the row's User as the "item" extra.
		btn_smarthome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserDetailsActivity.class);
				intent.putExtra("item", getChild(groupPosition, childPosition));
				context.startActivity(intent);
			}
		});
		
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the phone number taken from the CustomUser, not from the User object.
				IntentUtil.goCall(context, customUser.phone);
			}
		});
		
		btn_smarthome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, UserDetailsActivity.class);
				intent.putExtra("item", getChild(groupPosition, childPosition));
				context.startActivity(intent);
			}
		});
		btn_chatting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A chat is started with a one-element list holding just this user, passed as the
				// "friendList" extra.
				ArrayList<User> friendList = new ArrayList<User>();
				friendList.add(getChild(groupPosition, childPosition));
				
				Intent intent = new Intent(context, ChattingActivity.class);
				intent.putExtra("friendList", friendList);
				context.startActivity(intent);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserDetailsActivity.class);
				User user = getChild(groupPosition, childPosition);
				// The User in the group's list is changed in place: its id is overwritten with the
				// CustomUser id before it is sent to the details screen.
				user.setId(customUser.id);
				intent.putExtra("item", user);
				context.startActivity(intent);
			}
		});
	
		return view;
	}

	@Override
	public void onDelFriend(RequestResult result, long friend_user_id) {
		// With a null result no toast is shown, but the list is still refreshed below.
		if (result != null) {
			// Only status "0" counts as success; any other status shows the failure message.
			if ("0".equals(result.get_STATUS())) {
				for (int i = 0; i < items.size(); i++) {
					for (int j = 0; j < items.get(i).getUserList().size(); j++) {
					}
				}
				ToastUtil.show(context, context.getString(R.string.del_friend_success_msg));
			} else {
				ToastUtil.show(context, context.getString(R.string.del_friend_fail_msg));
			}
		}
		
		// Runs on every callback, whatever the result, so the list always redraws after a delete
		// attempt.
		notifyDataSetChanged();
	}
}
