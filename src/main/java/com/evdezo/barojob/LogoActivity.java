package com.evdezo.barojob;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.evdezo.barojob.asyncTask.AddHitsTask;
import com.evdezo.barojob.asyncTask.GetCategoryAllTask;
import com.evdezo.barojob.asyncTask.LoginAppTask;
import com.evdezo.barojob.azure.RegistrationIntentService;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.service.BeaconDetectService;
import com.evdezo.barojob.service.GpsDetectService;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Launcher and restart target: loads the category cache, counts the visit, asks for the permissions
 * the background jobs need, starts them, logs the stored user in again, then opens MainActivity and
 * hands it the tapped push item.
 */
public class LogoActivity extends AppCompatActivity implements LoginAppTask.ILoginAppListener {

	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		new GetCategoryAllTask(this, null).execute();
		new AddHitsTask(this, null).execute();

		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, StaticValues.REQUEST_PERMISSION_MODIFY_PHONE_STATE);
				return;
			}
		}
		start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		start();
	}

	/** The background jobs (beacon and GPS alarms, push registration), then the stored user's login. */
	private void start() {
		startService(new Intent(this, BeaconDetectService.class));
		startService(new Intent(this, GpsDetectService.class));
		startService(new Intent(this, RegistrationIntentService.class));

		// A login or join that restarts the app has already set mUser.
		User user = MainApplication.mPreferOptions.getUser();
		if (MainApplication.mUser == null && user != null) {
			new LoginAppTask(this, user, this).execute();
		} else {
			goMain();
		}
	}

	@Override
	public void onLoginApp(ArrayList<User> userList, User user) {
		if (userList != null && userList.size() > 0) {
			if ("S".equals(userList.get(0).getUser_st())) {
				ToastUtil.show(this, getString(R.string.wait_join_msg));
			} else {
				MainApplication.mUser = userList.get(0);
				MainApplication.mPreferOptions.setUser(userList.get(0));
			}
		}
		goMain();
	}

	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("pushItem", getIntent().getSerializableExtra("pushItem"));
		startActivity(intent);
		finish();
	}
}
