package com.evdezo.barojob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.pagerAdapter.JoinPagerAdapter;

/**
 * Three-step join wizard: member type (SelectUserGbFragment), clause agreement (ClauseFragment),
 * then the info form (InfoInputFragment), which reads the chosen type through getUser_gb().
 */
public class JoinActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private ViewPager viewPager;
    private JoinPagerAdapter joinPagerAdapter;

    // 1 = enterprise, 2 = common; 0 until chosen on page 0
    private int user_gb = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        mContext = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        joinPagerAdapter = new JoinPagerAdapter(getSupportFragmentManager(), mContext);

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(joinPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        setTitle(joinPagerAdapter.getPageTitle(0));
    }

    public int getUser_gb() {
        return user_gb;
    }

    public void setUser_gb(int user_gb) {
        this.user_gb = user_gb;
    }

    public void setPagerCurrentItem(int position) {
        viewPager.setCurrentItem(position);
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // the later steps need the member type, so a swipe past page 0 before choosing goes back
        if (position > 0 && user_gb == 0) {
            viewPager.setCurrentItem(0);
            return;
        }
        setTitle(joinPagerAdapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
