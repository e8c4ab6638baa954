package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.pagerAdapter.StatisticsPagerAdapter;
import com.evdezo.barojob.widget.MainFragment;

/**
 * Admin statistics: matchings and joins per region, one tab each. The Excel action exports the
 * shown tab.
 */
public class StatisticsActivity extends AppCompatActivity {

    private StatisticsPagerAdapter statisticsPagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_statistics);

        statisticsPagerAdapter = new StatisticsPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(statisticsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_excel:
                ((MainFragment) statisticsPagerAdapter.getCurrentFragment(viewPager.getCurrentItem())).excel();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
