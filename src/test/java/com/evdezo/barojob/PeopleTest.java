package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.MainPagerActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import server.StubServer;

/** D1-D4, D6, D7, K7: the people tabs of MainPagerActivity, opened from the side menu, and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Before
	public void guest() {
		MainApplication.mUser = null;
		Robolectric.buildContentProvider(DeviceBook.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(DeviceBook.class).create(CallLog.AUTHORITY);
	}

	/** The device's contacts and call log, as their providers keep them: rows in SQLite, read with the app's own SQL. */
	public static class DeviceBook extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, numbertype INTEGER, date INTEGER)");
			return true;
		}

		private static String table(Uri uri) {
			return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public String getType(Uri uri) {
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
		ContentValues values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	/** A member row with a few more fields. */
	private static Map<String, Object> member(String phone, int userGb, String name, String... more) throws Exception {
		Map<String, Object> row = TestSupport.addUser(phone, "pw" + phone, userGb, name, "R");
		row.put("del_fl", "N");
		for (int i = 0; i < more.length; i += 2)
			row.put(more[i], more[i + 1]);
		return row;
	}

	/** The launcher with that member stored, so it logs them in. */
	private static MainActivity startAs(String phone, int userGb) throws Exception {
		User stored = new User();
		stored.setPhone(phone);
		stored.setUser_pw(EncryptUtil.getEncMD5("pw" + phone));
		stored.setUser_gb(userGb);
		MainApplication.mPreferOptions.setUser(stored);
		return TestSupport.startApp();
	}

	/** The side menu's entry for a tab, then the pager screen it opens. */
	private static MainPagerActivity openTab(MainActivity main, int naviId) throws Exception {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainMenuFragment)
				((NavigationView) f.getView().findViewById(R.id.navigation)).getMenu().performIdentifierAction(naviId, 0);
		MainPagerActivity pager = Robolectric.buildActivity(MainPagerActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.waitFor(() -> true);
		return pager;
	}

	/** The row views of a list, as the list's own adapter makes them. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Where the next screen the activity starts goes, and with which data. */
	private static Intent started(Activity activity) throws Exception {
		return TestSupport.nextStarted(activity);
	}

	@Test
	public void searchByNameAndNumber() throws Exception {
		member("01077100001", 2, "박검색");
		member("01077100002", 1, "최사장", "store_nm", "검색부동산", "store_phone", "0277100002");
		member("01077100003", 2, "이검색");
		contact("엄마", "010-7710-9999");
		MainPagerActivity pager = openTab(startAs("01077100001", 2), R.id.navi_search);
		EditText keyword = pager.findViewById(R.id.et_search);
		ListView list = pager.findViewById(android.R.id.list);

		keyword.setText("검");
		pager.findViewById(R.id.btn_search).performClick();
		assertEquals(pager.getString(R.string.two_keyword_msg), ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		keyword.setText("검색");
		pager.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("3명", ((TextView) pager.findViewById(R.id.tv_member_count)).getText().toString());
		// persons first, then stores
		View store = row(list, 2);
		assertEquals("검색부동산", ((TextView) store.findViewById(R.id.tv_user_nm)).getText().toString());
		store.performClick();
		assertEquals("검색부동산", ((User) started(pager).getSerializableExtra("item")).getStore_nm());
		store.findViewById(R.id.btn_chatting).performClick();
		Intent chat = started(pager);
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("최사장", ((User) ((ArrayList<?>) chat.getSerializableExtra("friendList")).get(0)).getUser_nm());
		store.findViewById(R.id.btn_call).performClick();
		assertEquals("tel:0277100002", started(pager).getDataString());

		keyword.setText("01077100003");
		pager.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("이검색", ((TextView) row(list, 0).findViewById(R.id.tv_user_nm)).getText().toString());

		// a number no member has: the contact saved under it, and a call
		keyword.setText("01077109999");
		pager.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor(() -> list.getAdapter() == null);
		assertEquals(View.VISIBLE, pager.findViewById(R.id.view_no_result).getVisibility());
		assertEquals("엄마", ((TextView) pager.findViewById(R.id.tv_contacts_nm)).getText().toString());
		pager.findViewById(R.id.btn_call).performClick();
		Intent call = started(pager);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01077109999", call.getDataString());
	}
}
