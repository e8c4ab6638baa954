/*
 * Runs account flows as a user would, on Robolectric activities backed by a stub server whose user
 * rows are seeded with TestSupport.addUser and then inspected. Each test sets the device's phone
 * number, starts screens from the launcher or directly, types into fields and clicks. It then
 * waits with TestSupport.waitFor for server replies that show up as toasts, dialogs or newly
 * started activities. Outcomes are checked on the screens, in MainApplication.mUser and
 * mPreferOptions, and in the server rows. The static application state and the server rows carry
 * over from one step to the next within a test.
 */
package com.evdezo.barojob;

import static com.evdezo.barojob.TestSupport.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdezo.barojob.activity.JoinActivity;
import com.evdezo.barojob.activity.LoginActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.activity.ProfileSettingActivity;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.fragment.ShowMoreFragment;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.EncryptUtil;
import com.sangcomz.fishbun.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import eu.janmuller.android.simplecropimage.CropImage;

import server.StubServer;

/** A2-A9: log in, find the account, join, edit, profile, log out and withdraw, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/** The device's own number, which the login and join screens read. */
	private static void devicePhone(String number) {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before the number is set so the app is allowed to read it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
	}

	/** The launcher up to the main screen; with a stored user it logs that user in first. */
	private static MainActivity startAs(String phone, String password, int userGb, String name) throws Exception {
		// The returned map is the server's live row: later puts and server updates show through it
		// without another lookup, which editMyInfo relies on.
		Map<String, Object> row = TestSupport.addUser(phone, password, userGb, name, "R");
		MainActivity main = startStored(phone, password, userGb);
		// The logged-in id must equal the seeded row's id, which proves the launcher logged in
		// this stored user rather than starting as a guest.
		assertEquals(((Number) row.get("id")).longValue(), MainApplication.mUser.getId());
		return main;
	}

	/** The launcher with a user stored by an earlier login. */
	private static MainActivity startStored(String phone, String password, int userGb) throws Exception {
		// The user goes into local storage first, so the launcher finds it and logs in while
		// starting.
		TestSupport.storeUser(phone, password, userGb);
		return TestSupport.startApp();
	}

	/** The view of the main screen's fragment of that class (side menu or page). */
	private static View fragmentView(MainActivity main, Class<?> fragmentClass) {
		// The first fragment of the class wins; if none is attached, the AssertionError names the
		// class so the failure says which screen part was missing.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(f))
				return f.getView();
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
	}

	/**
	 * Linear scan of the server's user rows by phone; null means no such row, which withdraw uses
	 * to prove the account is gone.
	 */
	private static Map<String, Object> row(String phone) {
		for (Map<String, Object> r : StubServer.rows("user"))
			if (phone.equals(r.get("phone")))
				return r;
		return null;
	}

	/** Presses the dialog's positive button; its click arrives through the main looper. */
	private static void confirm(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining runs the click handler, so the dialog's effects have happened when this
		// returns.
		TestSupport.drain();
	}

	/** The screen the activity (or one of its fragments) started for a result. */
	private static void waitToast(String text) throws Exception {
		// Polls until the newest toast has exactly this text; text.equals also copes with no toast
		// yet (null) and keeps waiting.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInFromTheDrawer() throws Exception {
		// The login screen fills its phone field from this device number, so the test types only
		// the password.
		devicePhone("01055551001");
		TestSupport.addUser("01055551001", "pw1001", 2, "이로그", "R");
		MainActivity main = TestSupport.startApp();

		main.findViewById(R.id.btn_login).performClick();
		// Login is started for a result, and the request intent is reused to build it so it sees
		// what the caller passed.
		ShadowActivity.IntentForResult request = startedForResult(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		// Dashes are removed because the field shows the number formatted.
		assertEquals("01055551001", ((TextView) login.findViewById(R.id.et_phone)).getText().toString().replaceAll("-", ""));
		// no member type chosen: the server says which one the phone has
		type(login, R.id.et_password, "pw1001");
		login.findViewById(R.id.btn_login).performClick();

		// A successful login restarts the app through LogoActivity.
		Intent restart = TestSupport.nextStarted(login);
		assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("이로그", MainApplication.mUser.getUser_nm());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Passing RESULT_OK back to the main screen makes it finish, since the restarted app
		// replaces it.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void findTheAccountAndResetThePassword() throws Exception {
		devicePhone("01055551002");
		TestSupport.addUser("01055551002", "old1002", 2, "박찾기", "R");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// another number typed for the login does not reach the dialog: it finds this phone's account
		type(login, R.id.et_phone, "01055551003");
		login.findViewById(R.id.btn_find_user).performClick();
		AlertDialog find = alert();
		EditText findPhone = (EditText) find.findViewById(R.id.et_find_phone);
		// The dialog shows the device's own number and is disabled, so the number typed for login
		// above is ignored.
		assertEquals("01055551002", findPhone.getText().toString().replaceAll("-", ""));
		assertFalse(findPhone.isEnabled());
		((EditText) find.findViewById(R.id.et_find_user_nm)).setText("박찾기");
		find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reset dialog replaces the find dialog only after the server matched phone and name;
		// waiting on a different latest alert detects that.
		TestSupport.waitFor(() -> alert() != find);
		AlertDialog reset = alert();
		((EditText) reset.findViewById(R.id.et_new_password)).setText("new1002");
		((EditText) reset.findViewById(R.id.et_new_password_confirm)).setText("new1002");
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitToast(login.getString(R.string.change_password_success_msg));
		// The server stores the MD5 of the new password, not the plain text.
		assertEquals(EncryptUtil.getEncMD5("new1002"), row("01055551002").get("user_pw"));
		type(login, R.id.et_password, "new1002");
		// Logging in with the new password proves the reset took effect end to end.
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.nextStarted(login);
		assertEquals("박찾기", MainApplication.mUser.getUser_nm());
	}

	@Test
	public void logOutFromTheDrawerAndFromShowMore() throws Exception {
		MainActivity main = startAs("01055551008", "pw1008", 2, "최나감");

		// The drawer's logout clears both the in-memory user and the stored one, then restarts
		// through LogoActivity.
		fragmentView(main, MainMenuFragment.class).findViewById(R.id.btn_logout).performClick();
		confirm(alert());
		assertNull(MainApplication.mUser);
		assertNull(MainApplication.mPreferOptions.getUser());
		assertEquals(LogoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Logout removed the stored user, so it is stored again before starting a second session.
		main = startStored("01055551008", "pw1008", 2);
		// The ShowMore page's logout goes straight to LoginActivity instead of LogoActivity.
		fragmentView(main, ShowMoreFragment.class).findViewById(R.id.btn_logout).performClick();
		confirm(alert());
		assertNull(MainApplication.mUser);
		assertNull(MainApplication.mPreferOptions.getUser());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void withdraw() throws Exception {
		MainActivity main = startAs("01055551009", "pw1009", 2, "강탈퇴");

		fragmentView(main, MainMenuFragment.class).findViewById(R.id.view_member_leave).performClick();
		confirm(alert());

		waitToast("회원탈퇴 되었습니다.");
		assertNull(MainApplication.mUser);
		// The withdrawal deletes the server row outright.
		assertNull(row("01055551009"));
		assertTrue(main.isFinishing());
		// The restart chain is followed, LogoActivity then MainActivity, to check that the app
		// comes back as a guest.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, TestSupport.nextStarted(main)).setup().get();
		MainActivity guest = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(logo)).setup().get();
		// A guest sees the login panel.
		assertEquals(View.VISIBLE, guest.findViewById(R.id.view_login).getVisibility());
	}

	/** The join screen from the drawer, through the member type and the clauses to the form. */
	private static JoinActivity joinForm(MainActivity main, int userGb) throws Exception {
		// Join opens for a result from the drawer; member type 1 is the business button and every
		// other value picks the individual one.
		fragmentView(main, MainMenuFragment.class).findViewById(R.id.btn_join).performClick();
		JoinActivity join = Robolectric.buildActivity(JoinActivity.class, startedForResult(main).intent).setup().get();
		join.findViewById(userGb == 1 ? R.id.btn_user_gb_1 : R.id.btn_user_gb_2).performClick();
		// Draining lets the type choice be applied before moving to the clauses.
		TestSupport.drain();
		join.findViewById(R.id.btn_next).performClick();
		// Both consent boxes are expected to be checked on the clauses page before the form is
		// reached.
		assertTrue(((CheckBox) join.findViewById(R.id.cb_personal_info)).isChecked());
		assertTrue(((CheckBox) join.findViewById(R.id.cb_location_info)).isChecked());
		// The form appears after a delay, so the clock is advanced and the test then waits until
		// its join button exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.waitFor(() -> join.findViewById(R.id.btn_join) != null);
		return join;
	}

	/** An admin's approval through the server's own path. */
	private static void approve(Object id) throws Exception {
		// The status is set to R through the server's own endpoint; R is the status addUser gives
		// usable accounts, while business joins start at S.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mobile/user/updateUserSt.do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("id=" + id + "&user_st=R").getBytes("UTF-8"));
		// Any status other than 200 fails the test here rather than later at login.
		assertEquals(200, c.getResponseCode());
	}

	/** The map point: a tap on the map, which opens where the phone was last seen, then confirm. */
	private static void pickMapPoint(AppCompatActivity form) throws Exception {
		Location seen = new Location("gps");
		seen.setLatitude(37.5665);
		seen.setLongitude(126.978);
		// The map opens at the last stored location, so one is stored first.
		MainApplication.mPreferOptions.setLastLocation(seen);
		TextView latitude = (TextView) form.findViewById(R.id.tv_latitude);
		// The latitude text before picking is the baseline for detecting that the point was
		// applied.
		String before = latitude.getText().toString();
		form.findViewById(R.id.btn_select_map).performClick();
		// The map opens as a fragment tagged select_map, asynchronously.
		TestSupport.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("select_map") != null);
		View map = form.getSupportFragmentManager().findFragmentByTag("select_map").getView();
		// Its first child view under frame_map is tapped as the map surface once it exists.
		TestSupport.waitFor(() -> ((ViewGroup) map.findViewById(R.id.frame_map)).getChildCount() > 0);
		((ViewGroup) map.findViewById(R.id.frame_map)).getChildAt(0).performClick();
		// the tapped point is taken once its address lookup is back; confirm refuses it before
		TestSupport.waitFor(() -> {
			// Confirm is retried until the form's latitude changes, because it refuses the point
			// while the address lookup is still pending.
			map.findViewById(R.id.btn_confirm).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the map's snapshot is handed over posted
			return !before.equals(latitude.getText().toString());
		});
	}

	/** The server row holds the point the form shows. */
	private static void assertMapPoint(Activity form, Map<String, Object> row) {
		// Latitude and longitude are compared as numbers within 1e-6, not as strings.
		assertEquals(Double.parseDouble(((TextView) form.findViewById(R.id.tv_latitude)).getText().toString()),
				Double.parseDouble(String.valueOf(row.get("latitude"))), 1e-6);
		assertEquals(Double.parseDouble(((TextView) form.findViewById(R.id.tv_longitude)).getText().toString()),
				Double.parseDouble(String.valueOf(row.get("longitude"))), 1e-6);
	}

	@Test
	public void joinAsBusinessMemberAndWaitForApproval() throws Exception {
		devicePhone("01055551004");
		// Member type 1 gives the business form, with business number, store and address fields.
		JoinActivity join = joinForm(TestSupport.startApp(), 1);
		type(join, R.id.et_user_nm, "정대표");
		type(join, R.id.et_business_num, "2208800004");
		type(join, R.id.et_password, "pw1004");
		type(join, R.id.et_password_confirm, "pw1004");
		type(join, R.id.et_store_nm, "바로부동산");
		type(join, R.id.et_store_phone, "0212341004");
		// The third address spinner fills asynchronously; its selected code is kept to check it
		// reaches the server.
		TestSupport.waitFor(() -> ((Spinner) join.findViewById(R.id.sp_address_3)).getSelectedItem() != null);
		String addressCode = ((Address) ((Spinner) join.findViewById(R.id.sp_address_3)).getSelectedItem()).getCode();
		type(join, R.id.et_address_details, "1층");
		pickMapPoint(join);
		// the login id is checked as it is typed: a taken one is refused, a free one is joined with
		TestSupport.addUser("01055551011", "pw1011", 2, "아이디주인", "R").put("user_id", "taken1004");
		// Focus is placed on the id field first, as when a user types there.
		shadowOf(join).setCurrentFocus(join.findViewById(R.id.et_user_id));
		type(join, R.id.et_user_id, "taken1004");
		// The taken-id label appears once the server reports the id as used.
		TestSupport.waitFor(() -> join.findViewById(R.id.tv_exist_user_id).getVisibility() == View.VISIBLE);
		// Joining while the label shows is refused by a toast, with no dialog.
		join.findViewById(R.id.btn_join).performClick();
		assertEquals("아이디를 확인해주세요.", ShadowToast.getTextOfLatestToast());
		type(join, R.id.et_user_id, "free1004");
		// A free id hides the label again, which unblocks the join.
		TestSupport.waitFor(() -> join.findViewById(R.id.tv_exist_user_id).getVisibility() == View.GONE);

		join.findViewById(R.id.btn_join).performClick();
		// A business join ends in a dialog rather than a login, and confirming it closes the form.
		TestSupport.waitFor(() -> alert() != null);
		assertEquals(join.getString(R.string.join_request_complete_msg),
				((TextView) alert().findViewById(android.R.id.message)).getText().toString());
		confirm(alert());
		assertTrue(join.isFinishing());
		Map<String, Object> row = row("01055551004");
		// Business members are stored with status S, pending approval.
		assertEquals("S", row.get("user_st"));
		assertEquals("바로부동산", row.get("store_nm"));
		assertEquals("free1004", row.get("user_id"));
		assertEquals(addressCode, row.get("address_code"));
		assertMapPoint(join, row);

		// refused until an admin approves
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_password, "pw1004");
		login.findViewById(R.id.btn_login).performClick();
		// Status S is refused with the wait toast and leaves no logged-in user.
		waitToast(login.getString(R.string.wait_join_msg));
		assertNull(MainApplication.mUser);
		approve(row.get("id"));
		// The same press after approval logs in and restarts the app.
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.nextStarted(login);
		assertEquals("정대표", MainApplication.mUser.getUser_nm());
		// The logged-in user keeps the business member type, 1.
		assertEquals(1, MainApplication.mUser.getUser_gb());
	}

	@Test
	public void joinAsIndividualMemberWithAPhoto() throws Exception {
		devicePhone("01055551005");
		JoinActivity join = joinForm(TestSupport.startApp(), 2);
		type(join, R.id.et_user_nm, "한개인");
		type(join, R.id.et_password, "pw1005");
		type(join, R.id.et_password_confirm, "pw1005");
		type(join, R.id.et_email, "han@example.com");
		join.findViewById(R.id.btn_add_image).performClick();
		// The photo button opens the album picker for a result; a picked photo is fed back as its
		// reply.
		ShadowActivity.IntentForResult pick = startedForResult(join);
		assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(join).receiveResult(pick.intent, Activity.RESULT_OK, TestSupport.picked(TestSupport.photo()));
		// One returned photo gives one item in the image grid.
		assertEquals(1, ((GridView) join.findViewById(R.id.gv_image)).getAdapter().getCount());

		join.findViewById(R.id.btn_join).performClick();

		// An individual join logs in at once and restarts through LogoActivity, unlike a business
		// join.
		Intent restart = TestSupport.nextStarted(join);
		assertEquals(LogoActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(join.getString(R.string.join_complete_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("한개인", MainApplication.mUser.getUser_nm());
		assertTrue(join.isFinishing());
		Map<String, Object> row = row("01055551005");
		// Individual members are stored with status R, usable immediately.
		assertEquals("R", row.get("user_st"));
		assertEquals("han@example.com", row.get("email"));
		// The uploaded photo's stored path is checked only by its prefix.
		assertTrue(String.valueOf(row.get("image_paths")).startsWith("upload/user/"));
	}

	@Test
	public void editMyInfo() throws Exception {
		devicePhone("01055551006");
		// The business fields go into the live row before start, so the edit screen loads them
		// from the server.
		Map<String, Object> row = TestSupport.addUser("01055551006", "pw1006", 1, "윤사장", "R");
		row.put("business_num", "2208800006");
		row.put("store_nm", "윤식당");
		row.put("store_phone", "0211111006");
		row.put("address_code", "1168010500");
		row.put("address_details", "2층");
		MainActivity main = startStored("01055551006", "pw1006", 1);

		fragmentView(main, MainMenuFragment.class).findViewById(R.id.btn_modify_my_info).performClick();
		ModifyMyInfoActivity modify = Robolectric.buildActivity(ModifyMyInfoActivity.class, startedForResult(main).intent).setup().get();
		// The form is ready only when the store name and the address spinner have both loaded.
		TestSupport.waitFor(() -> "윤식당".equals(((TextView) modify.findViewById(R.id.et_store_nm)).getText().toString())
				&& ((Spinner) modify.findViewById(R.id.sp_address_3)).getSelectedItem() != null);
		assertEquals("1168010500", ((Address) ((Spinner) modify.findViewById(R.id.sp_address_3)).getSelectedItem()).getCode());
		type(modify, R.id.et_store_nm, "윤식당 본점");
		type(modify, R.id.et_email, "yoon@example.com");
		pickMapPoint(modify);
		// The save button on this screen has the id btn_join.
		modify.findViewById(R.id.btn_join).performClick();

		waitToast("수정되었습니다.");
		// The row is read without another lookup, which works because it is the live server map.
		assertEquals("윤식당 본점", row.get("store_nm"));
		assertEquals("yoon@example.com", row.get("email"));
		assertEquals("1168010500", row.get("address_code"));
		assertMapPoint(modify, row);
		// The stored password stays the MD5 of the original, since this form does not change it.
		assertEquals(EncryptUtil.getEncMD5("pw1006"), MainApplication.mPreferOptions.getUser().getUser_pw());
	}

	@Test
	public void editTheProfile() throws Exception {
		MainActivity main = startAs("01055551007", "pw1007", 2, "서프로");
		// The device number is changed after login, so the profile screen offers to move the
		// account to the new number.
		devicePhone("01055559007");

		fragmentView(main, ShowMoreFragment.class).findViewById(R.id.view_my_page).performClick();
		ShadowActivity.IntentForResult request = startedForResult(main);
		ProfileSettingActivity profile = Robolectric.buildActivity(ProfileSettingActivity.class, request.intent).setup().get();
		TestSupport.waitFor(() -> "서프로".equals(((TextView) profile.findViewById(R.id.et_name)).getText().toString()));

		// the camera, cancelled: no crop starts
		profile.findViewById(R.id.view_profile).performClick();
		// Item 0 of the photo source dialog is the camera; cancelling it must start nothing,
		// including the crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(profile).receiveResult(startedForResult(profile).intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(profile).peekNextStartedActivity());

		// a photo from the gallery, cropped
		profile.findViewById(R.id.view_profile).performClick();
		// Item 1 is the gallery; a returned file leads to a crop screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = startedForResult(profile);
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.photo())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ShadowActivity.IntentForResult crop = startedForResult(profile);
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The crop is answered with the same image-path it was given, as if the file were cropped
		// in place.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("image-path", crop.intent.getStringExtra("image-path")));

		// and one for the gallery
		profile.findViewById(R.id.btn_add_image).performClick();
		// A separate photo goes into the gallery grid through the picker.
		shadowOf(profile).receiveResult(startedForResult(profile).intent, Activity.RESULT_OK, TestSupport.picked(TestSupport.photo()));

		type(profile, R.id.et_msg, "오늘도 화이팅");
		type(profile, R.id.et_url, "http://blog.example.com");
		type(profile, R.id.et_content, "성실한 구직자입니다.");
		type(profile, R.id.et_password, "new1007");
		type(profile, R.id.et_password_confirm, "new1007");
		// The profile is saved through the action bar's confirm item.
		shadowOf(profile).clickMenuItem(R.id.action_confirm);

		waitToast(profile.getString(R.string.update_success_msg));
		Map<String, Object> row = row("01055551007");
		assertEquals("오늘도 화이팅", row.get("msg"));
		assertEquals("http://blog.example.com", row.get("url"));
		assertEquals("성실한 구직자입니다.", row.get("content"));
		assertTrue(String.valueOf(row.get("profile_img")).startsWith("upload/user/"));
		assertTrue(String.valueOf(row.get("image_paths")).startsWith("upload/user/"));
		// A password typed here changes the stored MD5 too.
		assertEquals(EncryptUtil.getEncMD5("new1007"), row.get("user_pw"));

		// the phone has a new number: move the account to it
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_change_phone).getVisibility());
		profile.findViewById(R.id.btn_change_phone).performClick();
		confirm(alert());
		waitToast("휴대폰번호가 수정되었습니다.");
		// The row is found under the new number, so the account moved rather than a copy being
		// made.
		assertEquals("01055559007", row("01055559007").get("phone"));

		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		// Feeding RESULT_OK back to the main screen refreshes the user name shown on ShowMore.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("서프로", ((TextView) fragmentView(main, ShowMoreFragment.class).findViewById(R.id.tv_user_nm)).getText().toString());
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		devicePhone("01055551010");
		TestSupport.addUser("01055551010", "pw1010", 2, "오실수", "R");
		MainActivity main = TestSupport.startApp();

		// a guest's withdrawal asks to log in first
		fragmentView(main, MainMenuFragment.class).findViewById(R.id.view_member_leave).performClick();
		// Confirming withdrawal as a guest asks to log in first, with the GO_LOGIN request code.
		confirm(alert());
		ShadowActivity.IntentForResult request = startedForResult(main);
		assertEquals(StaticValues.GO_LOGIN, request.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		// a wrong password
		type(login, R.id.et_password, "pw1011");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password gives the failure toast and leaves no logged-in user.
		waitToast(login.getString(R.string.fail_login_msg));
		assertNull(MainApplication.mUser);

		// the join form without a name, then with passwords that differ
		int users = StubServer.rows("user").size();
		JoinActivity join = joinForm(main, 2);
		join.findViewById(R.id.btn_join).performClick();
		// The missing name is caught by the form itself, so the toast is there at once, with no
		// wait.
		assertEquals("이름을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		type(join, R.id.et_user_nm, "오실수");
		type(join, R.id.et_password, "pw1010");
		type(join, R.id.et_password_confirm, "pw1001");
		join.findViewById(R.id.btn_join).performClick();
		// A confirmation that differs from the password is refused with its own toast.
		waitToast(join.getString(R.string.no_match_password_msg));
		// Draining first lets any pending work finish before rows are counted, so a late insert
		// would be seen.
		TestSupport.drain();
		assertEquals(users, StubServer.rows("user").size());
	}
}
