/*
 * Shows a custom toast that announces a joined user. showToast inflates the toast layout and fills
 * it with the launcher icon, the app name, a message built from the user's name and type, and the
 * current time. It then hands the view to show, which positions the toast, sets the duration and
 * displays it.
 */
package com.evdezo.barojob.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.utils.ScreenUtil;

public class UserJoinToast extends Toast {
	private Context mContext;

	public UserJoinToast(Context context) {
		super(context);
		mContext = context;
	}

	public void showToast(User user, int duration) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_user_join, null);
		
		// 프로필이미지
		ImageView iv_profile = (ImageView) layout.findViewById(R.id.iv_profile);
		iv_profile.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher));
		
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		ImageView iv_msg_type = (ImageView) layout.findViewById(R.id.iv_msg_type);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		TextView tv_updated_time = (TextView) layout.findViewById(R.id.tv_updated_time);
		
		tv_title.setText(mContext.getString(R.string.app_name));
		
		// User type 1 maps to the enterprise string and 2 to the common string; any other value
		// puts an empty string into the message.
		String user_gb_str = "";
		if (user.getUser_gb() == 1) {
			user_gb_str = mContext.getString(R.string.enterprise);
		} else if (user.getUser_gb() == 2) {
			user_gb_str = mContext.getString(R.string.common);
		}
		tv_msg.setText(mContext.getString(R.string.join_user_msg, user.getUser_nm(), user_gb_str));
		// The clock is divided by 1000, so DateUtil receives seconds. The pattern splits date and
		// time over two lines.
		tv_updated_time.setText(DateUtil.longToFormat(System.currentTimeMillis() / 1000, "yyyy.MM.dd\nHH:mm:ss"));

		// Passes this toast itself, so the gravity, duration and view are set on the same instance
		// that is shown.
		show(UserJoinToast.this, layout, duration);
	}

	private void show(Toast toast, View layout, int duration) {
		// Centered horizontally, with a vertical offset of -200 dp converted to pixels for this
		// screen.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.getDpToPix(mContext, -200.0));
		
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
