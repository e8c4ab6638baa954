package com.evdezo.barojob.widget;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host a side-menu drawer. The menu fragments ask the host to close its
 * drawer through closeDrawer().
 */
public class CustomActivity extends AppCompatActivity {

    /**
     * Closes the host's drawer. Screens with a drawer override this; the base has none to close.
     */
    public void closeDrawer() {
    }
}
