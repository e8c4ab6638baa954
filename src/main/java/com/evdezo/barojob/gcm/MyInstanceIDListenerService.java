/*
 * Reacts to Instance ID token refreshes by logging the event and starting
 * RegistrationIntentService, so the app's registration service runs after each refresh.
 */
package com.evdezo.barojob.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.evdezo.barojob.azure.RegistrationIntentService;
import com.evdezo.barojob.utils.LogUtil;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        LogUtil.d("aa", "onTokenRefresh");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }


}
