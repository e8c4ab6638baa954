package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.WritingGridAdapter;
import com.evdezo.barojob.asyncTask.GetWritingListTask;
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;

/**
 * Searches the writings of every board by content and by a range of days (yyyy.MM.dd, either end
 * may be left empty); the search key of the keyboard starts it.
 */
public class SearchWritingActivity extends AppCompatActivity implements GetWritingListTask.IWritingReceivedListener, TextView.OnEditorActionListener {

    private Context mContext;
    private EditText et_search, et_start_date, et_end_date;
    private GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_writing);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.search);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);
        et_start_date = (EditText) findViewById(R.id.et_start_date);
        et_end_date = (EditText) findViewById(R.id.et_end_date);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    private void search() {
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setWriting_type(1);
        search.setContent(et_search.getText().toString());
        search.setStart_date(et_start_date.getText().toString());
        search.setEnd_date(et_end_date.getText().toString());
        new GetWritingListTask(mContext, search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> aryList) {
        if (aryList == null) {
            aryList = new ArrayList<>();
        }
        // The results come from several boards, so no WritingMode goes with them. Only the
        // three-argument constructor sets up the row views.
        gridview.setAdapter(new WritingGridAdapter(mContext, aryList, (WritingMode) null));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtil.hide(mContext, et_search);
            search();
            return true;
        }
        return false;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a writing opened from the results was changed or deleted.
        if (requestCode == StaticValues.GO_WRITING_DETAILS && resultCode == RESULT_OK) {
            search();
        }
    }
}
