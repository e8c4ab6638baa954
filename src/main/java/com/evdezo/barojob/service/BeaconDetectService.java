/*
 * Runs as a sticky background service that scans for BLE beacons and turns matching sightings into
 * local notifications. onStartCommand starts a low-priority polling thread and starts
 * CentralManager scanning with this as listener. onPeripheralScan keeps beacons whose UUID
 * contains a fixed fragment and whose major and minor are nonzero, then fetches their alarms
 * through GetPushAlarmByBeaconTask. onGetPushAlarmByBeacon records the first alarm per beacon in
 * the local database so it is shown once, reports it read when a user id is known, and posts a
 * notification with an optional popup. onDestroy schedules a repeating broadcast to
 * StartBeaconReceiver, which onCreate cancels.
 */
package com.evdezo.barojob.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PushAlarmDialogActivity;
import com.evdezo.barojob.asyncTask.AddPushAlarmReadTask;
import com.evdezo.barojob.asyncTask.GetPushAlarmByBeaconTask;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.NotificationUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.sysanex.sdk.central.Central;
import com.sysanex.sdk.central.CentralManager;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralScanListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BeaconDetectService extends Service implements Runnable, PeripheralScanListener, View.OnClickListener, 
															GetPushAlarmByBeaconTask.IGetPushAlarmByBeaconListener, AddPushAlarmReadTask.IAddPushAlarmReadListener {

	/**
	 * Sleep interval of the polling loop in run, in milliseconds.
	 */
	private int TIME_CYCLE = 10000; // 10초
	private Thread thread;
	/**
	 * Keeps repeated onStartCommand calls from starting a second polling thread; shutdown and
	 * onDestroy clear it so the loop ends after its current sleep.
	 */
	private boolean isRunning = false;
	
	private CentralManager centralManager;
	
	/**
	 * Assigned in onStartCommand, not onCreate, so getServiceObject returns null until the first
	 * start command arrives.
	 */
	private static BeaconDetectService self;

	private WindowManager windowManager;
	private View view;
	private boolean isRequesting = false;
	/**
	 * Opened in onCreate and used from notification worker threads, where its select-then-insert
	 * runs under a class-wide lock.
	 */
	private DB_Handler dbHandler;
	
	public static BeaconDetectService getServiceObject() {
		return self;
	}
	
	@Override
	public void onCreate() {
		LogUtil.e("aa", "비콘 onCreate");
		
		dbHandler = new DB_Handler(getApplicationContext());
		dbHandler.open();
		
		// Cancels the restart alarm a previous onDestroy may have left, since an instance now
		// exists.
		unregisterStartAlarm();
		super.onCreate();
		isRunning = false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		self = this;
		
		if(!isRunning) {
			isRunning = true;
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY); //스레드쪽 우선순위를 최소로 지정
			thread.start();
		}
		
		// The scanner is created and initialized once per instance, but the listener is re-set and
		// scanning restarted on every start command.
		if(centralManager == null) {
			centralManager = CentralManager.getInstance();
			centralManager.init(getApplicationContext());
		}
		centralManager.setPeripheralScanListener(this);
		centralManager.startScanning();
		
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read here, so a null redelivery is harmless.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void run() {
		// Each pass re-creates the manager if it is null, queries Bluetooth state, then sleeps
		// TIME_CYCLE; an interrupt is printed and the loop carries on.
		while (isRunning) {
			
			if(centralManager == null) {
				centralManager = CentralManager.getInstance();
				centralManager.init(getApplicationContext());
			}
			centralManager.isBluetoothEnabled();
			
			try {
				Thread.sleep(TIME_CYCLE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 스레드 종료
	 */
	public void shutdown() {
		// Clears the flag so run ends, stops scanning, drops foreground state, then stopSelf leads
		// to onDestroy and its restart alarm. It expects centralManager to be set, which only
		// onStartCommand or run does.
		isRunning = false;
		centralManager.stopScanning();
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onPeripheralScan(Central central, Peripheral peripheral) {
		
		// The UUID is compared without dashes; a beacon whose dash-free UUID lacks the fixed hex
		// string is ignored.
		String uuid = peripheral.getProximityUUID().replace("-", "");
		if(!uuid.contains("0112233445566778899aabbccddeeff0")) {
			return;
		}
		
        LogUtil.d("beacon",         
                        "UUID   : " + peripheral.getProximityUUID() +
                        "\nMajor : " + peripheral.getMajor() + "   Minor : " + peripheral.getMinor() + "     distance : " + peripheral.getDistance());
        
        String proximityUUID = peripheral.getProximityUUID().replaceAll("-", "");
        // Beacons with a zero major or minor are skipped before any request is made.
        if(peripheral.getMajor() == 0 || peripheral.getMinor() == 0) {
        	return;
        }
        	
        // The task calls back onGetPushAlarmByBeacon with the alarms for this beacon and the same
        // peripheral.
        new GetPushAlarmByBeaconTask(getApplicationContext(), peripheral, this).execute();
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// Only the cancel button is handled; it removes the overlay view from windowManager and
		// drops the reference.
		if(id == R.id.btn_cancel) {
			windowManager.removeView(view);
			view = null;
		}
	}
	
	/**
	 * Downloads and decodes an image synchronously, so it must run off the main thread, as the
	 * notification worker does. Backslashes become slashes first, e.g. "img\a.png" becomes
	 * "img/a.png". An I/O error gives null; stream and connection are closed in every case.
	 */
	public Bitmap getBitmapFromURL(String strURL){
		
		strURL = strURL.replace("\\","/");
		
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
		    URL url = new URL(strURL);
		    conn = (HttpURLConnection) url.openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		
		    is = conn.getInputStream();
		    Bitmap src = BitmapFactory.decodeStream(is);
		    
		    return src;
		} catch (IOException e) {
		    e.printStackTrace();
		    return null;
		} finally {
		    if(is != null) {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    if(conn != null)
		        conn.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		
		LogUtil.e("aa", "비콘 onDestroy");
		// Schedules the repeating broadcast before teardown; the next instance's onCreate cancels
		// it.
		registerStartAlarm();
		
		isRunning = false;
		if(centralManager != null)
			centralManager.stopScanning();
		
		super.onDestroy();
	}

	@Override
	public void onGetPushAlarmByBeacon(ArrayList<PushAlarm> items, final Peripheral peripheral) {
		
		// Runs on a new thread so the database query and image downloads do not block the caller.
		Thread timerThread = new Thread(new Runnable()
		{
		    public void run()
		    {
		    	// Only the first alarm is shown; a null or empty list does nothing.
		    	if(items != null && items.size() > 0) {
		    		final PushAlarm pushItem = items.get(0);
		    		
		    		boolean isSelect;
		    		// Select and insert share one class-wide lock so two threads handling the same
		    		// beacon and alarm cannot both see it as new; only the first inserts and
		    		// continues, later ones return.
		    		synchronized (BeaconDetectService.class) {
		    			isSelect = dbHandler.select_BeaconPushAlarm(peripheral.getProximityUUID().replaceAll("-", ""), peripheral.getMajor(), peripheral.getMinor(), pushItem.getId());
		    			if(!isSelect)
		    				dbHandler.insertBeaconPushAlarm(peripheral.getProximityUUID().replaceAll("-", ""), peripheral.getMajor(), peripheral.getMinor(), pushItem.getId());
		    		}
		    		LogUtil.e("aa", "1111");
		    		if(isSelect)
		    			return;
		    		
		    		LogUtil.e("aa", "222");
		    		// The user id comes from saved preferences first, then the in-memory user; 0
		    		// means none is known, which skips the read report but still shows the
		    		// notification.
		    		long user_id = 0;
		        	if(MainApplication.mPreferOptions.getUser() != null) {
		        		user_id = MainApplication.mPreferOptions.getUser().getId();
		        		LogUtil.e("aa", "444 = "+user_id);
		        	}
		        	else if(MainApplication.mUser != null) {
		        		user_id = MainApplication.mUser.getId();
		        		LogUtil.e("aa", "555 = "+user_id);
		        	}
		    		
		    		if(user_id > 0) {
		    			LogUtil.e("aa", "333");
		    			// Reports the alarm to the server; the onAddPushAlarmRead callback does
		    			// nothing with the reply.
		    			new AddPushAlarmReadTask(getApplicationContext(), pushItem.getId(), user_id, 1, peripheral, BeaconDetectService.this).execute();
		    		}
		    		
		    		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BeaconDetectService.this);
			        mBuilder.setSmallIcon(R.drawable.ic_alarm_launcher);
					mBuilder.setWhen(System.currentTimeMillis());
					mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
					
					// Sound and vibration each need their preference on and manner time off; the
					// visual notification is posted regardless.
					boolean isMannerTime = NotificationUtil.isMannerTime(getApplicationContext());
					
					if(MainApplication.mPreferOptions.getSound() && !isMannerTime)
						mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
					if(MainApplication.mPreferOptions.getVibrate() && !isMannerTime) {
						// Pattern in milliseconds: wait 150, vibrate 200, wait 150, vibrate 200,
						// wait 150.
						long[] vibrates = { 150, 200, 150, 200, 150 };
						mBuilder.setVibrate(vibrates);
					}
					
					
					mBuilder.setTicker(pushItem.getTitle());
					mBuilder.setContentTitle(pushItem.getTitle());
					
					if(pushItem.getMsg() != null)
						mBuilder.setContentText(pushItem.getMsg());
					
					// The large icon is downloaded from the profile path under base_url when one
					// is given, otherwise the bundled no_profile drawable is used.
					if(pushItem.getProfile_img() != null && !"".equals(pushItem.getProfile_img())) {
						mBuilder.setLargeIcon(getBitmapFromURL(getApplicationContext().getString(R.string.base_url, "/"+pushItem.getProfile_img())));
					} else {
						mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_profile));
					}
					
					// Message types 2 and 4 also get an expanded picture downloaded from the
					// attachment path.
					if(pushItem.getMsg_type() == 2 || pushItem.getMsg_type() == 4) {
						NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
						bigPictureStyle.setBigContentTitle(pushItem.getTitle());
						if(pushItem.getMsg() != null)
							bigPictureStyle.setSummaryText(pushItem.getMsg());
						bigPictureStyle.bigPicture(getBitmapFromURL(getApplicationContext().getString(R.string.base_url, "/"+pushItem.getAttachment())));
						
						bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
						
						mBuilder.setStyle(bigPictureStyle);
					}
					
					Intent intent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
			        intent.putExtra("pushItem", pushItem);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // Using the alarm id as request code keeps pending intents of different alarms
			        // apart, and FLAG_UPDATE_CURRENT replaces extras when the id repeats; the long
			        // id is narrowed to int.
			        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int)pushItem.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			        
			        mBuilder.setContentIntent(contentIntent);

			        // Every alarm uses the same notification id, so a new one replaces the one
			        // before it.
			        mNM.notify(StaticValues.NOTIFICATION_PUSH_ALARM_ID, mBuilder.build());
		    		
		    		//팝업 관련
					if("Y".equals(pushItem.getPopup_fl())) {
						// Popup flag "Y" also opens the dialog at once; NEW_TASK is needed to
						// start an activity from the application context.
						Intent intent2 = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
						intent2.putExtra("pushItem", pushItem);
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent2);
					}
		    	}
		    }
		});
		
		isRequesting = false;
		timerThread.start();

	}

	/**
	 * 비콘감지 서비스 알림 등록 
	 */
	private void registerStartAlarm() {
		LogUtil.i("aa", "비콘감지 서비스 종료시 알람 등록 - registerRestartAlarm");
		
		// Action, component and request code 0 must match those in unregisterStartAlarm, or its
		// cancel would not find this alarm.
		Intent i = new Intent(this, StartBeaconReceiver.class);	//추후 재 생성되야할 서비스
		i.setAction("ACTION.RESTART.BeaconDetectService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1000;// 1초후에 알람이벤트 발생
		
		//1초후 부터 1초 마다 알람이벤트 발생
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP fires even while the device sleeps: first one second from now,
		// then every 1000 ms until cancelled.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, sender);
	}
	
	/**
	 * 비콘감지 서비스 알림 해제
	 */
	private void unregisterStartAlarm() {
		LogUtil.i("aa", "비콘감지 서비스 알림 해제 - unregisterRestartAlarm");
		
		Intent i = new Intent(this, StartBeaconReceiver.class);
		i.setAction("ACTION.RESTART.BeaconDetectService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	@Override
	public void onAddPushAlarmRead(RequestResult requestResult) {
		
	}
	
}
