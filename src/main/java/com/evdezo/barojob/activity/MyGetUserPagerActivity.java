package com.evdezo.barojob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.RequestFragment;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.MyGetUserPagerAdapter;

/**
 * "나의매물": the business member's own listings in the tabs of MyGetUserPagerAdapter.
 */
public class MyGetUserPagerActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_get_user_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_my_get_user);

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new MyGetUserPagerAdapter(getSupportFragmentManager(), this));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A listing edited or deleted on its details screen (55) reloads the tab it was opened from.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_REQUEST_DETAILS && resultCode == RESULT_OK)
            ((RequestFragment) ((MyGetUserPagerAdapter) viewPager.getAdapter()).getCurrentFragment(viewPager.getCurrentItem())).refresh();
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
