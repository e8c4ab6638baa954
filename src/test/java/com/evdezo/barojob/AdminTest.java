/*
 * Drives the app's admin screens end to end under Robolectric against StubServer, whose tables the
 * tests seed with rows and then read back to check what each screen wrote. A test seeds members
 * with member or insert and logs in an admin through start. A full admin carries admin_fl "Y"; a
 * regional admin has an "admin" row tying it to an area. It then taps a side-menu item with open
 * and builds the started activity with screen. Lists and dialogs are worked through row, pick and
 * confirm. Loading runs asynchronously, so each check waits with TestSupport.waitFor, and results
 * of forms started for a result are handed back with receiveResult. The tests share
 * MainApplication.mUser, the StubServer tables, Robolectric's shown-dialog list and the latest
 * toast.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.activity.AddAuthorityActivity;
import com.evdezo.barojob.activity.AddCategoryActivity;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.AuthorityManagementActivity;
import com.evdezo.barojob.activity.AddMemberStoreActivity;
import com.evdezo.barojob.activity.AddPayActivity;
import com.evdezo.barojob.activity.AddProductActivity;
import com.evdezo.barojob.activity.AddPushAlarmActivity;
import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.activity.CategoryManagementActivity;
import com.evdezo.barojob.activity.FavoriteStoreManagementActivity;
import com.evdezo.barojob.activity.GroupManagementActivity;
import com.evdezo.barojob.activity.GroupMultipleManagementActivity;
import com.evdezo.barojob.activity.LocationManagementActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.activity.PaymentActivity;
import com.evdezo.barojob.activity.PaymentManagementActivity;
import com.evdezo.barojob.activity.ProductManagementActivity;
import com.evdezo.barojob.activity.ProfileSettingActivity;
import com.evdezo.barojob.activity.SelectStoreActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.activity.StatisticsActivity;
import com.evdezo.barojob.activity.StoreSettingActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.fragment.AdminMenuFragment;
import com.evdezo.barojob.fragment.JoinStatisticsFragment;
import com.evdezo.barojob.fragment.MatchingStatisticsFragment;
import com.evdezo.barojob.gcm.MyGcmListenerService;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.Statistics;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.EncryptUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** I1-I12, H3, K5, K7: the admin side, as a full admin and as a regional admin. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTest {

	/**
	 * Area code given to regional admins; members seeded with codes starting "26" are the ones the
	 * tests expect to see inside it.
	 */
	private static final String BUSAN = "2600000000";

	// ------------------------------------------------------------------ helpers

	/** The launcher with a stored user, who is logged in again. */
	private static MainActivity start(String phone, int userGb) throws Exception {
		// The stored password follows the "pw" + phone convention that member also uses, so the
		// stored login matches the seeded row.
		TestSupport.storeUser(phone, "pw" + phone, userGb);
		// Clearing the current user makes startApp log in again from the stored credentials
		// instead of keeping whoever logged in before; a single test can call start several times.
		MainApplication.mUser = null;
		return TestSupport.startApp();
	}

	private static Map<String, Object> member(String phone, int userGb, String name, String addressCode) throws Exception {
		// Every seeded member starts with user_st "R"; callers put extra columns such as admin_fl,
		// email or store_nm on the returned map before the app loads the row.
		Map<String, Object> row = TestSupport.addUser(phone, "pw" + phone, userGb, name, "R");
		row.put("address_code", addressCode);
		return row;
	}

	private static MainActivity startAdmin(String phone, String name) throws Exception {
		// A full admin is a userGb 2 member with admin_fl "Y" and no admin row, so the app ties it
		// to no area.
		member(phone, 2, name, "1168010500").put("admin_fl", "Y");
		return start(phone, 2);
	}

	/** A regional admin: an admin row ties the member to an area. */
	private static MainActivity startRegional(String phone, String name, String area) throws Exception {
		// A regional admin is an ordinary userGb 2 member plus an "admin" row carrying the
		// member's id and the area code.
		Map<String, Object> row = member(phone, 2, name, area);
		Map<String, Object> admin = new HashMap<>();
		admin.put("user_id", row.get("id"));
		admin.put("address_code", area);
		StubServer.insert("admin", admin);
		return start(phone, 2);
	}

	/**
	 * Takes the first attached fragment of that class; failing with the class name makes a screen
	 * that never showed up easy to spot.
	 */
	private static View fragmentView(MainActivity main, Class<?> fragmentClass) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(f))
				return f.getView();
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
	}

	private static NavigationView adminMenu(MainActivity main) {
		return (NavigationView) fragmentView(main, AdminMenuFragment.class).findViewById(R.id.navigation);
	}

	/** Taps an item of the admin side menu and returns the screen it starts. */
	private static Intent open(MainActivity main, int itemId) throws Exception {
		// Runs the item's action as if the navigation item were tapped; nextStarted then returns
		// the intent the main activity started for it.
		adminMenu(main).getMenu().performIdentifierAction(itemId, 0);
		return TestSupport.nextStarted(main);
	}

	private static <T extends Activity> T screen(Class<T> cls, Intent intent) {
		// Checks the started component before building, so a menu item mapped to the wrong screen
		// fails here; setup() carries the activity through create, start and resume.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static TabHost tabHost(Activity host) {
		return (TabHost) host.findViewById(android.R.id.tabhost);
	}

	/**
	 * A tab activity of AddMemberStoreActivity, which the host's menu confirms. Robolectric's TabHost
	 * starts no tab activity, so it is built here from the tab's intent with the host as its parent.
	 */
	private static Activity tab(Activity host, String tag) throws Exception {
		// The TabHost shadow only keeps the tab specs, so the spec's shadow is extracted to read
		// the intent the tab would launch.
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabHost(host)).getSpecByTag(tag))).getContentAsIntent();
		ActivityController<? extends Activity> tab = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The parent is set before setup, so the tab already sees the host as its parent while it
		// is created.
		shadowOf(tab.get()).setParent(host);
		return tab.setup().get();
	}

	/** The screen's list, once it has its adapter. */
	private static ListView list(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The adapter is set only once the screen's data has loaded, so callers get a list that is
		// ready to be searched.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The row view of the list's item whose member name shows that text. */
	private static View row(ListView list, String name) {
		return row(list, R.id.tv_user_nm, name);
	}

	/** The row view of the list's item whose text view of that id shows that text. */
	private static View row(ListView list, int textId, String name) {
		// getView with a null convertView inflates a fresh, unattached row for each item; clicks
		// on it run that row's listeners directly.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Matches on containment, so "해운대박" also finds a row that shows the store name after
			// it in parentheses; the first match wins and null means no row.
			if (text(v, textId).contains(name))
				return v;
		}
		return null;
	}

	private static AlertDialog alert() {
		// Dismissed dialogs stay in the shown list, so only those still showing count; the last
		// one in show order is returned, or null if none is open.
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing())
				last = (AlertDialog) d;
		return last;
	}

	/** Picks an entry of the item list dialog showing now. */
	private static void pick(int position) throws Exception {
		AlertDialog dialog = alert();
		// The position doubles as the item id; draining afterwards lets the click's tasks and any
		// new dialog settle before the caller looks again.
		dialog.getListView().performItemClick(null, position, position);
		TestSupport.drain();
	}

	private static void confirm() throws Exception {
		// Presses the positive button of the newest showing alert; callers rely on a confirmation
		// dialog already being open.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.drain();
	}

	/** Taps the screen's add menu item and returns the screen it starts for that result. */
	private static ShadowActivity.IntentForResult openAdd(Activity screen, int requestCode) throws Exception {
		// Tapping the add item is expected to start a screen for a result, and the request code
		// tells the caller which result it must hand back.
		shadowOf(screen).clickMenuItem(R.id.action_add);
		ShadowActivity.IntentForResult started = startedForResult(screen);
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/** The workbook most recently written to the download folder. */
	private static Sheet lastExcel() throws Exception {
		// Picks the newest file by modification time; with ">=" a tie goes to the file listed
		// later. The file is read as an HSSF (.xls) workbook and its first sheet is returned.
		File[] files = new File(Environment.getExternalStorageDirectory() + StaticValues.DOWNLOAD_PATH).listFiles();
		File last = null;
		for (File f : files)
			if (last == null || f.lastModified() >= last.lastModified())
				last = f;
		try (FileInputStream in = new FileInputStream(last)) {
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	// ------------------------------------------------------------------ I1, I2, I3

	@Test
	public void dashboardCountsVisitsAndPassesTheRegionalArea() throws Exception {
		// A regional admin's header shows an area spinner preset to its area, and each screen it
		// opens carries that area.
		MainActivity main = startRegional("01055551501", "부산관리", BUSAN);

		View header = adminMenu(main).getHeaderView(0);
		// The visit count is shown with grouping separators in the default locale, for example
		// 1234 hits rows as "1,234", and it appears only after loading.
		TestSupport.waitFor(() -> text(header, R.id.tv_count).equals(String.format("%,d", StubServer.rows("hits").size())));
		Spinner areas = (Spinner) header.findViewById(R.id.sp_location);
		assertEquals(View.VISIBLE, areas.getVisibility());
		assertEquals("부산광역시", ((Address) areas.getSelectedItem()).getCode_full_nm());
		// The member screen's intent carries the admin's Address under "address", whose code is
		// the regional area.
		assertEquals(BUSAN, ((Address) open(main, R.id.navi_member_management).getSerializableExtra("address")).getCode());

		// A full admin gets no area spinner, and its screens are opened without an "address"
		// extra.
		MainActivity full = startAdmin("01055551502", "전체관리");
		assertEquals(View.GONE, adminMenu(full).getHeaderView(0).findViewById(R.id.sp_location).getVisibility());
		assertFalse(open(full, R.id.navi_statistics).hasExtra("address"));
	}

	@Test
	public void membersOfTheAreaAreListedSearchedCalledExportedAndDeleted() throws Exception {
		// Excel export writes to external storage, so the test marks it mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two members inside the area and one outside; only the first two may appear in the
		// regional list.
		member("01055551511", 2, "해운대김", "2635010500").put("email", "kim@example.com");
		member("01055551512", 1, "해운대박", "2635010500").put("store_nm", "박부동산");
		member("01055551513", 2, "강남이", "1168010500");
		MainActivity main = startRegional("01055551510", "부산관리", BUSAN);
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		ListView list = list(members);
		assertNotNull(row(list, "해운대김"));
		assertNotNull(row(list, "해운대박 (박부동산)"));
		assertEquals(null, row(list, "강남이"));

		// The search also matches store names: "박부동" keeps only the member whose store name
		// contains it.
		type(members, R.id.et_search, "박부동");
		assertEquals(1, list.getAdapter().getCount());
		// Clearing the search restores the full list for the row lookups that follow.
		type(members, R.id.et_search, "");

		row(list, "해운대김").findViewById(R.id.btn_call).performClick();
		// The call button starts an intent whose data holds the member's number, possibly
		// hyphenated, so hyphens are stripped before comparing.
		assertEquals("01055551511", TestSupport.nextStarted(members).getData().getSchemeSpecificPart().replace("-", ""));

		// The row's more menu: entry 0 opens the admin edit form, 1 deletes, 2 opens a request
		// form, 3 a push form, 4 a mail form and 5 the join details; it is reopened before each
		// pick.
		row(list, "해운대김").findViewById(R.id.view_more).performClick();
		pick(0);
		ShadowActivity.IntentForResult modify = startedForResult(members);
		assertEquals(StaticValues.GO_MODIFY_MY_INFO, modify.requestCode);
		assertTrue(modify.intent.getBooleanExtra("isAdmin", false));
		assertEquals(ModifyMyInfoActivity.class.getName(), modify.intent.getComponent().getClassName());
		row(list, "해운대김").findViewById(R.id.view_more).performClick();
		pick(2);
		ShadowActivity.IntentForResult request = startedForResult(members);
		assertEquals(AddRequestActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("해운대김", ((User) request.intent.getSerializableExtra("userItem")).getUser_nm());
		row(list, "해운대김").findViewById(R.id.view_more).performClick();
		pick(3);
		ShadowActivity.IntentForResult push = startedForResult(members);
		assertEquals(AddPushAlarmActivity.class.getName(), push.intent.getComponent().getClassName());
		// The push form receives a checkList holding just the one member.
		assertEquals(1, ((ArrayList<?>) push.intent.getSerializableExtra("checkList")).size());
		row(list, "해운대김").findViewById(R.id.view_more).performClick();
		pick(4);
		assertTrue(startedForResult(members).intent.getBooleanExtra("isMail", false));

		// Row 1 holds the header and data starts at row 2, so n data rows end at index n+1; for
		// example 2 members give a last row index of 3, and 3 - 1 = 2.
		shadowOf(members).clickMenuItem(R.id.action_excel);
		Sheet sheet = lastExcel();
		assertEquals("이름", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(list.getAdapter().getCount(), sheet.getLastRowNum() - 1);

		// Deleting asks for confirmation, removes the row from the list and marks the member's row
		// with del_fl "Y" instead of removing it.
		row(list, "해운대박").findViewById(R.id.view_more).performClick();
		pick(1);
		confirm();
		TestSupport.waitFor(() -> row(list, "해운대박") == null);
		assertEquals("Y", TestSupport.rowWhere("user", "phone", "01055551512").get("del_fl"));
	}

	/** The add form's profile tab, filled in; the id is checked as it is typed in its field. */
	private static ProfileSettingActivity profileTab(AddMemberStoreActivity host, String name, String userId, String phone) throws Exception {
		// The tab is built from the host's ProfileSettingActivity spec; both password fields get
		// "pw" + phone, the same convention start uses for logging in.
		ProfileSettingActivity profile = (ProfileSettingActivity) tab(host, "ProfileSettingActivity");
		type(profile, R.id.et_name, name);
		// Focus is moved to the id field before typing into it, as a user's tap would.
		shadowOf(profile).setCurrentFocus(profile.findViewById(R.id.et_user_id));
		type(profile, R.id.et_user_id, userId);
		type(profile, R.id.et_phone, phone);
		type(profile, R.id.et_password, "pw" + phone);
		type(profile, R.id.et_password_confirm, "pw" + phone);
		return profile;
	}

	@Test
	public void addABusinessMemberWithItsStoreAndMakeAMemberAdmin() throws Exception {
		// An existing member whom the admin later promotes through the edit form.
		member("01055551521", 2, "승격대상", "1168010500");
		MainActivity main = startAdmin("01055551520", "전체관리");
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		ListView list = list(members);

		// The add form is a tab host; its profile tab saves the member, and a store tab appears
		// afterwards.
		ShadowActivity.IntentForResult add = openAdd(members, StaticValues.GO_ADD_MEMBER);
		AddMemberStoreActivity host = screen(AddMemberStoreActivity.class, add.intent);
		ProfileSettingActivity profile = profileTab(host, "신규대표", "newboss1522", "01055551522");
		((RadioButton) profile.findViewById(R.id.rb_user_gb_1)).setChecked(true);
		type(profile, R.id.et_store_nm, "신규상사");
		// Draining lets the text and radio changes settle before confirming.
		TestSupport.drain();
		profile.confirm();
		// The store tab is added to the host only after the profile has been saved, so its spec's
		// appearance marks that save.
		TestSupport.waitFor(() -> shadowOf(tabHost(host)).getSpecByTag("StoreSettingActivity") != null);
		Map<String, Object> added = TestSupport.rowWhere("user", "phone", "01055551522");
		// user_gb may come back as a number, so it is compared as a string.
		assertEquals("1", String.valueOf(added.get("user_gb")));
		assertEquals("신규상사", added.get("store_nm"));

		// The store tab updates the same member row with the business number and store phone.
		StoreSettingActivity store = (StoreSettingActivity) tab(host, "StoreSettingActivity");
		type(store, R.id.et_business_num, "2208801522");
		type(store, R.id.et_store_phone, "0511231522");
		store.confirm();
		TestSupport.waitFor(() -> "2208801522".equals(TestSupport.rowWhere("user", "phone", "01055551522").get("business_num")));
		assertEquals("0511231522", TestSupport.rowWhere("user", "phone", "01055551522").get("store_phone"));
		// Handing the add form's result back makes the member list reload and show the new member.
		shadowOf(members).receiveResult(add.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> row(list, "신규대표") != null);

		// Tapping a row opens the edit form for a result; for an admin it shows the admin_fl
		// section.
		row(list, "승격대상").performClick();
		ModifyMyInfoActivity modify = screen(ModifyMyInfoActivity.class, startedForResult(members).intent);
		TestSupport.waitFor(() -> "승격대상".equals(text(modify.findViewById(R.id.container), R.id.et_user_nm)));
		assertEquals(View.VISIBLE, modify.findViewById(R.id.view_admin_fl).getVisibility());
		((RadioButton) modify.findViewById(R.id.rb_admin_y)).setChecked(true);
		// Saving with the "Y" radio checked sets admin_fl "Y" on that member's row.
		modify.findViewById(R.id.btn_join).performClick();
		TestSupport.waitFor(() -> "Y".equals(TestSupport.rowWhere("user", "phone", "01055551521").get("admin_fl")));
	}

	/** An admin's edit of a business member leaves the admin's own stored login as it was. */
	@Test
	public void editingABusinessMemberKeepsTheAdminsStoredLogin() throws Exception {
		// A member carrying a business number and address details, so the edit form fills those
		// fields.
		Map<String, Object> store = member("01055551641", 1, "수정상사", "1168010500");
		store.put("business_num", "2208801641");
		store.put("address_details", "1층");
		MainActivity main = startAdmin("01055551640", "전체관리");
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		ListView list = list(members);
		TestSupport.waitFor(() -> row(list, "수정상사") != null);
		row(list, "수정상사").performClick();
		ModifyMyInfoActivity modify = screen(ModifyMyInfoActivity.class, startedForResult(members).intent);
		// Saving waits until the form shows the member's address details and the third address
		// spinner has a selection.
		TestSupport.waitFor(() -> "1층".equals(text(modify.findViewById(R.id.container), R.id.et_address_details))
				&& ((Spinner) modify.findViewById(R.id.sp_address_3)).getSelectedItem() != null);
		modify.findViewById(R.id.btn_join).performClick();
		// The success toast marks that the edit was sent and answered.
		TestSupport.waitFor(() -> "수정되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// The stored login must still hold the admin's own password, MD5-hashed by EncryptUtil,
		// not the edited member's.
		assertEquals(EncryptUtil.getEncMD5("pw01055551640"), MainApplication.mPreferOptions.getUser().getUser_pw());
	}

	// ------------------------------------------------------------------ I4

	/** A form post to the stand-in server, as the app's tasks send them. */
	private static void post(String path, String... keyValues) throws Exception {
		// Arguments come in key and value pairs; only values are URL-encoded in UTF-8, and an odd
		// count would run past the array.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		// The server listens on the local host at port 18080; any status other than 200 fails the
		// test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	/** The data of the last push recorded for a member, of that type. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> lastPush(Object userId, String type) {
		// Scans pushes in recorded order and keeps the last match; ids are compared as strings
		// since their types may differ, and the result is null when none match.
		Map<String, String> last = null;
		for (Map<String, Object> p : StubServer.pushes())
			if (String.valueOf(userId).equals(String.valueOf(p.get("user_id"))) && type.equals(((Map<String, String>) p.get("data")).get("push_type")))
				last = (Map<String, String>) p.get("data");
		return last;
	}

	/** Presses the join details' modify button and picks a status: 0 regular, 1 waiting, 2 postponed. */
	private static void setJoinStatus(AlertDialog details, int status) throws Exception {
		// The details dialog's positive button opens the status list, whose entry is then picked.
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick(status);
	}

	@Test
	public void approveAWaitingMemberFromTheJoinPushAndHoldOneFromTheList() throws Exception {
		// A second waiting member, held later from the member list.
		member("01055551532", 1, "보류업체", "2635010500").put("user_st", "S");
		MainActivity main = startAdmin("01055551530", "승인관리");
		// Posts the join the same way the app's join task does; the new member starts as waiting,
		// user_st "S".
		post("/mobile/user/join.do", "phone", "01055551531", "user_gb", "1", "user_nm", "대기업체", "user_st", "S",
				"user_pw", EncryptUtil.getEncMD5("pw01055551531"), "store_nm", "대기상사", "address_code", "2635010500");
		// The server records a type "2" push for the admin; its data is copied into intent extras
		// and fed to the push listener service as a delivered message.
		Intent push = new Intent();
		for (Map.Entry<String, String> e : lastPush(MainApplication.mUser.getId(), "2").entrySet())
			push.putExtra(e.getKey(), e.getValue());
		Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification asynchronously under NOTIFICATION_ID.
		TestSupport.waitFor(() -> shadowOf(notifications).getNotification(StaticValues.NOTIFICATION_ID) != null);

		// the notification opens the app at the member's join details
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(StaticValues.NOTIFICATION_ID).contentIntent).getSavedIntent();
		// The notification's saved intent starts LogoActivity, which forwards to MainActivity;
		// MainActivity opens the join details as the "user_join" dialog fragment.
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tapped).setup().get();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(logo)).setup().get();
		TestSupport.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("user_join") != null);
		AlertDialog details = (AlertDialog) ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("user_join")).getDialog();
		assertEquals(again.getString(R.string.join_stand_by), text(details.getWindow().getDecorView(), R.id.tv_user_st));
		// Status 0 makes the member regular: the row becomes "R", and a type "6" push tells the
		// member its new status.
		setJoinStatus(details, 0);
		TestSupport.waitFor(() -> again.getString(R.string.regular_member).equals(text(details.getWindow().getDecorView(), R.id.tv_user_st)));
		assertEquals("R", TestSupport.rowWhere("user", "phone", "01055551531").get("user_st"));
		Object joinedId = TestSupport.rowWhere("user", "phone", "01055551531").get("id");
		assertEquals("R", lastPush(joinedId, "6").get("user_st"));
		// The approved member can now log in, and start leaves that member as the current user.
		start("01055551531", 1);
		assertEquals("대기업체", MainApplication.mUser.getUser_nm());

		// from the member list: hold the other one
		main = startAdmin("01055551533", "승인관리2");
		// A second admin reaches the other waiting member through the list's more menu, entry 5.
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		ListView list = list(members);
		row(list, "보류업체").findViewById(R.id.view_more).performClick();
		pick(5);
		AlertDialog fromList = (AlertDialog) ((DialogFragment) members.getSupportFragmentManager().findFragmentByTag("user_join")).getDialog();
		// Status 2 postpones the member, stored as user_st "P".
		setJoinStatus(fromList, 2);
		TestSupport.waitFor(() -> members.getString(R.string.join_postpone).equals(text(fromList.getWindow().getDecorView(), R.id.tv_user_st)));
		assertEquals("P", TestSupport.rowWhere("user", "phone", "01055551532").get("user_st"));
	}

	// ------------------------------------------------------------------ I5

	/** The view of the statistics tab of that fragment class. */
	private static View page(StatisticsActivity stats, Class<?> tab) {
		// Each statistics tab is a fragment of the activity; the view of the first one of that
		// class is used.
		for (Fragment f : stats.getSupportFragmentManager().getFragments())
			if (tab.isInstance(f))
				return f.getView();
		throw new AssertionError(tab.getSimpleName());
	}

	/** The list of that statistics tab, once it has its adapter. */
	private static ListView statisticsList(StatisticsActivity stats, Class<?> tab) throws Exception {
		ListView list = (ListView) page(stats, tab).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The count a statistics list shows for a region (or 전체), -1 without its row. */
	private static int countOf(ListView list, String region) {
		// Rows are Statistics items matched on full region name; -1 tells the caller the region
		// has no row yet.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Statistics s = (Statistics) list.getAdapter().getItem(i);
			if (region.equals(s.getCode_full_nm()))
				return s.getCount();
		}
		return -1;
	}

	/** Live rows whose code starts with the prefix and whose key holds the value (or any value for null). */
	private static int liveRows(String table, String codeKey, String prefix, String key, Object value) {
		// Skips rows with del_fl "Y". The code column is compared as text, so a null code never
		// matches a prefix, and values are compared as strings, so 1 and "1" match. For example,
		// liveRows("user", "address_code", "26", "user_gb", 1) counts live users whose code starts
		// with "26" and whose user_gb reads "1".
		int n = 0;
		for (Map<String, Object> r : StubServer.rows(table))
			if (!"Y".equals(r.get("del_fl")) && String.valueOf(r.get(codeKey)).startsWith(prefix)
					&& (key == null || (value == null ? r.get(key) != null : String.valueOf(value).equals(String.valueOf(r.get(key))))))
				n++;
		return n;
	}

	@Test
	public void statisticsCountMatchingsAndJoinsPerRegionAndExportThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One more member and one matched request in the area, so both statistics tabs have
		// something to count there.
		member("01055551541", 1, "통계업체", "2635010500");
		Map<String, Object> matched = new HashMap<>();
		matched.put("req_address_code", "2635010500");
		// matched_time is given in whole seconds.
		matched.put("matched_time", System.currentTimeMillis() / 1000);
		StubServer.insert("request", matched);
		MainActivity main = startAdmin("01055551540", "통계관리");
		StatisticsActivity stats = screen(StatisticsActivity.class, open(main, R.id.navi_statistics));

		ListView matchings = statisticsList(stats, MatchingStatisticsFragment.class);
		// Matchings for the region are requests in its code prefix with a matched_time set; the
		// expected count is read from the server's tables.
		TestSupport.waitFor(() -> countOf(matchings, "부산광역시") == liveRows("request", "req_address_code", "26", "matched_time", null));
		// The exported sheet starts with a title row, then the header row; data rows are counted
		// as in the member export.
		shadowOf(stats).clickMenuItem(R.id.action_excel);
		Sheet sheet = lastExcel();
		assertTrue(sheet.getRow(0).getCell(0).getStringCellValue().startsWith("지역별 매칭 통계"));
		assertEquals("지역명", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(matchings.getAdapter().getCount(), sheet.getLastRowNum() - 1);

		((ViewPager) stats.findViewById(R.id.container)).setCurrentItem(1);
		// The second pager page holds the join statistics.
		ListView joins = statisticsList(stats, JoinStatisticsFragment.class);
		// With no member type chosen, every live user in the area counts; after checking
		// rb_user_gb_1, only those with user_gb 1 count.
		TestSupport.waitFor(() -> countOf(joins, "부산광역시") == liveRows("user", "address_code", "26", null, null));
		((RadioButton) page(stats, JoinStatisticsFragment.class).findViewById(R.id.rb_user_gb_1)).setChecked(true);
		TestSupport.waitFor(() -> countOf(joins, "부산광역시") == liveRows("user", "address_code", "26", "user_gb", 1));
		// The export follows the tab on screen, so its title now names join statistics.
		shadowOf(stats).clickMenuItem(R.id.action_excel);
		assertTrue(lastExcel().getRow(0).getCell(0).getStringCellValue().startsWith("지역별 회원가입 통계"));
	}

	// ------------------------------------------------------------------ I6, H3

	private static Map<String, Object> insert(String table, Object... keyValues) {
		// Builds a row from key and value pairs; keys must be strings, and the row
		// StubServer.insert returns is passed back.
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put((String) keyValues[i], keyValues[i + 1]);
		return StubServer.insert(table, row);
	}

	@Test
	public void aMembersPaymentsAreCancelledAndAServiceIsGranted() throws Exception {
		// The product and the member's payment share inapp_id and price; cancel_fl "N" marks the
		// payment as still in force.
		Object buyer = member("01055551551", 2, "결제회원", "2635010500").get("id");
		insert("product", "product_nm", "코인 10개", "price", 1100, "inapp_id", "coin_1551", "payment_gb", 1, "product_value", 10);
		insert("payment", "user_id", buyer, "product_nm", "코인 10개", "inapp_id", "coin_1551", "payment_gb", 1, "payment_price", 1100, "cancel_fl", "N");
		MainActivity main = startRegional("01055551550", "부산결제", BUSAN);
		// PaymentManagementActivity is held as a MemberManagementActivity, which it must therefore
		// extend, and lists members whose rows open their payments.
		MemberManagementActivity payments = screen(PaymentManagementActivity.class, open(main, R.id.navi_payment_management));
		ListView members = list(payments);
		row(members, "결제회원").performClick();
		// The payment history is started with a plain start, not for a result.
		PaymentActivity history = screen(PaymentActivity.class, TestSupport.nextStarted(payments));
		ListView list = (ListView) history.findViewById(android.R.id.list);
		// The history is ready once it shows the one payment and its total with a grouping
		// separator.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& text(history.findViewById(android.R.id.content), R.id.tv_total_price).contains("1,100"));
		View paid = list.getAdapter().getView(0, null, list);
		assertEquals("1,100원", text(paid, R.id.tv_price));

		// Cancelling asks for confirmation, sets cancel_fl "Y" and drops the payment from the
		// list.
		paid.findViewById(R.id.btn_cancel).performClick();
		confirm();
		TestSupport.waitFor(() -> "결제가 취소되었습니다.".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);
		assertEquals("Y", TestSupport.rowWhere("payment", "user_id", buyer).get("cancel_fl"));

		// The add item shows a dialog whose custom panel holds the product list as its first
		// child; the coin_1551 product row is tapped, then confirmed.
		shadowOf(history).clickMenuItem(R.id.action_add);
		TestSupport.waitFor(() -> alert() != null && alert().findViewById(android.support.v7.appcompat.R.id.custom) != null);
		ListView products = (ListView) ((ViewGroup) alert().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
		for (int i = 0; i < products.getAdapter().getCount(); i++)
			if ("coin_1551".equals(((Product) products.getAdapter().getItem(i)).getInapp_id()))
				products.getAdapter().getView(i, null, products).performClick();
		confirm();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// A granted service is shown with "서비스" instead of a price.
		assertEquals("서비스", text(list.getAdapter().getView(0, null, list), R.id.tv_price));
		// The cancelled payment keeps del_fl unset and still counts, so the total is the cancelled
		// one plus the service.
		assertEquals(2, liveRows("payment", "user_id", String.valueOf(buyer), null, null));
	}

	// ------------------------------------------------------------------ I7

	@Test
	public void productsAreAddedEditedAndDeleted() throws Exception {
		MainActivity main = startAdmin("01055551560", "상품관리");
		ProductManagementActivity products = screen(ProductManagementActivity.class, open(main, R.id.navi_product_management));
		ListView list = list(products);

		// An empty form is refused with the product-name toast before anything is saved.
		ShadowActivity.IntentForResult add = openAdd(products, StaticValues.GO_ADD_PRODUCT);
		AddProductActivity form = screen(AddProductActivity.class, add.intent);
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		assertEquals(form.getString(R.string.input_product_nm_msg), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_product_nm, "코인 50개");
		type(form, R.id.et_price, "5000");
		type(form, R.id.et_product_value, "50");
		type(form, R.id.et_inapp_id, "coin_1560");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		// The form closes itself once the server has saved the product, with the price stored as
		// entered.
		TestSupport.waitFor(form::isFinishing);
		assertEquals("5000", String.valueOf(TestSupport.rowWhere("product", "inapp_id", "coin_1560").get("price")));
		// Handing back the form's own result code makes the list reload.
		shadowOf(products).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
		TestSupport.waitFor(() -> row(list, R.id.tv_product_nm, "코인 50개") != null);

		// The more menu's entry 0 edits the product and entry 1 deletes it after confirmation.
		row(list, R.id.tv_product_nm, "코인 50개").findViewById(R.id.view_more).performClick();
		pick(0);
		ShadowActivity.IntentForResult edit = startedForResult(products);
		AddProductActivity editing = screen(AddProductActivity.class, edit.intent);
		type(editing, R.id.et_price, "4500");
		shadowOf(editing).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(editing::isFinishing);
		assertEquals("4500", String.valueOf(TestSupport.rowWhere("product", "inapp_id", "coin_1560").get("price")));
		shadowOf(products).receiveResult(edit.intent, shadowOf(editing).getResultCode(), null);
		// Draining lets the reload after the edit finish before the row is searched again.
		TestSupport.drain();

		row(list, R.id.tv_product_nm, "코인 50개").findViewById(R.id.view_more).performClick();
		pick(1);
		confirm();
		// A deleted product leaves the list and keeps its row with del_fl "Y".
		TestSupport.waitFor(() -> row(list, R.id.tv_product_nm, "코인 50개") == null);
		assertEquals("Y", TestSupport.rowWhere("product", "inapp_id", "coin_1560").get("del_fl"));
	}

	// ------------------------------------------------------------------ I8

	private static boolean cached(String categoryName) {
		// Reads the app's cached category list for key 0.
		for (Category c : CategoryUtil.getCategoryList(0))
			if (categoryName.equals(c.getCategory_nm()))
				return true;
		return false;
	}

	@Test
	public void listingCategoriesChangeAndReachTheCache() throws Exception {
		MainActivity main = startAdmin("01055551570", "분류관리");
		// The controller is kept, because the category screens are started without a result and
		// the list only reloads when this screen is paused and resumed.
		ActivityController<CategoryManagementActivity> screen = Robolectric.buildActivity(CategoryManagementActivity.class,
				open(main, R.id.navi_category_management)).setup();
		CategoryManagementActivity categories = screen.get();
		ListView list = list(categories);

		shadowOf(categories).clickMenuItem(R.id.action_add);
		AddCategoryActivity add = screen(AddCategoryActivity.class, TestSupport.nextStarted(categories));
		// An empty name is refused with the category-name toast.
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		assertEquals(add.getString(R.string.input_category_nm_msg), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_category_nm, "오피스텔1570");
		shadowOf(add).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(add::isFinishing);
		// Pausing and resuming makes the screen reload both its list and the category cache.
		screen.pause().resume();
		TestSupport.waitFor(() -> row(list, R.id.tv_category_nm, "오피스텔1570") != null);
		assertTrue(cached("오피스텔1570"));

		// The row's edit button opens the same form for that category; saving renames the row.
		row(list, R.id.tv_category_nm, "오피스텔1570").findViewById(R.id.btn_edit).performClick();
		AddCategoryActivity edit = screen(AddCategoryActivity.class, TestSupport.nextStarted(categories));
		type(edit, R.id.et_category_nm, "레지던스1570");
		shadowOf(edit).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(edit::isFinishing);
		assertNotNull(TestSupport.rowWhere("category", "category_nm", "레지던스1570"));
		screen.pause().resume();
		TestSupport.waitFor(() -> row(list, R.id.tv_category_nm, "레지던스1570") != null);

		// The delete button asks for confirmation and marks the category's row with del_fl "Y".
		row(list, R.id.tv_category_nm, "레지던스1570").findViewById(R.id.btn_del).performClick();
		confirm();
		TestSupport.waitFor(() -> row(list, R.id.tv_category_nm, "레지던스1570") == null);
		assertEquals("Y", TestSupport.rowWhere("category", "category_nm", "레지던스1570").get("del_fl"));
		// A fresh admin login reloads the cache, which no longer holds the deleted category.
		startAdmin("01055551571", "분류확인");
		assertFalse(cached("레지던스1570"));
	}

	// ------------------------------------------------------------------ I9, I10

	/** Picks the area of that name in one of the location screen's address spinners. */
	private static void chooseArea(Activity screen, int spinnerId, String name) throws Exception {
		// The spinner fills asynchronously; if several entries share the name, the last one is
		// selected, and draining lets the selection's reload start.
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		TestSupport.waitFor(() -> spinner.getAdapter() != null);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (name.equals(((Address) spinner.getAdapter().getItem(i)).getCode_full_nm()))
				spinner.setSelection(i);
		TestSupport.drain();
	}

	@Test
	public void regionalAdminsAreAssignedListedOpenedAndDeleted() throws Exception {
		member("01055551581", 2, "지역후보", "2635010500");
		MainActivity main = startAdmin("01055551580", "지역관리");
		// The location screen lists regional admins of the area chosen in its first address
		// spinner.
		LocationManagementActivity admins = screen(LocationManagementActivity.class, open(main, R.id.navi_location_admin));
		ListView list = (ListView) admins.findViewById(android.R.id.list);
		chooseArea(admins, R.id.sp_address_1, "부산광역시");
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The candidate is not yet an admin of the area.
		assertEquals(null, row(list, "지역후보"));

		// The user picker returns the chosen member in its result intent, which is passed back
		// along with the result code.
		ShadowActivity.IntentForResult select = openAdd(admins, StaticValues.GO_SELECT_USER);
		SelectUserActivity picker = screen(SelectUserActivity.class, select.intent);
		ListView users = list(picker);
		row(users, "지역후보").performClick();
		shadowOf(picker).clickMenuItem(R.id.action_confirm);
		shadowOf(admins).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.waitFor(() -> list.getAdapter() != null && row(list, "지역후보") != null);
		Object candidate = TestSupport.rowWhere("user", "phone", "01055551581").get("id");
		// Assigning writes an "admin" row for the candidate with the chosen area's code.
		assertEquals(BUSAN, TestSupport.rowWhere("admin", "user_id", candidate).get("address_code"));
		// The row shows the admin's area in parentheses.
		assertEquals("(부산광역시)", text(row(list, "지역후보"), R.id.tv_address));

		// Tapping an admin opens the admin edit form for that member, with its admin section
		// shown.
		row(list, "지역후보").performClick();
		ShadowActivity.IntentForResult modify = startedForResult(admins);
		assertEquals(StaticValues.GO_MODIFY_MY_INFO, modify.requestCode);
		ModifyMyInfoActivity member = screen(ModifyMyInfoActivity.class, modify.intent);
		TestSupport.waitFor(() -> "01055551581".equals(text(member.findViewById(R.id.container), R.id.et_phone).replace("-", "")));
		assertEquals(View.VISIBLE, member.findViewById(R.id.view_admin_fl).getVisibility());

		// Here the more button asks straight for deletion; confirming marks the admin row with
		// del_fl "Y".
		row(list, "지역후보").findViewById(R.id.view_more).performClick();
		confirm();
		TestSupport.waitFor(() -> row(list, "지역후보") == null);
		assertEquals("Y", TestSupport.rowWhere("admin", "user_id", candidate).get("del_fl"));
	}

	@Test
	public void regionalPayIsAddedAboveTheMinimumWageListedAndDeleted() throws Exception {
		MainActivity main = startRegional("01055551590", "부산급여", BUSAN);
		LocationManagementActivity pays = screen(LocationManagementActivity.class, open(main, R.id.navi_location_pay));
		// A regional admin's area is fixed, so the address picker is hidden and the list loads at
		// once.
		assertEquals(View.GONE, pays.findViewById(R.id.view_address).getVisibility());
		ListView list = list(pays);

		ShadowActivity.IntentForResult add = openAdd(pays, StaticValues.GO_ADD_PAY);
		AddPayActivity form = screen(AddPayActivity.class, add.intent);
		// A salary under the form's minimum is refused with the minimum-wage toast and nothing is
		// saved.
		type(form, R.id.et_salary, "6000");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		assertEquals(" 최저시급(6470원) 이상을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_salary, "9100");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(form::isFinishing);
		// The saved pay row carries the regional area's code and type "w"; the salary is looked up
		// as a number.
		Map<String, Object> pay = TestSupport.rowWhere("pay", "salary", 9100);
		assertEquals(BUSAN, pay.get("address_code"));
		assertEquals("w", pay.get("type"));
		shadowOf(pays).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
		// Listed salaries are shown with the "원" suffix.
		TestSupport.waitFor(() -> row(list, R.id.tv_salary, "9100원") != null);

		// The more button deletes directly after confirmation, marking the pay row with del_fl
		// "Y".
		row(list, R.id.tv_salary, "9100원").findViewById(R.id.view_more).performClick();
		confirm();
		TestSupport.waitFor(() -> row(list, R.id.tv_salary, "9100원") == null);
		assertEquals("Y", TestSupport.rowWhere("pay", "salary", 9100).get("del_fl"));
	}

	@Test
	public void aPayWithASpaceAfterItIsTaken() throws Exception {
		MainActivity main = startRegional("01055551591", "공백급여", BUSAN);
		LocationManagementActivity pays = screen(LocationManagementActivity.class, open(main, R.id.navi_location_pay));
		list(pays);
		AddPayActivity form = screen(AddPayActivity.class, openAdd(pays, StaticValues.GO_ADD_PAY).intent);
		// A trailing space is accepted and the salary is stored as the number 9200.
		type(form, R.id.et_salary, "9200 ");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(form::isFinishing);
		assertEquals(BUSAN, TestSupport.rowWhere("pay", "salary", 9200).get("address_code"));
	}

	// ------------------------------------------------------------------ I11, K5

	@Test
	public void premiumStoresArePickedOpenedAndDeleted() throws Exception {
		// Two members with store names in the area, to be picked as premium stores.
		member("01055551601", 1, "프사장", "2635010500").put("store_nm", "프리미엄1601");
		member("01055551602", 1, "이사장", "2635010500").put("store_nm", "프리미엄1602");
		MainActivity main = startAdmin("01055551600", "업체관리");
		FavoriteStoreManagementActivity stores = screen(FavoriteStoreManagementActivity.class, open(main, R.id.navi_premium_management));
		ListView list = list(stores);

		// The store picker takes several rows before confirming and returns them in its result
		// intent.
		ShadowActivity.IntentForResult select = openAdd(stores, StaticValues.GO_SELECT_STORE);
		SelectStoreActivity picker = screen(SelectStoreActivity.class, select.intent);
		ListView found = list(picker);
		row(found, "프리미엄1601").performClick();
		row(found, "프리미엄1602").performClick();
		shadowOf(picker).clickMenuItem(R.id.action_confirm);
		shadowOf(stores).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.waitFor(() -> row(list, "프리미엄1601") != null && row(list, "프리미엄1602") != null);
		// Premium entries are favoritestore rows of type "1" owned by the current admin.
		assertEquals(2, liveRows("favoritestore", "favoritestore_type", "1", "owner_id", MainApplication.mUser.getId()));

		// Tapping a premium store opens its details with the member passed as "item".
		row(list, "프리미엄1601").performClick();
		Intent details = TestSupport.nextStarted(stores);
		assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("01055551601", ((User) details.getSerializableExtra("item")).getPhone());

		// The delete button, after confirmation, removes the entry from the list and from the live
		// count.
		row(list, "프리미엄1602").findViewById(R.id.btn_del).performClick();
		confirm();
		TestSupport.waitFor(() -> row(list, "프리미엄1602") == null);
		assertEquals(1, liveRows("favoritestore", "favoritestore_type", "1", "owner_id", MainApplication.mUser.getId()));

		// The cooperation screen uses the same activity and must not list the premium store.
		FavoriteStoreManagementActivity cooperation = screen(FavoriteStoreManagementActivity.class, open(main, R.id.navi_cooperation_management));
		assertEquals(null, row(list(cooperation), "프리미엄1601"));
	}

	// ------------------------------------------------------------------ I12, K7

	/** The tree row (a node view holding view_more or btn_select) of the group of that name, or null. */
	private static View node(View tree, String groupName) {
		// Searches depth-first for a shown group-name text of exactly that name, then climbs its
		// parents to the first view holding iv_indicator, which is the row; the first match in
		// child order wins.
		if (tree instanceof TextView && tree.getId() == R.id.tv_group_nm && tree.isShown()
				&& groupName.equals(((TextView) tree).getText().toString())) {
			View row = tree;
			while (row.findViewById(R.id.iv_indicator) == null)
				row = (View) row.getParent();
			return row;
		}
		// Hidden views are skipped, so the children of a collapsed group cannot be found.
		if (tree instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) tree).getChildCount(); i++) {
				View found = node(((ViewGroup) tree).getChildAt(i), groupName);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Saves the group form with that name; it closes with its result, and the group screen loads its tree again. */
	private static void saveGroup(Activity groups, ShadowActivity.IntentForResult request, String name) throws Exception {
		// The form closes after saving, and its result makes the group screen rebuild its tree.
		AddGroupActivity form = screen(AddGroupActivity.class, request.intent);
		type(form, R.id.et_group_nm, name);
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(form::isFinishing);
		ViewGroup container = (ViewGroup) groups.findViewById(R.id.container);
		// The tree view is captured before the result is handed back, so the wait ends only once
		// it has been replaced.
		View tree = container.getChildAt(0);
		shadowOf(groups).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
		TestSupport.waitFor(() -> container.getChildAt(0) != tree);
	}

	private static ShadowActivity.IntentForResult groupMenu(Activity groups, String groupName, int entry) throws Exception {
		// Menu entries: 0 adds a child group, 1 adds a group under the same parent, and 2 deletes
		// after confirmation, which starts no form, hence null.
		TestSupport.waitFor(() -> node(groups.getWindow().getDecorView(), groupName) != null);
		node(groups.getWindow().getDecorView(), groupName).findViewById(R.id.view_more).performClick();
		pick(entry);
		return entry == 2 ? null : startedForResult(groups);
	}

	@Test
	public void aGroupTreeIsBuiltAndAMemberGetsAuthorities() throws Exception {
		member("01055551611", 2, "권한회원", "1168010500");
		MainActivity main = startAdmin("01055551610", "그룹관리");
		GroupManagementActivity groups = screen(GroupManagementActivity.class, open(main, R.id.navi_group_management));
		// The decor view is searched as a whole, because the tree view itself is replaced after
		// each save.
		View tree = groups.getWindow().getDecorView();

		ShadowActivity.IntentForResult add = openAdd(groups, StaticValues.GO_ADD_GROUP);
		AddGroupActivity empty = screen(AddGroupActivity.class, add.intent);
		// An empty name is refused with the group-name toast before any save.
		shadowOf(empty).clickMenuItem(R.id.action_confirm);
		assertEquals(empty.getString(R.string.input_group_nm_msg), ShadowToast.getTextOfLatestToast());
		saveGroup(groups, add, "본사1610");
		Object headOffice = TestSupport.rowWhere("group", "group_nm", "본사1610").get("id");
		// Entry 0 on the root group saves the new group with the root as its parent.
		saveGroup(groups, groupMenu(groups, "본사1610", 0), "영업부1610");
		assertEquals(String.valueOf(headOffice), String.valueOf(TestSupport.rowWhere("group", "group_nm", "영업부1610").get("parent_id")));
		saveGroup(groups, groupMenu(groups, "본사1610", 0), "총무부1610");
		// The root is expanded through its indicator, so its children become shown and node can
		// find them.
		TestSupport.waitFor(() -> node(tree, "본사1610") != null);
		node(tree, "본사1610").findViewById(R.id.iv_indicator).performClick();
		// Entry 1 on a child adds a group under the same parent, here the root.
		saveGroup(groups, groupMenu(groups, "영업부1610", 1), "영업1팀1610");
		assertEquals(String.valueOf(headOffice), String.valueOf(TestSupport.rowWhere("group", "group_nm", "영업1팀1610").get("parent_id")));
		// Deleting the root marks it with del_fl "Y" and takes it off the tree.
		groupMenu(groups, "본사1610", 2);
		confirm();
		TestSupport.waitFor(() -> node(tree, "본사1610") == null);
		assertEquals("Y", TestSupport.rowWhere("group", "group_nm", "본사1610").get("del_fl"));
		// a group that stays, for the authorities below
		saveGroup(groups, openAdd(groups, StaticValues.GO_ADD_GROUP), "지사1610");

		// several groups at once
		saveGroup(groups, openAdd(groups, StaticValues.GO_ADD_GROUP), "임시1610");
		// The multiple screen deletes every checked group in one confirmed step; unchecked groups
		// keep del_fl "N".
		GroupMultipleManagementActivity multiple = screen(GroupMultipleManagementActivity.class, open(main, R.id.navi_group_multiple_management));
		ListView checks = list(multiple);
		row(checks, R.id.tv_group_nm, "임시1610").performClick();
		shadowOf(multiple).clickMenuItem(R.id.action_delete);
		confirm();
		TestSupport.waitFor(() -> "Y".equals(TestSupport.rowWhere("group", "group_nm", "임시1610").get("del_fl")));
		assertEquals("N", TestSupport.rowWhere("group", "group_nm", "지사1610").get("del_fl"));

		// the member's authorities in a group picked in the tree dialog
		AuthorityManagementActivity authorities = screen(AuthorityManagementActivity.class, open(main, R.id.navi_authority_management));
		// Tapping a member opens the authority form for that member.
		row(list(authorities), "권한회원").performClick();
		AddAuthorityActivity grant = screen(AddAuthorityActivity.class, TestSupport.nextStarted(authorities));
		// the tree lists the groups the screen has loaded
		TestSupport.waitFor(() -> grant.findViewById(R.id.btn_group).getTag() != null);
		grant.findViewById(R.id.btn_group).performClick();
		TestSupport.waitFor(() -> alert() != null && node(alert().getWindow().getDecorView(), "지사1610") != null);
		// Selecting a group in the dialog sets the button's text to that group's name.
		node(alert().getWindow().getDecorView(), "지사1610").findViewById(R.id.btn_select).performClick();
		assertEquals("지사1610", ((TextView) grant.findViewById(R.id.btn_group)).getText().toString());
		ListView rights = list(grant);
		View first = rights.getAdapter().getView(0, null, rights);
		// Checking create and read in the first authority row is saved as the authority_st letters
		// "CR" for that member and group.
		first.findViewById(R.id.cb_create).performClick();
		first.findViewById(R.id.cb_read).performClick();
		shadowOf(grant).clickMenuItem(R.id.action_confirm);
		Object memberId = TestSupport.rowWhere("user", "phone", "01055551611").get("id");
		Object branch = TestSupport.rowWhere("group", "group_nm", "지사1610").get("id");
		TestSupport.waitFor(() -> TestSupport.rowWhere("authoritymap", "user_id", memberId) != null);
		Map<String, Object> granted = TestSupport.rowWhere("authoritymap", "user_id", memberId);
		assertEquals(String.valueOf(branch), String.valueOf(granted.get("group_id")));
		assertEquals("CR", granted.get("authority_st"));
	}

	@Test
	public void authorityManagementListsMembersByGroupAndByRank() throws Exception {
		// A member with neither a group nor a rank, so both listings put it under the no_input
		// heading, which comes first.
		member("01055551621", 2, "직급회원", "1168010500");
		MainActivity main = startAdmin("01055551620", "직급관리");
		AuthorityManagementActivity authorities = screen(AuthorityManagementActivity.class, open(main, R.id.navi_authority_management));
		ExpandableListView grouped = (ExpandableListView) authorities.findViewById(R.id.list_expandable);
		// Runs the same checks for grouping by group and by rank; each mode rebuilds the
		// expandable list.
		for (int mode : new int[] {R.id.action_group_by, R.id.action_rank_by}) {
			shadowOf(authorities).clickMenuItem(mode);
			TestSupport.drain();
			List<String> shown = TestSupport.grouped(grouped);
			assertTrue(shown.contains("직급회원") && shown.contains("직급관리"));
			assertEquals(authorities.getString(R.string.no_input), shown.get(0));
			// a tapped member row opens that member's authorities
			memberRow(grouped, "직급회원").performClick();
			// A tapped member row starts the authority form with that member as "item".
			assertEquals("직급회원", ((User) TestSupport.nextStarted(authorities).getSerializableExtra("item")).getUser_nm());
		}
	}

	/** The child row of the grouped list that shows that member's name. */
	private static View memberRow(ExpandableListView list, String name) {
		// Unlike row, it matches the member name exactly and looks only at child rows, built fresh
		// through the adapter.
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		for (int g = 0; g < groups.getGroupCount(); g++)
			for (int c = 0; c < groups.getChildrenCount(g); c++) {
				View v = groups.getChildView(g, c, false, null, list);
				if (text(v, R.id.tv_user_nm).equals(name))
					return v;
			}
		return null;
	}

	@Test
	public void aMemberTheAdminAddsIsARegularMember() throws Exception {
		MainActivity main = startAdmin("01055551630", "추가관리");
		// An existing member already holds login id taken1631.
		TestSupport.addUser("01055551633", "pw1633", 2, "아이디주인", "R").put("user_id", "taken1631");
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		ShadowActivity.IntentForResult add = openAdd(members, StaticValues.GO_ADD_MEMBER);
		// a taken login id is refused, a free one is kept
		ProfileSettingActivity profile = profileTab(screen(AddMemberStoreActivity.class, add.intent), "신규개인", "taken1631", "01055551631");
		// The profile tab flags an id that is already taken and refuses to confirm with the
		// invalid-id toast.
		TestSupport.waitFor(() -> profile.findViewById(R.id.tv_exist_user_id).getVisibility() == View.VISIBLE);
		profile.confirm();
		assertEquals(profile.getString(R.string.no_validate_user_id_msg), ShadowToast.getTextOfLatestToast());
		type(profile, R.id.et_user_id, "newone1631");
		// Draining lets the check of the new id finish before confirming.
		TestSupport.drain();
		profile.confirm();
		TestSupport.waitFor(() -> TestSupport.rowWhere("user", "phone", "01055551631") != null);
		// A member added by an admin is stored as regular, user_st "R", with the login id as
		// typed.
		assertEquals("R", TestSupport.rowWhere("user", "phone", "01055551631").get("user_st"));
		assertEquals("newone1631", TestSupport.rowWhere("user", "phone", "01055551631").get("user_id"));
	}

	@Test
	public void aNewMembersBirthdayOpensItsPicker() throws Exception {
		MainActivity main = startAdmin("01055551632", "생일관리");
		MemberManagementActivity members = screen(MemberManagementActivity.class, open(main, R.id.navi_member_management));
		AddMemberStoreActivity host = screen(AddMemberStoreActivity.class, openAdd(members, StaticValues.GO_ADD_MEMBER).intent);
		// The birthday button of the add form's profile tab opens a date picker dialog.
		tab(host, "ProfileSettingActivity").findViewById(R.id.btn_birthday).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
	}

	@Test
	public void aNewProductTakesAPriceWithSpacesAndOffersNoDelete() throws Exception {
		MainActivity main = startAdmin("01055551561", "상품공백");
		ProductManagementActivity products = screen(ProductManagementActivity.class, open(main, R.id.navi_product_management));
		list(products);
		AddProductActivity form = screen(AddProductActivity.class, openAdd(products, StaticValues.GO_ADD_PRODUCT).intent);
		// Draining lets the form's toolbar menu be built before reading it.
		TestSupport.drain();
		// A new product's form hides the delete action.
		assertFalse(((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete).isVisible());
		type(form, R.id.et_product_nm, "코인 60개");
		// Spaces around the numbers are accepted: "6000 " is stored as the price 6000, and " 60"
		// is accepted as the value.
		type(form, R.id.et_price, "6000 ");
		type(form, R.id.et_product_value, " 60");
		type(form, R.id.et_inapp_id, "coin_1561");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(form::isFinishing);
		assertEquals("6000", String.valueOf(TestSupport.rowWhere("product", "inapp_id", "coin_1561").get("price")));
	}
}
