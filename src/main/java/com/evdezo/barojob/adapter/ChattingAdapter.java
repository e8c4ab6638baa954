package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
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
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.asyncTask.AddChattingNoticeTask;
import com.evdezo.barojob.asyncTask.DelChattingMsgTask;
import com.evdezo.barojob.asyncTask.DownloadFileTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are keyed by list position in indexMap and profileMap, so any change to the order or count
 * of messages must be followed by initHeader() before the next draw, or headers and avatars land
 * on the wrong rows.
 */
public class ChattingAdapter extends ArrayAdapter<ChattingMsg> implements DelChattingMsgTask.IDelChattingMsgListener, AddChattingNoticeTask.IAddChattingNoticeListener{

	private ArrayList<ChattingMsg> items = new ArrayList<ChattingMsg>();
    private List<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private Map<String, Boolean> imageLoadingMap = new HashMap<String, Boolean>();
    private Map<Integer, Long> profileMap = new HashMap<Integer, Long>();
	private ChattingRoom item = new ChattingRoom();
	private boolean isBusy = false;
	private EmoticonUtil emoticonUtil;

	private ImageLoader profileLoader;
	private ImageLoader imageLoader;
	
	public ChattingAdapter(Context context, ArrayList<ChattingMsg> items, ChattingRoom item) {
		super(context, R.layout.adapter_chatting_out , items);
		// ArrayAdapter uses this same list as its backing store, so adding to or removing from
		// items changes what getItem() and getCount() see.
		this.items = items;
		this.item = item;
		
		this.emoticonUtil = new EmoticonUtil(context);
		this.emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
		
		initHeader();
		
		this.profileLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		this.profileLoader.setDefaultDrawable(R.drawable.no_profile);

        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.noimage);
        this.imageLoader.setImageWidth(ScreenUtil.getDpToPix(context, 200.0));
        this.imageLoader.setResize(true);
        this.imageLoader.setPreResize(true);
        this.imageLoader.setRequiredSize(true);
        this.imageLoader.setREQUIRED_SIZE(300);
	}
	
	/**
	 * Rebuilds every position-keyed map from scratch. A row shows the sender's avatar and name
	 * when the sender changes, the minute changes, or a new day starts. With messages from user 5
	 * at 10:01, 10:01 and 10:02, positions 0 and 2 get an avatar and position 1 does not.
	 */
	private void initHeader(){
        String preDate = "";
        alpabetList.clear();
        indexMap.clear();
        profileMap.clear();
        String preProfileDate = "";
        long user_id = 0;
        
        for(int i = 0; i < items.size(); i++){
            String str = DateUtil.longToFormat(items.get(i).getCreated_time(), "yyyyMMddHHmm");
            
            // preProfileDate starts empty, so the first message gets an avatar entry when its
            // formatted minute is not empty.
            if(items.get(i).getUser_id() != user_id || !str.equals(preProfileDate)){
                profileMap.put(i, items.get(i).getUser_id());
                user_id = items.get(i).getUser_id();
                preProfileDate = str;
            }
            String strDate = items.get(i).getCreated_time_format();

            // Messages without a formatted time can still start an avatar group above, but they
            // never start a date header.
            if(strDate.equals("")) continue;
            str = DateUtil.longToFormat(items.get(i).getCreated_time(), "yyyyMMdd");
			
            if(preDate.equals("") || !str.equals(preDate)){
                alpabetList.add(str);
                indexMap.put(i, str);
                // A day header also forces the avatar, so each day's first message shows who sent
                // it, even when it continues the previous sender's run.
                profileMap.put(i, items.get(i).getUser_id());
                preDate = str;
            }
        }
		
        StringBuilder sb = new StringBuilder();

        // mSections holds one character per day: the first character of each "yyyyMMdd" key, in
        // list order.
        for(int i = 0; i < alpabetList.size(); i++){
            sb.append(alpabetList.get(i).charAt(0));
        }

        mSections = sb.toString();        
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, never reused from convertView. So the background
		// and visibility set below never carry over from another message, and the two layouts
		// never mix.
		if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
			v = vi.inflate(R.layout.adapter_chatting_out, parent, false);
		}else{
			v = vi.inflate(R.layout.adapter_chatting_in, parent, false);
			
			View profileView = v.findViewById(R.id.view_profile);
			TextView userNameView = (TextView)v.findViewById(R.id.tv_user_nm);
			userNameView.setText(getItem(position).getUser_nm());
			
			ImageView profileIView = (ImageView)v.findViewById(R.id.iv_profile);
	        if(profileMap.containsKey(position)){
                profileLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), profileIView);
                profileView.setVisibility(View.VISIBLE);
                userNameView.setVisibility(View.VISIBLE);
            }else{
                profileView.setVisibility(View.INVISIBLE);
                userNameView.setVisibility(View.GONE);
            }
            
            profileView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
    				intent.putExtra("user_id", getItem(position).getUser_id());
    				getContext().startActivity(intent);
    			}
    		});
		}
		
		TextView unreadCntView = (TextView)v.findViewById(R.id.tv_unread_cnt);
		
		View headerView = v.findViewById(R.id.view_header);
		View msgView = v.findViewById(R.id.view_msg);
		TextView headerTView = (TextView)v.findViewById(R.id.tv_header);
		TextView msgTView = (TextView)v.findViewById(R.id.tv_msg);
		TextView createdTimeTView = (TextView)v.findViewById(R.id.tv_created_time);
		View attachmentView = v.findViewById(R.id.view_attachment);
		ImageView attachmentIView = (ImageView)v.findViewById(R.id.iv_attachment);
		ImageView videoPlayIView = (ImageView)v.findViewById(R.id.iv_video_play);
		Button fileBtn = (Button)v.findViewById(R.id.btn_file);
		View phoneRequestView = v.findViewById(R.id.view_phone_request);
		Button callBtn = (Button)v.findViewById(R.id.btn_call);
		TextView callNumberTView = (TextView)v.findViewById(R.id.tv_call_number);
		// The inner buttons give up focus and clicks so taps reach the enclosing view's listeners.
		fileBtn.setFocusable(false);
        fileBtn.setClickable(false);
        callBtn.setFocusable(false);
        callBtn.setClickable(false);
        
        View fileView = v.findViewById(R.id.view_file);
	    TextView fileNmTView = (TextView)v.findViewById(R.id.tv_file_nm);
	    TextView fileSizeTView = (TextView)v.findViewById(R.id.tv_file_size);
	    
        View contactsView = v.findViewById(R.id.view_contacts);
        TextView nameTView = (TextView)v.findViewById(R.id.tv_contacts);
        
        if(item == null){
			unreadCntView.setVisibility(View.INVISIBLE);
		}else if(item.getRoom_type() == 1){
			if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
				if("Y".equals(getItem(position).getRead_fl())){
					unreadCntView.setVisibility(View.INVISIBLE);
				}else{
					unreadCntView.setText("1");
					unreadCntView.setVisibility(View.VISIBLE);
				}
			}else{
				unreadCntView.setVisibility(View.INVISIBLE);
			}
		}else if(item.getRoom_type() == 2 || item.getRoom_type() == 3){
			unreadCntView.setText(String.valueOf(getItem(position).getUnread_cnt()));
			if(getItem(position).getUnread_cnt() > 0){
				unreadCntView.setVisibility(View.VISIBLE);
			}else{
				unreadCntView.setVisibility(View.INVISIBLE);
			}
		}else if(item.getRoom_type() == 4){
			if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
				if(item.getUser_id() == MainApplication.mUser.getId()){
					unreadCntView.setText(String.valueOf(getItem(position).getUnread_cnt()));
					if(getItem(position).getUnread_cnt() > 0){
						unreadCntView.setVisibility(View.VISIBLE);
					}else{
						unreadCntView.setVisibility(View.INVISIBLE);
					}
				}else{
					if(isReadMsg(String.valueOf(item.getUser_id()), getItem(position))){
						unreadCntView.setVisibility(View.INVISIBLE);
					}else{
						unreadCntView.setText("1");
						unreadCntView.setVisibility(View.VISIBLE);
					}
				}
			}else{
				unreadCntView.setVisibility(View.INVISIBLE);
			}
		}
        
        if(indexMap.containsKey(position)){
        	// The date header appears only on rows that initHeader marked as the first of a day.
        	// "(E)" adds the weekday name in the default locale.
        	headerTView.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd (E)"));
    		headerView.setVisibility(View.VISIBLE);
        }else{
        	headerView.setVisibility(View.GONE);
        }
        
        if(getItem(position).getMsg() != null){
        	msgTView.setText(getItem(position).getMsg());
        }
        
        // Each type N is drawn the same as 50+N. The 50+N form only swaps in the
        // individual-chatting background.
        if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){
        	if(getItem(position).getMsg_type() == 51){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.VISIBLE);
        	attachmentView.setVisibility(View.GONE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.GONE);
        }else if(getItem(position).getMsg_type() == 2 || getItem(position).getMsg_type() == 52){
        	if(getItem(position).getMsg_type() == 52){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.VISIBLE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.GONE);
        	    
    	    String iamgeUrl = getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment());
    	    // While busy, only cached images are shown. setBusy(false) refreshes the list so rows
    	    // fetch what they skipped.
    	    if(isBusy) {
                imageLoader.DisplayImageCache(iamgeUrl, attachmentIView);
            }else{
                imageLoader.DisplayImage(iamgeUrl, attachmentIView);
            }
        	    
    	    attachmentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
    	    		String[] imagePaths = getImagePaths();
    	    		int pos = 0;
    	    		// pos ends on the last path equal to this attachment and stays 0 if none
    	    		// match. Paths come only from types 2 and 52.
    	    		for(int i = 0; i < imagePaths.length; i++){
    	    			if(imagePaths[i].equals(getItem(position).getAttachment())){
    	    				pos = i;
    	    			}
    	    		}
    	    		intent.putExtra("position", pos);
    	    		intent.putExtra("imagePaths", imagePaths);
    	    		getContext().startActivity(intent);
				}
			});
    	    
        }else if(getItem(position).getMsg_type() == 3 || getItem(position).getMsg_type() == 53){
        	if(getItem(position).getMsg_type() == 53){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.GONE);
        	fileView.setVisibility(View.VISIBLE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.GONE);
        	    
            fileNmTView.setText(getItem(position).getAttachment_nm());
            // Converts the byte count into a readable size string.
            fileSizeTView.setText(FileUtil.readableFileSize(getItem(position).getAttachment_size()));
    	    fileView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new DownloadFileTask(getContext(), getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment()), getItem(position).getAttachment_nm()).execute();
				}
			});
    	    fileView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showLongClickDialog(position);
					return true;
				}
			});
        }else if(getItem(position).getMsg_type() == 4 || getItem(position).getMsg_type() == 54){
        	if(getItem(position).getMsg_type() == 54){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.VISIBLE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.GONE);
        	    
    	    String iamgeUrl = getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment());
    	    if(isBusy) {
                imageLoader.DisplayImageCache(iamgeUrl, attachmentIView);
            }else{
            	imageLoadingMap.put(iamgeUrl, true);
                imageLoader.DisplayImage(iamgeUrl, attachmentIView);
            }
        	    
    	    attachmentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getItem(position).getAttachment_nm() != null){
						// attachment_nm is read as "label,first,second". The second and third
						// fields fill the geo query, and the first becomes the label in
						// parentheses. It needs at least three comma-separated fields.
						String[] t = getItem(position).getAttachment_nm().split(",");
						Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + t[1] + "," + t[2] + "(" + t[0] + ")");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						// The click does nothing unless the Google Maps package can handle the
						// intent.
						if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
							getContext().startActivity(mapIntent);
						}
					}
				}
			});
        }else if(getItem(position).getMsg_type() == 5 || getItem(position).getMsg_type() == 55){
        	if(getItem(position).getMsg_type() == 55){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.GONE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.VISIBLE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.GONE);
        	
        	callNumberTView.setText(PhoneNumberUtils.formatNumber(getItem(position).getAttachment_nm()));
        	phoneRequestView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call without the dialer confirming first, and Android
					// requires the CALL_PHONE permission for it.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getItem(position).getAttachment_nm()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});
        	phoneRequestView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showLongClickDialog(position);
					return true;
				}
			});
        }else if(getItem(position).getMsg_type() == 6 || getItem(position).getMsg_type() == 56){
        	if(getItem(position).getMsg_type() == 56){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.VISIBLE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.VISIBLE);
            contactsView.setVisibility(View.GONE);
        	    
    	    // The thumbnail comes from etc, but the tap downloads the attachment file itself.
    	    String iamgeUrl = getContext().getString(R.string.base_url, "/" + getItem(position).getEtc());
    	    if(isBusy) {
                imageLoader.DisplayImageCache(iamgeUrl, attachmentIView);
            }else{
                imageLoader.DisplayImage(iamgeUrl, attachmentIView);
            }
        	    
    	    attachmentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new DownloadFileTask(getContext(), getContext().getString(R.string.base_url, "/" + getItem(position).getAttachment()), getItem(position).getAttachment_nm()).execute();
				}
			});
        }else if(getItem(position).getMsg_type() == 7 || getItem(position).getMsg_type() == 57){
        	if(getItem(position).getMsg_type() == 57){
        		msgView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_individual_chatting));
        	}
        	msgTView.setVisibility(View.GONE);
        	attachmentView.setVisibility(View.GONE);
        	fileView.setVisibility(View.GONE);
            phoneRequestView.setVisibility(View.GONE);
            videoPlayIView.setVisibility(View.GONE);
            contactsView.setVisibility(View.VISIBLE);
        	
        	// attachment_nm is expected to be JSON with DISPLAY_NAME and NUMBER. If it is empty or
        	// fails to parse, contactsView gets no click or long-click handler of its own. The
        	// row-level long click still applies.
        	if(getItem(position).getAttachment_nm() != null && !getItem(position).getAttachment_nm().equals("")){
        		try {
    				JSONObject jsonObj = new JSONObject(getItem(position).getAttachment_nm());
    				final String DISPLAY_NAME = jsonObj.getString("DISPLAY_NAME");
    				final String NUMBER = jsonObj.getString("NUMBER");

    				nameTView.setText(DISPLAY_NAME);
    				
    				contactsView.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION,
    								ContactsContract.Contacts.CONTENT_URI);
    						Bundle bundle = new Bundle();
    						bundle.putString(ContactsContract.Intents.Insert.PHONE, NUMBER);
    						bundle.putString(ContactsContract.Intents.Insert.NAME, DISPLAY_NAME);
    						intent.putExtras(bundle);
    						getContext().startActivity(intent);
    					}
    				});
    				contactsView.setOnLongClickListener(new View.OnLongClickListener() {
    					
    					@Override
    					public boolean onLongClick(View v) {
    						showLongClickDialog(position);
    						return true;
    					}
    				});
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        	}
        }

        createdTimeTView.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "HH:mm:ss"));
        
        attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(position);
				return true;
			}
		});
        
        v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(position);
				return false;
			}
		});
 
        // Applied last, after the message text is set, so emoticons replace the final text. Their
        // size was fixed at 16dp in the constructor.
        emoticonUtil.setEmoticon(msgTView);
        		
        return v;
	}
	
	
	public void showLongClickDialog(final int position){
        String[] strItem;
        // The options array's index order is what onClick reads: 0 delete, 1 notice, 2 one-to-one.
        // Option 2 appears only in a type 4 room the current user owns, on someone else's message.
        // Ids are compared as strings on both sides.
        if(item != null && item.getRoom_type() == 4 && item.getUser_id() == MainApplication.mUser.getId() && !String.valueOf(MainApplication.mUser.getId()).equals(String.valueOf(getItem(position).getUser_id()))){
	        strItem = new String[] {
	        		getContext().getString(R.string.delete),
	        		getContext().getString(R.string.notice1),
	        		getContext().getString(R.string.consult_one_to_one_chatting),
	        		};
        } else if(item != null && (item.getRoom_type() == 1 || String.valueOf(MainApplication.mUser.getId()).equals(String.valueOf(item.getUser_id()))) ){
        	strItem = new String[] {
            		getContext().getString(R.string.delete),
            		getContext().getString(R.string.notice1),
            		};
        }else{
        	strItem = new String[] {
            		getContext().getString(R.string.delete),
            		};
        }
        AlertDialog.Builder lDialog = new AlertDialog.Builder(getContext());
        lDialog.setItems(strItem, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){	//삭제
					new DelChattingMsgTask(getContext(), String.valueOf(getItem(position).getId()), ChattingAdapter.this).execute();
				}
				// This is a separate if from the delete check, but a tap delivers a single index,
				// so only one action runs.
				if(which == 1){	//공지사항
					new AddChattingNoticeTask(getContext(), String.valueOf(getItem(position).getId()), ChattingAdapter.this).execute();
				}else if(which == 2){	//1:1 상담
					 Intent intent = new Intent(getContext(), ChattingActivity.class);
					 intent.putExtra("item", item);
			    	 User userItem = new User();
			    	 userItem.setUser_id(String.valueOf(getItem(position).getUser_id()));
			    	 userItem.setUser_nm(getItem(position).getUser_nm());
			    	 intent.putExtra("userItem", userItem);
					((ChattingActivity)getContext()).startActivityForResult(intent, StaticValues.GO_CHATTING_MEMBER);
					if(getContext() != null && (((ChattingActivity)getContext()).getUserItem() != null)){
						((ChattingActivity)getContext()).finish();
					}
				}
			}
		});
        AlertDialog dialog = lDialog.create();
        dialog.show();
	}
	
	@Override
	public void addAll(Collection<? extends ChattingMsg> collection) {
		// super.addAll appends to the shared list, then the position maps are rebuilt for the new
		// rows.
		super.addAll(collection);
		initHeader();
	}
	
	/**
	 * Inserting at pos shifts every later position. The maps are rebuilt before notifying so the
	 * redraw uses the new keys.
	 */
	public void addAll(int pos, ArrayList<ChattingMsg> collection) {
		items.addAll(pos, collection);
		initHeader();
		
		notifyDataSetChanged();
	}

	@Override
	public void onDelChattingMsg(RequestResult result, String ids) {
		if(result != null){
			// A status of "0" counts as success. Any other status shows the failure toast. A null
			// result shows nothing.
			if("0".equals(result.get_STATUS())){
				// ids is a comma-separated list of message ids. For each id, only the first
				// message with that id is removed. Ids not found in the list are ignored.
				String[] msgStr = ids.split(",");
				for(int i = 0; msgStr != null && i < msgStr.length; i++){
					for(int j = 0; j < items.size(); j++){
						if(msgStr[i].equals(String.valueOf(items.get(j).getId()))){
							items.remove(j);
							initHeader();
							break;
						}
					}
				}
				
				notifyDataSetChanged();
				
				ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_message_success_msg));
			}else{
				ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_message_fail_msg));
			}
		}
	}
	
	public String[] getImagePaths(){
		ArrayList<String> result = new ArrayList<String>();
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).getMsg_type() == 2 || items.get(i).getMsg_type() == 52){
				result.add(items.get(i).getAttachment());
			}
		}
		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Marks every loaded message as read. This flag drives the "1" badge in type 1 rooms.
	 */
	public void readMsg(){
		for(int i = 0; i < items.size(); i++){
			items.get(i).setRead_fl("Y");
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A message with no unread list counts as read. Otherwise it counts as read only if user_id is
	 * not among its comma-separated entries.
	 */
	public boolean isReadMsg(String user_id, ChattingMsg msg){
		String str = msg.getUnread_user_ids();
		if(str != null){
			String[] unread_ids = str.split(",");
			for(int i = 0; i < unread_ids.length; i++){
				if(unread_ids[i].equals(user_id)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes user_id once from each message's unread list and lowers its count by one. For
	 * example, "3,7,9" read by 7 becomes "3,9" with the count down by one. Messages without that
	 * id stay as they are.
	 */
	public void readMsg(String user_id){
		for(int i = 0; i < items.size(); i++){
			String str = items.get(i).getUnread_user_ids();
			if(str != null){
				String[] unread_ids = str.split(",");
				for(int j = 0; j < unread_ids.length; j++){
					if(unread_ids[j].equals(user_id)){
						items.get(i).setUnread_cnt(items.get(i).getUnread_cnt() - 1);
						String unread_user_ids = "";
						for(int k = 0; k < unread_ids.length; k++){
							if(j != k){
								if(!unread_user_ids.equals("")){
									unread_user_ids += ",";
								}
								unread_user_ids += unread_ids[k];
							}
						}
						items.get(i).setUnread_user_ids(unread_user_ids);
						break;
					}
				}
			}
		}
		
		notifyDataSetChanged();
	}
	/**
	 * isBusy is meant to be set true while the list is scrolling fast, so getView avoids network
	 * image loads.
	 */
	public boolean isBusy() {
		return isBusy;
	}

	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
		if(!isBusy){
			notifyDataSetChanged();
		}
	}

	@Override
	public void onAddChattingNotice(RequestResult result) {
		if(result != null){
			// The notice is refreshed on the screen only when the context is a ChattingActivity.
			// Otherwise the success passes silently.
			if("0".equals(result.get_STATUS())){
				if(getContext() instanceof ChattingActivity){
					((ChattingActivity)getContext()).refreshNotice();
					ToastUtil.show(getContext(), getContext().getString(R.string.register_notice));
				}
			}
		}
	}
}
