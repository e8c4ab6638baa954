/*
 * Adapts a list of User records for a store list, binding each to the adapter_store row with name,
 * message and image, and offering buttons that open a details screen, place a call or start a
 * chat. A search text set through setSearchText filters rows: getCount and getItem both scan the
 * backing list and keep only stores whose name StringMatcher.match accepts, so every row lookup
 * goes through that filter. Section letters for a fast-scroll index are built once in the
 * constructor by initChosung and resolved to rows by getPositionForSection. As an UpdateUserStTask
 * listener it writes a returned status into matching users and refreshes the list.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.UpdateUserStTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener {

	
	private ImageLoader imageLoader;
	/**
	 * Maps the raw item index where each new key run starts to that key.
	 */
	private Map<Integer,String> indexMap = new HashMap<Integer,String>();
	/**
	 * One key per run of consecutive stores sharing the same IndexUtil.getChoSung key, in list
	 * order.
	 */
	private List<String> alpabetList = new ArrayList<String>();
	/**
	 * First character of each alpabetList entry; character i here is section i.
	 */
	private String	mSections	= "";
	/**
	 * Current filter; blank after trim means every item is shown. It must not be null, because
	 * getCount and getItem call trim on it.
	 */
	private String searchText = "";
	
	/**
	 * Same list instance handed to super, so ArrayAdapter's own getItem and this field see the
	 * same elements.
	 */
	private List<User> items = new ArrayList<User>();

	// Constructors   
	public StoreAdapter(Context context, ArrayList<User> items) {
		super(context, R.layout.adapter_store, items);
		this.items = items;
		
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		// Sections are built only here, so later changes to items do not rebuild them.
		initChosung();
	}
	
	private void initChosung(){
		
		alpabetList.clear();
		indexMap.clear();

		String preStr = "";
		for(int i = 0; i < items.size(); i++)
		{
			// Items with an empty user name get no section entry.
			if(items.get(i).getUser_nm().equals("")){
				continue;
			}
			String currStr = IndexUtil.getChoSung(items.get(i).getStore_nm());
			// Only a change of key from the previous kept item starts a new section; keys A, A, B,
			// A give alpabetList [A, B, A] and mSections "ABA".
			if(preStr.equals("") || !currStr.equals(preStr)){
					alpabetList.add(currStr);
					indexMap.put(i, currStr);
					preStr = currStr;
				}	
			
		}	
		
		StringBuilder sectionsBuilder = new StringBuilder();
		for(int i = 0; i < alpabetList.size(); i++)
		{
			sectionsBuilder.append(alpabetList.get(i).charAt(0));
		}	
		
		mSections = sectionsBuilder.toString();
		
	}
	
	@Override
	public int getCount(){
		// Search text made only of spaces counts as no filter; otherwise every call rescans the
		// whole list.
		if(searchText.trim().equals("")){
			return items.size();
		}else{
			int count = 0;
			for(int i=0; i<items.size(); i++){
				if(StringMatcher.match(items.get(i).getStore_nm(),searchText)){
					count++;
				}
			}
			return count;
		}
	}
	
	@Override
	public User getItem(int position){
		if(searchText.trim().equals("")){
			return items.get(position);
		}else{
			// Returns the match whose rank among matches equals position; matches at raw indexes 2
			// and 5 make position 1 return items.get(5).
			int count = 0;
			for(int i=0; i<items.size(); i++){
				if(StringMatcher.match(items.get(i).getStore_nm(),searchText)){
					if(position==count)
						return items.get(i);
					
					count++;
				}
			}
			// A position past the last match falls back to ArrayAdapter's item at that raw index
			// in the unfiltered list.
			return super.getItem(position);
		}
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View v = view;
		// A recycled row is reused as is; only a null view inflates a fresh adapter_store layout.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_store, parent, false);
		}

		ImageView userImage = (ImageView) v.findViewById(R.id.iv_main);
		TextView tv_category = (TextView) v.findViewById(R.id.tv_category);
		TextView tv_user_nm = (TextView) v.findViewById(R.id.tv_user_nm);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		final TextView tv_info = (TextView) v.findViewById(R.id.tv_info); 
		final TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);  
		final TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		
		Button btn_smarthome = (Button) v.findViewById(R.id.btn_smarthome);
		Button btn_call = (Button) v.findViewById(R.id.btn_call);
		Button btn_chatting = (Button) v.findViewById(R.id.btn_chatting);
		
		// Distance and phone are hidden on every bind, so a recycled row does not keep them
		// visible from an earlier item.
		tv_distance.setVisibility(View.GONE);
		tv_phone.setVisibility(View.GONE);
		
		// The position is resolved through the search filter, like every getItem call in this
		// class.
		final CustomUser customUser = CustomUtil.getCustomUser(getItem(position));
		
		tv_user_nm.setText(SearchUtil.searchHighlight(searchText, customUser.name, IndexUtil.getChoSungList(customUser.name)));
		imageLoader.DisplayImage(getContext().getString(R.string.base_url,"/" + customUser.img), userImage);
		tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(customUser.phone)));
		// A null or empty message shows "-".
		if(customUser.msg==null || customUser.msg.equals("")){
			tv_msg.setText("-");
		}else{
			tv_msg.setText(customUser.msg);
		}
		
		if(!(getItem(position).getDistance()>0)){
			tv_distance.setVisibility(View.GONE);
		}
		
		// These handlers call getItem(position) again when clicked, so they use the search text
		// current at click time; the call button instead uses the phone captured at bind time.
		btn_smarthome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(getContext(),
						UserDetailsActivity.class);
				detailIntent.putExtra("item", getItem(position));
				getContext().startActivity(detailIntent);
			}
		});
		
		btn_call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				IntentUtil.goCall(getContext(),customUser.phone);
			}
		});
		
		btn_chatting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ChattingActivity receives a one-element list under "friendList".
				ArrayList<User> list = new ArrayList<User>();
				list.add(getItem(position));
				Intent chatting = new Intent(getContext(), ChattingActivity.class);
				chatting.putExtra("friendList", list);
				getContext().startActivity(chatting);
			}
		});
		
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent detailIntent = new Intent(getContext(),
						UserDetailsActivity.class);
				detailIntent.putExtra("item", getItem(position));
				getContext().startActivity(detailIntent);
			}
		});
		
		return v;
	}

	@Override
	public int getPositionForSection(int section){
		
		// Walks back from the requested section to the nearest one that has a store. The result
		// indexes the filtered list. Sections above 0 must be below the section count.
		for(int i = section; i >= 0; i--)
		{
			for(int j = 0; j < getCount(); j++)
			{
				if(i == 0)
				{
					// Section 0 is matched against the digits 0 to 9 rather than against
					// mSections.charAt(0).
					for(int k = 0; k <= 9; k++)
					{
						if(!getItem(j).getStore_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getStore_nm().charAt(0)), String.valueOf(k)))
							return j;
					}
				}
				else
				{
					// With mSections "ABC" and section 2, no store matched by 'C' makes the loop
					// try 'B', then the digits.
					if(!getItem(j).getStore_nm().equals("") && StringMatcher.match(String.valueOf(getItem(j).getStore_nm().charAt(0)), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		// No match in any section down to 0 yields the first row.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position){
		return 0;
	}

	@Override
	public Object[] getSections(){
		
		// Each character of mSections becomes its own one-letter string.
		String[] sections	= new String[mSections.length()];
		for(int i = 0; i < mSections.length(); i++){
			sections[i]		= String.valueOf(mSections.charAt(i));
		}
		return sections;
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// The refresh makes the list re-read getCount and getItem under the new filter.
		this.notifyDataSetChanged();
	}

	@Override
	public void onUpdateUserSt(final RequestResult result, final String id, final String st) {
		// A null result changes nothing and skips the refresh.
		if (result != null) {
			// Only status "0" updates users and shows the success toast; any other status shows
			// the failure toast, and both refresh.
			if ("0".equals(result.get_STATUS())) {
				
				// id may hold several ids separated by commas; each one updates the first item
				// whose getId string equals it, so "3,7" updates the items with ids 3 and 7.
				String idArr[] = id.split(",");
				for (int i = 0; i < idArr.length; i++) {
					for (int j = 0; j < items.size(); j++) {
						if (idArr[i].equals(String.valueOf(items.get(j).getId()))) {
							items.get(j).setUser_st(st);
							break;
						}
					}
				}
				
				ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
			} else {
				ToastUtil.show(getContext(), 
						getContext().getString(R.string.update_user_st_fail_msg));
			}
			
			notifyDataSetChanged();
		}
	}
}
