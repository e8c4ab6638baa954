/*
 * Builds a push alarm or a mail from a form: a title, a message, receivers, beacons, sensing
 * locations with a radius, and at most one attachment (image, file or map). Each current selection
 * is stored as a view tag: receivers, beacons and locations on their picker buttons, and the
 * chosen attachment on its preview view. When the intent carries an existing "item", onCreate
 * fills the form and starts three async tasks whose callbacks later set those tags. Sending reads
 * the tags through getAddPushAlarm, picks msg_type from whichever preview is visible, and starts
 * the add, mail or update task.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddMailTask;
import com.evdezo.barojob.asyncTask.AddPushAlarmTask;
import com.evdezo.barojob.asyncTask.GetPushAlarmBeaconListTask;
import com.evdezo.barojob.asyncTask.GetPushAlarmLocationListTask;
import com.evdezo.barojob.asyncTask.GetPushAlarmUserListTask;
import com.evdezo.barojob.asyncTask.UpdatePushAlarmTask;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.Emoticon;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CropImageUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.EmoticonPagerAdapter;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Receives results from the pickers, map dialog, image cropper, list-loading tasks and the mail
 * task through the listener interfaces it implements.
 */
public class AddPushAlarmActivity extends AppCompatActivity implements View.OnClickListener
		, SelectMapDialog.IOnMapSelectListener
		, EmoticonPagerAdapter.OnEmoticonListener
		, CropImageUtil.ICropImageListener
		, GetPushAlarmUserListTask.IGetPushAlarmUserListListener
		, GetPushAlarmBeaconListTask.IGetPushAlarmBeaconListListener
		, GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener
		, AddMailTask.IAddMail
{
	private Context mContext;
	private View root;
	private Button btn_select_receiver, btn_select_beacon, btn_select_location, btn_attachment ,btn_del_image, btn_del_location, btn_del_file;
	private EditText et_title, et_msg, et_radius;
	private Spinner sp_click_type;
	/**
	 * Cropped image paths handed to the add and update tasks. Picking gallery or camera clears the
	 * list, and onCropImage appends to it.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	/**
	 * Receivers preselected by the caller. When non-null, this list fills the receiver button in
	 * onCreate.
	 */
	private ArrayList<User> checkList;
	private CropImageUtil cropImageUtil;
	private CheckBox cb_popup_fl;
	private CirclePageIndicator indicator_emoticon;
	private EmoticonUtil emoticonUtil;
	private ImageView iv_image, iv_location, iv_file;
	private TextView  tv_file_nm , tv_file_size;
	private View view_image, view_location, view_file, view_radius;
	private ImageLoader imageLoader;
	/**
	 * Holds the alarm being edited. onCreate replaces this initial value with the "item" extra,
	 * which is null when a new alarm is being written. Its keep flags record whether the stored
	 * attachment survives an update.
	 */
	private PushAlarm item = new PushAlarm();
	/**
	 * Switches the receiver string from ids to emails, sets the screen title, and makes a new
	 * message go through AddMailTask.
	 */
	private boolean isMail = false;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_add_push_alarm);
		mContext = this;
		cropImageUtil = new CropImageUtil(mContext, this);
		imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
		imageLoader.setResize(true);
		emoticonUtil = new EmoticonUtil(mContext);
		Intent intent = getIntent();
		item = (PushAlarm)intent.getSerializableExtra("item");
		checkList = (ArrayList<User>)intent.getSerializableExtra("checkList");
		isMail = intent.getBooleanExtra("isMail", false);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
	
		root = findViewById(R.id.root);
		btn_select_receiver = (Button)findViewById(R.id.btn_select_receiver);
		btn_select_receiver.setOnClickListener(this);
		
		et_title = (EditText)findViewById(R.id.et_title);
		et_msg = (EditText)findViewById(R.id.et_msg);
		et_radius = (EditText)findViewById(R.id.et_radius);
		view_radius  = findViewById(R.id.view_radius);
		
		btn_attachment = (Button)findViewById(R.id.btn_attachment);
		btn_attachment.setOnClickListener(this);
		
		btn_select_location = (Button)findViewById(R.id.btn_select_location);
		btn_select_location.setOnClickListener(this);
		
		cb_popup_fl = (CheckBox)findViewById(R.id.cb_popup_fl);
		sp_click_type = (Spinner)findViewById(R.id.sp_click_type);
		indicator_emoticon = (CirclePageIndicator)findViewById(R.id.indicator_emoticon);
	
		view_image = findViewById(R.id.view_image);
		iv_image = (ImageView)findViewById(R.id.iv_image);
		btn_del_image = (Button)findViewById(R.id.btn_del_image);
		btn_del_image.setOnClickListener(this);
		
		view_location = findViewById(R.id.view_location);
		iv_location = (ImageView)findViewById(R.id.iv_location);
		btn_del_location = (Button)findViewById(R.id.btn_del_location);
		btn_del_location.setOnClickListener(this);
		view_file = findViewById(R.id.view_file);
	    iv_file = (ImageView)findViewById(R.id.iv_file);
		tv_file_nm = (TextView)findViewById(R.id.tv_file_nm);
		tv_file_size = (TextView)findViewById(R.id.tv_file_size);
		btn_del_file = (Button)findViewById(R.id.btn_del_file);
		btn_del_file.setOnClickListener(this);
		
		btn_select_beacon = (Button)findViewById(R.id.btn_select_beacon);
		btn_select_beacon.setOnClickListener(this);
		
		// Receivers passed in by the caller are preselected with the same request code
		// (GO_SELECT_PUSH_ALARM_RECEIVER) the
		// receiver picker uses.
		if(checkList != null) 
			setUser(28, checkList);
		
		// The screen title is "메일" in mail mode and "푸시" otherwise.
		if (isMail) setTitle("메일");
		else  setTitle("푸시");
	
		if(item != null)
		{
			et_msg.setText(item.getMsg());
			et_title.setText(item.getTitle());
			// The radius is a double, so 100.0 would show as "100.0"; stripping a trailing ".0" shows "100".
			et_radius.setText(String.valueOf(item.getRadius()).replaceAll("\\.0$", ""));
			cb_popup_fl.setChecked("Y".equals(item.getPopup_fl()));
			// click_type is stored 1-based and spinner positions are 0-based, so click_type 1
			// selects position 0. getAddPushAlarm adds the 1 back.
			sp_click_type.setSelection(item.getClick_type()-1);
			// Each task loads its list by the alarm id in the background. The matching on...List
			// callback fills the button tag later, so the pickers may stay empty until then.
			refreshReceiver();
			refreshBeacon();
			refreshLocation();	
			if(item.getMsg_type() == 2) // 사진
			{
				// Marking the stored image as kept lets an unchanged edit send msg_type 2 without
				// a new image path. Clearing the attachment or picking a new one sets the flag to
				// "N".
				item.setKeep_image_fl("Y");
				if(item.getAttachment() != null && !"".equals(item.getAttachment()))
				{
					// The server URL is formed by inserting "/" plus the stored attachment path
					// into the base_url format string.
					String imageUrl = getString(R.string.base_url, "/"+item.getAttachment());
					view_image.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(imageUrl, iv_image);
				}
			}
			else if(item.getMsg_type() == 3) // 파일
			{	
				item.setKeep_file_fl("Y");
				// The extension is the text after the last dot. For a name with no dot,
				// lastIndexOf gives -1, so the whole name is used.
				String ext = item.getAttachment_nm().substring(item.getAttachment_nm().lastIndexOf(".")+1);			
				iv_file.setImageDrawable(FileUtil.getFileExtensionDrawable(mContext, ext));
				tv_file_nm.setText(item.getAttachment_nm());
				// The size is shown as the raw number from the alarm, with no unit formatting.
				tv_file_size.setText(String.valueOf(item.getAttachment_size()));
				view_file.setVisibility(View.VISIBLE);		
			}
			else if(item.getMsg_type() == 4) // 맵
			{	
				item.setKeep_map_fl("Y");
				String imageUrl = getString(R.string.base_url, "/"+item.getAttachment());
				imageLoader.DisplayImage(imageUrl, iv_location);
				view_location.setVisibility(View.VISIBLE);
			}
		}
	}

	public void refreshReceiver()
	{
		// item must be non-null here, because the alarm id is read from it.
		new GetPushAlarmUserListTask(mContext, item.getId(), this).execute();
	}
	
	public void refreshBeacon()
	{
		new GetPushAlarmBeaconListTask(mContext, item.getId(), this).execute();
	}
	
	public void refreshLocation()
	{
		new GetPushAlarmLocationListTask(mContext, item.getId(), this).execute();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.action_send:
			case R.id.action_test_send:
				// A test send skips the rule that needs a receiver or a location. When validation
				// fails, a toast has already been shown and false is returned without sending.
				PushAlarm addItem = getAddPushAlarm(item.getItemId() == R.id.action_test_send);
				if(addItem == null) return false;
				ArrayList<String> fileList = new ArrayList<String>();
				ArrayList<Location> locationList = new ArrayList<Location>();
				// Each attach action first calls clearAttachment, so at most one preview is
				// visible, and the checks run in the order image, file, map. A non-null tag means
				// a new attachment was picked. A keep flag of "Y" means the stored one is reused.
				if(view_image.getVisibility()  == View.VISIBLE)
				{
					if(view_image.getTag() != null || (this.item!=null && this.item.getKeep_image_fl().equals("Y")))
					{
						// onCropImage has already added this path, so the contains check keeps it
						// from being listed twice.
						if(view_image.getTag() != null && !imagePath.contains(view_image.getTag()))
							imagePath.add(view_image.getTag().toString());
						addItem.setMsg_type(2);
					}
				}
				else if(view_file.getVisibility() == View.VISIBLE)
				{
					if(view_file.getTag() != null || (this.item!=null && this.item.getKeep_file_fl().equals("Y")))
					{
						if(view_file.getTag() != null)
							fileList.add(view_file.getTag().toString());
						addItem.setMsg_type(3);
					}
				}
				else if(view_location.getVisibility()  == View.VISIBLE)
				{
					if(view_location.getTag() != null || (this.item!=null && this.item.getKeep_map_fl().equals("Y")))
					{
						if(view_location.getTag() != null)
							locationList.add((Location)view_location.getTag());
						addItem.setMsg_type(4);
					}
				}
				else addItem.setMsg_type(1);
				// With no loaded alarm, a new one is created. In mail mode only the PushAlarm is
				// passed, without image, file or location lists.
				if(this.item == null)
				{
					if (isMail)  new AddMailTask(mContext,  addItem, this).execute();
					else new AddPushAlarmTask(mContext, addItem, imagePath, fileList, locationList).execute();	
				}
				else
				{
					// An update carries the original id and the keep flags, so the server can tell
					// which stored attachment to keep.
					addItem.setId(this.item.getId());
					addItem.setKeep_image_fl(this.item.getKeep_image_fl());
					addItem.setKeep_file_fl(this.item.getKeep_file_fl());
					addItem.setKeep_map_fl(this.item.getKeep_map_fl());
					new UpdatePushAlarmTask(mContext, addItem, imagePath, fileList, locationList).execute();	
				}
				break;
		}		
		// Both the home and the send branches fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks the fields in order: radius (only when the radius row is shown), then title, then
	 * receivers-or-locations. It returns null after a toast at the first failure. An empty message
	 * is allowed, and msg_type is left for the caller to set.
	 */
	public PushAlarm getAddPushAlarm(boolean isTestSend)
	{
		String radiusStr = "";
		if(view_radius.getVisibility() == View.VISIBLE)
		{
			radiusStr = et_radius.getText().toString();
			if("".equals(radiusStr))
			{
				ToastUtil.show(mContext, getString(R.string.input_radius_msg));
				return null;
			}
		}
		String title = et_title.getText().toString();
		if("".equals(title))
		{
			ToastUtil.show(mContext, getString(R.string.input_title_msg));
			return null;
		}
		
		String msg = et_msg.getText().toString();
		
		String receivers, beaconIds;
		// Mail mode sends deduplicated email addresses, while push mode sends user ids, both
		// comma-joined.
		if(isMail) receivers = getUserEmail(28);
		else receivers = getUserIds(28);
		
		
		beaconIds = getBeaconIds();
		String locationsJson = "";
		ArrayList<Location> locationList = getLocationList();
		if(locationList != null && locationList.size() > 0)
		{
			// Only fields marked with Gson's @Expose annotation are serialized. An empty or null
			// selection leaves the string as "".
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.create();		
			locationsJson = gson.toJson(locationList);
		}
		// With no receivers, no locations and a normal send, a toast is shown and null is
		// returned. A test send goes through with both empty.
		if("".equals(receivers) && "".equals(locationsJson) && !isTestSend)
		{
			ToastUtil.show(mContext, getString(R.string.select_receiver_or_location_msg));
			return null;
		}
		PushAlarm ret = new PushAlarm();
		ret.setSensingLocationJson(locationsJson);
		ret.setBeacon_ids(beaconIds);
		ret.setTitle(title);
		ret.setMsg(msg);
		ret.setReceiver_ids(receivers);
		ret.setClick_type(sp_click_type.getSelectedItemPosition()+1);
		if(isTestSend)
		{
			ret.setTest_fl("Y");
		}
		else ret.setTest_fl("N");
		if(cb_popup_fl.isChecked())
		{
			ret.setPopup_fl("Y");
		}
		else ret.setPopup_fl("N");
		// When the radius row is hidden, radiusStr stays "" and the radius becomes 0.
		if("".equals(radiusStr))
		{
			ret.setRadius(0d);
		}
		else
		{
			ret.setRadius(Double.valueOf(radiusStr));
		}
		return ret;
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		getMenuInflater().inflate(R.menu.menu_add_push_alarm, menu); 
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_attachment:
				// The dialog's "which" index follows this array: 0 gallery, 1 camera, 2 file, 3
				// map.
				String[] attachment_types = {
						getString(R.string.image),
						getString(R.string.take_picture),
						getString(R.string.file),
						getString(R.string.map),
				};					
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(attachment_types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) // 앨범
						{
							// Only one image is sent, so earlier paths are dropped before a new
							// pick.
							imagePath.clear();
							cropImageUtil.openGallery();							
						}	
						if(which == 1) // 카메라
						{
							imagePath.clear();
							cropImageUtil.takePicture();
						}		
						else if (which == 2) // 파일
						{
							if (Build.VERSION.SDK_INT >= 19) 
							{
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("application/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// Request code GO_SELECT_FILE is matched in onActivityResult to read the picked
								// file.
								startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
							}
							else
							{
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
								intent.setType("application/*"); 
								startActivityForResult(intent, StaticValues.GO_SELECT_FILE); 
							}
						}
						else if (which == 3) // 지도
						{
							// The chosen place comes back through OnSelectedLocation.
							new SelectMapDialog(AddPushAlarmActivity.this, AddPushAlarmActivity.this).show(getSupportFragmentManager(), "picker_address_map");
						}
					}
				});
				builder.create().show();
				break;
			case R.id.btn_del_image:
			case R.id.btn_del_file:
			case R.id.btn_del_location:
				// Only one attachment exists at a time, so every delete button clears all three
				// previews.
				clearAttachment();
				break;
			case R.id.btn_select_beacon:
				Intent selBeaconIntent = new Intent(mContext, SelectBeaconActivity.class);
				selBeaconIntent.putExtra("requestCode", StaticValues.GO_SELECT_BEACON);
				// The current selection is passed so the picker can preselect it. It is null when
				// no beacon is chosen yet.
				selBeaconIntent.putExtra("checkList",  getBeaconList());
				startActivityForResult(selBeaconIntent, StaticValues.GO_SELECT_BEACON);
				break;
			case R.id.btn_select_location:
				Intent selPlaceIntent = new Intent(mContext, SelectLocationActivity.class);
				selPlaceIntent.putExtra("requestCode", StaticValues.GO_SELECT_LOCATION);
				selPlaceIntent.putExtra("checkList", getLocationList() );
				startActivityForResult(selPlaceIntent , StaticValues.GO_SELECT_LOCATION);
				break;
			case R.id.btn_select_receiver:
				Intent intent = new Intent(mContext, SelectUserActivity.class);
				intent.putExtra("requestCode", StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER);
				intent.putExtra("checkList",  getUserList(28));
				startActivityForResult(intent, StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER);
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Each picker result is matched by its request code and accepted only on RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && resultCode == RESULT_OK)
		{
			setUser(28, (ArrayList<User>) data.getSerializableExtra("checkList"));
		}		
		else if(requestCode == StaticValues.GO_SELECT_BEACON && resultCode == RESULT_OK)
		{
			setBeacon((ArrayList<Beacon>)data.getSerializableExtra("checkList"));
		}
		else if(requestCode == StaticValues.GO_SELECT_LOCATION && resultCode == RESULT_OK)
		{
			setLocation((ArrayList<Location>)data.getSerializableExtra("checkList"));
		}
		else if(requestCode == StaticValues.GO_SELECT_FILE && resultCode == RESULT_OK)
		{
			Uri selectedfile = data.getData();
			String path;
            try 
            {
				   // FileUtil.getPath turns the content URI into a filesystem path. A null result
				   // is reported as a failed attachment.
				   path = FileUtil.getPath(mContext, selectedfile);
				   if(path == null)
				   {
					   ToastUtil.show(mContext, getString(R.string.attach_file_fail_msg));
					   return;
				   }
				   String ext = path.substring(path.lastIndexOf(".")+1);
				   iv_file.setImageDrawable(FileUtil.getFileExtensionDrawable(mContext, ext));
				   File file = new File(path);
				   if(file != null)
				   {
						// clearAttachment nulls every tag, so it must run before the new file path
						// is stored as the tag.
						clearAttachment();
						if(item != null)
						{
							item.setKeep_file_fl("N");
						}
						view_file.setTag(path);
						tv_file_nm.setText(file.getName());
						// File.length gives the size in bytes.
						tv_file_size.setText(String.valueOf(file.length()));				
						view_file.setVisibility(View.VISIBLE);		
				   }
			} 
            catch (URISyntaxException e) 
            {
				e.printStackTrace();
			}
		}
		else cropImageUtil.activityResult(0, requestCode, resultCode, data);
		
	}
	
	
	/**
	 * The label is the first user's name, with the email in mail mode, plus " 외 " and the count of
	 * the rest. Three users show as "A 외 2". The list itself becomes the button tag, and an empty
	 * list resets the tag and label.
	 */
	private void setUser(int requestCode, ArrayList<User> checkList)
	{
		if(checkList.size() > 0)
		{	
			String resultStr = checkList.get(0).getUser_nm();
			if(isMail)  resultStr += "("+checkList.get(0).getEmail()+")" ;
			if(checkList.size()  > 1)
			{
				resultStr += " 외 " + (checkList.size()-1);
			}
			// Only GO_SELECT_PUSH_ALARM_RECEIVER updates the receiver button. Any other code
			// leaves it unchanged.
			if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER)
			{
				btn_select_receiver.setTag(checkList);
				btn_select_receiver.setText(resultStr);
			}
		}
		else
		{
			if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER)
			{
				btn_select_receiver.setTag(null);
				btn_select_receiver.setText(R.string.select_receiver);
			}
		}
	}
	
	
	/**
	 * The beacon list becomes the button tag, and the label shows the count followed by "개". An
	 * empty list restores the default label.
	 */
	private void setBeacon(ArrayList<Beacon> beaconList)
	{
		if(beaconList.size() > 0)
		{	
			btn_select_beacon.setTag(beaconList);
			btn_select_beacon.setText(String.valueOf(beaconList.size())+"개");
		}
		else
		{
			btn_select_beacon.setTag(null);
			btn_select_beacon.setText(R.string.select_beacon);
		}
	}
	
	/**
	 * An empty selection also hides the radius row, so no radius is asked for. A non-empty one
	 * shows the row.
	 */
	private void setLocation(ArrayList<Location> locationList)
	{
		if(locationList.size() > 0)
		{	
			btn_select_location.setTag(locationList);
			// The label shows the number of places followed by "곳".
			btn_select_location.setText(String.valueOf(locationList.size())+"곳");
			view_radius.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_select_location.setTag(null);
			btn_select_location.setText(R.string.select_location);
			view_radius.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Joins the selected user ids with commas, so ids 5 and 9 give "5,9". It returns "" when no
	 * receiver is set.
	 */
	@SuppressWarnings("unchecked")
	public String getUserIds(int requestCode)
	{
		String ret = "";
		if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && btn_select_receiver.getTag() != null)
		{
			ArrayList<User> userList = null;
			if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER)
					userList = (ArrayList<User>) btn_select_receiver.getTag();
			
			if(userList == null) return "";
			for(int i=0; i<userList.size(); i++)
			{
				if(i>0) ret += ",";
				ret += userList.get(i).getId();
			}
		}
		return ret;
	}
	
	/**
	 * Joins the selected emails with commas and skips duplicates. For a, b, a: the first step
	 * gives "a". The second finds no match in ["a"] and appends ",b". The third finds a in
	 * ["a","b"] and adds nothing, giving "a,b".
	 */
	@SuppressWarnings("unchecked")
	public String getUserEmail(int requestCode)
	{
		String ret = "";
		if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && btn_select_receiver.getTag() != null)
		{
			ArrayList<User> userList = null;
			if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER)
					userList = (ArrayList<User>) btn_select_receiver.getTag();
			
			if(userList == null) return "";
			for(int i=0; i<userList.size(); i++)
			{
				boolean checked = false;
				if(!ret.equals(""))
				{
					String[] spl = ret.split(",");
					for(int j=0; j<spl.length; j++)
					{
						if(spl[j].equals(userList.get(i).getEmail()))
						{
							checked = true;
						}
					}
					if(!checked)
	    			{
	    				ret += ",";
	    			}
				}
			   if(!checked)
    			{
   					ret += userList.get(i).getEmail();
    			}	
			}
		}
		return ret;
	}
	
	/**
	 * Returns the tag list itself, not a copy, or a new empty list when nothing is selected.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<User> getUserList(int requestCode)
	{
		ArrayList<User> ret = new ArrayList<User>();
		if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && btn_select_receiver.getTag() != null)
		{
			if(requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER)
					ret = (ArrayList<User>) btn_select_receiver.getTag();
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public String getBeaconIds()
	{
		String ret = "";
		ArrayList<Beacon> beaconList  = (ArrayList<Beacon>) btn_select_beacon.getTag();
		if(beaconList == null) return "";
		for(int i=0; i<beaconList.size(); i++)
		{
			if(i>0) ret += ",";
			ret += beaconList.get(i).getId();
		}
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Beacon> getBeaconList()
	{
		ArrayList<Beacon> ret = new ArrayList<Beacon>();
		// The cast replaces the new list, so the result is null when no beacon is selected.
		ret  = (ArrayList<Beacon>) btn_select_beacon.getTag();
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Location> getLocationList()
	{
		ArrayList<Location> ret = new ArrayList<Location>();
		// The result is null when no location is selected. getAddPushAlarm and setLocation's
		// picker both handle that case.
		ret  = (ArrayList<Location>) btn_select_location.getTag();
		return ret;
	}

	/**
	 * The map pick becomes the map attachment and is stored as view_location's tag. It is separate
	 * from the sensing locations on btn_select_location. Nothing changes when no bitmap is
	 * returned.
	 */
	@Override
	public void OnSelectedLocation(String address, LatLng latlng, Bitmap bmap) 
	{
		Location location = new Location();
		location.setAddress(address);
		location.setLatLng(latlng);
		location.setBitmap(bmap);
		location.setLatitude(latlng.latitude);
		location.setLongitude(latlng.longitude);	
		if(bmap != null)
		{
			if(item != null)
			{
				item.setKeep_map_fl("N");
			}
			int iw = bmap.getWidth();
			int ih = bmap.getHeight();	
			int screenWidth = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getDpToPix(mContext, 8);
			clearAttachment();
			view_location.setTag(location);
			iv_location.setImageBitmap(bmap);
			// The height keeps the bitmap's aspect ratio at near-screen width. A 600x400 bitmap at
			// a width of 1056 gives 1056*400/600 = 704.
			iv_location.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (screenWidth*ih)/iw));
			view_location.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEmoticonSelected(Emoticon emoticon) 
	{
		// Inserts the emoticon into the message field.
		emoticonUtil.insertEmoticon(et_msg, emoticon);
	}
	
	/**
	 * Resetting every keep flag to "N" means an update drops any stored attachment unless a new
	 * one is picked.
	 */
	public void clearAttachment()
	{
		view_image.setTag(null);
		view_location.setTag(null);
		view_file.setTag(null);
		view_image.setVisibility(View.GONE);
		view_location.setVisibility(View.GONE);
		view_file.setVisibility(View.GONE);
		if(item != null)
		{
			item.setKeep_image_fl("N");
			item.setKeep_file_fl("N");
			item.setKeep_map_fl("N");
		}
	}

	@Override
	public void onCropImage(String I_path, Bitmap I_bmap) {
		if(item != null)
		{
			item.setKeep_image_fl("N");
		}
		int iw = I_bmap.getWidth();
		int ih = I_bmap.getHeight();	
		int screenWidth = ScreenUtil.getScreenWidth(mContext)-ScreenUtil.getDpToPix(mContext, 8);
		// Runs before adding the path, so the new image replaces any file or map attachment. The
		// image tag holds the cropped image path.
		clearAttachment();
		imagePath.add(I_path);
		view_image.setTag(I_path);
		iv_image.setImageBitmap(I_bmap);
		// The preview is scaled the same way as the map bitmap: the width is the screen minus 8dp,
		// and the height is width*ih/iw.
		iv_image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (screenWidth*ih)/iw));
		view_image.setVisibility(View.VISIBLE);	
	}

	@Override
	public void onGetPushAlarmUserList(ArrayList<User> userList) 
	{
		if(userList != null && userList.size() > 0)
		{
			for(int i=0; i<userList.size(); i++)
			{
				// Users loaded from the server carry their id in user_id. Copying it into id makes
				// getUserIds produce the same form as for users picked in SelectUserActivity.
				userList.get(i).setId(Long.valueOf(userList.get(i).getUser_id()));
			}
			setUser(28, userList);
		}
	}

	@Override
	public void onGetPushAlarmBeaconList(ArrayList<Beacon> beaconList) 
	{
		if(beaconList != null && beaconList.size() > 0)
		{
			setBeacon(beaconList);
		}
	}

	@Override
	public void onGetPushAlarmLocationList(ArrayList<Location> locationList) 
	{
		if(locationList != null && locationList.size() > 0)
		{
			for(int i=0; i<locationList.size(); i++)
			{
				// Marks every loaded location as checked, so the location picker shows it as
				// selected when this list is passed back as checkList.
				locationList.get(i).setCheck(true);
			}
			setLocation(locationList);
		}
	}

	@Override
	public void onAddMail(RequestResult result) {
		// Only a result whose status is "0" counts as success, which closes the screen. A null
		// result or any other status shows the failure toast.
		if(result != null && "0".equals(result.get_STATUS()))
		{
			ToastUtil.show(mContext, "메일이 전송되었습니다.");
			finish();
		}
		else ToastUtil.show(mContext, "메일에 전송에 실패하였습니다.");
	}

}
