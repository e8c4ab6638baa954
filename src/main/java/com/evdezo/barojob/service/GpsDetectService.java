package com.evdezo.barojob.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PushAlarmDialogActivity;
import com.evdezo.barojob.asyncTask.AddPushAlarmReadTask;
import com.evdezo.barojob.asyncTask.GetPushAlarmByLocationTask;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.NotificationUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GpsDetectService extends Service implements View.OnClickListener , GetPushAlarmByLocationTask.IGetPushAlarmByLocationListener, AddPushAlarmReadTask.IAddPushAlarmReadListener {
    
	public LocationManager mLocationManager;
    public LocationUpdaterListener mLocationListener;

    private boolean isRunning = false;
    public Location previousBestLocation = null;

    private static GpsDetectService self;

    private WindowManager windowManager;
    private View view;
    
	private boolean isRequesting = false;

    public static final int TIME_CYCLE = 30 * 1000;

    private DB_Handler m_dbHandler;

	public static GpsDetectService getServiceObject() {
        return self;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
    	LogUtil.e( "MyGps" , "GPS onCreate" );

    	//the database
        m_dbHandler = new DB_Handler( getApplicationContext() );
        m_dbHandler.open();

    	unregisterStartAlarm();		// unregister first

    	mLocationManager = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
    	mLocationListener = new LocationUpdaterListener();
    	
    	super.onCreate();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public IBinder onBind( Intent arg0 ) {
        return null;
    }
    //----------------------------------------------------------------------------------------------
    @Override
	public void onGetPushAlarmByLocation( ArrayList< PushAlarm > push_list , Location location ) {
    	LogUtil.d( "MyGps" , "GPS 푸시알림 감지" );

        boolean isNotified = false;
        
		if( push_list != null && push_list.size() > 0 ) {
            for( int i = 0; i < push_list.size(); i++ ) {
                if ( isNotified )
                    break;

                final PushAlarm pushAlarm = push_list.get( i );                 
                
                LogUtil.d( "MyGps" , "pushAlarm.getDistance() distance=" + pushAlarm.getDistance() );

                //check if the push alarm is received already
                boolean isExist = m_dbHandler.select_LocationPushAlarm( pushAlarm.getId() );
                LogUtil.d( "MyGps" , "GPS 푸시알림 감지 isExist=" + isExist );
               
                //첫 메세지 수신시 
                if( !isExist ){

                    //존재하지 않는다면 로컬 DB에 저장함
                    m_dbHandler.insertLocationPushAlarm( pushAlarm.getId() );

                    //server에 알린다.
                    long user_id = 0;
                    if( MainApplication.mPreferOptions.getUser() != null ) {
                        user_id = MainApplication.mPreferOptions.getUser().getId();
                        LogUtil.e( "aa" , "444 = " + user_id );
                    } else if( MainApplication.mUser != null) {
                        user_id = MainApplication.mUser.getId();
                        LogUtil.e( "aa" , "555 = " + user_id );
                    }

                    //서버상 등록
                    if(user_id > 0) {
                        LogUtil.e( "aa" , "333 = " + user_id );

                        AddPushAlarmReadTask addPushAlarmReadTask = new AddPushAlarmReadTask( getApplicationContext(), pushAlarm.getId() , user_id , 2, GpsDetectService.this );
                        addPushAlarmReadTask.execute();
                    }

                    //백그라운드에서 노티피케이션 수행
                    Thread thread = new Thread( new Runnable() { @Override
                    public void run() {

                        final NotificationManager mNotifyMgr = ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );
                        Intent mainActivity = null;
                        Intent popupIntent = null;

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( GpsDetectService.this );
                        mBuilder.setSmallIcon( R.drawable.ic_alarm_launcher );
                        mBuilder.setWhen( System.currentTimeMillis() );
                        mBuilder.setPriority( Notification.PRIORITY_MAX );

                        boolean manner = NotificationUtil.isMannerTime( getApplicationContext() );

                        
                        if( MainApplication.mPreferOptions.getSound() && !manner ) {
                            mBuilder.setSound( Settings.System.DEFAULT_NOTIFICATION_URI );
                        }
                        if( MainApplication.mPreferOptions.getVibrate() && !manner ) {
                            mBuilder.setVibrate( new long[]{ 150, 200, 150, 200, 150 } );
                        }
                        mBuilder.setTicker( pushAlarm.getTitle() );
                        mBuilder.setContentTitle( pushAlarm.getTitle() );
                        if( pushAlarm.getMsg() != null ) {
                            mBuilder.setContentText( pushAlarm.getMsg() );
                        }
                        if( ( pushAlarm.getProfile_img() != null ) && ( !"".equals( pushAlarm.getProfile_img() ) ) ) {
                            mBuilder.setLargeIcon( getBitmapFromURL( getApplicationContext().getString( R.string.base_url , "/" + pushAlarm.getProfile_img() ) ) );
                        } else {
                        	mBuilder.setLargeIcon( BitmapFactory.decodeResource( getResources() , R.drawable.no_profile ) );
                        }

                        if( pushAlarm.getMsg_type() == 2 || pushAlarm.getMsg_type() == 4 ) {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.setBigContentTitle( pushAlarm.getTitle() );
                            if( pushAlarm.getMsg() != null ) {
                                style.setSummaryText( pushAlarm.getMsg() );
                            }
                            style.bigPicture( getBitmapFromURL( getApplicationContext().getString( R.string.base_url , "/" + pushAlarm.getAttachment() ) ) );
                            style.bigLargeIcon( BitmapFactory.decodeResource( getResources() , R.mipmap.ic_launcher ) );
                            mBuilder.setStyle( style );
                        }

                        if( pushAlarm.getClick_type() == 1 ) {
                            mBuilder.setAutoCancel( true );
                            mainActivity = new Intent( getApplicationContext() , LogoActivity.class );
                        } else if( pushAlarm.getClick_type() == 2 ) {
                            mBuilder.setAutoCancel( false );
                            mainActivity = new Intent( getApplicationContext() , PushAlarmDialogActivity.class );
                        }
                        if( mainActivity != null ) {
                            mainActivity.putExtra( "pushItem" , pushAlarm );
                            mainActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            PendingIntent resultPendingIntent =
                                    PendingIntent.getActivity(
                                            getApplicationContext() ,
                                            ( int ) pushAlarm.getId() ,
                                            mainActivity ,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                            );
                            mBuilder.setContentIntent( resultPendingIntent );
                        }
                        mNotifyMgr.notify( StaticValues.NOTIFICATION_PUSH_ALARM_ID , mBuilder.build() );

                        if( "Y".equals( pushAlarm.getPopup_fl() ) ) {//팝업옵션 여부
                            popupIntent = new Intent( getApplicationContext() , PushAlarmDialogActivity.class );
                            popupIntent.putExtra( "pushItem" , pushAlarm );
                            popupIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            getApplicationContext().startActivity( popupIntent );
                        }
                    }} );

                    isNotified = true;
                    thread.start();
                }
            }
        }

        isRequesting = false;
	}
	//----------------------------------------------------------------------------------------------
	@Override
	public void onAddPushAlarmRead( RequestResult requestResult ) { }
	//----------------------------------------------------------------------------------------------
	@Override
    public int onStartCommand( Intent intent , int flags , int startId ) {
        self = this;
        mHandler.removeCallbacks( mHandlerTask );
        mHandlerTask.run();
        return START_STICKY;
    }
	//----------------------------------------------------------------------------------------------
	Handler mHandler = new Handler();
    Runnable mHandlerTask = new Runnable() {
        @Override 
        public void run() {
            LogUtil.d( "MyGps" , "GPS 서비스" );

            if(!isRunning) {
                startListening();
            }

            if( previousBestLocation != null) {
                LogUtil.d( "MyGps" , "Latitude=" + previousBestLocation.getLatitude() + "&Longitude=" + previousBestLocation.getLongitude() );

                GetPushAlarmByLocationTask getPushAlarmByLocationTask = new GetPushAlarmByLocationTask( getApplicationContext(), previousBestLocation, GpsDetectService.this );
                getPushAlarmByLocationTask.execute();
            }
            mHandler.postDelayed( mHandlerTask , TIME_CYCLE );
       }
    };
    //----------------------------------------------------------------------------------------------
    private void startListening() {
        if( ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
                || ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) ) {
        	if ( mLocationManager.getAllProviders().contains( LocationManager.NETWORK_PROVIDER ) ) {
	            mLocationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER , 0 , 0 , mLocationListener );
	        }
	
	        if ( mLocationManager.getAllProviders().contains( LocationManager.GPS_PROVIDER ) ) {
                mLocationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER , 0 , 0 , mLocationListener );
            }
            isRunning = true;
        }
    }
    //----------------------------------------------------------------------------------------------
    private void stopListening() {
        if( ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
                || ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) ) {
        	mLocationManager.removeUpdates( mLocationListener );
        }
        isRunning = false;
    }
    //----------------------------------------------------------------------------------------------
    /** 
      * Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
	protected boolean isBetterLocation( Location location , Location currentBestLocation ) {
        if ( currentBestLocation == null ) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_CYCLE;
        boolean isSignificantlyOlder = timeDelta < -TIME_CYCLE;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        int accuracyDelta = (int) ( location.getAccuracy() - currentBestLocation.getAccuracy() );
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider( location.getProvider() , currentBestLocation.getProvider() );

        if ( isMoreAccurate ) {
            return true;
        } else if ( isNewer && !isLessAccurate ) {
            return true;
        } else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider ) {
            return true;
        }
        return false;
    }
    //----------------------------------------------------------------------------------------------
    private boolean isSameProvider( String provider1 , String provider2 ) {
        if ( provider1 == null ) {
            return provider2 == null;
        }
        return provider1.equals( provider2 );
    }
    //----------------------------------------------------------------------------------------------
    public class LocationUpdaterListener implements LocationListener {

        @Override
        public void onLocationChanged( Location location ) {
            if( isBetterLocation( location , previousBestLocation ) ) {
                previousBestLocation = location;
            	stopListening();
            }
        }

        @Override
        public void onStatusChanged( String s , int i , Bundle bundle ) {
        }

        @Override
        public void onProviderEnabled( String s ) {
        	if( !isRunning ) {
	            startListening();
	        }
        }

        @Override
        public void onProviderDisabled( String s ) {
            stopListening();
        }
    }
    //----------------------------------------------------------------------------------------------
	@Override
	public void onClick( View v ) {
		if( v.getId() == R.id.btn_cancel ){
		    windowManager.removeView( view );
		    view = null;
		}
	}
	//----------------------------------------------------------------------------------------------
	public Bitmap getBitmapFromURL( String src ) {
		src = src.replace( "\\" , "/" );
	    try {
	    	URL url = new URL( src );
	        HttpURLConnection connection = ( HttpURLConnection )url.openConnection();
	        connection.setDoInput( true );
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream( input );
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch ( IOException e ) {
	        e.printStackTrace();
	        return null;
	    }
	}
	//----------------------------------------------------------------------------------------------
	@Override
    public void onDestroy() {
		mHandler.removeCallbacks( mHandlerTask );
		stopListening();
		LogUtil.e( "aa" , "비콘 onDestroy" );
		registerStartAlarm();
		super.onDestroy();
    }
	//----------------------------------------------------------------------------------------------
	/**
	* Register start alarm
	*/
	private void registerStartAlarm() {
	    LogUtil.i( "aa" , "GPS감지 서비스 종료시 알람 등록 - registerRestartAlarm" );

        Intent mServiceIntent = new Intent( this , StartGpsReceiver.class );
        mServiceIntent.setAction( "ACTION.RESTART.GpsDetectService" );
        PendingIntent mServicePendingIntent = PendingIntent.getBroadcast( this , 0 , mServiceIntent , 0 );

        long oneSecond = 1000;
        long firstTime = SystemClock.elapsedRealtime();

        firstTime += oneSecond;

        AlarmManager alarmMgr = ( AlarmManager ) getSystemService( ALARM_SERVICE );
        alarmMgr.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP , firstTime , oneSecond , mServicePendingIntent );

	}
	//----------------------------------------------------------------------------------------------
	/**
	* Unregister start alarm
	*/
	private void unregisterStartAlarm() {
	    LogUtil.i( "aa" , "GPS감지 서비스 알림 해제 - unregisterRestartAlarm" );

        Intent mServiceIntent = new Intent( this , StartGpsReceiver.class );
        mServiceIntent.setAction( "ACTION.RESTART.GpsDetectService" );
        PendingIntent mServicePendingIntent = PendingIntent.getBroadcast( this , 0 , mServiceIntent , 0 );
        AlarmManager alarmMgr = ( AlarmManager ) getSystemService( ALARM_SERVICE );
        alarmMgr.cancel( mServicePendingIntent );

	}
	//----------------------------------------------------------------------------------------------
}
