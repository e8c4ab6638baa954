package com.evdezo.barojob.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdezo.barojob.utils.LogUtil;

public class StartGpsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context , Intent intent ) {
        if( intent.getAction().equals( "ACTION.RESTART.GpsDetectService" ) ) {
            LogUtil.d( "aa" , "비콘감지 서비스 죽일때 다시 실행 - ACTION.RESTART.GpsDetectService " );
            context.startService( new Intent( context , GpsDetectService.class ) );
        } else if( intent.getAction().equals( "android.intent.action.BOOT_COMPLETED" ) ) {
        	LogUtil.d( "aa" , "폰재시작시 비콘감지 실행 - ACTION_BOOT_COMPLETED" );
            context.startService( new Intent( context , GpsDetectService.class ) );
        }
    }
}
