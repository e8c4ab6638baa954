/*
 * Loads the store list in the background, lets the user tick stores, and returns the ticked ones
 * to the caller. onCreate wires the search box and the check-all box and starts GetStoreTask.
 * onGetStore installs a SelectStoreAdapter, which holds the check state and reports counts back
 * through checkList to a plain text counter. The intent is not read, so earlier picks are not
 * passed in.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SelectStoreAdapter;
import com.evdezo.barojob.asyncTask.GetStoreTask;
import com.evdezo.barojob.model.User;

import java.util.ArrayList;

/**
 * Picks stores; confirm returns the checked ones as "checkList".
 */
public class SelectStoreActivity extends AppCompatActivity implements View.OnClickListener, GetStoreTask.IGetStoreListener, TextWatcher {

    private Context mContext;
    private EditText et_search;
    private CheckBox cb_check_all;
    /**
     * A plain counter text rather than a button; this screen opens no selected-items dialog.
     */
    private TextView tv_count;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_select_store);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        cb_check_all = (CheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        tv_count = (TextView) findViewById(R.id.tv_count);
        list = (ListView) findViewById(android.R.id.list);

        // No adapter exists yet, so the counter reads zero and the check-all box is cleared.
        checkList(0, 0);

        // This is the filter object for the task. Only its del_fl is set, to "N".
        User user = new User();
        user.setDel_fl("N");
        new GetStoreTask(mContext, user, "", this).execute();
    }

    @Override
    public void onGetStore(ArrayList<User> userList) {
        // A null result becomes an empty list, so an adapter is still installed and later handlers
        // find one.
        if (userList == null) {
            userList = new ArrayList<>();
        }
        SelectStoreAdapter adapter = new SelectStoreAdapter(mContext, userList);
        // Search text typed while the list was loading is applied before the first drawing.
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
        // The first count report updates the counter and the check-all box.
        adapter.checkCount();
    }

    /**
     * Called by the adapter with the checked count of the whole list and of the filtered rows.
     */
    public void checkList(int totalCount, int showCount) {
        tv_count.setText(getString(R.string.selected_count, totalCount));
        // Check-all ticks only when the checked count among shown rows equals the adapter's row
        // count and is above zero. With 5 rows shown, 5 checked ticks it; an empty filter result
        // keeps it clear.
        cb_check_all.setChecked(list.getAdapter() != null && showCount > 0 && showCount == list.getAdapter().getCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_check_all:
                // Clicks made before the list has loaded are ignored.
                if (list.getAdapter() != null) {
                    ((SelectStoreAdapter) list.getAdapter()).checkAll(cb_check_all.isChecked());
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
                // Starts empty, so confirming before the load answers still returns a list under
                // the key.
                ArrayList<User> result = new ArrayList<>();
                if (list.getAdapter() != null) {
                    result = ((SelectStoreAdapter) list.getAdapter()).getCheckItems();
                }
                setResult(RESULT_OK, new Intent().putExtra("checkList", result));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing before the list loads changes nothing here; onGetStore picks up the text when it
        // builds the adapter.
        if (list.getAdapter() != null) {
            SelectStoreAdapter adapter = (SelectStoreAdapter) list.getAdapter();
            adapter.setSearchText(s.toString());
            adapter.checkCount();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
