/*
 * Shows a draggable overlay card during an incoming call with the caller's profile and accept and
 * reject buttons. onCreate builds the window parameters, inflates the layout, wires the buttons
 * and drag handling, and obtains the internal telephony interface by reflection. Each
 * onStartCommand adds the overlay, reads the number from the intent and starts a user lookup.
 * onGetUser fills the card from the first matching user and, if that user is flagged blocked, ends
 * the call and removes the card. Accept and reject choose a telecom or reflective path by SDK
 * level and remove the card afterwards.
 */
package com.evdezo.barojob.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import android.telecom.TelecomManager;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CallingService extends Service implements View.OnClickListener, GetUserListTask.IGetUserListener {
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	
	/**
	 * Added to the window in onStartCommand and detached by removePopup.
	 */
	protected View rootView;
	
	/**
	 * Intent extra key that carries the incoming number.
	 */
	public static final String EXTRA_CALL_NUMBER = "call_number";
	/**
	 * Filled by reflection in onCreate; if that fails it stays null, and reject on pre-P devices
	 * then throws inside its try, so only the card closes.
	 */
	private ITelephony telephonyService;
    private String call_number;

    private TextView tv_name, tv_msg, tv_call_number;
	private Button btn_accept, btn_reject;
	private User item;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// The card spans 70% of the display width, e.g. a 1080 px display gives 756.
		int width = (int) ( windowManager.getDefaultDisplay().getWidth() *0.7);
		params = new WindowManager.LayoutParams
				( width, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, // 상태바보다 우위에있으므로 터치 다른곳으로 드래그(옮기기 기능) 해놓음
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, PixelFormat.TRANSLUCENT );

		// Replaces the type set in the constructor, so TYPE_SYSTEM_ALERT is the one used.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;//상단에 표시

		rootView = ( (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_incoming_call, null);
		
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
		tv_call_number = (TextView) rootView.findViewById(R.id.tv_call_number);
		
		btn_accept = (Button) rootView.findViewById(R.id.btn_accept);
		btn_accept.setOnClickListener(this);
		btn_reject = (Button) rootView.findViewById(R.id.btn_reject);
		btn_reject.setOnClickListener(this);
		
		setDraggable();

		getTeleService();
	}

	/**
	 * Any Exception is printed and ignored; onClick removes the card either way.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void acceptCall() {
		try {
			((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls TelephonyManager's hidden getITelephony method by name; on failure the exception is
	 * printed and telephonyService stays null.
	 */
	private void getTeleService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Method m = null;
		try {

			m = Class.forName(tm.getClass().getName()).getDeclaredMethod( "getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDraggable() {
		rootView.setOnTouchListener(new View.OnTouchListener() {
			// Start position and touch point, captured on ACTION_DOWN and read on each
			// ACTION_MOVE.
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					//remember the initial position.
					initialX = params.x;
					initialY = params.y;

					//get the touch location
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					return true;
				case MotionEvent.ACTION_MOVE:
					//Calculate the X and Y coordinates of the view.
					params.x = initialX + (int) (event.getRawX() - initialTouchX);
					params.y = initialY + (int) (event.getRawY() - initialTouchY);
					//Update the layout with new X & Y coordinate
					if(rootView != null)
						windowManager.updateViewLayout(rootView, params);
					return true;
				}
				// Other actions are not consumed.
				return false;
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The card is added on each start command; START_REDELIVER_INTENT makes the system resend
		// the last intent if the service is killed.
		windowManager.addView(rootView, params);
		// A null intent removes the card and leaves call_number unchanged.
		setExtra(intent);

		// init
		if (!TextUtils.isEmpty(call_number))
			tv_call_number.setText(call_number);

		refresh();

		return START_REDELIVER_INTENT;
	}
	
	private void setExtra(Intent intent) {
		if (intent == null) {
			removePopup();
			return;
		}

        call_number=intent.getStringExtra(EXTRA_CALL_NUMBER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removePopup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_accept:
			// Lollipop and later go through acceptCall; older releases call answerRingingCall by
			// reflection, and its failures are swallowed silently.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				acceptCall();
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (tm != null) {
					Method m1 = null;
					try {
						m1 = tm.getClass().getMethod("answerRingingCall");

						m1.invoke(tm);
					} catch (Exception e) {
					}
				}
			}
			removePopup();
			break;

		case R.id.btn_reject:
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
				} else {
					// ITelephony.endCall is hidden and gone from later SDKs, so it is looked up by name.
					telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			removePopup();
			break;
		}
	}
	
	private void removePopup() {
		try {
			// Removing a view that is not attached throws; the exception is swallowed, so repeated
			// calls from onClick, setExtra and onDestroy do no harm.
			if(rootView != null && windowManager !=null)
				windowManager.removeView(rootView);
		} catch (Exception e) {
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Looks up non-deleted users (del_fl "N") by the number with dashes stripped, e.g. "12-34"
	 * becomes "1234"; the reply arrives in onGetUser.
	 */
	public void refresh() {
		if (call_number == null)
			return;
		User request = new User();
		request.setDel_fl("N");
		request.setCall_keyword(call_number.replace("-", ""));
		new GetUserListTask(getApplicationContext(), request, "", this, false).execute();
	}

	@Override
	public void onGetUser(ArrayList<User> items) {
		// Only the first match is used; a null or empty result leaves the card showing just the
		// number.
		if (items != null && items.size() > 0) {
			User item = items.get(0);
			init(item);
		}
	}
	
	private void init(User item) {
		this.item = item;

		// init
		if (item.getUser_gb() == 1) {
			tv_name.setText(item.getStore_nm());
			if (item.getStore_msg() != null && !item.getStore_msg().equals("")) {
				tv_msg.setText(item.getStore_msg());
			} else {
				tv_msg.setText("-");
			}
		} else {
			tv_name.setText(item.getUser_nm());
			if (item.getMsg() != null && !item.getMsg().equals("")) {
				tv_msg.setText(item.getMsg());
			} else {
				tv_msg.setText("-");
			}
		}

		// Block flag "Y" ends the call through TelecomManager, removes the card and shows a toast;
		// if endCall fails it is printed and the card is still removed.
		if ("Y".equals(item.getBlock_fl())) {
			try {
				((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			removePopup();
			ToastUtil.show(getApplicationContext(), "수신 차단된 번호입니다.");
		}

	}

}
