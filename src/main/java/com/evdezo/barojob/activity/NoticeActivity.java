package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.NoticeAdapter;
import com.evdezo.barojob.asyncTask.GetWritingListTask;
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.model.Writing;

import java.util.ArrayList;

/**
 * All notices: the writings of the "공지사항" board (writing mode id 2, as the main menu opens it)
 * in a NoticeAdapter, whose rows open WritingDetailsActivity. Reloaded whenever it shows again.
 */
public class NoticeActivity extends AppCompatActivity implements GetWritingListTask.IWritingReceivedListener {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.notice);

        list = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setWriting_type(1);
        search.setWritingmode_id(2);
        new GetWritingListTask(this, search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> aryList) {
        list.setAdapter(adapter(aryList == null ? new ArrayList<Writing>() : aryList));
    }

    /** The rows of this screen. */
    protected ArrayAdapter<Writing> adapter(ArrayList<Writing> notices) {
        return new NoticeAdapter(this, notices);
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
