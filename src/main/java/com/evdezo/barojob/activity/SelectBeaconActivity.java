/*
 * Lets the user tick beacons from a list that loads in the background, then hands the ticked ones
 * back to the caller. onCreate reads the earlier picks, wires the search box, the check-all box
 * and the count button, and starts GetBeaconListTask. When the task answers, onGetBeaconList marks
 * the earlier picks and installs a SelectBeaconAdapter. From then on the adapter holds the check
 * state: search text, check-all and dialog removals all go through it, and it reports counts back
 * through checkList. No adapter exists until the task answers, so the click, text and confirm
 * handlers check for one first.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SelectBeaconAdapter;
import com.evdezo.barojob.asyncTask.GetBeaconListTask;
import com.evdezo.barojob.dialog.SelectedBeaconDialog;
import com.evdezo.barojob.model.Beacon;

import java.util.ArrayList;

/**
 * Picks registered beacons. The "checkList" extra (may be null) is checked at the start; confirm
 * returns the checked beacons as "checkList".
 */
public class SelectBeaconActivity extends AppCompatActivity implements View.OnClickListener, GetBeaconListTask.IGetBeaconListListener, TextWatcher {

    private Context mContext;
    /**
     * Beacons chosen before this screen opened. Only their ids are used, to pre-check matching
     * rows of the loaded list; this stays null when the caller sent none.
     */
    private ArrayList<Beacon> checkList;
    private EditText et_search;
    private CheckBox cb_check_all;
    private Button btn_selected;
    private ListView list;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beacon);
        mContext = this;

        // The unchecked cast relies on the caller putting an ArrayList of Beacon under this key.
        // getSerializableExtra returns null when the extra is absent.
        checkList = (ArrayList<Beacon>) getIntent().getSerializableExtra("checkList");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.select_beacon);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        cb_check_all = (CheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        btn_selected = (Button) findViewById(R.id.btn_selected);
        btn_selected.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);

        // No adapter exists yet, so this shows a count of zero and clears the check-all box until
        // the list arrives.
        checkList(0, 0);

        // Loads the beacons off the main thread; the result comes back through onGetBeaconList on
        // this activity.
        new GetBeaconListTask(mContext, "N", "", this).execute();
    }

    @Override
    public void onGetBeaconList(ArrayList<Beacon> beacons) {
        // A null result still installs an adapter, so the screen reaches its normal state with
        // zero rows and later handlers find an adapter.
        if (beacons == null) {
            beacons = new ArrayList<>();
        }
        // The beacons chosen before come back checked.
        if (checkList != null) {
            // Each loaded beacon is compared with each earlier pick, so 30 beacons and 5 picks
            // make 150 id comparisons. An earlier pick whose id matches no loaded beacon marks
            // nothing.
            for (Beacon beacon : beacons) {
                for (Beacon checked : checkList) {
                    if (beacon.getId() == checked.getId()) {
                        beacon.setCheck(true);
                    }
                }
            }
        }

        SelectBeaconAdapter adapter = new SelectBeaconAdapter(mContext, beacons);
        // The filter is applied before the adapter is attached, so text typed while the list was
        // loading already filters the first drawing.
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
        // Has the adapter report its counts through checkList, so the button label and the
        // check-all box match the pre-checked rows.
        adapter.checkCount();
    }

    /**
     * Called by the adapter with the checked count of the whole list and of the filtered rows.
     */
    public void checkList(int totalCount, int showCount) {
        btn_selected.setText(getString(R.string.selected_count, totalCount));
        // Check-all ticks only when the checked count among shown rows equals the adapter's row
        // count: with 4 rows shown, 4 checked ticks it and 3 clears it. The showCount > 0 test
        // keeps it clear when the filter hides every row.
        cb_check_all.setChecked(list.getAdapter() != null && showCount > 0 && showCount == list.getAdapter().getCount());
    }

    /**
     * Called when a beacon is removed in the selected-beacons dialog.
     */
    public void deleteSeleted(Beacon beacon) {
        ((SelectBeaconAdapter) list.getAdapter()).check(beacon, false);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views act on the adapter, so clicks made before the list has loaded do
        // nothing.
        if (list.getAdapter() == null) return;
        SelectBeaconAdapter adapter = (SelectBeaconAdapter) list.getAdapter();

        switch (v.getId()) {
            case R.id.cb_check_all:
                // A CheckBox has already toggled when its click listener runs, so the box's new
                // state is what gets applied to the rows.
                adapter.checkAll(cb_check_all.isChecked());
                break;
            case R.id.btn_selected:
                // The dialog opens only when at least one beacon is checked. Removals made in it
                // come back through deleteSeleted.
                if (adapter.getCheckItems().size() > 0) {
                    new SelectedBeaconDialog(mContext, adapter.getCheckItems(), getString(R.string.select_beacon)).show(getSupportFragmentManager(), "selected_beacon");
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
                // Starts empty, so confirming before the list loads still returns an empty list
                // under the key.
                ArrayList<Beacon> result = new ArrayList<>();
                if (list.getAdapter() != null) {
                    result = ((SelectBeaconAdapter) list.getAdapter()).getCheckItems();
                }
                // The result goes back under the same key this screen reads on start, so the
                // caller can pass it in again to reopen with the same picks.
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
        if (list.getAdapter() != null) {
            SelectBeaconAdapter adapter = (SelectBeaconAdapter) list.getAdapter();
            // The rows are refiltered before the recount, so the check-all box follows only the
            // rows now visible.
            adapter.setSearchText(s.toString());
            adapter.checkCount();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
