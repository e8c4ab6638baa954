/*
 * Robolectric tests that drive the member-facing people screens (followers, store lists and map,
 * viewers and blocked members, friends and friend search) against StubServer tables. Each test
 * seeds rows through the helpers, stores a logged-in member and launches the app, then opens
 * PeopleActivity from a side-menu entry. It then reads rows through the list adapters and clicks
 * them, and checks both what is shown and what was written back to StubServer. Loads happen in the
 * background, so assertions wait with TestSupport.waitFor or TestSupport.drain before reading
 * results.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.activity.FriendMultipleActivity;
import com.evdezo.barojob.activity.PeopleActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.activity.SearchFriendActivity;
import com.evdezo.barojob.activity.SelectUserPagerActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.fragment.FavoriteMeFragment;
import com.evdezo.barojob.fragment.SelectFavoriteFragment;
import com.evdezo.barojob.fragment.SelectGroupFragment;
import com.evdezo.barojob.fragment.SelectLikesFragment;
import com.evdezo.barojob.fragment.UserAuthorityFragment;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.service.FriendSyncService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** D5, D8-D13, K2, J6: followers, stores, viewers and blocked members, friends, as a member opens them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleMoreTest extends AppTest {

	/** A member row on the stand-in server; returns its id. */
	private static long member(String phone, int userGb, String name) throws Exception {
		// The id comes back as an untyped map value, so it is cast to Number and widened; this
		// works whether the row holds an Integer or a Long.
		return ((Number) TestSupport.addUser(phone, "pw", userGb, name, "R").get("id")).longValue();
	}

	/** The launcher with the member stored by an earlier login, up to the main screen. */
	private static MainActivity startAs(String phone) throws Exception {
		// The login must be stored before startApp, because the launcher only goes on to the main
		// screen as this member when it finds one stored.
		TestSupport.storeUser(phone, "pw", 2);
		return TestSupport.startApp();
	}

	/** A people screen from its entry in the side menu. */
	private static PeopleActivity open(MainActivity main, int naviId) throws Exception {
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(naviId, 0);
		// The menu click only records a started intent; building PeopleActivity from that same
		// intent keeps the extras that pick which people screen it shows, and setup runs it
		// through create, start and resume.
		return Robolectric.buildActivity(PeopleActivity.class, TestSupport.nextStarted(main)).setup().get();
	}

	/**
	 * Arguments alternate key, value, key, value; keys must be Strings, and the pairs become one
	 * row of the named table.
	 */
	private static void row(String table, Object... kv) {
		Map<String, Object> r = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		StubServer.insert(table, r);
	}

	/**
	 * Both sides are compared as strings, so a column stored as 3L matches a Long argument of 3
	 * ("3" equals "3") whatever numeric type the app wrote; it returns how many rows match both
	 * columns.
	 */
	private static int count(String table, String k1, long v1, String k2, long v2) {
		int n = 0;
		for (Map<String, Object> r : StubServer.rows(table))
			if (String.valueOf(v1).equals(String.valueOf(r.get(k1))) && String.valueOf(v2).equals(String.valueOf(r.get(k2))))
				n++;
		return n;
	}

	private static View fragmentView(Activity activity, Class<?> fragmentClass, int favoriteType) {
		// A favoriteType of 0 accepts the first fragment of the class; any other value picks among
		// several instances of one class by their "favorite_type" argument, such as 3 for viewers
		// and 4 for blocked members.
		for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(f) && (favoriteType == 0 || f.getArguments().getInt("favorite_type") == favoriteType))
				return f.getView();
		// Failing with the class name here makes a missing fragment show up at once, rather than
		// as a null view later in the test.
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
	}

	private static ListView list(View view) {
		return (ListView) view.findViewById(android.R.id.list);
	}

	/** The names the list shows, in order. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		// The null check in the loop condition returns an empty list until the adapter is
		// attached, so waitFor predicates can poll this from the very start; rows come from
		// rowView, so rows off screen are read too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) rowView(list, i).findViewById(R.id.tv_user_nm)).getText().toString());
		return out;
	}

	/** The row view the list's adapter binds at that position (its listeners are set on bind). */
	private static View rowView(ListView list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row on each call, so
		// clicks on the result reach listeners set during binding rather than the ListView's own
		// item click.
		return list.getAdapter().getView(position, null, list);
	}

	/** The row as the list lays it out on screen. */
	private static View shown(ListView list, int position) throws Exception {
		// Waits until the list has laid out enough children, then turns the adapter position into
		// a child index by subtracting the first visible position.
		TestSupport.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The dialog a click just opened. */
	private static AlertDialog alert() {
		// Casts the latest dialog to the support AlertDialog so its buttons and list view can be
		// reached.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void waitToast(String text) throws Exception {
		// Polls until the latest toast has exactly this text; an earlier toast with other text
		// keeps it waiting.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The device's last network fix. */
	private static void deviceAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, making it the newest fix the shadow location
		// manager holds.
		location.setTime(System.currentTimeMillis());
		ShadowLocationManager shadow = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// The provider is enabled before the last known location is set, so the app sees an
		// enabled network provider with this fix.
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	/** A store member at a point. */
	private static long store(String phone, String storeNm, double latitude, double longitude) throws Exception {
		// Stores are added with userGb 1, while ordinary members in these tests use 2.
		Map<String, Object> row = TestSupport.addUser(phone, "pw", 1, storeNm, "R");
		row.put("store_nm", storeNm);
		// The store phone takes the digits from index 7 of the member phone; for "01066612002"
		// that is "2002", giving "051662002".
		row.put("store_phone", "05166" + phone.substring(7));
		// Coordinates are put into the row as strings, not numbers.
		row.put("latitude", String.valueOf(latitude));
		row.put("longitude", String.valueOf(longitude));
		return ((Number) row.get("id")).longValue();
	}

	@Test
	public void followersListWhoFavouritedMe() throws Exception {
		// Two followers point a type-2 favorite at me, while the third row is me favoriting
		// someone else, so only the first two should be listed.
		long me = member("01066611001", 2, "나팔로");
		long first = member("01066611002", 2, "김팔로워");
		long second = member("01066611003", 2, "이팔로워");
		long other = member("01066611004", 2, "박남남");
		row("favorite", "user_id", first, "favorite_user_id", me, "favorite_type", 2L);
		row("favorite", "user_id", second, "favorite_user_id", me, "favorite_type", 2L);
		row("favorite", "user_id", me, "favorite_user_id", other, "favorite_type", 2L);
		PeopleActivity people = open(startAs("01066611001"), R.id.navi_follower);

		View followers = fragmentView(people, FavoriteMeFragment.class, 0);
		TestSupport.waitFor(() -> names(list(followers)).size() == 2);
		assertTrue(names(list(followers)).containsAll(Arrays.asList("김팔로워", "이팔로워")));
		((EditText) followers.findViewById(R.id.et_search)).setText("이팔");
		assertEquals(Arrays.asList("이팔로워"), names(list(followers)));
		assertEquals("1명", ((TextView) followers.findViewById(R.id.tv_member_count)).getText().toString());

		// Position 0 here is a position in the filtered list, so the details screen must receive
		// the second follower's id rather than the first row of the full list.
		rowView(list(followers), 0).performClick();
		Intent details = TestSupport.nextStarted(people);
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(second, ((User) details.getSerializableExtra("item")).getId());
	}

	@Test
	public void followersClosedBeforeTheyArrive() throws Exception {
		member("01099332001", 2, "나닫힘");
		MainActivity main = startAs("01099332001");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_follower, 0);
		Intent started = TestSupport.nextStarted(main);
		// The latch holds background tasks back, so the follower load cannot finish while the
		// screen is alive.
		CountDownLatch held = TestSupport.holdTasks();
		ActivityController<PeopleActivity> screen = Robolectric.buildActivity(PeopleActivity.class, started).setup();
		fragmentView(screen.get(), FavoriteMeFragment.class, 0);
		// the followers answer after the user has left the screen
		screen.pause().stop().destroy();
		// The tasks are released only after destroy, then drained; the test passes if delivering
		// results to the finished screen throws nothing.
		held.countDown();
		TestSupport.drain();
	}

	@Test
	public void storeListShowsStoresWithTheirDistance() throws Exception {
		member("01066612001", 2, "나가게");
		// The near store is 0.001 degree from the device in each axis, about 144 metres; the other
		// is 0.01 degree away, so distance order puts the near one first.
		long near = store("01066612002", "가게목록 가", 35.151, 129.051);
		store("01066612003", "가게목록 나", 35.160, 129.060);
		deviceAt(35.15, 129.05);
		PeopleActivity people = open(startAs("01066612001"), R.id.navi_store);

		ListView stores = (ListView) people.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> stores.getAdapter() != null);
		((EditText) people.findViewById(R.id.et_search)).setText("가게목록");
		assertEquals(Arrays.asList("가게목록 가", "가게목록 나"), names(stores));
		User first = (User) stores.getAdapter().getItem(0);
		// The nearest store's distance must be strictly between 0 and 1, and the farther store's
		// must be larger.
		assertTrue(first.getDistance() > 0 && first.getDistance() < 1);
		assertTrue(((User) stores.getAdapter().getItem(1)).getDistance() > first.getDistance());

		rowView(stores, 0).performClick();
		Intent details = TestSupport.nextStarted(people);
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(near, ((User) details.getSerializableExtra("item")).getId());
	}

	@Test
	public void premiumAndCooperationStoresAsTheAdminSetThem() throws Exception {
		member("01066612101", 2, "나제휴");
		long admin = member("01066612102", 2, "관리자");
		// All three stores share one point, so only the admin's favoritestore rows can tell the
		// lists apart: type 1 marks premium, type 2 cooperation.
		long premium = store("01066612103", "프리미엄가게", 35.2, 129.1);
		long partner = store("01066612104", "제휴가게", 35.2, 129.1);
		store("01066612105", "보통가게", 35.2, 129.1);
		row("favoritestore", "owner_id", admin, "user_id", premium, "favoritestore_type", 1L);
		row("favoritestore", "owner_id", admin, "user_id", partner, "favoritestore_type", 2L);
		MainActivity main = startAs("01066612101");

		ListView rows = (ListView) open(main, R.id.navi_premium_store).findViewById(R.id.list_store);
		TestSupport.waitFor(() -> rows.getAdapter() != null);
		assertTrue(names(rows).contains("프리미엄가게"));
		assertFalse(names(rows).contains("제휴가게") || names(rows).contains("보통가게"));
		// Premium rows show the favorite icon; the row is found by name, since list order is not
		// asserted.
		assertEquals(View.VISIBLE, rowView(rows, names(rows).indexOf("프리미엄가게")).findViewById(R.id.iv_favorite).getVisibility());

		PeopleActivity people = open(main, R.id.navi_cooperation_store);
		GridView grid = (GridView) people.findViewById(R.id.grid_store);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_store_nm)).getText().toString());
		assertTrue(shown.contains("제휴가게") && !shown.contains("프리미엄가게"));
		grid.getAdapter().getView(shown.indexOf("제휴가게"), null, grid).performClick();
		Intent details = TestSupport.nextStarted(people);
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(partner, ((User) details.getSerializableExtra("item")).getId());
	}

	@Test
	public void storeMapShowsStoresAroundTheCamera() throws Exception {
		member("01066613001", 2, "나지도");
		// The first two stores are within about 0.004 degree of the device; the third is 0.05
		// degree off in each axis, several kilometres away.
		long first = store("01066613002", "지도가게 가", 33.451, 126.551);
		long second = store("01066613003", "지도가게 나", 33.454, 126.553);
		store("01066613004", "지도가게 먼곳", 33.50, 126.60);
		// Fine location permission is granted before the screen opens, as the map screen needs it
		// to use the device fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAt(33.45, 126.55);
		PeopleActivity people = open(startAs("01066613001"), R.id.navi_store_map);

		ViewGroup frame = (ViewGroup) people.findViewById(R.id.frame_map);
		// The first child of the map frame holds one view per marker; waiting for exactly two
		// proves the far store was left out.
		TestSupport.waitFor(() -> frame.getChildCount() > 0 && ((ViewGroup) frame.getChildAt(0)).getChildCount() == 2);
		// the far store is out of the 1000 m radius
		((ViewGroup) frame.getChildAt(0)).getChildAt(1).performClick();
		Intent details = TestSupport.nextStarted(people);
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		long shown = ((User) details.getSerializableExtra("item")).getId();
		// The order of the two markers is not fixed, so either near store's id is accepted.
		assertTrue(shown == first || shown == second);
	}

	@Test
	public void storeMapLoadsTheStoresWhereTheCameraIsMoved() throws Exception {
		member("01099333001", 2, "나지도이동");
		store("01099333002", "이동가게 가", 34.451, 127.551);
		// The far store is about 0.15 degree from the device, well beyond the near store's radius.
		long far = store("01099333003", "이동가게 먼곳", 34.60, 127.70);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAt(34.45, 127.55);
		PeopleActivity people = open(startAs("01099333001"), R.id.navi_store_map);
		// Draining first lets the load around the device fix finish before the camera moves.
		TestSupport.drain();

		// The map is a child fragment of whatever fragment fills frame_people, so it is found
		// through that fragment's child manager.
		Fragment storeMap = people.getSupportFragmentManager().findFragmentById(R.id.frame_people);
		((SupportMapFragment) storeMap.getChildFragmentManager().findFragmentById(R.id.frame_map))
				.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(34.60, 127.70))));
		TestSupport.drain();
		// After the camera moves onto the far store and the new load is drained, the marker
		// container's first child is that store.
		ViewGroup markers = (ViewGroup) ((ViewGroup) people.findViewById(R.id.frame_map)).getChildAt(0);
		markers.getChildAt(0).performClick();
		assertEquals(far, ((User) TestSupport.nextStarted(people).getSerializableExtra("item")).getId());
	}

	/** Adds through the picker: the add action, a row of the picker's tab, confirm. */
	private static void pick(PeopleActivity people, Class<?> tab, String name) throws Exception {
		// The add action starts the picker for a result; the recorded request carries the intent
		// the picker is built from.
		shadowOf(people).clickMenuItem(R.id.action_add);
		ShadowActivity.IntentForResult request = startedForResult(people);
		SelectUserPagerActivity select = Robolectric.buildActivity(SelectUserPagerActivity.class, request.intent).setup().get();
		ListView rows = list(fragmentView(select, tab, 0));
		TestSupport.waitFor(() -> names(rows).contains(name));
		// Clicking a row selects it; the confirm action then sets the picker's result and finishes
		// it.
		rowView(rows, names(rows).indexOf(name)).performClick();
		shadowOf(select).clickMenuItem(R.id.action_confirm);
		assertTrue(select.isFinishing());
		// Handing the picker's result back to the people screen is what makes it save the picked
		// members.
		shadowOf(people).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void viewersAndBlockedMembersThroughThePicker() throws Exception {
		long me = member("01066614001", 2, "나권한");
		long liked = member("01066614002", 2, "좋아한회원");
		long favourite = member("01066614003", 2, "즐겨찾은회원");
		row("favorite", "user_id", me, "favorite_user_id", liked, "favorite_type", 1L);
		row("favorite", "user_id", me, "favorite_user_id", favourite, "favorite_type", 2L);
		PeopleActivity people = open(startAs("01066614001"), R.id.navi_user_authority);
		// The viewers tab is the UserAuthorityFragment with favorite_type 3; before anyone is
		// added, its empty text shows.
		View viewers = fragmentView(people, UserAuthorityFragment.class, 3);
		assertEquals("회원을 등록하지 않으면 전체공개입니다.", ((TextView) viewers.findViewById(android.R.id.empty)).getText().toString());

		pick(people, SelectLikesFragment.class, "좋아한회원");
		TestSupport.waitFor(() -> names(list(viewers)).size() == 1);
		// Picking from the likes tab writes a type-3 favorite row for that member.
		assertEquals(1, count("favorite", "favorite_user_id", liked, "favorite_type", 3));

		((android.support.v4.view.ViewPager) people.findViewById(R.id.container)).setCurrentItem(1);
		pick(people, SelectFavoriteFragment.class, "즐겨찾은회원");
		View blocked = fragmentView(people, UserAuthorityFragment.class, 4);
		TestSupport.waitFor(() -> names(list(blocked)).size() == 1);
		assertEquals(1, count("favorite", "favorite_user_id", favourite, "favorite_type", 4));

		// The delete button sits inside the bound row; it opens a confirmation, and only the
		// positive button removes the type-3 row.
		rowView(list(viewers), 0).findViewById(R.id.btn_del).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list(viewers).getAdapter().getCount() == 0);
		assertEquals(0, count("favorite", "favorite_user_id", liked, "favorite_type", 3));
	}

	@Test
	public void thePickersLikesMeViewDropsMyLikesWhenNobodyLikesMe() throws Exception {
		long me = member("01088110001", 2, "나좋아");
		// The only like is mine toward another member; nobody likes me.
		row("favorite", "user_id", me, "favorite_user_id", member("01088110002", 2, "좋아한사람"), "favorite_type", 1L);
		PeopleActivity people = open(startAs("01088110001"), R.id.navi_user_authority);
		shadowOf(people).clickMenuItem(R.id.action_add);
		SelectUserPagerActivity select = Robolectric.buildActivity(SelectUserPagerActivity.class, startedForResult(people).intent).setup().get();
		View likes = fragmentView(select, SelectLikesFragment.class, 0);
		TestSupport.waitFor(() -> names(list(likes)).equals(Arrays.asList("좋아한사람")));

		likes.findViewById(R.id.btn_likes_me).performClick();
		TestSupport.drain();
		assertEquals(Arrays.asList(), names(list(likes)));
	}

	/** The phone's address book. */
	private static void contacts(String[]... nameAndNumber) {
		// Each String[] is one address-book row of display name and number, in the column order
		// set here.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER));
		cursor.setResults(nameAndNumber);
		// Registered for the phone data URI, so queries the app makes there get this cursor.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
	}

	/** The contact sync the screens started since the last call, or null. */
	private static Intent syncStarted() {
		Intent sync = null;
		// Pulls every started service off the queue and keeps the last FriendSyncService; later
		// calls therefore see only starts made after this one.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (FriendSyncService.class.getName().equals(i.getComponent().getClassName()))
				sync = i;
		return sync;
	}

	/** Runs the contact sync the friends screen started, as the system runs an IntentService. */
	private static void runSync() {
		// handleIntent runs the sync on the test thread, so its toasts and server writes are done
		// when this returns.
		Robolectric.buildIntentService(FriendSyncService.class, syncStarted()).create().handleIntent();
	}

	@Test
	public void contactsSyncIntoFriendsOnTheFirstVisit() throws Exception {
		long me = member("01066615001", 2, "나연락");
		long known = member("01066615002", 2, "연락친구");
		// The known member's number is given with dashes and still matches; the second number
		// belongs to no member.
		contacts(new String[]{"연락친구", "010-6661-5002"}, new String[]{"모르는번호", "010-6661-5999"});
		PeopleActivity people = open(startAs("01066615001"), R.id.navi_friend);
		// Opening the friends screen shows the sync-in-progress toast straight away, before the
		// sync runs.
		assertEquals(people.getString(R.string.during_sync_friend_msg), ShadowToast.getTextOfLatestToast());

		runSync();
		waitToast(people.getString(R.string.sync_contact_msg));
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(friends).equals(Arrays.asList("연락친구")));
		// The sync writes a friend row from me to the matched member.
		assertEquals(1, count("friend", "user_id", me, "friend_id", known));

		// the next visit does not sync again
		open(startAs("01066615001"), R.id.navi_friend);
		assertEquals(null, syncStarted());
	}

	@Test
	public void aSyncThatAddsNobodyIsTriedAgainOnTheNextVisit() throws Exception {
		member("01066615101", 2, "나재시도");
		contacts(new String[]{"모르는번호", "010-6661-5998"});
		open(startAs("01066615101"), R.id.navi_friend);

		runSync();
		// A sync that matches no member ends with this toast instead of the added one.
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.no_add_friend_msg));
		open(startAs("01066615101"), R.id.navi_friend);
		assertTrue(syncStarted() != null);
	}

	@Test
	public void heldPressOnAFriendOpensOnlyTheDeleteMenu() throws Exception {
		long me = member("01066616401", 2, "나길게");
		row("friend", "user_id", me, "friend_id", member("01066616402", 2, "가길게"));
		PeopleActivity people = open(startAs("01066616401"), R.id.navi_friend);
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		// The loop drains activities started earlier, so the final check sees only what the press
		// itself started.
		View row = shown(friends, 0);
		while (shadowOf(people).getNextStartedActivity() != null) ;

		// a finger held past the long-press timeout, then lifted
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the main looper by a second passes the long-press timeout while the finger is
		// still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event keeps the down time, making it one gesture that lasts past the timeout.
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert().isShowing());
		// The delete dialog is shown and no details screen starts, so the release after the long
		// press does not also count as a click.
		assertEquals(null, shadowOf(people).getNextStartedActivity());
	}

	@Test
	public void fastScrollUnderASearchLandsOnTheShownFriend() throws Exception {
		long me = member("01066616411", 2, "나스크롤");
		row("friend", "user_id", me, "friend_id", member("01066616412", 2, "가스크롤"));
		row("friend", "user_id", me, "friend_id", member("01066616413", 2, "다스크롤"));
		PeopleActivity people = open(startAs("01066616411"), R.id.navi_friend);
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(friends).size() == 2);

		((EditText) people.findViewById(R.id.et_search)).setText("다");
		SectionIndexer index = (SectionIndexer) friends.getAdapter();
		// The section is looked up by its label rather than a fixed index, since the section list
		// can change with the friends shown.
		int section = Arrays.asList(index.getSections()).indexOf("ㄷ");
		assertEquals("다스크롤", names(friends).get(index.getPositionForSection(section)));
	}

	@Test
	public void deleteOneFriendThenTwoAtOnce() throws Exception {
		long me = member("01066616001", 2, "나삭제");
		long[] ids = {member("01066616002", 2, "가친구"), member("01066616003", 2, "나친구"),
				member("01066616004", 2, "다친구"), member("01066616005", 2, "라친구")};
		for (long id : ids) row("friend", "user_id", me, "friend_id", id);
		PeopleActivity people = open(startAs("01066616001"), R.id.navi_friend);
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(friends).size() == 4);

		shown(friends, names(friends).indexOf("가친구")).performLongClick();
		// A long press opens a dialog whose first item deletes the friend.
		alert().getListView().performItemClick(null, 0, 0);
		waitToast(people.getString(R.string.del_friend_success_msg));
		assertFalse(names(friends).contains("가친구"));
		assertEquals(0, count("friend", "user_id", me, "friend_id", ids[0]));

		shadowOf(people).clickMenuItem(R.id.action_multiple);
		// The multiple edit screen is started for a result and built from the recorded intent.
		ShadowActivity.IntentForResult edit = startedForResult(people);
		FriendMultipleActivity multiple = Robolectric.buildActivity(FriendMultipleActivity.class, edit.intent).setup().get();
		ListView rows = (ListView) multiple.findViewById(android.R.id.list);
		rowView(rows, names(rows).indexOf("나친구")).performClick();
		rowView(rows, names(rows).indexOf("다친구")).performClick();
		shadowOf(multiple).clickMenuItem(R.id.action_delete);
		// The delete action asks first; the positive button deletes both selected friends and
		// finishes the screen.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(multiple::isFinishing);
		// The result is returned with no data; the result code alone makes the friends list
		// reload.
		shadowOf(people).receiveResult(edit.intent, shadowOf(multiple).getResultCode(), null);
		TestSupport.waitFor(() -> names(friends).equals(Arrays.asList("라친구")));
		// The friend not selected keeps its row, while both selected rows are gone.
		assertEquals(1, count("friend", "user_id", me, "friend_id", ids[3]));
		assertEquals(0, count("friend", "user_id", me, "friend_id", ids[1]) + count("friend", "user_id", me, "friend_id", ids[2]));
	}

	@Test
	public void friendsSortByGroupUntilASearchIsTyped() throws Exception {
		long me = member("01066616101", 2, "나정렬");
		row("friend", "user_id", me, "friend_id", member("01066616102", 2, "정렬친구"));
		PeopleActivity people = open(startAs("01066616101"), R.id.navi_friend);
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		View groups = people.findViewById(R.id.list_expandable);
		TestSupport.waitFor(() -> names(friends).size() == 1);

		shadowOf(people).clickMenuItem(R.id.action_group_by);
		// Group mode swaps the flat list for the expandable list, sets the subtitle and saves the
		// mode in the stored options.
		TestSupport.waitFor(() -> groups.getVisibility() == View.VISIBLE && friends.getVisibility() == View.GONE);
		assertEquals(people.getString(R.string.group_by), people.getSupportActionBar().getSubtitle().toString());
		assertEquals(StaticValues.SortMode.Group_by, MainApplication.mPreferOptions.getFriendListSortMode());
		// only the flat list is searched
		((EditText) people.findViewById(R.id.et_search)).setText("정렬");
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertEquals(View.GONE, groups.getVisibility());
		((EditText) people.findViewById(R.id.et_search)).setText("");
		assertEquals(View.VISIBLE, groups.getVisibility());

		// Name order returns to the flat list for good and changes the subtitle.
		shadowOf(people).clickMenuItem(R.id.action_name_order);
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertEquals(people.getString(R.string.name_order), people.getSupportActionBar().getSubtitle().toString());
	}

	@Test
	public void searchAMemberAndAddThemAsFriend() throws Exception {
		long me = member("01066617001", 2, "나찾기");
		member("01066617002", 2, "검색회원가");
		long wanted = member("01066617003", 2, "검색회원나");
		startAs("01066617001");
		// as the search bars of the push alarm screens open it
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class)).setup().get();
		ListView members = (ListView) search.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> members.getAdapter() != null);
		((EditText) search.findViewById(R.id.et_search)).setText("검색회원나");
		assertEquals(Arrays.asList("검색회원나"), names(members));

		// The add button inside the bound row adds the friend, shows the success toast and sets
		// the screen's result to OK.
		rowView(members, 0).findViewById(R.id.btn_add_friend).performClick();
		waitToast(search.getString(R.string.add_friend_success_msg));
		assertEquals(1, count("friend", "user_id", me, "friend_id", wanted));
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// the added member leaves the results, the others stay
		((EditText) search.findViewById(R.id.et_search)).setText("검색회원");
		assertEquals(Arrays.asList("검색회원가"), names(members));
	}

	@Test
	public void openAFriendsCard() throws Exception {
		long me = member("01066618001", 2, "나카드");
		long friend = member("01066618002", 2, "카드친구");
		row("friend", "user_id", me, "friend_id", friend);
		PeopleActivity people = open(startAs("01066618001"), R.id.navi_friend);
		ListView friends = (ListView) people.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(friends).size() == 1);

		rowView(friends, 0).performClick();
		ProfileDetailsActivity card = Robolectric.buildActivity(ProfileDetailsActivity.class, TestSupport.nextStarted(people)).setup().get();
		assertEquals("카드친구", ((TextView) card.findViewById(R.id.tv_user_nm)).getText().toString());
		// The phone may be shown with dashes, so they are removed before comparing.
		assertEquals("01066618002", ((TextView) card.findViewById(R.id.tv_phone)).getText().toString().replace("-", ""));

		// a chat message knows only the sender's id
		ProfileDetailsActivity byId = Robolectric.buildActivity(ProfileDetailsActivity.class,
				new Intent(people, ProfileDetailsActivity.class).putExtra("user_id", friend)).setup().get();
		TestSupport.waitFor(() -> "카드친구".equals(((TextView) byId.findViewById(R.id.tv_user_nm)).getText().toString()));
	}

	@Test
	public void friendsByGroupAreListedUnderNoGroup() throws Exception {
		long me = member("01066619001", 2, "나그룹");
		row("friend", "user_id", me, "friend_id", member("01066619002", 2, "그룹친구"));
		PeopleActivity people = open(startAs("01066619001"), R.id.navi_friend);
		shadowOf(people).clickMenuItem(R.id.action_group_by);
		ExpandableListView groups = (ExpandableListView) people.findViewById(R.id.list_expandable);
		TestSupport.drain();
		// The member has no groups, so grouped mode shows one no-input header with the friend
		// under it.
		assertEquals(Arrays.asList(people.getString(R.string.no_input), "그룹친구"), TestSupport.grouped(groups));
	}

	@Test
	public void followersAreWhoFavouritedMeAndGuestsSeeNoPeopleItems() throws Exception {
		long me = member("01066611101", 2, "나유형");
		// Only the type-2 favorite toward me makes a follower; the type-1 and type-4 rows must be
		// left out.
		row("favorite", "user_id", member("01066611102", 2, "최팔로워"), "favorite_user_id", me, "favorite_type", 2L);
		row("favorite", "user_id", member("01066611103", 2, "좋아만함"), "favorite_user_id", me, "favorite_type", 1L);
		row("favorite", "user_id", member("01066611104", 2, "차단한이"), "favorite_user_id", me, "favorite_type", 4L);
		View followers = fragmentView(open(startAs("01066611101"), R.id.navi_follower), FavoriteMeFragment.class, 0);
		TestSupport.drain();
		assertEquals(Arrays.asList("최팔로워"), names(list(followers)));
		assertEquals(View.GONE, followers.findViewById(android.R.id.empty).getVisibility());

		// Clearing both the in-memory member and the stored one makes the next launch run as a
		// guest.
		MainApplication.mUser = null;
		MainApplication.mPreferOptions.setUser(null);
		MainActivity guest = TestSupport.startApp();
		assertFalse(((NavigationView) guest.findViewById(R.id.navigation)).getMenu().findItem(R.id.navi_follower).isVisible());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void rowNamesAndNumbersGetHalfTheRowOn360dp() {
		Context context = RuntimeEnvironment.getApplication();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		for (int layout : new int[]{R.layout.adapter_search, R.layout.adapter_likes, R.layout.adapter_store, R.layout.adapter_store_main}) {
			// Inflated with a parent for layout params but not attached, then measured at exactly
			// the screen width and laid out.
			View row = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
			// The likes row's favorite button is made visible so its width is counted when the
			// name's room is checked.
			if (layout == R.layout.adapter_likes) row.findViewById(R.id.btn_favorite_y).setVisibility(View.VISIBLE);
			row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			row.layout(0, 0, width, row.getMeasuredHeight());
			// the room each text has: the width of the row part that holds it
			assertTrue(((View) row.findViewById(R.id.tv_user_nm).getParent()).getWidth() > width / 2);
			View phone = row.findViewById(R.id.tv_phone);
			assertTrue(phone == null || ((View) phone.getParent()).getWidth() > width / 2);
		}
	}

	@Test
	public void friendsComeByNameAndTheScreenLetsGoOfItsSyncReceiver() throws Exception {
		long me = member("01066616201", 2, "나이름순");
		String[] names = {"홍순서", "김순서", "박순서", "이순서"};
		for (int i = 0; i < names.length; i++)
			row("friend", "user_id", me, "friend_id", member("0106661621" + i, 2, names[i]));
		MainActivity main = startAs("01066616201");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_friend, 0);
		ActivityController<PeopleActivity> screen = Robolectric.buildActivity(PeopleActivity.class, TestSupport.nextStarted(main)).setup();
		ListView friends = (ListView) screen.get().findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(friends).size() == 4);
		// Friends come back sorted by name, not in insertion order.
		assertEquals(Arrays.asList("김순서", "박순서", "이순서", "홍순서"), names(friends));

		screen.destroy();
		// Once the screen is destroyed, no receiver may be left registered for the friend sync
		// broadcast.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(StaticValues.FRIEND_SYNC_RECEIVE)).size());
	}

	@Test
	public void pickFromGroupsByMemberAndByHeader() throws Exception {
		long me = member("01066614101", 2, "나그룹픽");
		long one = member("01066614102", 2, "첫그룹원");
		long two = member("01066614103", 2, "둘그룹원");
		// Each group row names its single member in user_ids; parent_id 0 places both at the top
		// level, and the order they were inserted is the order of the group positions used below.
		row("group", "user_id", me, "group_nm", "하나", "parent_id", 0L, "del_fl", "N", "user_ids", String.valueOf(one));
		row("group", "user_id", me, "group_nm", "둘", "parent_id", 0L, "del_fl", "N", "user_ids", String.valueOf(two));
		PeopleActivity people = open(startAs("01066614101"), R.id.navi_user_authority);
		View viewers = fragmentView(people, UserAuthorityFragment.class, 3);

		shadowOf(people).clickMenuItem(R.id.action_add);
		ShadowActivity.IntentForResult request = startedForResult(people);
		SelectUserPagerActivity select = Robolectric.buildActivity(SelectUserPagerActivity.class, request.intent).setup().get();
		ExpandableListView groups = (ExpandableListView) fragmentView(select, SelectGroupFragment.class, 0).findViewById(R.id.list_expandable);
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != null);
		// Clicking the first child of group 0 selects that one member.
		groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups).performClick();
		// Clicking the header checkbox of group 1 selects its whole group, so two are selected in
		// total.
		groups.getExpandableListAdapter().getGroupView(1, false, null, groups).findViewById(R.id.checkbox).performClick();
		TestSupport.drain();
		assertEquals(select.getString(R.string.selected_count, 2), ((TextView) select.findViewById(R.id.btn_selected)).getText().toString());

		shadowOf(select).clickMenuItem(R.id.action_confirm);
		shadowOf(people).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TestSupport.waitFor(() -> names(list(viewers)).size() == 2);
		// Members picked both ways get a type-3 viewer row.
		assertEquals(1, count("favorite", "favorite_user_id", one, "favorite_type", 3));
		assertEquals(1, count("favorite", "favorite_user_id", two, "favorite_type", 3));
	}

	@Test
	public void friendsShowOnceWhenRecreated() throws Exception {
		member("01066616301", 2, "나회전");
		MainActivity main = startAs("01066616301");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_friend, 0);
		ActivityController<PeopleActivity> screen = Robolectric.buildActivity(PeopleActivity.class, TestSupport.nextStarted(main)).setup();
		// Recreation rebuilds the activity along with its saved fragments, and the drain lets any
		// loads it started finish.
		screen.recreate();
		TestSupport.drain();
		// Exactly one fragment must sit in frame_people, so a restored fragment and a newly added
		// one cannot show side by side.
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frame_people).count());
	}
}
