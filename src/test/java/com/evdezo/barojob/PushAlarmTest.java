/*
 * Robolectric tests that drive the admin screens for push alarms, advertisements and beacons from
 * end to end, plus one member who receives an alarm. Each test seeds rows with member(),
 * newBeacon(), sentAlarm() or StubServer.insert, logs in through startAdmin or startAs, and opens
 * a screen from the admin side menu with adminMenu. Child screens started for a result are built
 * by open(), which records their intents in the static requests map, and done() later reads that
 * map to hand each result back to its caller. Outcomes are checked on the screens (list rows,
 * button labels, toasts) and in the server's rows, pushes and mails. Phones, names, uuids and
 * titles carry a per-test number so that rows other tests leave in the shared store do not
 * collide.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evdezo.barojob.activity.AddAdvertisementActivity;
import com.evdezo.barojob.activity.AddBeaconActivity;
import com.evdezo.barojob.activity.AddPushAlarmActivity;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.activity.PushAlarmActivity;
import com.evdezo.barojob.activity.PushAlarmDetailsActivity;
import com.evdezo.barojob.activity.PushAlarmDialogActivity;
import com.evdezo.barojob.activity.SelectBeaconActivity;
import com.evdezo.barojob.activity.SelectLocationActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.activity.BeaconManagementActivity;
import com.evdezo.barojob.activity.BeaconMultipleManagementActivity;
import com.evdezo.barojob.fragment.AdminMenuFragment;
import com.evdezo.barojob.gcm.MyGcmListenerService;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.pagerAdapter.ReceiverBeaconPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import eu.janmuller.android.simplecropimage.CropImage;

import server.StubServer;

/** G1-G8, K3, K4: push alarms, advertisements and beacons, as an admin (and a member) does them. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest extends AppTest {

	/** The launcher with a stored admin, who is logged in on the way to the main screen. */
	private static MainActivity startAdmin(String phone, String name) throws Exception {
		// The admin flag is set on the row that member() returns, and it has to be set before
		// startAs logs this phone in.
		member(phone, name).put("admin_fl", "Y");
		return startAs(phone);
	}

	/**
	 * The password "pw" + phone and the value 2 are the same ones member() passes to
	 * TestSupport.addUser, so the stored login matches the seeded member.
	 */
	private static MainActivity startAs(String phone) throws Exception {
		TestSupport.storeUser(phone, "pw" + phone, 2);
		return TestSupport.startApp();
	}

	/** Picks an entry of the admin side menu and builds the screen it opens. */
	private static <T extends Activity> T adminMenu(MainActivity main, int itemId, Class<T> cls) throws Exception {
		// Each AdminMenuFragment found fires the item through performIdentifierAction, as a tap on
		// the navigation drawer would. Other fragments are skipped.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof AdminMenuFragment)
				((NavigationView) f.getView().findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
		// The intent started from the main screen has to name the expected class before that class
		// is built from it.
		Intent intent = TestSupport.nextStarted(main);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, so its views and adapters
		// exist when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity started for a result, built. */
	private static <T extends Activity> T open(Activity activity, Class<T> cls) throws Exception {
		// TestSupport.nextStarted is called before the shadow's next started-for-result entry is
		// read. The entry's intent both checks the target class and builds the screen.
		TestSupport.nextStarted(activity);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started.intent).setup().get();
		// The intent is kept under the built screen so that done() can later call receiveResult
		// with the very intent the caller started.
		requests.put(screen, started.intent);
		return screen;
	}

	/** The compose screen, opened by the add button of the push alarm list. */
	private static AddPushAlarmActivity compose(PushAlarmActivity alarms) throws Exception {
		// The add action of the list's options menu starts the compose screen for a result, and
		// open() then picks that up.
		shadowOf(alarms).clickMenuItem(R.id.action_add);
		return open(alarms, AddPushAlarmActivity.class);
	}

	private static void waitToast(String text) throws Exception {
		// Only the most recent toast is compared, and it has to equal the text exactly.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The last support AlertDialog shown. */
	private static AlertDialog alert() {
		// Every dialog shown so far is scanned and the last AlertDialog wins. If none has been
		// shown, null is returned, and choose() and confirm() would then fail with a
		// NullPointerException.
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				last = (AlertDialog) d;
		return last;
	}

	/** Picks an entry of the last item dialog shown. */
	private static void choose(int which) throws Exception {
		ListView items = alert().getListView();
		// The click goes through the dialog's ListView with position and id both set to which and
		// no row view, as the item dialogs here are opened by view_more and attachment buttons.
		items.performItemClick(null, which, which);
		TestSupport.drain();
	}

	private static void confirm() throws Exception {
		// Only the positive button is pressed. Delete flows in the tests call confirm() right
		// after choose() or after a delete action.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.drain();
	}

	private static ListView list(Activity activity) throws Exception {
		// The search starts at the decor view, so the list can be found anywhere in the activity's
		// layout.
		return list(activity.getWindow().getDecorView());
	}

	private static ListView list(View view) throws Exception {
		// The list is looked up by the framework id android.R.id.list. Its adapter is the
		// condition waited for, because the screens here fill it only after data has been loaded.
		ListView list = (ListView) view.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The row of the list whose text shows the value (laid out first). */
	private static View row(ListView list, String text) {
		// The missing text becomes an AssertionError. listed() returns null instead, so it can be
		// used inside a wait condition.
		View row = listed(list, text);
		if (row == null)
			throw new AssertionError(text + " not listed");
		return row;
	}

	private static View listed(ListView list, String text) {
		// Each row is built fresh with getView(i, null, list) rather than read from the laid-out
		// children, so rows that are scrolled off are found too. The adapter is read again on
		// every pass. Rows match on whole strings, so "74 목록 1" does not match a row showing only
		// "74 목록 11".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text))
				return row;
		}
		return null;
	}

	private static List<String> texts(View view) {
		// The walk is depth first and adds a view's own text before its children's, in child
		// order. EditText and Button are TextViews, so their text is collected too, and get(0) is
		// the first text in layout order.
		List<String> out = new ArrayList<>();
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** Registers a beacon through the registry's add screen. */
	private static void addBeacon(BeaconManagementActivity registry, String uuid, String major, String minor) throws Exception {
		// addBeacon never calls done(), so the registry does not receive the add screen's result.
		// beaconRegistry calls refresh() itself before reading the list.
		shadowOf(registry).clickMenuItem(R.id.action_add);
		AddBeaconActivity add = open(registry, AddBeaconActivity.class);
		type(add, R.id.et_uuid, uuid);
		type(add, R.id.et_major, major);
		type(add, R.id.et_minor, minor);
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(add::isFinishing);
		// A finished add screen that still holds RESULT_OK is what the test takes as a registered
		// beacon. A refused input leaves the screen open instead.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	/** The screens built by open(), with the intent each was started by. */
	private static final Map<Activity, Intent> requests = new HashMap<>();

	/** Waits for a screen to close and hands its result to the screen that started it. */
	private static void done(Activity screen, Activity caller) throws Exception {
		// If the screen was not built by open(), requests.get returns null and the result is
		// delivered with a null request intent.
		TestSupport.waitFor(screen::isFinishing);
		// The caller gets the same result code and intent the screen set before finishing, as it
		// would when the framework returned them.
		shadowOf(caller).receiveResult(requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Checks the listed rows showing these texts, after filtering by the search box, and confirms. */
	private static void pick(Activity picker, Activity caller, String search, String... shown) throws Exception {
		// The list is fetched first so that its adapter exists before the search text filters it.
		// Each shown text is then clicked once, which toggles that row's check.
		ListView list = list(picker);
		type(picker, R.id.et_search, search);
		for (String text : shown)
			row(list, text).performClick();
		shadowOf(picker).clickMenuItem(R.id.action_confirm);
		// Confirming finishes the picker. done() then hands the picked rows back to the caller,
		// whose labels the tests read next.
		done(picker, caller);
	}

	/** A place taken from the map dialog of that tag by a tap on its map, once the screen shows it. */
	private static void tapMap(AppCompatActivity screen, String tag, Callable<Boolean> taken) throws Exception {
		// The map dialog is a fragment added under the given tag, which the tests name as
		// "select_map" and "picker_address_map".
		TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View map = screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
		// The map is added into frame_map only after the dialog is shown, and its first child is
		// the view that takes the tap.
		TestSupport.waitFor(() -> ((ViewGroup) map.findViewById(R.id.frame_map)).getChildCount() > 0);
		((ViewGroup) map.findViewById(R.id.frame_map)).getChildAt(0).performClick();
		// the tapped point is taken once its address lookup is back; confirm refuses it before
		TestSupport.waitFor(() -> {
			// Confirm is clicked on every pass of the wait, because it is refused until the tapped
			// point has an address.
			map.findViewById(R.id.btn_confirm).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the map's snapshot is handed over posted
			// The caller's condition decides when a place counts as taken: a new row in the place
			// list, or a visible location view on the compose screen.
			return taken.call();
		});
	}

	private static Map<String, Object> member(String phone, String name) throws Exception {
		// Every member gets the password "pw" + phone, the value 2 and "R". The row returned is
		// the one the tests later change or read the id of.
		return TestSupport.addUser(phone, "pw" + phone, 2, name, "R");
	}

	private static Map<String, Object> newBeacon(String uuid) {
		Map<String, Object> b = new HashMap<>();
		// The uuid is the only field that differs between beacons, so it is what the lists and
		// rowsWhere look them up by.
		b.put("uuid", uuid);
		// Major and minor are fixed at 7 and 8 and stored as Long, like the other numeric fields
		// the tests insert.
		b.put("major", 7L);
		b.put("minor", 8L);
		// The inserted row is returned so that id() can read its id.
		return StubServer.insert("beacon", b);
	}

	@Test
	public void composeAndSendToMembersBeaconsAndPlaces() throws Exception {
		// Two members whose names both hold "72" are seeded, so a single search for "72" in the
		// user picker shows both.
		member("01055572002", "수신갑72");
		member("01055572003", "수신을72");
		Object beacon = id(newBeacon("72001-SEND"));
		MainActivity main = startAdmin("01055572001", "발신72");
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		AddPushAlarmActivity add = compose(alarms);

		add.findViewById(R.id.btn_select_receiver).performClick();
		// Both members are checked in the user picker and the result goes back to the compose
		// screen.
		pick(open(add, SelectUserActivity.class), add, "72", "수신갑72", "수신을72");
		add.findViewById(R.id.btn_select_beacon).performClick();
		// The beacon is found by searching for the uuid prefix and is checked by its full uuid.
		pick(open(add, SelectBeaconActivity.class), add, "72001", "72001-SEND");
		add.findViewById(R.id.btn_select_location).performClick();
		SelectLocationActivity places = open(add, SelectLocationActivity.class);
		// The add action of the place picker opens the map dialog tagged "select_map". The place
		// counts as taken once the picker's list has a row.
		shadowOf(places).clickMenuItem(R.id.action_add);
		tapMap(places, "select_map", () -> list(places).getAdapter().getCount() > 0);
		shadowOf(places).clickMenuItem(R.id.action_confirm);
		done(places, add);
		// Two picked receivers give a label that ends in "72 외 1".
		assertTrue(((TextView) add.findViewById(R.id.btn_select_receiver)).getText().toString().endsWith("72 외 1"));
		// One chosen place gives the label "1곳".
		assertEquals("1곳", ((TextView) add.findViewById(R.id.btn_select_location)).getText().toString());

		type(add, R.id.et_radius, "300");
		type(add, R.id.et_title, "72 점검 안내");
		type(add, R.id.et_msg, "오늘 점검합니다");
		((CheckBox) add.findViewById(R.id.cb_popup_fl)).setChecked(true);
		add.findViewById(R.id.btn_attachment).performClick();
		// Entry 3 of the attachment dialog opens the address map tagged "picker_address_map", and
		// view_location becomes visible once a point is taken.
		choose(3);
		tapMap(add, "picker_address_map", () -> add.findViewById(R.id.view_location).getVisibility() == View.VISIBLE);
		// The push count is taken before the test send so the following checks work from a
		// baseline.
		int pushes = StubServer.pushes().size();
		shadowOf(add).clickMenuItem(R.id.action_test_send);
		waitToast(add.getString(R.string.test_send_success_msg));
		// A test send adds exactly one push.
		assertEquals(pushes + 1, StubServer.pushes().size());

		shadowOf(add).clickMenuItem(R.id.action_send);
		TestSupport.waitFor(add::isFinishing);
		// Only rows with test_fl "N" are searched, because the test send also stores a row with
		// the same title (mistakesAreRefused shows such a row with test_fl "Y").
		Map<String, Object> alarm = TestSupport.rowsWhere("pushalarm", "test_fl", "N").stream()
				.filter(x -> "72 점검 안내".equals(x.get("title"))).findFirst().get();
		assertEquals("Y", alarm.get("popup_fl"));
		// The stored msg_type is 4 after the map attachment was chosen through entry 3.
		assertEquals("4", String.valueOf(alarm.get("msg_type")));
		// The server stores the attachment under upload/pushalarm/.
		assertTrue(String.valueOf(alarm.get("attachment")).startsWith("upload/pushalarm/"));
		assertEquals(2, TestSupport.rowsWhere("pushalarm_receiver", "pushalarm_id", alarm.get("id")).size());
		// The one beacon linked to the alarm is the beacon seeded at the start.
		assertEquals(beacon, TestSupport.rowsWhere("pushalarm_beacon", "pushalarm_id", alarm.get("id")).get(0).get("beacon_id"));
		// Places are stored as location rows tied to their owner by tb_nm and tb_id, so both are
		// matched here.
		assertEquals(1, TestSupport.rowsWhere("location", "tb_id", alarm.get("id")).stream().filter(l -> "pushalarm".equals(l.get("tb_nm"))).count());
		// Three pushes are added in all: one from the test send and one for each of the two
		// receivers (1 + 2 = 3). The beacon and the place add none.
		assertEquals(pushes + 3, StubServer.pushes().size());
		done(add, alarms);
		// After the result returns, the list shows the new alarm, and one of its row texts is "2",
		// one for each receiver.
		assertTrue(texts(row(list(alarms), "72 점검 안내")).contains("2"));
	}

	/** An alarm the admin sent to the members, with one beacon and one place. */
	private static Map<String, Object> sentAlarm(String title, Object admin, Object beacon, Object... members) {
		// The alarm fields given are radius 500.0, msg_type 1, click_type 2 and popup_fl and
		// test_fl "N". editASentAlarm expects the radius to show as "500".
		Map<String, Object> a = new HashMap<>();
		a.put("title", title);
		a.put("msg", title + " 본문");
		a.put("msg_type", 1L);
		a.put("click_type", 2L);
		a.put("radius", 500.0);
		a.put("popup_fl", "N");
		a.put("test_fl", "N");
		a.put("user_id", admin);
		// The row returned by insert replaces the local map, and its id is what link() copies into
		// each linked row.
		a = StubServer.insert("pushalarm", a);
		// Only the first member gets receive_fl "Y". members[0] is read only inside the loop, so
		// passing no members adds no receiver rows and never reads it.
		for (Object m : members)
			StubServer.insert("pushalarm_receiver", link(a, "user_id", m, "receive_fl", m == members[0] ? "Y" : "N"));
		StubServer.insert("pushalarm_beacon", link(a, "beacon_id", beacon));
		// The place's address is the title followed by " 광장", which the details and edit tests
		// look for.
		Map<String, Object> place = link(a, "address", title + " 광장", "latitude", 37.5, "longitude", 127.0);
		place.put("tb_nm", "pushalarm");
		// link() always writes pushalarm_id, but location rows point to their owner through tb_nm
		// and tb_id, so the id is moved to tb_id.
		place.put("tb_id", place.remove("pushalarm_id"));
		StubServer.insert("location", place);
		return a;
	}

	private static Map<String, Object> link(Map<String, Object> alarm, Object... kv) {
		// Each linked row starts with the alarm's id under pushalarm_id.
		Map<String, Object> row = new HashMap<>();
		row.put("pushalarm_id", alarm.get("id"));
		// kv alternates keys and values. An odd count reads past the end and throws, and every key
		// has to be a String.
		for (int i = 0; i < kv.length; i += 2)
			row.put((String) kv[i], kv[i + 1]);
		return row;
	}

	/** The view of the details page at that position, once the pager has shown it. */
	private static View page(ViewPager pager, int position) throws Exception {
		// The fragment comes from the pager's adapter, so it can be fetched before the pager has
		// made its view. The view becoming non-null is the condition waited for.
		Fragment page = ((ReceiverBeaconPagerAdapter) pager.getAdapter()).getItem(position);
		TestSupport.waitFor(() -> page.getView() != null);
		return page.getView();
	}

	private static Object id(Map<String, Object> row) {
		// The id of a seeded or inserted row is what the tests link rows by and look rows up by.
		return row.get("id");
	}

	@Test
	public void alarmDetailsShowReceiversBeaconsAndPlaces() throws Exception {
		Object a = id(member("01055573002", "읽음73"));
		Object b = id(member("01055573003", "안읽음73"));
		Object beacon = id(newBeacon("73001-DETAIL"));
		MainActivity main = startAdmin("01055573001", "상세73");
		// The alarm is sent under the logged-in admin's id from MainApplication.mUser, so it
		// appears in that admin's alarm list.
		sentAlarm("73 상세 알림", MainApplication.mUser.getId(), beacon, a, b);
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		row(list(alarms), "73 상세 알림").performClick();
		PushAlarmDetailsActivity details = open(alarms, PushAlarmDetailsActivity.class);

		ViewPager pager = (ViewPager) details.findViewById(R.id.container);
		// The first tab's title counts the two receivers.
		assertEquals("수신자 2", pager.getAdapter().getPageTitle(0));
		ListView receivers = list(page(pager, 0));
		assertEquals(2, receivers.getAdapter().getCount());
		// "미확인 1" counts the one receiver whose receive_fl is "N", which is the second member
		// passed to sentAlarm.
		assertEquals("미확인 1", ((TextView) page(pager, 0).findViewById(R.id.tv_unconfirmed)).getText().toString());
		View unread = row(receivers, "안읽음73");
		unread.findViewById(R.id.btn_call).performClick();
		// getNextStartedActivity takes out the intent the click just started, so each of the three
		// checks reads its own click's intent. The call button dials the member's phone with a
		// tel: URI.
		assertEquals("tel:01055573003", shadowOf(details).getNextStartedActivity().getData().toString());
		unread.findViewById(R.id.btn_chatting).performClick();
		assertEquals(ChattingActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// A click on the row itself, away from its buttons, opens the member's profile.
		unread.performClick();
		assertEquals(ProfileDetailsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// The pager is moved before the page is fetched, so the beacon page's view gets made. Page
		// 2 is handled the same way.
		pager.setCurrentItem(1);
		assertTrue(texts(row(list(page(pager, 1)), "73001-DETAIL")).contains("73001-DETAIL"));
		pager.setCurrentItem(2);
		// row() throws unless the place page lists the seeded address, so this line is itself the
		// check.
		row(list(page(pager, 2)), "73 상세 알림 광장");
	}

	@Test
	public void alarmListPagesFiltersAndDeletes() throws Exception {
		MainActivity main = startAdmin("01055574001", "목록74");
		long admin = MainApplication.mUser.getId();
		Object beacon = id(newBeacon("74001-LIST"));
		// Thirty-one alarms with no receivers are seeded, one more than the 30 rows the list loads
		// at first.
		for (int i = 1; i <= 31; i++)
			sentAlarm("74 목록 " + i, admin, beacon);
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		ListView list = list(alarms);
		// The first page holds 30 rows, with the newest alarm at the top.
		assertEquals(30, list.getAdapter().getCount());
		assertEquals("74 목록 31", texts(list.getAdapter().getView(0, null, list)).get(0));

		// resting on the last row loads the older ones
		list.setSelection(29);
		// populateItems lays out the rows so that the selection of the last row counts before the
		// scroll listener is called by hand with SCROLL_STATE_IDLE.
		shadowOf(list).populateItems();
		alarms.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 30);
		// The search keeps the 11 titles that hold "74 목록 1": 1 and 10 through 19. "74 목록 31" does
		// not hold it.
		type(alarms, R.id.et_search, "74 목록 1");
		assertEquals(11, list.getAdapter().getCount());

		// row() takes the first match, which is exactly "74 목록 1". Its view_more dialog's entry 1
		// deletes, and confirm() answers the prompt.
		row(list, "74 목록 1").findViewById(R.id.view_more).performClick();
		choose(1);
		confirm();
		waitToast(alarms.getString(R.string.del_success_msg));
		// The alarm is marked deleted with del_fl "Y", and its row stays in the store.
		assertEquals("Y", TestSupport.rowsWhere("pushalarm", "title", "74 목록 1").get(0).get("del_fl"));
		// The filtered list drops from 11 rows to 10 once the deleted alarm is gone.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
	}

	@Test
	public void aTappedAlarmOpensItsDetailsThroughTheList() throws Exception {
		member("01055574101", "탭74");
		// An empty PushAlarm under the "pushItem" extra is the tapped notification the launch
		// receives.
		Intent tapped = new Intent().putExtra("pushItem", new PushAlarm());
		// The stored user is cleared, so this launch carries no saved login.
		MainApplication.mPreferOptions.setUser(null);
		MainActivity main = TestSupport.startApp(tapped);
		Intent list = TestSupport.nextStarted(main);
		// The launch with that extra leads straight to the alarm list.
		assertEquals(PushAlarmActivity.class.getName(), list.getComponent().getClassName());
		PushAlarmActivity alarms = Robolectric.buildActivity(PushAlarmActivity.class, list).setup().get();
		// The list then starts the details screen for a result on its own.
		assertNotNull(open(alarms, PushAlarmDetailsActivity.class));
	}

	@Test
	public void editASentAlarm() throws Exception {
		Object a = id(member("01055575002", "수정갑75"));
		Object b = id(member("01055575003", "수정을75"));
		MainActivity main = startAdmin("01055575001", "수정75");
		// The alarm gets two receivers, one beacon and the default place and radius from
		// sentAlarm.
		Object alarm = id(sentAlarm("75 수정 전", MainApplication.mUser.getId(), id(newBeacon("75001-EDIT")), a, b));
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		row(list(alarms), "75 수정 전").findViewById(R.id.view_more).performClick();
		// Entry 0 of the view_more dialog opens the compose screen in edit mode for that alarm.
		choose(0);
		AddPushAlarmActivity edit = open(alarms, AddPushAlarmActivity.class);
		// The labels fill in only after the alarm's receivers and places have loaded, so both of
		// them make up the wait condition.
		TestSupport.waitFor(() -> "1곳".equals(((TextView) edit.findViewById(R.id.btn_select_location)).getText().toString())
				&& ((TextView) edit.findViewById(R.id.btn_select_receiver)).getText().toString().endsWith("75 외 1"));
		// The stored radius 500.0 is shown as "500".
		assertEquals("500", ((EditText) edit.findViewById(R.id.et_radius)).getText().toString());

		type(edit, R.id.et_title, "75 수정 후");
		shadowOf(edit).clickMenuItem(R.id.action_send);
		// In edit mode, send reports update_success_msg rather than closing straight away.
		waitToast(edit.getString(R.string.update_success_msg));
		Map<String, Object> row = TestSupport.rowsWhere("pushalarm", "id", alarm).get(0);
		assertEquals("75 수정 후", row.get("title"));
		// Changing only the title keeps both receiver rows and the original place.
		assertEquals(2, TestSupport.rowsWhere("pushalarm_receiver", "pushalarm_id", alarm).size());
		assertEquals("75 수정 전 광장", TestSupport.rowsWhere("location", "tb_id", alarm).stream().filter(l -> "pushalarm".equals(l.get("tb_nm")))
				.findFirst().get().get("address"));
		done(edit, alarms);
		row(list(alarms), "75 수정 후");
	}

	@Test
	public void mailAMemberFromMemberManagement() throws Exception {
		Map<String, Object> m = member("01055576002", "메일76");
		// The email is put on the member's returned row before the admin logs in and lists
		// members.
		m.put("email", "mail76@example.com");
		MainActivity main = startAdmin("01055576001", "관리76");
		MemberManagementActivity members = adminMenu(main, R.id.navi_member_management, MemberManagementActivity.class);
		ListView list = list(members);
		type(members, R.id.et_search, "메일76");
		row(list, "메일76").findViewById(R.id.view_more).performClick();
		// Entry 4 of the member's view_more dialog opens the compose screen as a mail form.
		choose(4);
		AddPushAlarmActivity mail = open(members, AddPushAlarmActivity.class);
		assertEquals("메일", mail.getTitle().toString());
		// For mail, the receiver label is the name followed by the email in parentheses.
		assertEquals("메일76(mail76@example.com)", ((TextView) mail.findViewById(R.id.btn_select_receiver)).getText().toString());

		type(mail, R.id.et_radius, "1");
		type(mail, R.id.et_title, "76 안내 메일");
		type(mail, R.id.et_msg, "메일 본문입니다");
		shadowOf(mail).clickMenuItem(R.id.action_send);
		waitToast("메일이 전송되었습니다.");
		assertTrue(mail.isFinishing());
		// The last mail recorded by StubServer is the one just sent, and its recipient, subject
		// and text come from the form.
		Map<String, String> sent = StubServer.mails().get(StubServer.mails().size() - 1);
		assertEquals("mail76@example.com", sent.get("recipient"));
		assertEquals("76 안내 메일", sent.get("subject"));
		assertEquals("메일 본문입니다", sent.get("text"));

		// the push entry opens the same screen for a push to that member
		row(list, "메일76").findViewById(R.id.view_more).performClick();
		// Entry 3 opens the same compose screen as a push, with only the name as the receiver
		// label.
		choose(3);
		AddPushAlarmActivity push = open(members, AddPushAlarmActivity.class);
		assertEquals("푸시", push.getTitle().toString());
		assertEquals("메일76", ((TextView) push.findViewById(R.id.btn_select_receiver)).getText().toString());
	}

	/** A picture from the gallery, cropped, as the attachment of the screen. */
	private static void attachPhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.btn_attachment).performClick();
		// Entry 0 of the attachment dialog starts a picker for a result, and the result is
		// answered with a local photo file.
		choose(0);
		File photo = TestSupport.photo();
		TestSupport.nextStarted(screen);
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The main looper runs for 500 ms after the gallery result and before the crop request is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.nextStarted(screen);
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The photo is passed on to CropImage, and that screen's result finishes the attachment.
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The crop result gives back the same image-path the crop request named, which makes the
		// written path the attachment.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("image-path", crop.intent.getStringExtra("image-path")));
	}

	@Test
	public void advertisementsAreAddedEditedListedAndDeleted() throws Exception {
		MainActivity main = startAdmin("01055577001", "광고77");
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		((TabLayout) alarms.findViewById(R.id.tabs)).getTabAt(1).select();
		// With tab 1 selected, the add action opens the advertisement form instead of the push
		// compose screen.
		shadowOf(alarms).clickMenuItem(R.id.action_add);
		AddAdvertisementActivity add = open(alarms, AddAdvertisementActivity.class);
		type(add, R.id.et_advertise_nm, "77 봄맞이 광고");
		type(add, R.id.et_advertise_content, "전 품목 할인");
		shadowOf(add).clickMenuItem(R.id.action_send);
		// Sending without an image is refused at once with add_image_msg.
		assertEquals(add.getString(R.string.add_image_msg), ShadowToast.getTextOfLatestToast());
		attachPhoto(add);
		shadowOf(add).clickMenuItem(R.id.action_send);
		waitToast(add.getString(R.string.add_success_msg));
		Object id = id(TestSupport.rowsWhere("advertisement", "advertise_nm", "77 봄맞이 광고").get(0));
		// The server stores the image under upload/advertisement/.
		assertTrue(String.valueOf(TestSupport.rowsWhere("advertisement", "id", id).get(0).get("attachment")).startsWith("upload/advertisement/"));
		done(add, alarms);

		ListView list = list(alarms);
		row(list, "77 봄맞이 광고").findViewById(R.id.view_more).performClick();
		// Entry 0 of an ad's view_more dialog opens the form in edit mode.
		choose(0);
		AddAdvertisementActivity edit = open(alarms, AddAdvertisementActivity.class);
		// The stored image is shown when the edit form opens.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.view_image).getVisibility());
		type(edit, R.id.et_advertise_nm, "77 여름 광고");
		attachPhoto(edit);
		shadowOf(edit).clickMenuItem(R.id.action_send);
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("77 여름 광고", TestSupport.rowsWhere("advertisement", "id", id).get(0).get("advertise_nm"));
		done(edit, alarms);

		row(list(alarms), "77 여름 광고").findViewById(R.id.view_more).performClick();
		// Entry 1 deletes, and confirm() answers the prompt.
		choose(1);
		confirm();
		waitToast(alarms.getString(R.string.del_success_msg));
		assertEquals("Y", TestSupport.rowsWhere("advertisement", "id", id).get(0).get("del_fl"));
	}

	/** Posts a form to the stand-in server, as the admin's side would. */
	private static void post(String path, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST. The form is written as UTF-8 with no
		// content type set.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the response code sends the request, and anything other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void aMemberOpensAReceivedAlarm() throws Exception {
		Object me = id(member("01055578001", "수신78"));
		// This member logs in as a plain member, without the admin flag.
		startAs("01055578001");
		// The alarm is posted with msg_type 3, popup_fl "Y" and an attachment file name, with this
		// member as its only receiver.
		post("/mobile/pushalarm/savePushAlarm.do", "push_type=4&msg_type=3&title=" + URLEncoder.encode("78 자료 안내", "UTF-8")
				+ "&msg=" + URLEncoder.encode("첨부를 보세요", "UTF-8") + "&attachment_nm=" + URLEncoder.encode("안내.pdf", "UTF-8")
				+ "&popup_fl=Y&test_fl=N&click_type=2&receiver_ids=" + me);
		List<Map<String, Object>> pushes = StubServer.pushes();
		Map<?, ?> data = (Map<?, ?>) pushes.get(pushes.size() - 1).get("data");
		// The last push recorded is addressed to this member, and its data map is what the device
		// would receive.
		assertEquals(me, pushes.get(pushes.size() - 1).get("user_id"));

		Intent delivery = new Intent().putExtra("from", "gcm");
		for (Map.Entry<?, ?> e : data.entrySet())
			delivery.putExtra((String) e.getKey(), (String) e.getValue());
		// The listener service gets the delivery through create() and startCommand, as it would
		// from the platform.
		Robolectric.buildService(MyGcmListenerService.class, delivery).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		// The popup is started from the application context, so the application's shadow is
		// watched for it.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushAlarmDialogActivity.class.getName(), popup.getComponent().getClassName());

		PushAlarmDialogActivity dialog = Robolectric.buildActivity(PushAlarmDialogActivity.class, popup).setup().get();
		assertEquals("78 자료 안내", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("첨부를 보세요", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("안내.pdf", ((TextView) dialog.findViewById(R.id.tv_file_nm)).getText().toString());
		// The file name view is shown because the alarm carries an attachment name.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_file_nm).getVisibility());
		dialog.findViewById(R.id.btn_close).performClick();
		// The close button finishes the popup.
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		MainActivity main = startAdmin("01055579001", "실수79");
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		AddPushAlarmActivity add = compose(alarms);
		// The compose form checks the radius first, then the title, then whether receivers or
		// places are chosen. Each refusal shows its toast at once.
		shadowOf(add).clickMenuItem(R.id.action_send);
		assertEquals(add.getString(R.string.input_radius_msg), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_radius, "100");
		shadowOf(add).clickMenuItem(R.id.action_send);
		assertEquals(add.getString(R.string.input_title_msg), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_title, "79 수신자 없음");
		shadowOf(add).clickMenuItem(R.id.action_send);
		assertEquals(add.getString(R.string.select_receiver_or_location_msg), ShadowToast.getTextOfLatestToast());
		// After drain, no alarm row with this title exists, so the refused send stored nothing.
		TestSupport.drain();
		assertTrue(TestSupport.rowsWhere("pushalarm", "title", "79 수신자 없음").isEmpty());
		// a test send needs no receiver
		shadowOf(add).clickMenuItem(R.id.action_test_send);
		waitToast(add.getString(R.string.test_send_success_msg));
		// The test send stores its row with test_fl "Y".
		assertEquals("Y", TestSupport.rowsWhere("pushalarm", "title", "79 수신자 없음").get(0).get("test_fl"));

		BeaconManagementActivity registry = adminMenu(main, R.id.navi_beacon_management, BeaconManagementActivity.class);
		shadowOf(registry).clickMenuItem(R.id.action_add);
		AddBeaconActivity beacon = open(registry, AddBeaconActivity.class);
		type(beacon, R.id.et_major, "1");
		// A beacon with a major but no uuid is refused with input_uuid_msg.
		shadowOf(beacon).clickMenuItem(R.id.action_confirm);
		assertEquals(beacon.getString(R.string.input_uuid_msg), ShadowToast.getTextOfLatestToast());
		shadowOf(registry).clickMenuItem(R.id.action_multiple);
		BeaconMultipleManagementActivity multiple = open(registry, BeaconMultipleManagementActivity.class);
		// The list must have its adapter before delete is tried, or the no_check refusal would not
		// come from an empty selection.
		list(multiple);
		shadowOf(multiple).clickMenuItem(R.id.action_delete);
		// Delete with no row checked is refused with no_check_msg.
		assertEquals(multiple.getString(R.string.no_check_msg), ShadowToast.getTextOfLatestToast());

		member("01055579002", "무메일79");
		MemberManagementActivity members = adminMenu(main, R.id.navi_member_management, MemberManagementActivity.class);
		ListView list = list(members);
		type(members, R.id.et_search, "무메일79");
		row(list, "무메일79").findViewById(R.id.view_more).performClick();
		// Entry 4 asks for mail, but this member has no email address.
		choose(4);
		assertEquals("이메일 주소가 없습니다.", ShadowToast.getTextOfLatestToast());
		// The refusal starts no screen.
		assertEquals(null, shadowOf(members).peekNextStartedActivity());
	}

	@Test
	public void beaconRegistry() throws Exception {
		MainActivity main = startAdmin("01055571001", "비관리");
		BeaconManagementActivity registry = adminMenu(main, R.id.navi_beacon_management, BeaconManagementActivity.class);

		addBeacon(registry, "71001-AAAA", "1", "2");
		addBeacon(registry, "71001-BBBB", "3", "4");
		addBeacon(registry, "71001-CCCC", "5", "6");
		// The minor typed as "2" is stored as the number 2.
		assertEquals("2", String.valueOf(TestSupport.rowsWhere("beacon", "uuid", "71001-AAAA").get(0).get("minor")));

		// refresh() reloads the registry, because addBeacon never delivered results back to it.
		registry.refresh();
		ListView list = list(registry);
		// other tests' beacons are listed too, so it waits for its own
		TestSupport.waitFor(() -> listed(list, "71001-CCCC") != null);
		// A click on a registry row opens the add screen in edit mode, filled with that beacon.
		row(list, "71001-AAAA").performClick();
		AddBeaconActivity edit = open(registry, AddBeaconActivity.class);
		assertEquals("1", ((EditText) edit.findViewById(R.id.et_major)).getText().toString());
		type(edit, R.id.et_major, "11");
		shadowOf(edit).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(edit::isFinishing);
		// The major changes from 1 to 11 for the same uuid.
		assertEquals("11", String.valueOf(TestSupport.rowsWhere("beacon", "uuid", "71001-AAAA").get(0).get("major")));

		row(list, "71001-BBBB").performClick();
		AddBeaconActivity del = open(registry, AddBeaconActivity.class);
		// Delete from the edit screen asks for confirmation and then marks the beacon deleted with
		// del_fl "Y".
		shadowOf(del).clickMenuItem(R.id.action_delete);
		confirm();
		TestSupport.waitFor(del::isFinishing);
		assertEquals("Y", TestSupport.rowsWhere("beacon", "uuid", "71001-BBBB").get(0).get("del_fl"));

		shadowOf(registry).clickMenuItem(R.id.action_multiple);
		BeaconMultipleManagementActivity multiple = open(registry, BeaconMultipleManagementActivity.class);
		ListView all = list(multiple);
		// In the multiple screen, a click checks the row instead of opening it.
		row(all, "71001-CCCC").performClick();
		shadowOf(multiple).clickMenuItem(R.id.action_delete);
		confirm();
		TestSupport.waitFor(multiple::isFinishing);
		assertEquals("Y", TestSupport.rowsWhere("beacon", "uuid", "71001-CCCC").get(0).get("del_fl"));
		// Only the checked beacon is deleted. The edited one keeps del_fl "N".
		assertEquals("N", TestSupport.rowsWhere("beacon", "uuid", "71001-AAAA").get(0).get("del_fl"));
	}

	@Test
	public void theChosenClickTypeIsSent() throws Exception {
		AddPushAlarmActivity add = compose(adminMenu(startAdmin("01055580001", "동작80"), R.id.navi_push_alarm, PushAlarmActivity.class));
		type(add, R.id.et_radius, "100");
		type(add, R.id.et_title, "80 앱 실행");
		((Spinner) add.findViewById(R.id.sp_click_type)).setSelection(0); // 앱 실행
		// A test send is enough here, because it needs no receiver (see mistakesAreRefused).
		shadowOf(add).clickMenuItem(R.id.action_test_send);
		waitToast(add.getString(R.string.test_send_success_msg));
		// Spinner position 0 is stored as click_type 1.
		assertEquals("1", String.valueOf(TestSupport.rowsWhere("pushalarm", "title", "80 앱 실행").get(0).get("click_type")));
	}

	@Test
	public void editShowsTheAlarmsBeacons() throws Exception {
		Object m = id(member("01055581002", "비콘81"));
		MainActivity main = startAdmin("01055581001", "편집81");
		sentAlarm("81 비콘 알림", MainApplication.mUser.getId(), id(newBeacon("81001-EDIT")), m);
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		row(list(alarms), "81 비콘 알림").findViewById(R.id.view_more).performClick();
		choose(0);
		AddPushAlarmActivity edit = open(alarms, AddPushAlarmActivity.class);
		TestSupport.drain();
		// The beacon button shows "1개" for the one beacon linked to the alarm.
		assertEquals("1개", ((TextView) edit.findViewById(R.id.btn_select_beacon)).getText().toString());
	}

	@Test
	public void anAdIsEditedKeepingItsImage() throws Exception {
		MainActivity main = startAdmin("01055582001", "광고82");
		Map<String, Object> ad = new HashMap<>();
		ad.put("advertise_nm", "82 가을 광고");
		// The ad row is seeded with an image path already set, so the edit form starts with an
		// image.
		ad.put("location", 1L);
		ad.put("attachment", "upload/advertisement/82.png");
		Object id = id(StubServer.insert("advertisement", ad));
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		((TabLayout) alarms.findViewById(R.id.tabs)).getTabAt(1).select();
		row(list(alarms), "82 가을 광고").findViewById(R.id.view_more).performClick();
		choose(0);
		AddAdvertisementActivity edit = open(alarms, AddAdvertisementActivity.class);
		type(edit, R.id.et_advertise_nm, "82 겨울 광고");
		// Sending without picking a new image finishes the form.
		shadowOf(edit).clickMenuItem(R.id.action_send);
		TestSupport.drain();
		assertTrue(edit.isFinishing());
		assertEquals("82 겨울 광고", TestSupport.rowsWhere("advertisement", "id", id).get(0).get("advertise_nm"));
		// The stored image path is left as it was.
		assertEquals("upload/advertisement/82.png", TestSupport.rowsWhere("advertisement", "id", id).get(0).get("attachment"));
	}

	@Test
	public void beaconNumbersWithSpacesAreTaken() throws Exception {
		BeaconManagementActivity registry = adminMenu(startAdmin("01055583001", "공백83"), R.id.navi_beacon_management, BeaconManagementActivity.class);
		// The major and minor are typed with a leading and a trailing space.
		addBeacon(registry, "83001-SPACE", " 1", "2 ");
		// " 1" is stored as 1.
		assertEquals("1", String.valueOf(TestSupport.rowsWhere("beacon", "uuid", "83001-SPACE").get(0).get("major")));
	}

	@Test
	public void editKeepsARadiusWithAZeroAfterThePoint() throws Exception {
		MainActivity main = startAdmin("01055584001", "반경84");
		Map<String, Object> alarm = sentAlarm("84 반경 알림", MainApplication.mUser.getId(), id(newBeacon("84001-RADIUS")));
		// The radius is changed on the returned row after insert, and the list, the edit form and
		// the update all read 100.05 from it.
		alarm.put("radius", 100.05);
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		row(list(alarms), "84 반경 알림").findViewById(R.id.view_more).performClick();
		choose(0);
		AddPushAlarmActivity edit = open(alarms, AddPushAlarmActivity.class);
		TestSupport.drain();
		shadowOf(edit).clickMenuItem(R.id.action_send);
		waitToast(edit.getString(R.string.update_success_msg));
		// The update stores 100.05 exactly, with a delta of 0, so the zero after the point
		// survives being shown in the form and read back.
		assertEquals(100.05, Double.valueOf(String.valueOf(TestSupport.rowsWhere("pushalarm", "id", id(alarm)).get(0).get("radius"))), 0);
	}

	/** Answers the place picker the compose screen started with these places. */
	private static void places(AddPushAlarmActivity add, Location... places) throws Exception {
		// The location button starts the place picker for a result, and that request is answered
		// straight away without building the picker.
		add.findViewById(R.id.btn_select_location).performClick();
		// The places are returned under "checkList" as an ArrayList. No places give an empty list.
		shadowOf(add).receiveResult(startedForResult(add).intent, Activity.RESULT_OK,
				new Intent().putExtra("checkList", new ArrayList<>(Arrays.asList(places))));
	}

	@Test
	public void placesChosenAgainAskTheRadiusAndAFilePickedAfterAPhotoIsSent() throws Exception {
		AddPushAlarmActivity add = compose(adminMenu(startAdmin("01055585001", "첨부85"), R.id.navi_push_alarm, PushAlarmActivity.class));
		Location place = new Location();
		place.setAddress("85 광장");
		place.setLatitude(37.5);
		place.setLongitude(127.0);
		// The places are answered first with none and then with one place, so the screen goes
		// through a second choice of places.
		places(add);
		places(add, place);
		type(add, R.id.et_radius, "300");
		type(add, R.id.et_title, "85 첨부 안내");
		// A photo is attached first, and then a file is picked through entry 2 and replaces it.
		attachPhoto(add);
		TestSupport.drain();
		add.findViewById(R.id.btn_attachment).performClick();
		choose(2);
		File pdf = new File(add.getCacheDir(), "guide85.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		// The file holds only a PDF header, and it sits in the screen's cache directory so that
		// its Uri has a file path.
		out.write("%PDF-1.4".getBytes("UTF-8"));
		out.close();
		shadowOf(add).receiveResult(startedForResult(add).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		shadowOf(add).clickMenuItem(R.id.action_test_send);
		waitToast(add.getString(R.string.test_send_success_msg));
		Map<String, Object> sent = TestSupport.rowsWhere("pushalarm", "title", "85 첨부 안내").get(0);
		// The radius typed after the places were chosen again is the one stored, 300.
		assertEquals(300, Double.valueOf(String.valueOf(sent.get("radius"))), 0);
		// The stored msg_type is 3, the same value the file alarm posted in
		// aMemberOpensAReceivedAlarm uses.
		assertEquals("3", String.valueOf(sent.get("msg_type")));
	}

	@Test
	public void aPickedFileWithNoPathIsRefusedWithAMessage() throws Exception {
		AddPushAlarmActivity add = compose(adminMenu(startAdmin("01055585002", "첨부86"), R.id.navi_push_alarm, PushAlarmActivity.class));
		add.findViewById(R.id.btn_attachment).performClick();
		choose(2);
		// A content Uri from a documents provider is returned, and no file path can be read from
		// it.
		shadowOf(add).receiveResult(startedForResult(add).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A86")));
		// A file the screen cannot read is refused with attach_file_fail_msg, and nothing is
		// attached.
		assertEquals(add.getString(R.string.attach_file_fail_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailsClosedBeforeTheirListsArrive() throws Exception {
		Object a = id(member("01099331002", "수신93"));
		MainActivity main = startAdmin("01099331001", "닫힘93");
		sentAlarm("93 닫힌 알림", MainApplication.mUser.getId(), id(newBeacon("93001-CLOSED")), a);
		PushAlarmActivity alarms = adminMenu(main, R.id.navi_push_alarm, PushAlarmActivity.class);
		row(list(alarms), "93 닫힌 알림").performClick();
		// The started intent is taken out here, and the details screen is then built from the
		// started-for-result entry.
		TestSupport.nextStarted(alarms);
		// The latch holds the background tasks started after this point until countDown.
		CountDownLatch held = TestSupport.holdTasks();
		ActivityController<PushAlarmDetailsActivity> details = Robolectric.buildActivity(PushAlarmDetailsActivity.class,
				shadowOf(alarms).getNextStartedActivityForResult().intent).setup();
		ViewPager pager = (ViewPager) details.get().findViewById(R.id.container);
		// Pages 1 and 2 are made, so all three tabs have asked for their lists before any answer
		// arrives.
		page(pager, 1);
		pager.setCurrentItem(2);
		page(pager, 2);
		// the receivers, beacons and places answer after the user has left the screen
		details.pause().stop().destroy();
		// The held tasks are let go only after the screen is destroyed. The test has no assertion
		// and passes if the late answers are drained without throwing.
		held.countDown();
		TestSupport.drain();
	}
}
