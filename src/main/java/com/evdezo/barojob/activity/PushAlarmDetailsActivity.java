package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Advertisement;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.ReceiverBeaconPagerAdapter;

/**
 * Details of the "item" extra. A PushAlarm shows its title and message above the receiver, beacon
 * and location tabs; an Advertisement shows its name, content and image.
 */
public class PushAlarmDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alarm_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);

        // The push alarm and advertisement lists both open this screen with their own model.
        Object item = getIntent().getSerializableExtra("item");
        if (item instanceof PushAlarm) {
            PushAlarm pushAlarm = (PushAlarm) item;
            setTitle(R.string.title_push_alarm);
            tv_title.setText(pushAlarm.getTitle());
            tv_msg.setText(pushAlarm.getMsg());
            iv_image.setVisibility(View.GONE);

            viewPager.setAdapter(new ReceiverBeaconPagerAdapter(getSupportFragmentManager(), this, pushAlarm));
            tabLayout.setupWithViewPager(viewPager);
        } else if (item instanceof Advertisement) {
            Advertisement advertisement = (Advertisement) item;
            setTitle(R.string.advertisement);
            tv_title.setText(advertisement.getAdvertise_nm());
            tv_msg.setText(advertisement.getAdvertise_content());

            ImageLoader imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + advertisement.getAttachment()), iv_image);

            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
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
