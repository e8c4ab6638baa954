package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.NewsAdapter;
import com.evdezo.barojob.fragment.GroupMainMenuFragment;
import com.evdezo.barojob.model.News;
import com.evdezo.barojob.widget.CustomActivity;

import java.util.ArrayList;

/**
 * Group home: the group's news list (NewsAdapter shows its fixed sample rows) and the group menu
 * drawer (GroupMainMenuFragment) on the left.
 */
public class GroupMainActivity extends CustomActivity {

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_main);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.group);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_group_main_menu, GroupMainMenuFragment.newInstance()).commit();
        }

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new NewsAdapter(this, new ArrayList<News>()));
    }

    @Override
    public void closeDrawer() {
        super.closeDrawer();
        drawer.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_group_menu:
                drawer.openDrawer(GravityCompat.START);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
