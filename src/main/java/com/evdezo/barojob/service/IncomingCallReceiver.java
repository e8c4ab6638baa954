package com.evdezo.barojob.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Phone-state receiver: a ringing call opens the caller popup (CallingService) with the caller's
 * number; the end of the call closes it. From API 29 on the ringing broadcast comes twice, once
 * without the number: only the one with the number starts the popup.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
			Intent calling = new Intent(context, CallingService.class);
			calling.putExtra(CallingService.EXTRA_CALL_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			context.startService(calling);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			context.stopService(new Intent(context, CallingService.class));
		}
	}
}
