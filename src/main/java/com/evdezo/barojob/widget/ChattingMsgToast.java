package com.evdezo.barojob.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

/**
 * Toast that shows a received chatting message in the same layout as UserJoinToast. With the
 * content preview off it only says that a new message arrived.
 */
public class ChattingMsgToast extends Toast {
	private Context mContext;

	public ChattingMsgToast(Context context) {
		super(context);
		mContext = context;
	}

	public void showToast(ChattingMsg msg, boolean showContent, int duration) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_user_join, null);

		ImageView iv_profile = (ImageView) layout.findViewById(R.id.iv_profile);
		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		ImageView iv_msg_type = (ImageView) layout.findViewById(R.id.iv_msg_type);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
		TextView tv_updated_time = (TextView) layout.findViewById(R.id.tv_updated_time);

		if (showContent) {
			// 프로필이미지
			if (msg.getProfile_img() != null && !"".equals(msg.getProfile_img())) {
				ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
				imageLoader.setDefaultDrawable(R.drawable.no_profile);
				imageLoader.DisplayImage(mContext.getString(R.string.base_url, "/" + msg.getProfile_img()), iv_profile);
			} else {
				iv_profile.setImageResource(R.drawable.no_profile);
			}
			tv_title.setText(msg.getUser_nm());
			setMsgTypeIcon(iv_msg_type, msg.getMsg_type());
			// A call request carries a phone number, so it is described instead of shown.
			if (msg.getMsg_type() == 5 || msg.getMsg_type() == 55) {
				tv_msg.setText(mContext.getString(R.string.call_request_message_msg));
			} else {
				tv_msg.setText(msg.getMsg());
			}
		} else {
			iv_profile.setImageResource(R.mipmap.ic_launcher);
			tv_title.setText(mContext.getString(R.string.app_name));
			iv_msg_type.setVisibility(View.GONE);
			tv_msg.setText(mContext.getString(R.string.new_message_msg));
		}

		// created_time is in seconds; a push without it shows the time it arrived.
		long time = msg.getCreated_time() > 0 ? msg.getCreated_time() : System.currentTimeMillis() / 1000;
		tv_updated_time.setText(DateUtil.longToFormat(time, "yyyy.MM.dd\nHH:mm:ss"));

		setGravity(Gravity.CENTER_HORIZONTAL, 0, ScreenUtil.getDpToPix(mContext, -200.0));
		setDuration(duration);
		setView(layout);
		show();
	}

	/**
	 * Message types come in pairs n and 50 + n with the icons of the chatting room list; text
	 * (1, 51) has none.
	 */
	private void setMsgTypeIcon(ImageView iv_msg_type, int msgType) {
		int icon = 0;
		switch (msgType % 50) {
			case 2: icon = R.drawable.ic_photo_album_gray_24dp; break;
			case 3: icon = R.drawable.ic_attach_file_gray_24dp; break;
			case 4: icon = R.drawable.ic_map_gray_24dp; break;
			case 5: icon = R.drawable.ic_call_gray_24dp; break;
			case 6: icon = R.drawable.ic_play_circle_outline_gray_24dp; break;
			case 7: icon = R.drawable.ic_contacts_gray_24dp; break;
		}
		if (icon == 0) {
			iv_msg_type.setVisibility(View.GONE);
		} else {
			iv_msg_type.setImageResource(icon);
			iv_msg_type.setVisibility(View.VISIBLE);
		}
	}
}
