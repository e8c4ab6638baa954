/*
 * Checks where the launcher leaves the app. With no stored user there is no logged-in user, the
 * login area and join button show, and the user info stays hidden. With a member row on StubServer
 * plus the same phone and password stored, the launcher logs the member in by itself and the main
 * screen shows that member's name.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1: the launcher reaches the main screen, as a guest or logging the stored user in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void guestSeesLoginAndJoin() throws Exception {
		MainActivity main = TestSupport.startApp();

		assertNull(MainApplication.mUser);
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_login).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_join).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_user_info).getVisibility());
	}

	@Test
	public void storedUserIsLoggedInByItself() throws Exception {
		TestSupport.addUser("01055550001", "pass1234", 2, "김바로", "R");
		// The stored password goes through the same MD5 step as the server row, so the launcher's
		// automatic login finds a match.
		TestSupport.storeUser("01055550001", "pass1234", 2);

		MainActivity main = TestSupport.startApp();

		assertEquals("김바로", MainApplication.mUser.getUser_nm());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_info).getVisibility());
		assertEquals("김바로", ((TextView) main.findViewById(R.id.tv_user_nm)).getText().toString());
	}
}
