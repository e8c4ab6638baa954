package com.evdezo.barojob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evdezo.barojob.asyncTask.AddHitsTask;
import com.evdezo.barojob.asyncTask.GetCategoryAllTask;
import com.evdezo.barojob.asyncTask.LoginAppTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Launcher and restart target: loads the category cache, counts the visit, logs the stored user in
 * again, then opens MainActivity and hands it the tapped push item.
 */
public class LogoActivity extends AppCompatActivity implements LoginAppTask.ILoginAppListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		new GetCategoryAllTask(this, null).execute();
		new AddHitsTask(this, null).execute();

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
