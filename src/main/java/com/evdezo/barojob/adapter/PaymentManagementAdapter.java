/*
 * Lists users for payment management and filters them by a substring search over name, phone and,
 * for users with user_gb 1, store name and store phone. getCount and getItem both rescan the whole
 * backing list on each call, so a position always means an index among the current matches, not in
 * the backing list. getView calls getItem several times per row, so each row costs several scans
 * while a search is active. setSearchText swaps the filter and redraws, and tapping a row opens
 * PaymentActivity as admin for that user.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.activity.PaymentActivity;
import com.evdezo.barojob.asyncTask.DelUserTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PaymentManagementAdapter extends ArrayAdapter<User> implements DelUserTask.IDelCompleteListener {
	private List<User> items = new ArrayList<>();
	private ImageLoader imageLoader;
	private String searchText = "";

	public PaymentManagementAdapter(Context context, List<User> items, boolean modify) {
		super(context, R.layout.adapter_payment_management, items);
		this.items = items;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);
	}

	public PaymentManagementAdapter(Context context, ArrayList<User> items) {
		super(context, R.layout.adapter_payment_management, items);
		this.items = items;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.no_profile);
	}

	@Override
	public int getCount() {
		// Blank or whitespace-only text turns filtering off, but matching below uses the untrimmed
		// text, so a leading space must also appear in the field to match.
		if (searchText.trim().equals(""))
			return items.size();
		else {
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				// contains is case-sensitive; store fields are only tested for user_gb 1, and
				// store phone is null-checked, while name, phone and store name are not.
				if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
						|| (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText)
								|| (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Maps a filtered position to the backing list by counting matches in order; e.g. with A
	 * matching, B not, C matching, position 1 skips A (count becomes 1), skips B, and returns C.
	 */
	public User getItem(int position) {
		if (searchText.trim().equals(""))
			return items.get(position);
		else {
			int count = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getUser_nm().contains(searchText) || items.get(i).getPhone().contains(searchText)
						|| (items.get(i).getUser_gb() == 1 && (items.get(i).getStore_nm().contains(searchText)
								|| (items.get(i).getStore_phone() != null && items.get(i).getStore_phone().contains(searchText))))) {
					if (position == count) {
						return items.get(i);
					} else {
						count++;
					}
				}
			}
			// Reached only when position is past the last match; it then falls back to the base
			// adapter's lookup by raw position.
			return super.getItem(position);
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_payment_management, parent, false);
		}

		TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_payment_info = (TextView) view.findViewById(R.id.tv_payment_info);

		// Users with user_gb 1 show as "name (store name)", and the highlight is applied to that
		// combined text.
		final String user_nm = (getItem(position).getUser_gb() == 1) ? getItem(position).getUser_nm() + " (" + getItem(position).getStore_nm() + ")" : getItem(position).getUser_nm();
		tv_user_nm.setText(SearchUtil.searchHighlight(searchText, user_nm));
        if (getItem(position).getUser_gb() == 1) {
            tv_info.setText(getContext().getString(R.string.enterprise) + "\n" + getItem(position).getCode_full_nm());
        } else {
            tv_info.setText(getContext().getString(R.string.common) + "\n" + getItem(position).getCode_full_nm());
        }

		if (getItem(position).getUser_gb() == 1) {
			// The highlight searches the formatted number, while the filter in getCount tested the
			// raw phone value.
			String phone = PhoneNumberUtils.formatNumber(getItem(position).getPhone());

			// Store phone is appended only when it is non-null and non-empty.
			if (getItem(position).getStore_phone() != null && !getItem(position).getStore_phone().equals("")) {
				phone += " (" + PhoneNumberUtils.formatNumber(getItem(position).getStore_phone()) + ")";
			}

			tv_phone.setText(SearchUtil.searchHighlight(searchText, phone));
		} else {
			tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// getItem(position) runs at click time, so it resolves against whatever search
				// text is set then.
				Intent intent = new Intent(getContext(), PaymentActivity.class);
				intent.putExtra("item", getItem(position));
				intent.putExtra("isAdmin", true);
				getContext().startActivity(intent);

			}
		});

		return view;
	}
	
	private void goAdd(User item){
		Intent intent = new Intent(getContext(), ModifyMyInfoActivity.class);
		intent.putExtra("item", item);
		((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_MODIFY_MY_INFO);
	}

	@Override
	public void OnDelCompleted(RequestResult result) {
		// Status "0" is treated as success; the cast requires the host context to be a
		// MemberManagementActivity.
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

	public void setSearchText(String search_text) {
		this.searchText = search_text;
		// Makes the list re-query getCount and getView so the new filter and highlight take
		// effect.
		notifyDataSetChanged();
	}
}
