/*
 * Shows and edits the notification preferences held in MainApplication.mPreferOptions. These are a
 * master toggle in the toolbar menu, several switches, two popup-mode choices and a start and end
 * time. initSettings fills every view by reading each value back from the preference object. The
 * dialog, time and switch callbacks each write a value and then call initSettings, so the screen
 * follows what was last written. The shared pickerDialogMode string tells the shared dialog
 * callbacks which setting they are answering for.
 */
package com.evdezo.barojob.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmSettingActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener {

	private Context mContext;

	/**
	 * Master on/off switch, found inside the menu item's action view. It stays null until
	 * onCreateOptionsMenu runs, which is why initSettings checks it before use.
	 */
	private SwitchCompat switchCompat;

	/**
	 * Shown when the master flag is on; initSettings swaps it with view_no_alarm_setting.
	 */
	private View view_alarm_setting;

	private View view_no_alarm_setting;

	// 소리
	private SwitchCompat switch_sound;

	// 진동
	private SwitchCompat switch_vibrate;
	
	// 채팅_팝업_알림
	private View view_chatting_popup_alarm;

	
	/**
	 * Short label for the chatting popup mode, set from the stored index 0 to 3; any other value
	 * leaves the text as it was.
	 */
	private TextView tv_chatting_popup_alarm;
	
	// 글쓰기/댓글_팝업_알림
	private View view_writing_comment_popup_alarm;

	
	/**
	 * Short label for the writing/comment popup mode, filled the same way as the chatting label.
	 */
	private TextView tv_writing_comment_popup_alarm;
	
	// 알림내용/미리보기
	private SwitchCompat switch_alarm_content_show;
	
	// 방해금지
	private SwitchCompat switch_interruption_prohibition;
	
	// 시작시간
	private View view_start_time;
	
	private TextView tv_start_time;
	
	// 종료시간
	private View view_end_time;
	
	private TextView tv_end_time;
	
	/**
	 * Rebuilt on every initSettings call, so the hour and minute it opens with follow the stored
	 * start time.
	 */
	private TimePickerDialog startTimePickerDialog;
	
	private TimePickerDialog endTimePickerDialog;
	
	/**
	 * Tells the shared callbacks which setting the open dialog edits. onTimeSet acts only on start
	 * and end, and the list dialog acts only on chatting_popup_alarm and
	 * writing_comment_popup_alarm.
	 */
	private String pickerDialogMode = "start";
	
	/**
	 * 24-hour hour:minute, e.g. 21:05; this one instance formats both time labels.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		
		mContext = this;
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		
		view_alarm_setting = findViewById(R.id.view_alarm_setting);
		
		view_no_alarm_setting = findViewById(R.id.view_no_alarm_setting);
		
		// 소리
		switch_sound = (SwitchCompat) findViewById(R.id.switch_sound);
		
		// 진동
		switch_vibrate = (SwitchCompat) findViewById(R.id.switch_vibrate);
		
		// 채팅_팝업_알림
		view_chatting_popup_alarm = findViewById(R.id.view_chatting_popup_alarm);
		// Rows that open dialogs go through onClick, which picks the setting by view id.
		view_chatting_popup_alarm.setOnClickListener(this);
		tv_chatting_popup_alarm = (TextView) findViewById(R.id.tv_chatting_popup_alarm);
		
		// 글쓰기/댓글_팝업_알림
		view_writing_comment_popup_alarm = findViewById(R.id.view_writing_comment_popup_alarm);
		view_writing_comment_popup_alarm.setOnClickListener(this);
		tv_writing_comment_popup_alarm = (TextView) findViewById(R.id.tv_writing_comment_popup_alarm);
		
		// 알림내용/미리보기
		switch_alarm_content_show = (SwitchCompat) findViewById(R.id.switch_alarm_content_show);
		
		// 방해금지
		switch_interruption_prohibition = (SwitchCompat) findViewById(R.id.switch_interruption_prohibition);
		
		// 시작시간
		view_start_time = findViewById(R.id.view_start_time);
		view_start_time.setOnClickListener(this);
		
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		
		// 종료시간
		view_end_time = findViewById(R.id.view_end_time);
		view_end_time.setOnClickListener(this);
		
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		
		// Runs before the switch listeners are attached, so the setChecked calls inside it cannot
		// reach onCheckedChanged here.
		initSettings();
		
		switch_sound.setOnCheckedChangeListener(this);
		switch_vibrate.setOnCheckedChangeListener(this);
		switch_alarm_content_show.setOnCheckedChangeListener(this);
		switch_interruption_prohibition.setOnCheckedChangeListener(this);
	}

	/**
	 * Applies the stored alarm preferences to the views and rebuilds the time pickers.
	 */
	public void initSettings(){
		// 알림 수신여부
		boolean isAlarm = MainApplication.mPreferOptions.getAlarm();
		// Null on the onCreate pass; onCreateOptionsMenu calls this method again once the switch
		// exists.
		if(switchCompat != null){
			switchCompat.setChecked(isAlarm);
		}
		// The master flag only chooses which panel is visible; the controls below are filled
		// either way.
		if(isAlarm){
			view_alarm_setting.setVisibility(View.VISIBLE);
			view_no_alarm_setting.setVisibility(View.GONE);
			
		}else{
			view_alarm_setting.setVisibility(View.GONE);
			view_no_alarm_setting.setVisibility(View.VISIBLE);
		}
		
		// 소리
		switch_sound.setChecked(MainApplication.mPreferOptions.getSound());
		
		// 진동
		switch_vibrate.setChecked(MainApplication.mPreferOptions.getVibrate());
		
		// 채팅_팝업_알림
		int chattingPopupAlarm = MainApplication.mPreferOptions.getChattingPopupAlarm();
		// Indices 0 to 3 follow the item order of the list in showPickerDialog, so a choice made
		// there shows its matching short label here.
		if(chattingPopupAlarm == 0){
			tv_chatting_popup_alarm.setText(getString(R.string.always_show_short));
		}else if(chattingPopupAlarm == 1){
			tv_chatting_popup_alarm.setText(getString(R.string.other_app_show_short));
		}else if(chattingPopupAlarm == 2){
			tv_chatting_popup_alarm.setText(getString(R.string.screen_off_show_short));
		}else if(chattingPopupAlarm == 3){
			tv_chatting_popup_alarm.setText(getString(R.string.not_show_short));
		}
		
		// 글쓰기/댓글_팝업_알림
		int writingCommentPopupAlarm = MainApplication.mPreferOptions.getWritingCommentPopupAlarm();
		if(writingCommentPopupAlarm == 0){
			tv_writing_comment_popup_alarm.setText(getString(R.string.always_show_short));
		}else if(writingCommentPopupAlarm == 1){
			tv_writing_comment_popup_alarm.setText(getString(R.string.other_app_show_short));
		}else if(writingCommentPopupAlarm == 2){
			tv_writing_comment_popup_alarm.setText(getString(R.string.screen_off_show_short));
		}else if(writingCommentPopupAlarm == 3){
			tv_writing_comment_popup_alarm.setText(getString(R.string.not_show_short));
		}
		
		// 알림내용/미리보기
		switch_alarm_content_show.setChecked(MainApplication.mPreferOptions.getAlarmContentShow());
		
		// 방해금지
		switch_interruption_prohibition.setChecked(MainApplication.mPreferOptions.getInterruptionProhibition());
		
		// 시작시간
		Calendar startCal = Calendar.getInstance();
		// Only the hour and minute of the stored millisecond value are used, read in the device's
		// default time zone.
		startCal.setTimeInMillis(MainApplication.mPreferOptions.getStartTime());
		// Both pickers use this activity as listener, so onTimeSet depends on pickerDialogMode to
		// tell them apart; true selects 24-hour mode.
		startTimePickerDialog    = new TimePickerDialog(mContext, this, startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), true);
		tv_start_time.setText(timeFormat.format(startCal.getTime()));
		
		// 종료시간
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(MainApplication.mPreferOptions.getEndTime());
		endTimePickerDialog    = new TimePickerDialog(mContext, this, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), true);
		tv_end_time.setText(timeFormat.format(endCal.getTime()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_alarm_setting, menu);
		
		// The switch sits inside the action_alarm item's action view, so it can only be looked up
		// after the menu is inflated.
		switchCompat = (SwitchCompat) menu.findItem(R.id.action_alarm).getActionView().findViewById(R.id.switchCompat);
		switchCompat.setOnCheckedChangeListener(this);
		
		// Run again so the newly found switch shows the stored master flag, which the onCreate
		// pass skipped.
		initSettings();

		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		// The mode is set before each dialog opens because every dialog reports back through
		// shared callbacks.
		switch (v.getId()) {
		
		case R.id.view_chatting_popup_alarm:
			pickerDialogMode = "chatting_popup_alarm";
			showPickerDialog();
			break;

		case R.id.view_writing_comment_popup_alarm:
			pickerDialogMode = "writing_comment_popup_alarm";
			showPickerDialog();
			break;
			
		case R.id.view_start_time:
			pickerDialogMode = "start";
			startTimePickerDialog.show();
			break;
			
		case R.id.view_end_time:
			pickerDialogMode = "end";
			endTimePickerDialog.show();
			break;
		}
	}
	
	/**
	 * Shows a four-item list and saves the tapped index (0 to 3) unchanged to whichever popup
	 * setting pickerDialogMode names. For example, tapping the third item in chatting mode stores
	 * 2, and the refreshed label becomes screen_off_show_short.
	 */
	private void showPickerDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{getString(R.string.always_show), getString(R.string.other_app_show), getString(R.string.screen_off_show), getString(R.string.not_show)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(pickerDialogMode.equals("chatting_popup_alarm")){
            		MainApplication.mPreferOptions.setChattingPopupAlarm(which);
            		
            	}else if(pickerDialogMode.equals("writing_comment_popup_alarm")){
            		MainApplication.mPreferOptions.setWritingCommentPopupAlarm(which);
            		
            	}
            	initSettings();
            }
        });
        builder.show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Starts from the current moment and replaces only hour and minute, so the saved millis
		// carry today's date and the current seconds. Only hour and minute are read back later.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);	
		if(pickerDialogMode.equals("start")){
			tv_start_time.setText(timeFormat.format(cal.getTime()));
			MainApplication.mPreferOptions.setStartTime(cal.getTimeInMillis());
			
		}else if(pickerDialogMode.equals("end")){
			tv_end_time.setText(timeFormat.format(cal.getTime()));
			MainApplication.mPreferOptions.setEndTime(cal.getTimeInMillis());
			
		}
		// Rebuilds both pickers so that the next opening starts at the time just chosen.
		initSettings();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch id maps to one preference; for the master switch, the panel swap happens in
		// the initSettings call that follows.
		switch (buttonView.getId()) {
		case R.id.switchCompat:
			MainApplication.mPreferOptions.setAlarm(isChecked);
			break;
			
		// 소리
		case R.id.switch_sound:
			MainApplication.mPreferOptions.setSound(isChecked);
			break;
			
		// 진동
		case R.id.switch_vibrate:
			MainApplication.mPreferOptions.setVibrate(isChecked);
			break;
			
		// 알림내용/미리보기
		case R.id.switch_alarm_content_show:
			MainApplication.mPreferOptions.setAlarmContentShow(isChecked);
			break;
			
		// 방해금지
		case R.id.switch_interruption_prohibition:
			MainApplication.mPreferOptions.setInterruptionProhibition(isChecked);
			break;
			
			
		default:
			break;

		}
		// Runs for every switch, including ids that fall to the default case.
		initSettings();
		
	}
	
	
}
