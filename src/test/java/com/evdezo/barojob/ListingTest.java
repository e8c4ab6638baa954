/*
 * Drives the app end to end under Robolectric against the StubServer. Each test logs a member in
 * through the launcher, opens a screen from the side menu grid, acts on its widgets, and checks
 * what the screen shows and which rows the server holds afterwards. Listings are either typed into
 * the registration form or put straight on the server with listing. They are then found through
 * the member's tabbed list, the details screen, the edit form, the map or a push notification. The
 * helpers chain: member calls start, registerForm and myListings call menu, and openRow hands the
 * started intent to details. Steps end with TestSupport.waitFor or drain because the screens fill
 * in only after the call that opens them.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.activity.MapActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.dialog.SelectAddressDialog;
import com.evdezo.barojob.gcm.MyGcmListenerService;
import com.evdezo.barojob.activity.MyGetUserPagerActivity;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.activity.RequestDetailsFragmentActivity;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.pagerAdapter.MyGetUserPagerAdapter;
import com.evdezo.barojob.model.Menu;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** C1-C6, K6, M4: listings registered, found, shown, edited, deleted and mapped, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ListingTest extends AppTest {

	/** The launcher logging a stored member in, once the category cache it loads is there. */
	private static MainActivity member(String phone, int userGb, String name) throws Exception {
		// Creates the account on the server before start stores the same phone and password, so
		// the launcher's login finds a matching row.
		TestSupport.addUser(phone, "pw", userGb, name, "R");
		return start(phone, userGb);
	}

	/**
	 * Called directly by the admin test, whose account gets an extra field after addUser. Waiting
	 * until CategoryUtil holds a first-level category keeps later spinner picks from running
	 * before that cache is filled.
	 */
	private static MainActivity start(String phone, int userGb) throws Exception {
		TestSupport.storeUser(phone, "pw", userGb);
		MainActivity main = TestSupport.startApp();
		TestSupport.waitFor(() -> CategoryUtil.getCategoryList(0).size() > 0);
		return main;
	}

	/** Taps the side menu's grid entry of that name. */
	private static void menu(MainActivity main, String name) {
		// getView is given no recycled view, so each row is freshly built. The click relies on the
		// listener the adapter sets on row views, not on the grid's item click. The loop stops at
		// the first name that matches.
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((Menu) grid.getAdapter().getItem(i)).getName())) {
				grid.getAdapter().getView(i, null, grid).performClick();
				return;
			}
		// Failing here names the missing entry, rather than leaving a later wait to time out.
		throw new AssertionError(name + " not in the menu");
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/**
	 * drain runs the selection callbacks that setSelection posts, so the filter or dependent
	 * spinner has reacted before the caller goes on.
	 */
	private static void pick(View root, int id, int position) throws Exception {
		((Spinner) root.findViewById(id)).setSelection(position);
		TestSupport.drain();
	}

	/** The last position the phone knew, where the map picker opens. */
	private static void lastLocation(double latitude, double longitude) {
		// Written to the app's preferences, not to the LocationManager as here does, since this
		// saved position is where the map picker opens.
		Location here = new Location("network");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		MainApplication.mPreferOptions.setLastLocation(here);
	}

	/** 매물등록 from the menu: the form, once its address levels have loaded. */
	private static AddRequestActivity registerForm(MainActivity main) throws Exception {
		menu(main, "매물등록");
		// The menu entry starts the form for a result; checking the request code ties the form's
		// later RESULT_OK to GO_ADD_REQUEST.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(StaticValues.GO_ADD_REQUEST, started.requestCode);
		// The form is built from the very intent the launcher started, so any extras it carries
		// reach the form as they would in the app.
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, started.intent).setup().get();
		// A selected item in the third address spinner is taken as the sign that the address
		// levels are in.
		TestSupport.waitFor(() -> spinner(form, R.id.sp_address_3).getSelectedItem() != null);
		return form;
	}

	/** What a 주거용 (apartment) listing for sale needs. */
	private static void fill(AddRequestActivity form, String title) throws Exception {
		// With these values, the registration test expects the saved row to carry category 3 and a
		// selling price of 35000, with the grouping comma dropped.
		pick(form.getWindow().getDecorView(), R.id.sp_category_1, 1);
		type(form, R.id.et_selling_price, "35,000");
		type(form, R.id.et_square_measure, "84.5");
		type(form, R.id.et_total_floors, "15");
		type(form, R.id.et_floors, "7");
		type(form, R.id.et_room_cnt, "3");
		type(form, R.id.et_bathroom_cnt, "2");
		type(form, R.id.et_title, title);
		type(form, R.id.et_content, "남향, 역세권");
	}

	/** Picks a point on the map picker: a tap on the map, then confirm. */
	private static void mapPoint(FragmentActivity activity, int button) throws Exception {
		// Opens the picker dialog fragment tagged select_map, then clicks the map view's first
		// child as the tap on the map.
		activity.findViewById(button).performClick();
		TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("select_map") != null);
		View dialog = activity.getSupportFragmentManager().findFragmentByTag("select_map").getView();
		ViewGroup map = (ViewGroup) dialog.findViewById(R.id.frame_map);
		TestSupport.waitFor(() -> map.getChildCount() > 0);
		map.getChildAt(0).performClick();
		// the search it starts with finds nothing here: there is no geocoding service, which the phone's
		// Geocoder gives up on after 15 s; the tapped point is looked up after it
		for (int i = 0; i < 3 && activity.getSupportFragmentManager().findFragmentByTag("select_map") != null; i++)
			try {
				// Each round keeps pressing confirm until the dialog is gone. A round that times
				// out throws AssertionError, which is swallowed so the next of at most three
				// rounds can try again. The loop ends early once the fragment is removed; if all
				// three rounds time out, the method returns and the caller's own checks decide.
				TestSupport.waitFor(() -> {
					dialog.findViewById(R.id.btn_confirm).performClick();
					shadowOf(Looper.getMainLooper()).idle(); // the map's snapshot is handed over posted
					return activity.getSupportFragmentManager().findFragmentByTag("select_map") == null;
				});
			} catch (AssertionError stillSearching) {
			}
	}

	@Test
	public void registerAListingWithImagesAndAMapPoint() throws Exception {
		MainActivity main = member("01055590001", 1, "김매물");
		// The test expects the saved latitude to equal this one, 37.5728, so the point confirmed
		// on the picker is where the picker opened.
		lastLocation(37.5728, 126.9700);
		AddRequestActivity form = registerForm(main);

		fill(form, "청운동 아파트");
		// The pyeong field fills itself from the square metres typed: 84.5 × 0.3025 ≈ 25.56.
		assertEquals("25.56", ((TextView) form.findViewById(R.id.et_square_measure_pyeong)).getText().toString());
		TestSupport.waitFor(() -> ((GridView) form.findViewById(R.id.gv_option)).getAdapter() != null);
		GridView options = (GridView) form.findViewById(R.id.gv_option);
		// Ticks the second option's checkbox; the saved requestoption_ids of "3" is the id that
		// position carries.
		options.getAdapter().getView(1, null, options).findViewById(R.id.checkbox).performClick();
		form.findViewById(R.id.btn_add_image).performClick();
		ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
		// Answers the album request with one picked photo, as the gallery would, so the form
		// receives it as an activity result.
		shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, TestSupport.picked(TestSupport.photo()));
		mapPoint(form, R.id.btn_add_location);

		form.findViewById(R.id.btn_request).performClick();
		// Waiting for isFinishing gives the save time to complete before the toast and result code
		// are read.
		TestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.add_success_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form's insert is the last row in the list, so it is read back without knowing its
		// id.
		Map<String, Object> row = StubServer.rows("request").get(StubServer.rows("request").size() - 1);
		assertEquals(String.valueOf(MainApplication.mUser.getId()), String.valueOf(row.get("user_id")));
		assertEquals("3", row.get("category_id"));
		// The test never picks an address, so this code is whatever the address spinners settled
		// on by default.
		assertEquals("1111010100", row.get("req_address_code"));
		// Stored as a string, without the comma typed into the field.
		assertEquals("35000", row.get("selling_price"));
		assertEquals("3", row.get("requestoption_ids"));
		assertEquals(37.5728, Double.parseDouble((String) row.get("req_latitude")), 1e-6);
		assertTrue(String.valueOf(row.get("image_paths")).startsWith("upload/request/"));
	}

	/** A listing on the server as a member's earlier registration left it. */
	private static Map<String, Object> listing(Object userId, long categoryId, int type, String code, String title,
			double latitude, double longitude) {
		// Fields are as the server's request table keeps them. Tests later call put on the
		// returned map and expect the app to see the change, as with del_fl, title and the agency
		// fields.
		Map<String, Object> row = new HashMap<>();
		row.put("user_id", userId);
		row.put("category_id", categoryId);
		row.put("transaction_type", type);
		// The prices are fixed; the details screen shows 50000 as 50,000 and the map card shows it
		// as 50,000만.
		row.put("selling_price", 50000);
		row.put("deposit_price", 1000);
		row.put("monthly_price", 50);
		row.put("square_measure", 84.5);
		row.put("req_address_code", code);
		row.put("req_gb", 1);
		row.put("title", title);
		row.put("content", title + " 설명");
		row.put("req_latitude", latitude);
		row.put("req_longitude", longitude);
		row.put("occupancy_date_gb", 1);
		// Option id 1 only, so the details test finds the first option ticked and the second not.
		row.put("requestoption_ids", "1");
		// Two image paths give the details pager two pages, and the photo screen a title ending in
		// " / 2".
		row.put("image_paths", "upload/request/a.png,upload/request/b.png");
		row.put("req_img", "upload/request/a.png");
		row.put("registered_nm", "등록자");
		// The details call button dials this number.
		row.put("registered_phone", "01077778888");
		return StubServer.insert("request", row);
	}

	/** 나의매물 from the menu. */
	private static MyGetUserPagerActivity myListings(MainActivity main) throws Exception {
		menu(main, "나의매물");
		// Built from the intent the menu tap started, then set up so its tabs exist.
		return Robolectric.buildActivity(MyGetUserPagerActivity.class, TestSupport.nextStarted(main)).setup().get();
	}

	/** The first tab's page. */
	private static View tab(MyGetUserPagerActivity mine) {
		// Reads the pager's adapter for the fragment at position 0; that fragment's view holds the
		// filters and the list.
		return ((MyGetUserPagerAdapter) ((ViewPager) mine.findViewById(R.id.container)).getAdapter()).getCurrentFragment(0).getView();
	}

	/** Waits until the tab lists exactly these titles. */
	private static void waitTitles(View tab, String... titles) throws Exception {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		// The shown titles are rebuilt on every poll and compared in order, so both the set and
		// the order must match. A missing adapter counts as an empty list, which is what a call
		// with no titles waits for.
		TestSupport.waitFor(() -> {
			List<String> shown = new ArrayList<>();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				shown.add(((Request) list.getAdapter().getItem(i)).getTitle());
			return shown.equals(Arrays.asList(titles));
		});
	}

	/** Taps the tab's row of that title: the details screen it opens (request 55). */
	private static RequestDetailsFragmentActivity openRow(MyGetUserPagerActivity mine, String title) throws Exception {
		// Clicks each row whose title matches through a freshly built row view. The next activity
		// started for a result must carry GO_REQUEST_DETAILS.
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((Request) list.getAdapter().getItem(i)).getTitle()))
				list.getAdapter().getView(i, null, list).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(StaticValues.GO_REQUEST_DETAILS, started.requestCode);
		return details(started.intent, title);
	}

	private static RequestDetailsFragmentActivity details(Intent intent, String title) throws Exception {
		RequestDetailsFragmentActivity details = Robolectric.buildActivity(RequestDetailsFragmentActivity.class, intent).setup().get();
		// Done once the title view shows the expected text; for a listing changed on the server,
		// that is the server's new title.
		TestSupport.waitFor(() -> title.equals(((TextView) details.findViewById(R.id.tv_title)).getText().toString()));
		return details;
	}

	@Test
	public void aListingAndItsEditFormLeftBeforeTheyArrive() throws Exception {
		MainActivity main = member("01099335001", 1, "한떠남");
		listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "떠난 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		waitTitles(tab(mine), "떠난 아파트");
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		// Opens the first row; the details intent is kept so the same listing can be opened twice.
		list.getAdapter().getView(0, null, list).performClick();
		Intent listing = shadowOf(mine).getNextStartedActivityForResult().intent;
		// the listing, then its edit form, answer after the user has left them
		CountDownLatch held = TestSupport.holdTasks();
		// Runs the whole lifecycle through destroy while the held tasks still wait, so their
		// results arrive at a destroyed activity. The test passes if nothing throws once drain
		// lets them finish.
		Robolectric.buildActivity(RequestDetailsFragmentActivity.class, listing).setup().pause().stop().destroy();
		held.countDown();
		TestSupport.drain();
		// A second, live copy of the screen then loads normally and offers the modify action,
		// whose form goes through the same early destroy.
		RequestDetailsFragmentActivity details = details(listing, "떠난 아파트");
		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_modify, 0);
		Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
		CountDownLatch heldEdit = TestSupport.holdTasks();
		Robolectric.buildActivity(AddRequestActivity.class, edit).setup().pause().stop().destroy();
		heldEdit.countDown();
		TestSupport.drain();
	}

	@Test
	public void myListingsKeepOrDropByFilter() throws Exception {
		MainActivity main = member("01055590002", 1, "박매물");
		// Two listings are mine and one belongs to another id; that one must never appear in my
		// tab.
		long me = MainApplication.mUser.getId();
		listing(me, 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		listing(me, 6, 3, "2635010500", "우동 상가", 35.16, 129.16);
		listing(me + 1000, 3, 1, "1168010100", "남의 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		View tab = tab(mine);
		// The listing inserted later is listed first, and the other member's listing is absent.
		waitTitles(tab, "우동 상가", "역삼 아파트");

		// Category position 1 keeps only the category 3 apartment. Position 0 clears it before the
		// next filter, so each filter is checked alone.
		pick(tab, R.id.sp_category_1, 1);
		waitTitles(tab, "역삼 아파트");
		pick(tab, R.id.sp_category_1, 0);
		// Transaction type position 3 keeps only the shop, which was inserted with type 3.
		pick(tab, R.id.sp_transaction_type, 3);
		waitTitles(tab, "우동 상가");
		pick(tab, R.id.sp_transaction_type, 0);
		// The first address spinner fills after the tab loads, so its count is awaited first. Its
		// entry at position 1 keeps only the listing coded 1168010100.
		TestSupport.waitFor(() -> ((Spinner) tab.findViewById(R.id.sp_address_1)).getCount() > 1);
		pick(tab, R.id.sp_address_1, 1);
		waitTitles(tab, "역삼 아파트");
		pick(tab, R.id.sp_address_1, 0);
		((EditText) tab.findViewById(R.id.et_search)).setText("상가");
		// The keyword search runs when the button is pressed. 상가 matches only the shop's title,
		// and 오피스텔 matches neither, which leaves the list empty.
		tab.findViewById(R.id.btn_search).performClick();
		waitTitles(tab, "우동 상가");
		((EditText) tab.findViewById(R.id.et_search)).setText("오피스텔");
		tab.findViewById(R.id.btn_search).performClick();
		waitTitles(tab);
	}

	@Test
	public void detailsOfAListing() throws Exception {
		MainActivity main = member("01055590003", 1, "최상세");
		listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		RequestDetailsFragmentActivity details = openRow(myListings(main), "역삼 아파트");

		// Category 3 shows as the pair 주거용 / 아파트, and the address code as its full name.
		assertEquals("주거용", ((TextView) details.findViewById(R.id.tv_category_1)).getText().toString());
		assertEquals("아파트", ((TextView) details.findViewById(R.id.tv_category_2)).getText().toString());
		assertEquals("서울특별시 강남구 역삼동", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
		// 50000 is shown with a grouping comma, and 84.5 m² again as 25.56 pyeong.
		assertEquals("50,000", ((TextView) details.findViewById(R.id.tv_selling_price)).getText().toString());
		assertEquals("25.56", ((TextView) details.findViewById(R.id.tv_square_measure_pyeong)).getText().toString());
		// the owner's menu: 수정 and 삭제 only
		assertEquals(2, ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().size());
		// The option grid fills after the screen opens. Row 0 is ticked because the listing's
		// requestoption_ids is 1; row 1 is not.
		GridView options = (GridView) details.findViewById(R.id.gv_option);
		TestSupport.waitFor(() -> options.getAdapter() != null);
		assertTrue(((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) options.getAdapter().getView(1, null, options).findViewById(R.id.checkbox)).isChecked());

		// The call button opens the dialer with the registrant's phone rather than placing the
		// call.
		details.findViewById(R.id.btn_call).performClick();
		Intent dial = TestSupport.nextStarted(details);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01077778888", dial.getDataString());

		ViewPager images = (ViewPager) details.findViewById(R.id.vp_image);
		assertEquals(2, images.getAdapter().getCount());
		// The first page's image opens the photo screen. After drain, its title ends in " / 2",
		// the count of image_paths.
		images.getChildAt(0).findViewById(R.id.image).performClick();
		PhotoDetailsActivity photo = Robolectric.buildActivity(PhotoDetailsActivity.class, TestSupport.nextStarted(details)).setup().get();
		TestSupport.drain();
		assertTrue(photo.getTitle().toString().endsWith(" / 2"));
	}

	@Test
	public void editAListingsPrice() throws Exception {
		MainActivity main = member("01055590004", 1, "정수정");
		Map<String, Object> row = listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		// registered by an agency (공인중개사), with its contacts
		row.put("req_gb", 2);
		// Set after insert, these agency fields must survive an edit that never touches them, as
		// the saved row's phone and email are checked.
		row.put("registered_store_nm", "역삼공인중개사");
		row.put("registered_store_phone", "0255551234");
		row.put("registered_email", "agent@example.com");
		MyGetUserPagerActivity mine = myListings(main);
		RequestDetailsFragmentActivity details = openRow(mine, "역삼 아파트");

		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_modify, 0);
		ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, edit.intent).setup().get();
		TestSupport.waitFor(() -> "역삼 아파트".equals(((EditText) form.findViewById(R.id.et_title)).getText().toString())
				&& spinner(form, R.id.sp_address_3).getSelectedItem() != null && spinner(form, R.id.sp_category_2).getSelectedItem() != null);
		// The address spinner settles on the listing's own code, not on the default.
		assertEquals("1168010100", ((Address) spinner(form, R.id.sp_address_3).getSelectedItem()).getCode());
		assertEquals("역삼공인중개사", ((EditText) form.findViewById(R.id.et_registered_store_nm)).getText().toString());
		// Only the price is changed; typed without a comma, it is saved as 52000.
		type(form, R.id.et_selling_price, "52000");
		form.findViewById(R.id.btn_request).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.update_success_msg), ShadowToast.getTextOfLatestToast());
		// The row is found at index id − 1, which takes ids to be one more than the row's position
		// in the list.
		Map<String, Object> saved = StubServer.rows("request").get(((Number) row.get("id")).intValue() - 1);
		assertEquals("52000", saved.get("selling_price"));
		assertEquals("0255551234", saved.get("registered_store_phone"));
		assertEquals("agent@example.com", saved.get("registered_email"));

		// Results are handed back by hand. RESULT_OK from the form makes details finish, and
		// details' own result code is then passed to my list, which must reload to show 52000 in
		// its first row.
		shadowOf(details).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertTrue(details.isFinishing());
		shadowOf(mine).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> ((Request) list.getAdapter().getItem(0)).getSelling_price() == 52000);
	}

	@Test
	public void deleteAListing() throws Exception {
		MainActivity main = member("01055590005", 1, "한삭제");
		// my only listing: once it is gone, my listings are empty
		Map<String, Object> row = listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		RequestDetailsFragmentActivity details = openRow(mine, "역삼 아파트");

		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
		// Delete asks first, and the positive button confirms.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(details::isFinishing);
		assertEquals(details.getString(R.string.del_success_msg), ShadowToast.getTextOfLatestToast());
		// Deletion marks the row with del_fl Y rather than removing it, so the row is still found
		// at the same index.
		assertEquals("Y", StubServer.rows("request").get(((Number) row.get("id")).intValue() - 1).get("del_fl"));
		// Passing details' result to the list makes it reload; with its only listing gone, the tab
		// must show no titles.
		shadowOf(mine).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		waitTitles(tab(mine));
	}

	/** A listing changed on the server after my list loaded: details and edit form show, and save, the server's row. */
	@Test
	public void aListingChangedSinceTheListLoadedIsShownAndSavedAsTheServerHasIt() throws Exception {
		MainActivity main = member("01055590019", 1, "윤변경");
		Map<String, Object> row = listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		waitTitles(tab(mine), "역삼 아파트");
		// Renamed on the server after the list has shown the old title, so the list's own copy is
		// out of date when the row is tapped.
		row.put("title", "역삼 아파트 급매");
		list.getAdapter().getView(0, null, list).performClick();
		// Details must show the new title, so it reads the listing from the server and not from
		// the tapped row.
		RequestDetailsFragmentActivity details = details(shadowOf(mine).getNextStartedActivityForResult().intent, "역삼 아파트 급매");

		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_modify, 0);
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitFor(() -> "역삼 아파트 급매".equals(((EditText) form.findViewById(R.id.et_title)).getText().toString())
				&& spinner(form, R.id.sp_address_3).getSelectedItem() != null && spinner(form, R.id.sp_category_2).getSelectedItem() != null);
		// Saved without any edit; afterwards the server's title must still be the new one, not the
		// list's old copy.
		form.findViewById(R.id.btn_request).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals("역삼 아파트 급매", StubServer.rows("request").get(((Number) row.get("id")).intValue() - 1).get("title"));
	}

	/** My listings come back when the screen is recreated, as on a rotation. */
	@Test
	public void myListingsSurviveARecreate() throws Exception {
		MainActivity main = member("01055590020", 1, "정회전");
		menu(main, "나의매물");
		// An ActivityController is kept so recreate can rebuild the screen from its saved state.
		ActivityController<MyGetUserPagerActivity> mine = Robolectric.buildActivity(MyGetUserPagerActivity.class, TestSupport.nextStarted(main)).setup();
		TestSupport.drain();
		// After recreate, the address filter being visible again is taken as the tab having been
		// rebuilt with its filters.
		mine.recreate();
		TestSupport.drain();
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.sp_address_1).getVisibility());
	}

	/** Where the phone is: its network fix, with the location permission the app holds. */
	private static void here(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted, and the fix is stamped with the current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// The fix is set on the LocationManager's network provider, which is enabled, unlike
		// lastLocation, which only writes the app's preferences.
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** The map's shown markers (their titles) and info window. */
	private static ViewGroup mapView(MapActivity map) {
		// The map view's first child is the container whose children are the markers and any open
		// info window.
		return (ViewGroup) ((ViewGroup) map.findViewById(R.id.map_view)).getChildAt(0);
	}

	private static List<String> markers(MapActivity map) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < mapView(map).getChildCount(); i++)
			if (mapView(map).getChildAt(i) instanceof TextView)
				titles.add(((TextView) mapView(map).getChildAt(i)).getText().toString().replace("\u25BC ", ""));
		return titles;
	}

	/**
	 * Matched by suffix, so the prefix needs no stripping; the first matching marker is returned.
	 */
	private static View marker(MapActivity map, String title) {
		for (int i = 0; i < mapView(map).getChildCount(); i++)
			if (mapView(map).getChildAt(i) instanceof TextView
					&& ((TextView) mapView(map).getChildAt(i)).getText().toString().endsWith(title))
				return mapView(map).getChildAt(i);
		throw new AssertionError(title + " not on the map");
	}

	@Test
	public void mapShowsListingsInRangeAndOpensDetails() throws Exception {
		// The listings belong to a separate owner, so the map user is not their owner and later
		// gets no edit menu.
		Object owner = TestSupport.addUser("01055590010", "pw", 1, "지도주인", "R").get("id");
		listing(owner, 3, 1, "1168010100", "지도 아파트", 37.50, 127.03);
		listing(owner, 6, 3, "2635010500", "지도 상가", 35.16, 129.16);
		// A third listing marked del_fl Y must not appear among the markers.
		listing(owner, 3, 1, "1168010100", "지운 아파트", 37.50, 127.03).put("del_fl", "Y");
		// The phone sits about 140 m from the apartments and hundreds of kilometres from the shop
		// at 35.16, 129.16.
		here(37.501, 127.031);
		// Logged in after the listings and the location exist, so the map's first load already
		// sees them.
		MainActivity main = member("01055590011", 2, "이지도");
		menu(main, "지도");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.waitFor(() -> markers(map).containsAll(Arrays.asList("지도 아파트", "지도 상가")));
		assertFalse(markers(map).contains("지운 아파트"));

		// Category position 2 keeps only the shop, which is category 6; position 0 brings both
		// back.
		pick(map.getWindow().getDecorView(), R.id.sp_category_1, 2);
		TestSupport.waitFor(() -> markers(map).contains("지도 상가") && !markers(map).contains("지도 아파트"));
		pick(map.getWindow().getDecorView(), R.id.sp_category_1, 0);
		// Unticking the first transaction type hides the apartment, which is type 1, and ticking
		// it again restores it.
		map.findViewById(R.id.cb_transaction_type_1).performClick();
		TestSupport.waitFor(() -> markers(map).contains("지도 상가") && !markers(map).contains("지도 아파트"));
		map.findViewById(R.id.cb_transaction_type_1).performClick();
		TestSupport.waitFor(() -> markers(map).containsAll(Arrays.asList("지도 아파트", "지도 상가")));

		// 5 km around the phone
		((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_distance, 0);
		// Item 3 of the distance list sets 5 km, so the apartment about 140 m off stays and the
		// far shop goes. These checks run without waiting, so the markers must change as the item
		// is clicked.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
		assertEquals(5, MainApplication.mPreferOptions.getMapDistance());
		assertTrue(markers(map).contains("지도 아파트"));
		assertFalse(markers(map).contains("지도 상가"));

		// the info window comes with the listing's card once its picture is fetched
		TestSupport.waitFor(() -> {
			// The marker is tapped on each poll until the card's price view appears.
			marker(map, "지도 아파트").performClick();
			return mapView(map).findViewById(R.id.tv_price) != null;
		});
		// The 50000 price is shown as 50,000 followed by 만.
		assertEquals("50,000만", ((TextView) mapView(map).findViewById(R.id.tv_price)).getText().toString());
		// The info window is the last child; clicking it opens the listing's details.
		mapView(map).getChildAt(mapView(map).getChildCount() - 1).performClick();
		RequestDetailsFragmentActivity details = details(TestSupport.nextStarted(map), "지도 아파트");
		// not the owner: no edit or delete
		TestSupport.drain();
		// drain lets the menu finish building before the check, so a modify item added late would
		// still be caught.
		assertNull(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_modify));
	}

	@Test
	public void mapShowsThirtyMarkersAndKeepsOneTransactionTypeTicked() throws Exception {
		MainActivity main = member("01055590016", 2, "박상자");
		// 31 listings from another id, all at one point within range.
		for (int i = 1; i <= 31; i++)
			listing(MainApplication.mUser.getId() + 1000, 3, 1, "1168010100", "매물 " + i, 37.50, 127.03);
		here(37.501, 127.031);
		menu(main, "지도");
		MapActivity map = Robolectric.buildActivity(MapActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.waitFor(() -> markers(map).contains("매물 31"));
		// Only 30 markers are drawn: the first inserted, 매물 1, is left out and the newest, 매물 31,
		// is shown.
		assertEquals(30, markers(map).size());
		assertFalse(markers(map).contains("매물 1"));
		// Unticks types 1 to 3, which leaves type 4 as the only one ticked.
		for (int box : new int[] {R.id.cb_transaction_type_1, R.id.cb_transaction_type_2, R.id.cb_transaction_type_3})
			map.findViewById(box).performClick();
		CheckBox last = (CheckBox) map.findViewById(R.id.cb_transaction_type_4);
		// Unticking the last ticked type is refused: the box stays ticked and a toast asks for at
		// least one.
		last.performClick();
		assertTrue(last.isChecked());
		assertEquals("1개 이상 선택해주세요.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listingPushOpensItsDetails() throws Exception {
		Map<String, Object> owner = TestSupport.addUser("01055590012", "pw", 1, "푸시주인", "R");
		Map<String, Object> row = listing(owner.get("id"), 3, 1, "1168010100", "푸시 아파트", 37.50, 127.03);
		// a job seeker takes the listing on another phone; the server pushes that to the owner
		TestSupport.addUser("01055590013", "pw", 2, "구직자", "R");
		// Logs in as the seeker the way another phone would, sending the MD5 of the password, and
		// keeps the session cookie for the next call.
		String cookie = post("/mobile/user/login.do", "phone=01055590013&user_gb=2&user_pw=" + EncryptUtil.getEncMD5("pw"), null);
		// Taking the listing makes the server push to the owner; the newest push's data must carry
		// push_type 9.
		post("/mobile/request/updateSeeker.do", "id=" + row.get("id"), cookie);
		Map<?, ?> data = (Map<?, ?>) StubServer.pushes().get(StubServer.pushes().size() - 1).get("data");
		assertEquals("9", data.get("push_type"));

		// Copies the push data into the intent's extras as strings, with from set to gcm, and
		// hands the intent to the listener service.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class).putExtra("from", "gcm");
		for (Map.Entry<?, ?> e : data.entrySet())
			push.putExtra((String) e.getKey(), (String) e.getValue());
		// create then startCommand deliver the intent; a notification under NOTIFICATION_ID must
		// follow.
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(notices).getNotification(StaticValues.NOTIFICATION_ID) != null);

		// The notification's content intent is what a tap would send; starting the launcher with
		// it must open that listing's details.
		Intent tapped = shadowOf(shadowOf(notices).getNotification(StaticValues.NOTIFICATION_ID).contentIntent).getSavedIntent();
		MainActivity main = TestSupport.startApp(tapped);
		details(TestSupport.nextStarted(main), "푸시 아파트");
	}

	/** A call to the stand-in server as another phone would make it; returns the session cookie it sets. */
	private static String post(String path, String body, String cookie) throws Exception {
		// Calls the StubServer port directly over HTTP, bypassing the app. Writing a body turns
		// the request into a POST, and a 200 is asserted before the Set-Cookie header is read,
		// which is null when the server sets none.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + path).openConnection();
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		return c.getHeaderField("Set-Cookie");
	}

	@Test
	public void roadAddressSearchFromAListing() throws Exception {
		MainActivity main = member("01055590014", 1, "윤주소");
		listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "주소 아파트", 37.50, 127.03);
		RequestDetailsFragmentActivity details = openRow(myListings(main), "주소 아파트");
		Address[] chosen = new Address[1];
		// The dialog is shown over the details screen with a callback that keeps the picked
		// address in a one-element array, so the lambda can write to it.
		new SelectAddressDialog(details, a -> chosen[0] = a).show(details.getSupportFragmentManager(), "address");
		TestSupport.drain();
		Dialog dialog = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("address")).getDialog();
		EditText search = (EditText) dialog.findViewById(R.id.et_search);
		search.setText("테");
		// A one-character keyword is refused with a toast.
		dialog.findViewById(R.id.btn_search).performClick();
		assertEquals(details.getString(R.string.two_keyword_msg), ShadowToast.getTextOfLatestToast());

		search.setText("테헤란로");
		dialog.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		// 테헤란로 returns one address; its road, lot and building forms are checked, and the total
		// count text reads 1.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Address found = (Address) list.getAdapter().getItem(0);
		assertEquals("서울특별시 강남구 테헤란로 152 (역삼동)", found.getAddressWay());
		assertEquals("서울특별시 강남구 역삼동 737", found.getAddress());
		assertEquals("강남파이낸스센터", found.getDetailBuilding());
		assertEquals(37.5, found.getY(), 1e-9);
		assertEquals(details.getString(R.string.address_total_count, "1"),
				((TextView) dialog.findViewById(R.id.tv_total_count)).getText().toString());

		// a row picks the address and offers the map, copying and sharing
		choose(list, 4);
		// Item 4 both picks the address for the callback and shares the lot address; item 3 shares
		// the road address instead.
		assertEquals(found, chosen[0]);
		assertEquals("서울특별시 강남구 역삼동 737", shared(details));
		choose(list, 3);
		assertEquals(found.getAddressWay(), shared(details));
		// Item 2 copies the road address to the clipboard.
		choose(list, 2);
		ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(found.getAddressWay(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		choose(list, 0);
		// Item 0 opens a geo URI whose query is the road address with its parenthesised part cut
		// off, keeping the trailing space.
		assertEquals("geo:0,0?q=서울특별시 강남구 테헤란로 152 ", TestSupport.nextStarted(details).getDataString());
	}

	/** Taps the address list's first row and that item of the dialog it opens. */
	private static void choose(ListView list, int item) {
		// Always the first row, since the search returned one; the row's root view carries the
		// click.
		list.getAdapter().getView(0, null, list).findViewById(R.id.root).performClick();
		// The dialog's list gets the item as both its position and its id.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	/** The text of the share chooser the activity opened next. */
	private static String shared(Activity activity) throws Exception {
		// The shared text is read from the intent wrapped inside the chooser.
		Intent share = TestSupport.nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		return ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void formRefusesAMissingCategoryOrPrice() throws Exception {
		AddRequestActivity form = registerForm(member("01055590015", 1, "조실수"));
		// The server's row count is kept to show that neither refused attempt adds a row.
		int before = StubServer.rows("request").size();
		// With no category picked, the form asks for one first; after category position 2, it asks
		// for the selling price.
		form.findViewById(R.id.btn_request).performClick();
		assertEquals("대분류를 선택해주세요.", ShadowToast.getTextOfLatestToast());

		pick(form.getWindow().getDecorView(), R.id.sp_category_1, 2);
		form.findViewById(R.id.btn_request).performClick();
		assertEquals("매매가격을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		// drain lets any pending request finish before the counts are compared.
		TestSupport.drain();
		assertEquals(before, StubServer.rows("request").size());
		assertFalse(form.isFinishing());
	}

	@Test
	public void adminRegistersAListingForAMember() throws Exception {
		Object member = TestSupport.addUser("01055590017", "pw", 1, "서회원", "R").get("id");
		// admin_fl Y is set on the created account after addUser, which makes this user the admin.
		TestSupport.addUser("01055590018", "pw", 2, "관리자", "R").put("admin_fl", "Y");
		// Uses start, not member, since the account already exists with its admin flag.
		MainActivity main = start("01055590018", 2);
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_member_management, 0);
		MemberManagementActivity members = Robolectric.buildActivity(MemberManagementActivity.class, TestSupport.nextStarted(main)).setup().get();
		ListView list = (ListView) members.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Opens the more menu on the matching member's row; item 2 of that dialog starts the
		// registration form for that member.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("서회원".equals(((User) list.getAdapter().getItem(i)).getUser_nm()))
				list.getAdapter().getView(i, null, list).findViewById(R.id.view_more).performClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
		ShadowActivity.IntentForResult started = shadowOf(members).getNextStartedActivityForResult();
		assertEquals(StaticValues.GO_ADD_REQUEST, started.requestCode);
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, started.intent).setup().get();
		TestSupport.waitFor(() -> spinner(form, R.id.sp_address_3).getSelectedItem() != null);
		// The form comes with the member's name already filled in as registrant.
		assertEquals("서회원", ((EditText) form.findViewById(R.id.et_registered_nm)).getText().toString());

		fill(form, "대리 등록 아파트");
		form.findViewById(R.id.btn_request).performClick();
		TestSupport.waitFor(form::isFinishing);
		Map<String, Object> row = StubServer.rows("request").get(StubServer.rows("request").size() - 1);
		assertEquals("대리 등록 아파트", row.get("title"));
		// The saved row belongs to the member, not to the admin who filled in the form.
		assertEquals(String.valueOf(member), String.valueOf(row.get("user_id")));
	}

	@Test
	public void aListingPushOpensOnceAndTheMenuStaysSingleWhenTheMainScreenIsRecreated() throws Exception {
		// Only the server is started and no member is stored; the launcher is built directly with
		// a pushItem extra holding an empty Request.
		TestSupport.startServer();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("pushItem", new Request())).setup();
		assertEquals(RequestDetailsFragmentActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// After recreate, the same intent must not open details a second time, and the main menu
		// frame must hold one child, not two.
		main.recreate();
		TestSupport.drain();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.frame_main_menu)).getChildCount());
	}

	@Test
	public void mapKeepsTheSavedDistanceAndOneMapWhenRecreated() throws Exception {
		Object owner = TestSupport.addUser("01055590021", "pw", 1, "거리주인", "R").get("id");
		listing(owner, 3, 1, "1168010100", "가까운 아파트", 37.50, 127.03);
		listing(owner, 6, 3, "2635010500", "먼 상가", 35.16, 129.16);
		here(37.501, 127.031);
		MainActivity main = member("01055590022", 2, "거리회원");
		// A 5 km distance is saved before the map opens, so the first load already leaves out the
		// far shop.
		MainApplication.mPreferOptions.setMapDistance(5);
		menu(main, "지도");
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, TestSupport.nextStarted(main)).setup();
		TestSupport.waitFor(() -> markers(map.get()).contains("가까운 아파트"));
		assertFalse(markers(map.get()).contains("먼 상가"));
		// After recreate, the saved distance still applies, and map_view holds one map rather than
		// a second added on top.
		map.recreate();
		TestSupport.waitFor(() -> markers(map.get()).contains("가까운 아파트"));
		assertEquals(1, ((ViewGroup) map.get().findViewById(R.id.map_view)).getChildCount());
	}
}
