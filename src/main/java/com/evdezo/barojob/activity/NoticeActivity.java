package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.WritingFragment;
import com.evdezo.barojob.model.WritingMode;

/**
 * All notices: the "공지사항" board (writing mode id 2, list mode 4, as the main menu opens it) in
 * a WritingFragment.
 */
public class NoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        WritingMode writingMode = new WritingMode();
        writingMode.setId(2);
        writingMode.setWriting_mode(4);
        writingMode.setWritingmode_nm("공지사항");
        writingMode.setComment_fl("N");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(writingMode.getWritingmode_nm());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, WritingFragment.newInstance(writingMode)).commit();
        }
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
