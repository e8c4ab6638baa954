/*
 * Hosts the member profile screen as a tab whose content is a whole activity run by a
 * LocalActivityManager. For an existing member whose user_gb is 1, it also hosts the store screen
 * as a second tab. The member comes from the "item" extra; with none, the host is in add mode and
 * shows only the profile tab with the tab strip hidden. Lifecycle callbacks are passed on to the
 * manager. The toolbar confirm action and activity results are forwarded to whichever tab's
 * activity is current, so those screens do the actual saving.
 */
package com.evdezo.barojob.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;

public class AddMemberStoreActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private User item;
    /**
     * Read from the launching intent, defaulting to 0 when absent, and only handed back through
     * getRequestCode.
     */
    private int requestCode=0;
    /**
     * Set only by setItem; finish() checks it, though both of its branches end in super.finish().
     */
    private boolean isAddUser = false;
    private TabWidget tabs;
    private LocalActivityManager activityManager;
    private TabHost tab_host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_store);
        mContext = this;

        Intent intent = getIntent();
        item = (User) intent.getSerializableExtra("item");
        requestCode = intent.getIntExtra("requestCode",0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // initialize view

        tab_host = (TabHost)findViewById(android.R.id.tabhost);
        tabs = (TabWidget)findViewById(android.R.id.tabs);

        // The manager must exist and receive dispatchCreate before
        // tab_host.setup(activityManager), which uses it to start the embedded activities; false
        // turns off single mode, so more than one tab's activity can stay alive.
        activityManager = new LocalActivityManager(this, false);
        activityManager.dispatchCreate(savedInstanceState);
        tab_host.setup(activityManager);


        initTab();

    }

    public void initTab(){

        // A null item means a new member; otherwise the existing member's user_gb decides which
        // tabs appear.
        if(item == null){
            // add case

            //탭의 아이디는 중복이 되면 안됩니다.

            if(activityManager.getActivity("ProfileSettingActivity") == null){
                TabHost.TabSpec spec2 = tab_host.newTabSpec("ProfileSettingActivity")
                        .setIndicator("프로필")
                        .setContent(new Intent().setClass(this, ProfileSettingActivity.class));

                tab_host.addTab(spec2);
            }

            // With a single tab the strip is hidden, leaving the profile screen alone on screen.
            tabs.setVisibility(View.GONE);

        }else{
            // update case
            if(activityManager.getActivity("ProfileSettingActivity") == null){
                TabHost.TabSpec spec2 = tab_host.newTabSpec("ProfileSettingActivity")
                        .setIndicator("프로필")
                        .setContent(new Intent().setClass(this, ProfileSettingActivity.class));

                tab_host.addTab(spec2);
            }

            // Only user_gb 1 gets the store tab and a visible tab strip; any other value shows the
            // profile tab alone.
            if(item.getUser_gb() == 1) {

                //탭의 아이디는 중복이 되면 안됩니다.
                if(activityManager.getActivity("StoreSettingActivity") == null) {
                    TabHost.TabSpec spec = tab_host.newTabSpec("StoreSettingActivity")
                            .setIndicator("가게")
                            .setContent(new Intent().setClass(this, StoreSettingActivity.class));

                    tab_host.addTab(spec);
                }
                tabs.setVisibility(View.VISIBLE);
            }else{
                tabs.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:

                // The current tab tag is also the manager's id, so this finds the activity now on
                // screen and calls its confirm(); no saving happens in this class.
                Activity activity = activityManager.getActivity(tab_host.getCurrentTabTag());
                if(activity instanceof ProfileSettingActivity){
                    ((ProfileSettingActivity) activity).confirm();
                }else if(activity instanceof StoreSettingActivity){
                    ((StoreSettingActivity) activity).confirm();
                }

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    // The tab activities follow this host through the manager.
    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the embedded activities whether the host is going away for good or
        // only pausing.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }



    @Override
    public void finish() {
        if(isAddUser) {
            super.finish();
        }else{

            super.finish();

        }
    }

    public User getItem() {
        return item;
    }

    /**
     * Besides storing the member, this marks isAddUser so later calls can see that a member was
     * set.
     */
    public void setItem(User item) {
        this.isAddUser = true;
        this.item = item;
    }

    public int getRequestCode() {
        return requestCode;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the activity of the tab now showing, so the tab that
        // started the request should still be current when the result arrives.
        Activity activity = activityManager.getActivity(tab_host.getCurrentTabTag());
        if(activity instanceof ProfileSettingActivity){
            ((ProfileSettingActivity) activity).onActivityResult(requestCode, resultCode,data);
        }else if(activity instanceof StoreSettingActivity){
            ((StoreSettingActivity) activity).onActivityResult(requestCode, resultCode,data);
        }

    }
}
