package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.myUtils.StaticValues;

/**
 * Pop-up of a received push alarm ("pushItem"), started from notifications and services over any
 * screen. It runs with a dialog theme, so it has no toolbar. It shows the alarm's attachment: the
 * image, the map or the file's name.
 */
public class PushAlarmDialogActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alarm_dialog);

        PushAlarm pushItem = (PushAlarm) getIntent().getSerializableExtra("pushItem");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        Button btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);

        tv_title.setText(pushItem.getTitle());
        tv_msg.setText(pushItem.getMsg());

        // An image (2) or a map (4, its snapshot) is shown; a file (3) shows its name.
        if (pushItem.getMsg_type() == 2 || pushItem.getMsg_type() == 4) {
            ImageLoader imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + pushItem.getAttachment()), iv_image);
            iv_image.setVisibility(View.VISIBLE);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        TextView tv_file_nm = (TextView) findViewById(R.id.tv_file_nm);
        tv_file_nm.setText(pushItem.getAttachment_nm());
        tv_file_nm.setVisibility(pushItem.getMsg_type() == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
