package com.evdezo.barojob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * Profile card of another user: the "item" extra, or the user loaded by the "user_id" extra.
 */
public class ProfileDetailsActivity extends AppCompatActivity implements GetUserListTask.IGetUserListener {

    private ImageView iv_profile;
    private TextView tv_user_nm, tv_phone, tv_msg;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_profile_details);

        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        tv_user_nm = (TextView) findViewById(R.id.tv_user_nm);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        Intent intent = getIntent();
        User item = (User) intent.getSerializableExtra("item");
        if (item != null) {
            setUser(item);
        } else {
            // Chat messages only know the sender's id.
            User search = new User();
            search.setDel_fl("N");
            search.setId(intent.getLongExtra("user_id", 0));
            new GetUserListTask(this, search, "", this).execute();
        }
    }

    private void setUser(User user) {
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + user.getProfile_img()), iv_profile);
        tv_user_nm.setText(user.getUser_nm());
        tv_phone.setText(PhoneNumberUtils.formatNumber(user.getPhone()));
        tv_msg.setText(user.getMsg());
    }

    @Override
    public void onGetUser(ArrayList<User> list) {
        if (list != null && list.size() > 0) {
            setUser(list.get(0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
