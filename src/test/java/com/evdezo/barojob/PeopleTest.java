/*
 * Robolectric tests that drive the people tabs opened from the side menu (search, call record,
 * likes, favourites and groups) and a member's profile screen. Most tests seed members, favourite
 * rows and group rows through StubServer, and device contacts or calls through DeviceBook. They
 * then log in with startAs, or run as a guest through TestSupport.startApp. openTab fires a
 * side-menu item and builds the MainPagerActivity from the intent that MainActivity started.
 * Assertions read rows built by each list's own adapter and the intents each tap starts, while
 * waitFor polls until asynchronous answers have landed.
 */
package com.evdezo.barojob;

import static com.evdezo.barojob.TestSupport.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.MainPagerActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.fragment.CallRecordFragment;
import com.evdezo.barojob.fragment.FavoriteFragment;
import com.evdezo.barojob.fragment.GroupFragment;
import com.evdezo.barojob.fragment.LikesFragment;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.fragment.SearchFragment;
import com.evdezo.barojob.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

/** D1-D4, D6, D7, K7: the people tabs of MainPagerActivity, opened from the side menu, and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest extends AppTest {

	/**
	 * Runs before every test and registers two separate DeviceBook instances, one under each
	 * authority. Each instance creates its own database in onCreate, so a contact inserted by
	 * contact() is never seen by the call-log provider, and the reverse holds too.
	 */
	@Before
	public void device() {
		Robolectric.buildContentProvider(DeviceBook.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(DeviceBook.class).create(CallLog.AUTHORITY);
	}

	/** The device's contacts and call log, as their providers keep them: rows in SQLite, read with the app's own SQL. */
	public static class DeviceBook extends ContentProvider {
		/**
		 * Created by onCreate and read by query and insert. It belongs to this provider instance
		 * alone.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) opens an in-memory database with no cursor factory, so
			// every test starts with no contacts and no calls.
			db = SQLiteDatabase.create(null);
			// The column names equal the phone-data constants: DISPLAY_NAME is display_name and
			// NUMBER is data1. The values from contact() therefore land in these columns
			// unchanged.
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
			// The column names equal CallLog.Calls constants (name, number, type, numbertype and
			// date). A query that asks for any other column makes SQLite throw instead of
			// returning nulls.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, numbertype INTEGER, date INTEGER)");
			return true;
		}

		/**
		 * Picks the table by authority alone and ignores the path. Any URI under CallLog.AUTHORITY
		 * maps to calls; every other URI, including Phone.CONTENT_URI, maps to contacts.
		 */
		private static String table(Uri uri) {
			return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Passes the caller's projection, selection, arguments and sort order straight to
			// SQLite, with no grouping or having clause. The filtering and ordering the app asks
			// for are therefore done by SQLite itself.
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the URI with the new row id appended. If the insert fails, db.insert yields
			// -1 and that value is appended as it is.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported, and delete and update below change nothing and report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A contact saved on the device. */
	private static void contact(String name, String number) {
		// Inserts through the application's ContentResolver, so the row reaches the DeviceBook
		// registered under ContactsContract.AUTHORITY. The number is kept exactly as given, dashes
		// included, for example 010-7710-9999.
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	/** A member row with a few more fields. */
	private static Map<String, Object> member(String phone, int userGb, String name, String... more) throws Exception {
		// The password is "pw" followed by the phone, the same one startAs stores, so any member
		// made here can be logged in as.
		Map<String, Object> row = TestSupport.addUser(phone, "pw" + phone, userGb, name, "R");
		row.put("del_fl", "N");
		// more holds key and value in turn: ("store_nm", "A", "store_phone", "B") sets two fields.
		// An odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < more.length; i += 2)
			row.put(more[i], more[i + 1]);
		return row;
	}

	/** The launcher with that member stored, so it logs them in. */
	private static MainActivity startAs(String phone, int userGb) throws Exception {
		// Stores the phone, the same "pw"+phone password and the user type before the app starts.
		// Tests that call TestSupport.startApp directly skip this and run as a guest.
		TestSupport.storeUser(phone, "pw" + phone, userGb);
		return TestSupport.startApp();
	}

	/** The side menu's navigation menu. */
	private static Menu sideMenu(MainActivity main) {
		// Searches the fragments held by MainActivity's support FragmentManager for the
		// MainMenuFragment and reads the menu of its NavigationView. If none is attached, it
		// throws an AssertionError.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainMenuFragment)
				return ((NavigationView) f.getView().findViewById(R.id.navigation)).getMenu();
		throw new AssertionError("no side menu");
	}

	/** The side menu's entry for a tab, then the pager screen it opens. */
	private static MainPagerActivity openTab(MainActivity main, int naviId) throws Exception {
		// performIdentifierAction runs the item as if it were tapped, with no flags. The intent
		// this makes main start is what the next line uses.
		sideMenu(main).performIdentifierAction(naviId, 0);
		// Robolectric does not launch started activities by itself. The intent main started is
		// taken, and a MainPagerActivity is built from it and taken through setup (create, start
		// and resume).
		MainPagerActivity pager = Robolectric.buildActivity(MainPagerActivity.class, TestSupport.nextStarted(main)).setup().get();
		// Pending work is drained before returning, so callers read the pager after its first
		// loads have run.
		TestSupport.drain();
		return pager;
	}

	/** The view of one tab's fragment (all five are made at once, and their lists share one id). */
	private static View page(MainPagerActivity pager, Class<?> fragmentClass) {
		// Returns the first fragment that is an instance of the class; isInstance also matches
		// subclasses.
		for (Fragment f : pager.getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(f))
				return f.getView();
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
	}

	/** The row views of a list, as the list's own adapter makes them. */
	private static View row(ListView list, int position) {
		// Asks the adapter for a new row with no convertView, so each call builds a new view that
		// is never attached to the list. Clicks on it run the listeners the adapter set. Two calls
		// for the same position return different objects, which is why tests rebuild a row to see
		// its updated state.
		return list.getAdapter().getView(position, null, list);
	}

	/** The next screen the activity starts. */
	private static Intent started(Activity activity) throws Exception {
		return TestSupport.nextStarted(activity);
	}

	@Test
	public void eachSideMenuEntryOpensItsTab() throws Exception {
		MainActivity main = TestSupport.startApp();
		int[] entries = {R.id.navi_search, R.id.navi_call_record, R.id.navi_likes, R.id.navi_favorite, R.id.navi_group};
		for (int i = 0; i < entries.length; i++) {
			// Each pass builds a fresh MainPagerActivity from the same MainActivity and looks the
			// side menu up again for the comparison.
			ViewPager pages = openTab(main, entries[i]).findViewById(R.id.container);
			assertEquals(i, pages.getCurrentItem());
			assertEquals(pages.getAdapter().getPageTitle(i), sideMenu(main).findItem(entries[i]).getTitle());
		}
	}

	@Test
	public void searchByNameAndNumber() throws Exception {
		// Three members share the two-character keyword in their names. The type 1 member carries
		// store fields, and a device contact holds a number that no member has.
		member("01077100001", 2, "박휘릭");
		member("01077100002", 1, "최사장", "store_nm", "휘릭부동산", "store_phone", "0277100002");
		member("01077100003", 2, "이휘릭");
		contact("엄마", "010-7710-9999");
		// Logged in as the first member, who also matches the keyword, so the count expected below
		// is three.
		MainPagerActivity pager = openTab(startAs("01077100001", 2), R.id.navi_search);
		View search = page(pager, SearchFragment.class);
		EditText keyword = search.findViewById(R.id.et_search);
		ListView list = search.findViewById(android.R.id.list);

		// A one-character keyword is refused with the two_keyword_msg toast, and the list is never
		// given an adapter.
		keyword.setText("휘");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(pager.getString(R.string.two_keyword_msg), ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		keyword.setText("휘릭");
		search.findViewById(R.id.btn_search).performClick();
		// The search answers asynchronously, so the count is read only after an adapter has been
		// set.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("3명", ((TextView) search.findViewById(R.id.tv_member_count)).getText().toString());
		// persons first, then stores
		View store = row(list, 2);
		assertEquals("휘릭부동산", ((TextView) store.findViewById(R.id.tv_user_nm)).getText().toString());
		// Tapping the row starts the profile with the User as the "item" extra. The store name
		// shows that the store row was the one tapped.
		store.performClick();
		assertEquals("휘릭부동산", ((User) started(pager).getSerializableExtra("item")).getStore_nm());
		// The chat button starts ChattingActivity with a friendList whose first User is the owner,
		// matched by member name rather than store name.
		store.findViewById(R.id.btn_chatting).performClick();
		Intent chat = started(pager);
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("최사장", ((User) ((ArrayList<?>) chat.getSerializableExtra("friendList")).get(0)).getUser_nm());
		// The store's call button dials store_phone, not the member's own phone.
		store.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:0277100002", started(pager).getDataString());

		// A full member number finds only that member. The wait checks the count because the
		// adapter is already set from the previous search.
		keyword.setText("01077100003");
		search.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("이휘릭", ((TextView) row(list, 0).findViewById(R.id.tv_user_nm)).getText().toString());

		// a number no member has: the contact saved under it, and a call
		keyword.setText("01077109999");
		search.findViewById(R.id.btn_search).performClick();
		// With no member found, the adapter goes back to null and the no-result view appears. The
		// contact saved as 010-7710-9999 is matched to the dashless keyword.
		TestSupport.waitFor(() -> list.getAdapter() == null);
		assertEquals(View.VISIBLE, search.findViewById(R.id.view_no_result).getVisibility());
		assertEquals("엄마", ((TextView) search.findViewById(R.id.tv_contacts_nm)).getText().toString());
		search.findViewById(R.id.btn_call).performClick();
		Intent call = started(pager);
		// The call goes out as ACTION_CALL with the keyword, exactly as typed, in the tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01077109999", call.getDataString());
	}

	private static String text(Activity activity, int id) {
		// Looks the id up on the whole activity; an id that is not present throws
		// NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Searches the search tab for a keyword and taps the first row found: the profile's intent. */
	private static Intent profileIntent(MainPagerActivity pager, String keyword) throws Exception {
		View search = page(pager, SearchFragment.class);
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.btn_search).performClick();
		ListView list = search.findViewById(android.R.id.list);
		// Waits only for an adapter to exist, so this suits a freshly opened pager with no earlier
		// search. Only the first row is tapped, so the keyword has to put the intended member
		// first.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		row(list, 0).performClick();
		return started(pager);
	}

	/** Searches the search tab for a keyword and opens the profile of the first row found. */
	private static UserDetailsActivity profile(MainPagerActivity pager, String keyword) throws Exception {
		UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, profileIntent(pager, keyword)).setup().get();
		// tv_hit_cnt turning non-empty is the sign used here that the profile's data has arrived
		// and the other fields are filled.
		TestSupport.waitFor(() -> !"".equals(text(details, R.id.tv_hit_cnt)));
		return details;
	}

	/** The favourite rows (1 like, 2 favourite) from one member to another. */
	private static int favorites(Object from, Object to, int type) {
		// Compares String.valueOf on each side, so an id stored as an Integer matches one passed
		// as a Long or a String. For example, from 5, to 9 and type 2 counts the rows with user_id
		// "5", favorite_user_id "9" and favorite_type "2".
		int n = 0;
		for (Map<String, Object> f : StubServer.rows("favorite"))
			if (String.valueOf(from).equals(String.valueOf(f.get("user_id"))) && String.valueOf(to).equals(String.valueOf(f.get("favorite_user_id")))
					&& String.valueOf(type).equals(String.valueOf(f.get("favorite_type"))))
				n++;
		return n;
	}

	@Test
	public void likeAndFavouriteAStoreOnItsProfile() throws Exception {
		// This member's id is used at the end to check that the like row and the favourite row
		// were both removed.
		Map<String, Object> me = member("01077200001", 2, "김프로");
		Map<String, Object> store = member("01077200002", 1, "한사장", "store_nm", "프로필상회", "store_phone", "0277200002",
				"store_url", "http://store.example.com", "service_content", "매매 전문", "store_msg", "어서 오세요");
		// With coordinates set, map_view is expected to hold one child. image_paths lists two
		// comma-separated paths, and the image pager is expected to have two pages.
		store.put("latitude", 37.5);
		store.put("longitude", 127.03);
		store.put("image_paths", "upload/user/a.png,upload/user/b.png");
		store.put("jibun_address", "역삼동 772-2");
		MainActivity main = startAs("01077200001", 2);
		UserDetailsActivity details = profile(openTab(main, R.id.navi_search), "프로필상회");

		// the store layout: its name, message, service content, images, link and map
		assertEquals("프로필상회", details.getTitle().toString());
		// The title and tv_name both show the store name, not the owner's name.
		assertEquals("프로필상회", text(details, R.id.tv_name));
		assertEquals("어서 오세요", text(details, R.id.tv_msg));
		assertEquals("매매 전문", text(details, R.id.tv_service_content));
		assertEquals(2, ((ViewPager) details.findViewById(R.id.vp_image)).getAdapter().getCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_url).getVisibility());
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.map_view)).getChildCount());
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_jibun_address).getVisibility());
		assertEquals("역삼동 772-2", text(details, R.id.tv_jibun_address));
		// tv_url opens the store URL as the intent's data, and btn_call dials store_phone.
		details.findViewById(R.id.tv_url).performClick();
		assertEquals("http://store.example.com", started(details).getDataString());
		details.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:0277200002", started(details).getDataString());

		// Each tap adds one. The counts are read back from the profile's text once the answer has
		// arrived.
		details.findViewById(R.id.iv_like).performClick();
		TestSupport.waitFor(() -> "1".equals(text(details, R.id.tv_like_cnt)));
		details.findViewById(R.id.iv_favorite).performClick();
		TestSupport.waitFor(() -> "1".equals(text(details, R.id.tv_favorite_cnt)));
		// the profile loaded again keeps its map
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_map).getVisibility());
		// listed under likes and favourites
		MainPagerActivity tabs = openTab(main, R.id.navi_likes);
		ListView likes = page(tabs, LikesFragment.class).findViewById(android.R.id.list);
		ListView favourites = page(tabs, FavoriteFragment.class).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(likes).equals(Arrays.asList("프로필상회")) && names(favourites).equals(Arrays.asList("프로필상회")));

		// and undone
		details.findViewById(R.id.iv_like).performClick();
		// A second tap on each icon undoes it: both counts return to 0, and the server keeps no
		// like (type 1) or favourite (type 2) row from this member to the store.
		TestSupport.waitFor(() -> "0".equals(text(details, R.id.tv_like_cnt)));
		details.findViewById(R.id.iv_favorite).performClick();
		TestSupport.waitFor(() -> "0".equals(text(details, R.id.tv_favorite_cnt)));
		assertEquals(0, favorites(me.get("id"), store.get("id"), 1) + favorites(me.get("id"), store.get("id"), 2));
	}

	@Test
	public void aProfileLeftBeforeItArrives() throws Exception {
		// A guest searches for a single type 1 member. Only the profile intent is taken, and no
		// profile activity is built yet.
		member("01099334001", 1, "떠난상회");
		Intent profile = profileIntent(openTab(TestSupport.startApp(), R.id.navi_search), "떠난상회");
		// From here background answers are held back until the latch counts down, so the profile's
		// request is still pending when the activity is paused, stopped and destroyed.
		CountDownLatch held = TestSupport.holdTasks();
		// the profile answers after the user has left it
		Robolectric.buildActivity(UserDetailsActivity.class, profile).setup().pause().stop().destroy();
		// Releasing the latch lets the answer arrive for a destroyed activity. The test passes as
		// long as running it throws nothing.
		held.countDown();
		TestSupport.drain();
	}

	@Test
	public void aClosedProfileShowsItsContentToItsOwnerOnly() throws Exception {
		// A type 2 member with a message and introduction text, readable only by the members it
		// lets in through a type 3 row.
		Map<String, Object> closed = member("01077200003", 2, "오비밀", "msg", "비밀 메시지", "content", "비밀 소개");
		Map<String, Object> friend = member("01077200004", 2, "유친구");
		// reading is limited to the members it lets in (favourite type 3)
		StubServer.insert("favorite", favorite(closed.get("id"), friend.get("id"), 3));

		// a guest: the person layout without content or message, and chat asks to log in
		UserDetailsActivity details = profile(openTab(TestSupport.startApp(), R.id.navi_search), "오비밀");
		assertEquals("오비밀", text(details, R.id.tv_name));
		// The phone may be shown with dashes, so they are removed before comparing.
		assertEquals("01077200003", text(details, R.id.tv_phone).replace("-", ""));
		// For a guest, the map content, the message and the introduction are all gone.
		assertEquals(View.GONE, details.findViewById(R.id.view_map_content).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.tv_msg).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.view_content).getVisibility());
		// For a guest, chat raises the login dialog and starts no screen.
		details.findViewById(R.id.btn_chatting).performClick();
		assertEquals("로그인이 필요한 메뉴입니다.\n로그인 하시겠습니까?", latestMessage());
		assertNull(shadowOf(details).getNextStartedActivity());

		// the owner sees them
		details = profile(openTab(startAs("01077200003", 2), R.id.navi_search), "오비밀");
		// Logged in as the profile's owner, the message and the introduction are visible.
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_msg).getVisibility());
		assertEquals("비밀 메시지", text(details, R.id.tv_msg));
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_content).getVisibility());
	}

	/**
	 * Builds a favourite row. The tests use type 1 for a like, 2 for a favourite and 3 for the
	 * members a closed profile lets in.
	 */
	private static Map<String, Object> favorite(Object from, Object to, int type) {
		Map<String, Object> row = new HashMap<>();
		row.put("user_id", from);
		row.put("favorite_user_id", to);
		row.put("favorite_type", type);
		return row;
	}

	private static String latestMessage() {
		// Reads the android.R.id.message text of the dialog that alert() returns.
		return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
	}

	/** The names a people list shows, row by row. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		// The loop stops at once when the list has no adapter. A list that was never filled, or
		// was cleared back to null, therefore gives an empty list instead of a
		// NullPointerException.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) row(list, i).findViewById(R.id.tv_user_nm)).getText().toString());
		return out;
	}

	@Test
	public void likesListMyLikesAndWhoLikesMe() throws Exception {
		Map<String, Object> me = member("01077300001", 2, "정관심");
		Map<String, Object> liked = member("01077300002", 1, "고사장", "store_nm", "관심상회");
		Map<String, Object> fan = member("01077300003", 2, "나팬");
		// One like goes from this member to a store, and one comes from a fan to this member. The
		// fan must show only under btn_likes_me.
		StubServer.insert("favorite", favorite(me.get("id"), liked.get("id"), 1));
		StubServer.insert("favorite", favorite(fan.get("id"), me.get("id"), 1));
		MainPagerActivity pager = openTab(startAs("01077300001", 2), R.id.navi_likes);
		View likes = page(pager, LikesFragment.class);
		ListView list = likes.findViewById(android.R.id.list);

		// The likes tab is page 2 of the pager.
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.container)).getCurrentItem());
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("관심상회"), names(list));
		likes.findViewById(R.id.btn_likes_me).performClick();
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("나팬")));

		// my likes again, and one taken back with its heart
		likes.findViewById(R.id.btn_likes).performClick();
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("관심상회")));
		// btn_favorite_y is a liked row's filled heart. Tapping it removes the like on the server.
		row(list, 0).findViewById(R.id.btn_favorite_y).performClick();
		TestSupport.waitFor(() -> favorites(me.get("id"), liked.get("id"), 1) == 0);
		// row() builds a new view on each poll, so this sees the adapter's updated state rather
		// than the view that was tapped.
		TestSupport.waitFor(() -> row(list, 0).findViewById(R.id.btn_favorite_n).getVisibility() == View.VISIBLE);
	}

	@Test
	public void favouritesSyncWithContactsOnTheFirstVisit() throws Exception {
		Map<String, Object> me = member("01077400001", 2, "한즐겨");
		Map<String, Object> kept = member("01077400002", 2, "서저장");
		Map<String, Object> saved = member("01077400003", 2, "문연락");
		Map<String, Object> later = member("01077400004", 1, "안사장", "store_nm", "나중상회");
		// One member is already a favourite. Another matches a contact saved under a different
		// name with a dashed number, and the second contact's number belongs to no member.
		StubServer.insert("favorite", favorite(me.get("id"), kept.get("id"), 2));
		contact("문씨", "010-7740-0003");
		contact("모르는 사람", "010-7740-9999");
		MainPagerActivity pager = openTab(startAs("01077400001", 2), R.id.navi_favorite);
		ListView list = page(pager, FavoriteFragment.class).findViewById(android.R.id.list);
		// Before any sync, the list holds only the existing favourite.
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("서저장")));

		// The first visit asks whether to sync contacts with favourites.
		assertEquals("연락처와 즐겨찾기 목록을 동기화 할 수 있습니다.\n동기화 하시겠습니까?", latestMessage());
		// Accepting adds a type 2 row for the member whose phone matches the contact and ignores
		// the unknown number. It also sets getFirstFriendSync.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "동기화 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> names(list).size() == 2);
		assertEquals(1, favorites(me.get("id"), saved.get("id"), 2));
		assertTrue(names(list).contains("문연락"));
		assertTrue(MainApplication.mPreferOptions.getFirstFriendSync());

		// the toolbar's sync takes a contact saved since
		contact("안사장님", "01077400004");
		// This contact has no dashes and belongs to a type 1 member, so the favourite shows the
		// store name. The toolbar's sync runs without a prompt.
		shadowOf(pager).clickMenuItem(R.id.action_sync);
		TestSupport.waitFor(() -> names(list).size() == 3);
		assertEquals(1, favorites(me.get("id"), later.get("id"), 2));
		assertTrue(names(list).contains("나중상회"));
	}

	@Test
	public void theSyncPromptComesOnceAndAnEmptyBookSyncsNothing() throws Exception {
		member("01077400011", 2, "구취소");
		MainActivity main = startAs("01077400011", 2);
		openTab(main, R.id.navi_favorite);
		AlertDialog prompt = alert();
		// Declining the first prompt still sets getFirstFriendSync.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> MainApplication.mPreferOptions.getFirstFriendSync());

		MainPagerActivity pager = openTab(main, R.id.navi_favorite);
		// Opening the tab again shows no new dialog, so alert() still returns the prompt that was
		// dismissed.
		assertSame(prompt, alert());
		// The device holds no contacts here, so a sync reports failure and the favourite list
		// shows its empty view.
		shadowOf(pager).clickMenuItem(R.id.action_sync);
		TestSupport.waitFor(() -> "실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page(pager, FavoriteFragment.class).findViewById(android.R.id.empty).getVisibility());
	}

	/** A call in the device's call log. */
	private static void call(String number, int type, long date) {
		// The keys are CallLog.Calls column names, which DeviceBook's calls table shares. The name
		// and numbertype columns stay null.
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** The member or store name a call-log row shows, or "" when it shows none. */
	private static String numberInfo(ListView list, int position) {
		// Builds the row afresh. The text counts only when tv_number_info is visible, so a hidden
		// one reads as "".
		TextView info = row(list, position).findViewById(R.id.tv_number_info);
		return info.getVisibility() == View.VISIBLE ? info.getText().toString() : "";
	}

	@Test
	public void callRecordNamesTheMembersCalled() throws Exception {
		member("01077500001", 2, "조통화");
		member("01077500002", 2, "배회원");
		member("01077500003", 1, "임사장", "store_nm", "통화상회");
		// Dates one second apart fix the order. The voicemail is newest, then the missed call from
		// an unknown number, then the store call, then the incoming call.
		long now = System.currentTimeMillis();
		call("01077500002", CallLog.Calls.INCOMING_TYPE, now - 3000);
		call("01077500003", CallLog.Calls.OUTGOING_TYPE, now - 2000);
		call("01077509999", CallLog.Calls.MISSED_TYPE, now - 1000);
		// This has the same number as the incoming call but VOICEMAIL_TYPE, and only three rows
		// are expected.
		call("01077500002", CallLog.Calls.VOICEMAIL_TYPE, now);
		MainPagerActivity pager = openTab(startAs("01077500001", 2), R.id.navi_call_record);
		ListView list = page(pager, CallRecordFragment.class).findViewById(android.R.id.list);

		// newest first, no voicemail; each number looked up once its row is shown
		assertEquals(3, list.getAdapter().getCount());
		// Names arrive asynchronously. Row 1, the outgoing call, shows the store name, and row 2,
		// the incoming call, shows the member name.
		TestSupport.waitFor(() -> numberInfo(list, 1).equals("통화상회") && numberInfo(list, 2).equals("배회원"));
		// Row 0, the missed call, matches no member and shows nothing.
		assertEquals("", numberInfo(list, 0));

		// For a member's row, the SMS button opens ChattingActivity with that member.
		row(list, 2).findViewById(R.id.btn_sms).performClick();
		Intent chat = started(pager);
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("배회원", ((User) ((ArrayList<?>) chat.getSerializableExtra("friendList")).get(0)).getUser_nm());
		// For an unknown number, SMS starts an smsto: intent and call dials tel:, both with the
		// number as stored.
		row(list, 0).findViewById(R.id.btn_sms).performClick();
		assertEquals("smsto:01077509999", started(pager).getDataString());
		row(list, 0).findViewById(R.id.btn_call).performClick();
		assertEquals("tel:01077509999", started(pager).getDataString());
	}

	/** Clicks the view whose text that is, or the select button of the tree row that shows it. */
	private static boolean clickRow(View view, String text) {
		// Searches the view tree depth-first for a TextView with exactly this text. If the parent
		// holds btn_select, that button is clicked; otherwise the text view is. It returns false
		// when nothing matches, so waitFor can retry until the dialog's rows exist.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			View select = ((View) view.getParent()).findViewById(R.id.btn_select);
			(select != null ? select : view).performClick();
			return true;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (clickRow(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Picks members in the member picker AddGroupActivity opens, by name. */
	private static void pickMembers(AddGroupActivity add, String... names) throws Exception {
		// btn_members starts SelectUserActivity for a result, and the request's intent is used to
		// build the picker.
		add.findViewById(R.id.btn_members).performClick();
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, request.intent).setup().get();
		ListView users = select.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> users.getAdapter() != null);
		// Each name is typed into the picker's search field and the first row is tapped, so each
		// name must be the first match once the list is filtered.
		for (String name : names) {
			((EditText) select.findViewById(R.id.et_search)).setText(name);
			row(users, 0).performClick();
		}
		shadowOf(select).clickMenuItem(R.id.action_confirm);
		// Confirming sets the picker's result, which is handed back to the group screen together
		// with the original request intent.
		shadowOf(add).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** The group names and member counts the groups tab shows. */
	private static List<String> groups(ExpandableListView list) {
		List<String> out = new ArrayList<>();
		// Joins each group row's name and count text. For example, a group "A" whose count text is
		// "(2)" gives "A(2)".
		for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
			View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_group_name)).getText() + ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
		}
		return out;
	}

	@Test
	public void makeAGroupOfFavouritesAndEditIt() throws Exception {
		Map<String, Object> me = member("01077600001", 2, "표그룹");
		Map<String, Object> person = member("01077600002", 2, "하멤버");
		Map<String, Object> store = member("01077600003", 1, "국사장", "store_nm", "그룹상회");
		// One favourite (type 2) and one like (type 1). The second row counts both, so likes and
		// favourites both feed the groups tab.
		StubServer.insert("favorite", favorite(me.get("id"), person.get("id"), 2));
		StubServer.insert("favorite", favorite(me.get("id"), store.get("id"), 1));
		Map<String, Object> top = new HashMap<>();
		top.put("user_id", me.get("id"));
		top.put("group_nm", "거래처7760");
		top.put("parent_id", 0);
		top.put("level", 1);
		top.put("del_fl", "N");
		// A top-level group with parent_id 0 and level 1. insert returns the stored row, and its
		// id is later compared with the new group's parent_id.
		top = StubServer.insert("group", top);
		MainPagerActivity pager = openTab(startAs("01077600001", 2), R.id.navi_group);
		ExpandableListView list = page(pager, GroupFragment.class).findViewById(R.id.list_expandable);
		TestSupport.waitFor(() -> groups(list).equals(Arrays.asList("거래처7760(0)", "미지정(2)")));

		// a new group under the first, with both favourites
		shadowOf(pager).clickMenuItem(R.id.action_add);
		// The add screen is started for a result. The same intent is handed back to receiveResult
		// so the pager can match the result to its request.
		ShadowActivity.IntentForResult request = shadowOf(pager).getNextStartedActivityForResult();
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class, request.intent).setup().get();
		((EditText) add.findViewById(R.id.et_group_nm)).setText("단골");
		add.findViewById(R.id.btn_parent_group).performClick();
		// The parent picker fills asynchronously, so clickRow is retried until the group's row is
		// found and its select button tapped.
		TestSupport.waitFor(() -> clickRow(alert().findViewById(R.id.container), "거래처7760"));
		assertEquals("거래처7760", text(add, R.id.btn_parent_group));
		pickMembers(add, "하멤버", "국사장");
		// in the picker's order, newest member first
		assertEquals("그룹상회, 하멤버", text(add, R.id.btn_members));
		// Confirming saves the group. The screen finishing marks the save as done, and its result
		// code is passed back with no data.
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(add::isFinishing);
		shadowOf(pager).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
		// The new group takes the place of the second row because both members now belong to it.
		TestSupport.waitFor(() -> groups(list).equals(Arrays.asList("거래처7760(0)", "단골(2)")));
		// Child 1 of group 1 is the person, since the store comes first both in the button text
		// and in user_ids.
		View member = list.getExpandableListAdapter().getChildView(1, 1, true, null, list);
		assertEquals("하멤버", ((TextView) member.findViewById(R.id.tv_user_nm)).getText().toString());
		member.performClick();
		assertEquals(UserDetailsActivity.class.getName(), started(pager).getComponent().getClassName());

		// its edit button: renamed, members kept
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.btn_edit).performClick();
		request = shadowOf(pager).getNextStartedActivityForResult();
		AddGroupActivity edit = Robolectric.buildActivity(AddGroupActivity.class, request.intent).setup().get();
		// The edit screen is filled from the stored group. Its members are joined by a comma with
		// no space, unlike the add screen's text after picking.
		assertEquals("단골", text(edit, R.id.et_group_nm));
		assertEquals("거래처7760", text(edit, R.id.btn_parent_group));
		assertEquals("국사장,하멤버", text(edit, R.id.btn_members));
		((EditText) edit.findViewById(R.id.et_group_nm)).setText("단골손님");
		shadowOf(edit).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(edit::isFinishing);
		shadowOf(pager).receiveResult(request.intent, shadowOf(edit).getResultCode(), null);
		TestSupport.waitFor(() -> groups(list).equals(Arrays.asList("거래처7760(0)", "단골손님(2)")));
		// The saved row keeps the top group's id as its parent and the store-then-person order in
		// user_ids.
		for (Map<String, Object> g : StubServer.rows("group"))
			if ("단골손님".equals(g.get("group_nm"))) {
				assertEquals(String.valueOf(top.get("id")), String.valueOf(g.get("parent_id")));
				assertEquals(store.get("id") + "," + person.get("id"), g.get("user_ids"));
			}
	}

	/** A top-level group of the member's, with no members. */
	private static void topGroup(Map<String, Object> owner, String name) {
		// parent_id 0 makes the group top-level. It gets no level key, and the inserted row is not
		// returned, so callers find it by name.
		Map<String, Object> group = new HashMap<>();
		group.put("user_id", owner.get("id"));
		group.put("group_nm", name);
		group.put("parent_id", 0);
		group.put("del_fl", "N");
		StubServer.insert("group", group);
	}

	@Test
	public void aGroupNeedsANameAndItsParentCanBeCleared() throws Exception {
		topGroup(member("01077600011", 2, "남폼"), "본사7761");
		MainPagerActivity pager = openTab(startAs("01077600011", 2), R.id.navi_group);
		shadowOf(pager).clickMenuItem(R.id.action_add);
		// No result is handed back in this test, so the plain next started intent is enough to
		// build the screen.
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class, started(pager)).setup().get();

		add.findViewById(R.id.btn_parent_group).performClick();
		TestSupport.waitFor(() -> clickRow(alert().findViewById(R.id.container), "본사7761"));
		assertEquals("본사7761", text(add, R.id.btn_parent_group));
		// Opening the picker again and pressing its neutral button clears the parent, and the
		// button then shows no_parent_group.
		add.findViewById(R.id.btn_parent_group).performClick();
		alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.waitFor(() -> add.getString(R.string.no_parent_group).equals(text(add, R.id.btn_parent_group)));

		// The row count is taken first, so the refused save can be shown to add nothing.
		int groups = StubServer.rows("group").size();
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		// With an empty name, the confirm is refused with the input_group_nm_msg toast.
		assertEquals(add.getString(R.string.input_group_nm_msg), ShadowToast.getTextOfLatestToast());
		// After pending work is drained, the screen must still be open and the table must keep its
		// size.
		TestSupport.drain();
		assertFalse(add.isFinishing());
		assertEquals(groups, StubServer.rows("group").size());
	}

	@Test
	public void aCallToAStorePhoneNamesTheStore() throws Exception {
		member("01077500101", 2, "구통화");
		member("01077500102", 1, "윤사장", "store_nm", "가게전화상회");
		// The call goes to 0277500102, not to the member's phone 01077500102, and the row is
		// expected to name the store.
		call("0277500102", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis());
		MainPagerActivity pager = openTab(startAs("01077500101", 2), R.id.navi_call_record);
		ListView list = page(pager, CallRecordFragment.class).findViewById(android.R.id.list);
		// Building row 0 once starts its number lookup. Pending work is then drained before the
		// row is built again and read.
		row(list, 0);
		TestSupport.drain();

		assertEquals("가게전화상회", numberInfo(list, 0));
		// A store found by its phone also opens a chat from the SMS button.
		row(list, 0).findViewById(R.id.btn_sms).performClick();
		assertEquals(ChattingActivity.class.getName(), started(pager).getComponent().getClassName());
	}

	@Test
	public void emptyAnswersClearTheGroupsAndLikes() throws Exception {
		Map<String, Object> me = member("01077600101", 2, "빈목록");
		Map<String, Object> store = member("01077600102", 1, "방사장", "store_nm", "빈목록상회");
		topGroup(me, "하나뿐7761");
		MainActivity main = startAs("01077600101", 2);
		MainPagerActivity pager = openTab(main, R.id.navi_group);
		ExpandableListView groups = page(pager, GroupFragment.class).findViewById(R.id.list_expandable);
		TestSupport.waitFor(() -> groups(groups).equals(Arrays.asList("하나뿐7761(0)")));

		// my only group deleted
		groups.getExpandableListAdapter().getGroupView(0, false, null, groups).findViewById(R.id.btn_edit).performClick();
		ShadowActivity.IntentForResult request = shadowOf(pager).getNextStartedActivityForResult();
		AddGroupActivity edit = Robolectric.buildActivity(AddGroupActivity.class, request.intent).setup().get();
		// Deleting asks for confirmation, which the positive button gives.
		shadowOf(edit).clickMenuItem(R.id.action_delete);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// After the result, the reload has no groups, and the list must show none instead of
		// keeping the old row.
		shadowOf(pager).receiveResult(request.intent, shadowOf(edit).getResultCode(), null);
		TestSupport.drain();
		assertEquals(Arrays.asList(), groups(groups));

		// nobody likes me: 나를 관심 lists nobody
		StubServer.insert("favorite", favorite(me.get("id"), store.get("id"), 1));
		// The like is added before the likes tab is opened, so the tab's first load sees it.
		View likes = page(openTab(main, R.id.navi_likes), LikesFragment.class);
		ListView list = likes.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("빈목록상회")));
		// Nobody likes this member, so switching to btn_likes_me must empty the list instead of
		// keeping this member's own likes.
		likes.findViewById(R.id.btn_likes_me).performClick();
		TestSupport.drain();
		assertEquals(Arrays.asList(), names(list));
	}

	@Test
	public void aStoreProfileShowsItsLinkAndServiceTextWithoutImages() throws Exception {
		// A store with a URL and service text but no image_paths, viewed by a guest.
		member("01077200101", 1, "백사장", "store_nm", "링크상회", "store_url", "http://link.example.com", "service_content", "임대 전문");
		UserDetailsActivity details = profile(openTab(TestSupport.startApp(), R.id.navi_search), "링크상회");

		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_url).getVisibility());
		assertFalse(text(details, R.id.tv_url).isEmpty());
		// Without image paths, the introduction image area is gone, while the service content
		// stays visible.
		assertEquals(View.GONE, details.findViewById(R.id.view_introduce_img).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.view_service_content).getVisibility());
		assertEquals("임대 전문", text(details, R.id.tv_service_content));
	}
}
