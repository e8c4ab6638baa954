/*
 * Lets the user build a set of locations from the ones passed in plus places picked on a map
 * dialog, then hands the checked ones back. onCreate installs a SelectLocationAdapter over the
 * passed list at once. Unlike the loading pickers, the adapter therefore exists from the start,
 * and the handlers use it without a null check. OnSelectedLocation, called back by
 * SelectMapDialog, adds a pre-checked row. The search box, the check-all box and the
 * selected-locations dialog change checks through the adapter, which reports counts through
 * checkList.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.evdezo.barojob.adapter.SelectLocationAdapter;
import com.evdezo.barojob.dialog.SelectMapDialog;
import com.evdezo.barojob.dialog.SelectedLocationDialog;
import com.evdezo.barojob.model.Location;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Picks the sensing locations of a push alarm. The list holds the "checkList" extra (may be null)
 * and the places added on the map; confirm returns the checked locations as "checkList".
 */
public class SelectLocationActivity extends AppCompatActivity implements View.OnClickListener, SelectMapDialog.IOnMapSelectListener, TextWatcher {

    private Context mContext;
    private EditText et_search;
    private CheckBox cb_check_all;
    private Button btn_selected;
    private ListView list;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        mContext = this;

        // getSerializableExtra returns null when the caller sent no list. Replacing it with an
        // empty list lets the adapter start with zero rows instead of failing.
        ArrayList<Location> checkList = (ArrayList<Location>) getIntent().getSerializableExtra("checkList");
        if (checkList == null) {
            checkList = new ArrayList<>();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.select_location);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        cb_check_all = (CheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        btn_selected = (Button) findViewById(R.id.btn_selected);
        btn_selected.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);

        // No server list of locations exists: the list starts with the locations already chosen.
        list.setAdapter(new SelectLocationAdapter(mContext, checkList));
        ((SelectLocationAdapter) list.getAdapter()).checkCount();
    }

    @Override
    public void OnSelectedLocation(String address, LatLng latLng, Bitmap image) {
        // The new place is checked as soon as it is built, so picking it on the map counts as
        // choosing it. The Bitmap argument is not stored in the Location.
        Location location = new Location();
        location.setAddress(address);
        location.setLatLng(latLng);
        location.setCheck(true);

        SelectLocationAdapter adapter = (SelectLocationAdapter) list.getAdapter();
        // checkCount right after the add brings the button label and the check-all box in line
        // with the new checked row.
        adapter.add(location);
        adapter.checkCount();
    }

    /**
     * Called by the adapter with the checked count of the whole list and of the filtered rows.
     */
    public void checkList(int totalCount, int showCount) {
        btn_selected.setText(getString(R.string.selected_count, totalCount));
        // Check-all ticks only when the checked count among shown rows equals the adapter's row
        // count and is above zero, so a filter that hides every row clears it.
        cb_check_all.setChecked(list.getAdapter() != null && showCount > 0 && showCount == list.getAdapter().getCount());
    }

    /**
     * Called when a location is removed in the selected-locations dialog.
     */
    public void deleteSeleted(Location location) {
        // Places added on the map all have id 0, so the row object itself is unchecked rather
        // than matched by id.
        location.setCheck(false);
        SelectLocationAdapter adapter = (SelectLocationAdapter) list.getAdapter();
        // The check flag was changed outside the adapter, so notifyDataSetChanged is needed to
        // redraw the row's box; checkCount then refreshes the label.
        adapter.notifyDataSetChanged();
        adapter.checkCount();
    }

    @Override
    public void onClick(View v) {
        // The adapter was attached in onCreate and is never replaced, so no null check is needed
        // here.
        SelectLocationAdapter adapter = (SelectLocationAdapter) list.getAdapter();

        switch (v.getId()) {
            case R.id.cb_check_all:
                // The box has already toggled when the click arrives, so its new state is what
                // gets applied to the rows.
                adapter.checkAll(cb_check_all.isChecked());
                break;
            case R.id.btn_selected:
                // The dialog opens only when something is checked. deleteSeleted later unchecks
                // the Location object the dialog hands back.
                if (adapter.getCheckItems().size() > 0) {
                    new SelectedLocationDialog(mContext, adapter.getCheckItems(), getString(R.string.select_location)).show(getSupportFragmentManager(), "selected_location");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                // This activity is passed as the dialog's listener, so the picked place arrives
                // through OnSelectedLocation.
                new SelectMapDialog(mContext, this).show(getSupportFragmentManager(), "select_map");
                break;
            case R.id.action_confirm:
                // Every checked row goes back, whether it was passed in or added on the map;
                // unchecked rows are left out of the result.
                setResult(RESULT_OK, new Intent().putExtra("checkList", ((SelectLocationAdapter) list.getAdapter()).getCheckItems()));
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
        SelectLocationAdapter adapter = (SelectLocationAdapter) list.getAdapter();
        // The rows are filtered before the recount, so the check-all box reflects only the rows
        // left visible.
        adapter.setSearchText(s.toString());
        adapter.checkCount();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
