/*
 * Hosts the tab pages through SelectUserPagerAdapter and keeps one list of checked users that all
 * tabs share. Callers change the list through checkUser or checkAllUser and read it through
 * getCheckList. Each change goes through checkCount, which updates the button label and has the
 * pager adapter re-sync every tab's checks. Membership is by id, so a user shown in two tabs is
 * one entry. The selected-members dialog gets the list itself, and confirm returns it.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evdezo.barojob.R;
import com.evdezo.barojob.dialog.SelectedFriendDialog;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.pagerAdapter.SelectUserPagerAdapter;

import java.util.ArrayList;

/**
 * Picks users from the likes, favorites and groups tabs into one shared check list, matched by
 * id. Confirm returns it as "checkList".
 */
public class SelectUserPagerActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Starts empty because nothing is read from the intent, so each opening begins with no picks.
     * indexOf keeps it to at most one entry per id.
     */
    private ArrayList<User> checkList = new ArrayList<>();
    private SelectUserPagerAdapter selectUserPagerAdapter;
    private Button btn_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_pager);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_select_user);

        btn_selected = (Button) findViewById(R.id.btn_selected);
        btn_selected.setOnClickListener(this);
        // The label reads zero before any check is made.
        btn_selected.setText(getString(R.string.selected_count, 0));

        selectUserPagerAdapter = new SelectUserPagerAdapter(getSupportFragmentManager(), mContext);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(selectUserPagerAdapter);
        // initCheck reaches all three tabs, so all of them are kept alive.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Hands out the live list rather than a copy, so callers see the shared selection and can
     * change it.
     */
    public ArrayList<User> getCheckList() {
        return checkList;
    }

    /**
     * Adds only when the user is absent and removes only when present. Checking id 7 twice keeps
     * one entry, and unchecking it once then removes that entry.
     */
    public void checkUser(User user, boolean isCheck) {
        int index = indexOf(user);
        if (isCheck && index < 0) {
            checkList.add(user);
        } else if (!isCheck && index >= 0) {
            checkList.remove(index);
        }
        checkCount();
    }

    /**
     * Applies the same add-or-remove rule to each user in turn, with one count refresh at the end
     * rather than one per user.
     */
    public void checkAllUser(ArrayList<User> items, boolean isCheck) {
        for (User user : items) {
            int index = indexOf(user);
            if (isCheck && index < 0) {
                checkList.add(user);
            } else if (!isCheck && index >= 0) {
                checkList.remove(index);
            }
        }
        checkCount();
    }

    /**
     * A linear search by id that returns the position of the first entry with the user's id, or -1
     * when none matches.
     */
    private int indexOf(User user) {
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i).getId() == user.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the count and re-syncs the checks of every tab. The selected-members dialog calls this
     * just before it removes the user from the check list, so the work is posted to run after
     * that.
     */
    public void checkCount() {
        btn_selected.post(new Runnable() {
            @Override
            public void run() {
                // The size is read inside the posted task, so the label shows the list after every
                // change made before the task runs.
                btn_selected.setText(getString(R.string.selected_count, checkList.size()));
                selectUserPagerAdapter.initCheck();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_selected:
                // The dialog opens only when there is at least one pick.
                if (checkList.size() > 0) {
                    // The dialog removes users straight from the check list.
                    new SelectedFriendDialog(mContext, checkList, getString(R.string.title_select_user)).show(getSupportFragmentManager(), "selected_member");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                // The shared list itself is put in the result, with one entry per id.
                setResult(RESULT_OK, new Intent().putExtra("checkList", checkList));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
