/*
 * Backs a list of push alarms with an ArrayAdapter whose visible rows can be narrowed by
 * searchText. getCount and getItem apply the same title-or-message match, so row positions refer
 * to the filtered subset, and getView binds each row through getItem. Row taps and the overflow
 * menu start activities for a result or run a DelPushAlarmTask, whose outcome comes back through
 * onDelPushAlarm. Those paths cast the context to Activity and to PushAlarmActivity, so the
 * constructor needs a PushAlarmActivity context for them to work.
 */
package com.evdezo.barojob.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddPushAlarmActivity;
import com.evdezo.barojob.activity.PushAlarmActivity;
import com.evdezo.barojob.activity.PushAlarmDetailsActivity;
import com.evdezo.barojob.asyncTask.DelPushAlarmTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class PushAlarmAdapter extends ArrayAdapter<PushAlarm> implements DelPushAlarmTask.IDelPushAlarmListener {
	/**
	 * Holds the same list reference that the constructor passes to super, so what addAll inserts
	 * here is what getCount and getItem scan.
	 */
	private ArrayList<PushAlarm> items = new ArrayList<PushAlarm>();
	private ImageLoader imageLoader;
	/**
	 * Blank or whitespace-only means no filter; it must not be null, because getCount and getItem
	 * call trim() on it.
	 */
	private String searchText = "";
	private EmoticonUtil emoticonUtil;
	
	public PushAlarmAdapter(Context context, ArrayList<PushAlarm> items) {
		super(context, R.layout.adapter_push_alarm, items);
		this.items = items;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);
		emoticonUtil = new EmoticonUtil(context);
		emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16d));
	}
	
	/**
	 * With no search this is the full size; otherwise each call rescans every item, so three items
	 * where only the first and third match give 2.
	 */
	@Override
	public int getCount() {
		if(searchText.trim().equals("")) {
			return items.size();
		} else {
			int count = 0;
			for(int i=0; i<items.size(); i++)
				if(StringMatcher.match(items.get(i).getTitle(), searchText) || StringMatcher.match(items.get(i).getMsg(), searchText))
					count++;
			return count;
		}
	}
	
	/**
	 * Maps a filtered position back to the underlying item by counting matches with the same test
	 * as getCount. With A (match), B (no match), C (match), position 0 returns A and position 1
	 * returns C. A position past the last match falls through to ArrayAdapter.getItem on the
	 * unfiltered index.
	 */
	@Override
	public PushAlarm getItem(int position) {
		if(searchText.trim().equals("")) {
			return items.get(position);
		} else {
			int i = 0;
			for(int p=0; p<items.size(); p++) {
				if(StringMatcher.match(items.get(p).getTitle(), searchText) || StringMatcher.match(items.get(p).getMsg(), searchText)) {
					if(position == i) {
						return items.get(p);
					}
					i++;
				}
			}
			return super.getItem(position);
		}
	}
	
	/**
	 * Rows are recycled, so every per-row value is set again on each call, including the badge and
	 * icon visibility in both directions.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_push_alarm, parent, false);
		}
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView unreadTextView = (TextView) convertView.findViewById(R.id.tv_unread_cnt);
		TextView msgTextView = (TextView) convertView.findViewById(R.id.tv_msg);
		TextView updateTimeTextView = (TextView) convertView.findViewById(R.id.tv_updated_time);
		TextView memberCntTextView = (TextView) convertView.findViewById(R.id.tv_member_cnt);
		ImageView typeImageView = (ImageView) convertView.findViewById(R.id.iv_msg_type);
		
		msgTextView.setText(getItem(position).getMsg());
		updateTimeTextView.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd\nHH:mm:ss"));
		emoticonUtil.setEmoticon(msgTextView);
		
		// A positive unread count shows the badge; zero or less makes it INVISIBLE, which keeps
		// its layout space, rather than GONE.
		if(getItem(position).getUnreceive_cnt() > 0) {
			unreadTextView.setText(String.valueOf(getItem(position).getUnreceive_cnt()));
			unreadTextView.setVisibility(View.VISIBLE);
		}
		else
			unreadTextView.setVisibility(View.INVISIBLE);
		
		// Message types come in pairs: plain type n and bookmarked type n + 50
		if(getItem(position).getMsg_type() == 1
			|| getItem(position).getMsg_type() == 51) {
			typeImageView.setVisibility(View.GONE);
		} else if(getItem(position).getMsg_type() == 2 
			|| getItem(position).getMsg_type() == 52) {
			// Each listed pair sets its own drawable and makes the view visible again after a
			// recycled row may have hidden it; a type outside 1–7 and 51–57 matches no branch and
			// keeps the recycled row's icon.
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_photo_album_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		} else if(getItem(position).getMsg_type() == 3
			|| getItem(position).getMsg_type() == 53) {
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_attach_file_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		} else if(getItem(position).getMsg_type() == 4
				|| getItem(position).getMsg_type() == 54) {
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_map_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		} else if(getItem(position).getMsg_type() == 5
				|| getItem(position).getMsg_type() == 55) {
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_call_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		} else if(getItem(position).getMsg_type() == 6
				|| getItem(position).getMsg_type() == 56) {
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_play_circle_outline_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		} else if(getItem(position).getMsg_type() == 7
				|| getItem(position).getMsg_type() == 57) {
			typeImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_contacts_gray_24dp));
			typeImageView.setVisibility(View.VISIBLE);
		}
		
		// The title is highlighted against searchText using the title and the list
		// IndexUtil.getChoSungList builds from it.
		nameTextView.setText(SearchUtil.searchHighlight(searchText, getItem(position).getTitle(), IndexUtil.getChoSungList(getItem(position).getTitle())));
		memberCntTextView.setText(String.valueOf(getItem(position).getMember_cnt()));
		memberCntTextView.setVisibility(View.VISIBLE);
		
		// getItem(position) runs when the row is clicked, not when it is bound, so it picks from
		// whatever filter is in force at that moment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PushAlarmDetailsActivity.class);
				// The hosting Activity receives the result under request code GO_PUSH_ALARM_DETAILS.
				intent.putExtra("item", getItem(position));
				((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_PUSH_ALARM_DETAILS);
			}
		});
		
		// The overflow menu has two entries: index 0 opens the alarm for editing, index 1 asks for
		// confirmation before deleting.
		View viewMoreView = convertView.findViewById(R.id.view_more);
		viewMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setItems(new String[]{getContext().getString(R.string.modify), getContext().getString(R.string.delete) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(getContext(), AddPushAlarmActivity.class);
							intent.putExtra("item", getItem(position));
							((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_PUSH_ALARM);
						} else if (which == 1) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
							alertDialog.setMessage(R.string.del_q);
							alertDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This adapter is the task's listener, so the result arrives
									// in onDelPushAlarm.
									new DelPushAlarmTask(getContext(), getItem(position), PushAlarmAdapter.this).execute();
								}
							});
							alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							alertDialog.show();
						}
					}
				});
				builder.show();
			}
		});
		
		return convertView;
	}
	
	/**
	 * getCount and getItem read searchText on every call, so notifyDataSetChanged is what makes
	 * the list redraw with the new subset.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		notifyDataSetChanged();
	}
	
	/**
	 * position indexes the unfiltered list, not the filtered rows.
	 */
	public void addAll(int position, ArrayList<PushAlarm> items) {
		this.items.addAll(position, items);
		notifyDataSetChanged();
	}
	
	/**
	 * Status "0" means success: PushAlarmActivity reloads through initRefresh and a success toast
	 * shows. Any other status, null included, shows the failure toast, and putting the literal
	 * first keeps a null status from throwing.
	 */
	@Override
	public void onDelPushAlarm(RequestResult result) {
		if("0".equals(result.get_STATUS())) {
			((PushAlarmActivity) getContext()).initRefresh();
			ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}
}
