package com.evdezo.barojob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.PhotoDetailsFragment;

/**
 * Full-screen viewer of the "imagePaths" extra, opened on "position". Swipes are handed to the
 * fragment's gallery, and the title shows "page / count".
 */
public class PhotoDetailsActivity extends AppCompatActivity {

    private PhotoDetailsFragment photoDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);

        Intent intent = getIntent();
        // Some callers send no extras at all; the gallery is then empty.
        String[] imagePaths = intent.getStringArrayExtra("imagePaths");
        if (imagePaths == null) {
            imagePaths = new String[0];
        }
        int position = intent.getIntExtra("position", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle("");

        if (savedInstanceState == null) {
            // Images are decoded at about the screen width.
            photoDetailsFragment = PhotoDetailsFragment.newInstance(position, getResources().getDisplayMetrics().widthPixels, imagePaths);
            getSupportFragmentManager().beginTransaction().add(R.id.container, photoDetailsFragment).commit();
        } else {
            photoDetailsFragment = (PhotoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Called by the fragment whenever a page is shown.
     */
    public void onChangedPage(int position, int num) {
        setTitle((position + 1) + " / " + num);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pages do not take touches, so they reach the activity and drive the gallery.
        return photoDetailsFragment.onGalleryTouchEvent(event) || super.onTouchEvent(event);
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
