package com.evdezo.barojob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

/** What each test here starts and ends with (no signed-in member; the app's tasks drained), and the steps they share. */
public abstract class AppTest {

	@Before
	public void guest() {
		MainApplication.mUser = null;
	}

	@After
	public void drain() throws Exception {
		TestSupport.drain();
	}

	/** The screen the activity started for a result. */
	static ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
		TestSupport.nextStarted(activity);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
