/*
 * Robolectric tests drive the app's group workspace, career editing, job-application tasks,
 * lookups, products and coins against the in-process stub server. Each test seeds rows with insert
 * or TestSupport.addUser and signs a member in with signedIn. It then builds each screen from the
 * Intent the previous click started and waits on asynchronous results with TestSupport.waitFor.
 * Background tasks report through callbacks that append to a local list, and waitList hands back
 * the first delivery. Assertions read both the widgets and the stub server's rows, so the tests
 * seed before they open the screen or run the task that queries them.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.ChattingRoomActivity;
import com.evdezo.barojob.activity.FileStorageActivity;
import com.evdezo.barojob.activity.GroupMainActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.activity.MyPageActivity;
import com.evdezo.barojob.activity.PhotoAlbumActivity;
import com.evdezo.barojob.activity.ProductActivity;
import com.evdezo.barojob.activity.SearchFriendActivity;
import com.evdezo.barojob.adapter.CallResultAdapter;
import com.evdezo.barojob.asyncTask.DelSeekerTask;
import com.evdezo.barojob.asyncTask.GetCallUserTask;
import com.evdezo.barojob.asyncTask.GetCoinTask;
import com.evdezo.barojob.asyncTask.GetEventDayTask;
import com.evdezo.barojob.asyncTask.GetPayTask;
import com.evdezo.barojob.asyncTask.GetStoreTask;
import com.evdezo.barojob.asyncTask.TestAppTask;
import com.evdezo.barojob.asyncTask.UpdateRequestSeekerTask;
import com.evdezo.barojob.fragment.GroupMainMenuFragment;
import com.evdezo.barojob.model.Coin;
import com.evdezo.barojob.model.Eventday;
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** M1-M3, M5, H1, H2: the group workspace, careers, job applications, lookups, products and coins. */
@RunWith(RobolectricTestRunner.class)
public class ExtraJobsTest extends AppTest {

	/** The main screen of a stored member that the launcher logs in. */
	private static MainActivity signedIn(String phone, int userGb, String name) throws Exception {
		// The tests pass 1 here for the members GetStoreTask returns as stores and 2 for the
		// signed-in member, whom the store lookup leaves out.
		TestSupport.addUser(phone, "pass1234", userGb, name, "R");
		TestSupport.storeUser(phone, "pass1234", userGb);
		return TestSupport.startApp();
	}

	/**
	 * Builds a row from alternating key and value arguments, e.g. insert("pay", "salary", 10000,
	 * "work_time", 8) gives {salary=10000, work_time=8}. Arguments must come in pairs with String
	 * keys; an odd count fails with ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, Object> insert(String table, Object... keyValues) throws Exception {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put((String) keyValues[i], keyValues[i + 1]);
		// Starting the server here lets a test insert before signedIn runs, as the products test
		// does.
		TestSupport.startServer();
		// The returned map is read again after tasks run: the seeker test sees seeker_user_id set
		// and cleared on it, and the lookup test adds store fields to an addUser map.
		return StubServer.insert(table, row);
	}

	/**
	 * Going through Number reads the id as a long whatever boxed integer type the row holds.
	 */
	private static long id(Map<String, Object> row) {
		return ((Number) row.get("id")).longValue();
	}

	/**
	 * A callback appends each delivered list to box, so this waits for the first delivery and
	 * returns it; later deliveries are ignored.
	 */
	private static <T> List<T> waitList(List<List<T>> box) throws Exception {
		TestSupport.waitFor(() -> !box.isEmpty());
		return box.get(0);
	}

	@Test
	public void groupWorkspaceMenuOpensItsScreens() throws Exception {
		signedIn("01055551701", 2, "조모임");
		// Two live files are seeded before the file screen opens, so its first load can include
		// them.
		insert("file", "original_file_nm", "회의록.hwp", "real_path", "upload/a.hwp", "del_fl", "N");
		insert("file", "original_file_nm", "예산.xlsx", "real_path", "upload/b.xlsx", "del_fl", "N");
		// Built without an Intent; the signed-in member from the line above supplies the header
		// name checked on the my-page screen.
		GroupMainActivity group = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		Fragment menu = group.getSupportFragmentManager().findFragmentById(R.id.frame_group_main_menu);
		assertTrue(menu instanceof GroupMainMenuFragment);
		NavigationView navigation = (NavigationView) menu.getView().findViewById(R.id.navigation);

		// Each nextStarted takes the next Intent started from group, so every check has to follow
		// the click that starts its screen, in the same order.
		navigation.getHeaderView(0).findViewById(R.id.view_header).performClick();
		MyPageActivity myPage = Robolectric.buildActivity(MyPageActivity.class, TestSupport.nextStarted(group)).setup().get();
		assertEquals("조모임", ((TextView) myPage.findViewById(R.id.tv_user_nm)).getText().toString());

		// performIdentifierAction runs the item's selection handling as a tap on the menu entry
		// would.
		navigation.getMenu().performIdentifierAction(R.id.navi_chatting, 0);
		assertEquals(ChattingRoomActivity.class.getName(), TestSupport.nextStarted(group).getComponent().getClassName());
		navigation.getMenu().performIdentifierAction(R.id.navi_member, 0);
		Intent members = TestSupport.nextStarted(group);
		assertEquals(SearchFriendActivity.class.getName(), members.getComponent().getClassName());
		// The member list is opened in group mode, passed as the "mode" extra.
		assertEquals("group", members.getStringExtra("mode"));
		navigation.getMenu().performIdentifierAction(R.id.navi_photo_album, 0);
		assertEquals(PhotoAlbumActivity.class.getName(), TestSupport.nextStarted(group).getComponent().getClassName());

		navigation.getMenu().performIdentifierAction(R.id.navi_file_storage, 0);
		FileStorageActivity files = Robolectric.buildActivity(FileStorageActivity.class, TestSupport.nextStarted(group)).setup().get();
		GridView grid = (GridView) files.findViewById(R.id.gv_file);
		// The adapter is only set once the file list has arrived, so the loop below waits for it.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((com.evdezo.barojob.model.File) grid.getAdapter().getItem(i)).getOriginal_file_nm());
		// Checks membership, not count or order, so other file rows on the server do not break it.
		assertTrue(names.contains("회의록.hwp") && names.contains("예산.xlsx"));
	}

	/** Lets the list lay out its rows, which happens on the next frames. */
	private static void drawn(ListView list, int rows) throws Exception {
		// The poll ends only when exactly rows children are laid out.
		TestSupport.waitFor(() -> {
			// Advancing the paused main looper by 20 ms runs pending layout frames; without it the
			// child count would not change between polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return list.getChildCount() == rows;
		});
	}

	@Test
	public void careerEnteredOnEditReadsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and the telephony line number are set before the app starts, so a read of
		// the device number returns this member's phone.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01055551702");
		MainActivity main = signedIn("01055551702", 2, "경력자");
		// Kept as a string so the server-side filter below matches user_id whether the row stores
		// it as Integer or Long.
		String me = String.valueOf(MainApplication.mUser.getId());
		// One career exists before the edit screen opens, so its list starts with one row.
		insert("career", "user_id", MainApplication.mUser.getId(), "months", 12, "location", "부산 해운대");
		main.findViewById(R.id.btn_modify_my_info).performClick();
		ModifyMyInfoActivity modify = Robolectric.buildActivity(ModifyMyInfoActivity.class, TestSupport.nextStarted(main)).setup().get();
		ListView careers = (ListView) modify.findViewById(R.id.lv_career);
		// Waiting for the loaded row first makes the added blank row the second child, index 1.
		TestSupport.waitFor(() -> careers.getAdapter().getCount() == 1);
		modify.findViewById(R.id.btn_add_career).performClick();
		// Adding a row only changes the adapter; the views at index 1 exist after the next frames
		// are drawn.
		drawn(careers, 2);
		((EditText) careers.getChildAt(1).findViewById(R.id.et_months)).setText("18");
		((EditText) careers.getChildAt(1).findViewById(R.id.et_location)).setText("서울 강남");
		// The join button saves; the wait ends when the server holds two careers for this member,
		// the seeded one and the new one.
		modify.findViewById(R.id.btn_join).performClick();
		TestSupport.waitFor(() -> StubServer.rows("career").stream().filter(c -> me.equals(String.valueOf(c.get("user_id")))).count() == 2);

		// A fresh screen from the same Intent reloads from the server, so the checks below prove
		// the new career was stored and not only held in the first screen's list.
		ModifyMyInfoActivity again = Robolectric.buildActivity(ModifyMyInfoActivity.class, modify.getIntent()).setup().get();
		ListView read = (ListView) again.findViewById(R.id.lv_career);
		TestSupport.waitFor(() -> read.getAdapter().getCount() == 2);
		drawn(read, 2);
		assertEquals("부산 해운대", ((EditText) read.getChildAt(0).findViewById(R.id.et_location)).getText().toString());
		assertEquals("18", ((EditText) read.getChildAt(1).findViewById(R.id.et_months)).getText().toString());
		assertEquals("서울 강남", ((EditText) read.getChildAt(1).findViewById(R.id.et_location)).getText().toString());
	}

	@Test
	public void seekerTakesAndLeavesAJobOnARegionalPay() throws Exception {
		Map<String, Object> owner = TestSupport.addUser("01055551703", "pass1234", 1, "김사장", "R");
		// The job's address code differs from the pay row's; GetPayTask below looks the pay up by
		// its own code.
		Map<String, Object> job = insert("request", "user_id", owner.get("id"), "del_fl", "N", "address_code", "1168010500");
		insert("pay", "address_code", "1168000000", "salary", 10000, "salary_gb", 1, "work_time", 8);
		insert("eventday", "year", 2026, "month", 12, "day", 25);
		insert("eventday", "year", 2027, "month", 1, "day", 1);
		signedIn("01055551704", 2, "박구직");
		Request request = new Request();
		request.setId(id(job));

		List<RequestResult> taken = new ArrayList<>();
		// taken::add is the result callback; a status of "0" marks success.
		new UpdateRequestSeekerTask(RuntimeEnvironment.getApplication(), request, taken::add).execute();
		TestSupport.waitFor(() -> !taken.isEmpty());
		assertEquals("0", taken.get(0).get_STATUS());
		// The held job map now carries the signed-in member as seeker.
		assertEquals(MainApplication.mUser.getId(), ((Number) job.get("seeker_user_id")).longValue());
		List<RequestResult> again = new ArrayList<>();
		new DelSeekerTask(RuntimeEnvironment.getApplication(), id(job), again::add).execute();
		TestSupport.waitFor(() -> !again.isEmpty());
		assertEquals("0", again.get(0).get_STATUS());
		assertNull(job.get("seeker_user_id"));
		List<RequestResult> none = new ArrayList<>();
		// Removing the seeker a second time finds none on the job and reports status "1".
		new DelSeekerTask(RuntimeEnvironment.getApplication(), id(job), none::add).execute();
		TestSupport.waitFor(() -> !none.isEmpty());
		assertEquals("1", none.get(0).get_STATUS());

		List<List<Eventday>> days = new ArrayList<>();
		new GetEventDayTask(RuntimeEnvironment.getApplication(), new Eventday(), days::add).execute();
		// At least the two seeded event days come back; other rows may exist.
		assertTrue(waitList(days).size() >= 2);
		List<List<Pay>> pays = new ArrayList<>();
		new GetPayTask(RuntimeEnvironment.getApplication(), "1168000000", false, pays::add).execute();
		Pay pay = waitList(pays).get(0);
		// Worked figure: 5 × 8 hours × 10000 hourly salary gives 400000, plus 20000 gives 420000,
		// with the salary type given as "시급".
		assertEquals(5 * 8 * 10000 + 20000, CustomUtil.calTotalSalary(5, pay.getWork_time(), 20000, pay.getSalary(), "시급"));
	}

	@Test
	public void lookupsFindStoresAndCallers() throws Exception {
		Map<String, Object> store = TestSupport.addUser("01055551705", "pass1234", 1, "이가게", "R");
		// Store phone and name go onto the live row after addUser, so the caller lookup below can
		// match this phone.
		store.put("store_phone", "0215551705");
		store.put("store_nm", "이가게 본점");
		TestSupport.addUser("01055551706", "pass1234", 1, "최가게", "R");
		MainActivity main = signedIn("01055551707", 2, "정손님");

		List<List<User>> stores = new ArrayList<>();
		User all = new User();
		all.setDel_fl("N");
		// The filter user only sets del_fl to N; the empty string is passed as the third argument.
		new GetStoreTask(main, all, "", stores::add).execute();
		List<String> names = new ArrayList<>();
		for (User u : waitList(stores))
			names.add(u.getUser_nm());
		// Both type-1 members are returned and the type-2 signed-in member is not.
		assertTrue(names.contains("이가게") && names.contains("최가게") && !names.contains("정손님"));

		List<List<User>> callers = new ArrayList<>();
		// Looking up by the store phone set above finds exactly that one store.
		new GetCallUserTask(main, "0215551705", callers::add).execute();
		List<User> found = waitList(callers);
		assertEquals(1, found.size());
		// The adapter is built directly with a throwaway parent list; its details button starts
		// the profile screen with the User under the "item" extra.
		ListView list = new ListView(main);
		CallResultAdapter adapter = new CallResultAdapter(main, new ArrayList<>(found));
		adapter.getView(0, null, list).findViewById(R.id.btn_details).performClick();
		Intent profile = TestSupport.nextStarted(main);
		assertEquals("이가게", ((User) profile.getSerializableExtra("item")).getUser_nm());

		// The push count is taken first, so the wait below needs at least one new push from
		// TestAppTask.
		int before = StubServer.pushes().size();
		new TestAppTask(main, "01055551707").execute();
		TestSupport.waitFor(() -> StubServer.pushes().size() > before);
	}

	@Test
	public void productsAndCoinsOfTheMember() throws Exception {
		// The three products use product_user_gb 0, 2 and 1; a type-2 member is expected to see 0
		// and 2 but not 1.
		insert("product", "product_nm", "코인 10개", "price", 1100, "payment_gb", 1, "product_user_gb", 0, "del_fl", "N");
		insert("product", "product_nm", "구직 알림", "price", 3300, "payment_gb", 1, "product_user_gb", 2, "del_fl", "N");
		insert("product", "product_nm", "업체 광고", "price", 55000, "payment_gb", 1, "product_user_gb", 1, "del_fl", "N");
		MainActivity main = signedIn("01055551708", 2, "한코인");
		// Two coin rows, +10 and -3: the task returns both rows, a count of 2, not their sum.
		insert("coin", "user_id", MainApplication.mUser.getId(), "payment_gb", 1, "value", 10);
		insert("coin", "user_id", MainApplication.mUser.getId(), "payment_gb", 1, "value", -3);

		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_product, 0);
		ProductActivity products = Robolectric.buildActivity(ProductActivity.class, TestSupport.nextStarted(main)).setup().get();
		ListView list = (ListView) products.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Product) list.getAdapter().getItem(i)).getProduct_nm());
		assertTrue(names.contains("코인 10개") && names.contains("구직 알림") && !names.contains("업체 광고"));

		List<List<Coin>> coins = new ArrayList<>();
		Coin mine = new Coin();
		mine.setUser_id(MainApplication.mUser.getId());
		new GetCoinTask(main, mine, coins::add).execute();
		assertEquals(2, waitList(coins).size());
	}

	@Test
	public void groupWorkspaceIsInTheSideMenuOfMembers() throws Exception {
		// startApp before any sign-in gives a guest, whose side menu hides the group entry.
		Menu guest = ((NavigationView) TestSupport.startApp().findViewById(R.id.navigation)).getMenu();
		assertFalse(guest.findItem(R.id.navi_group_main).isVisible());
		MainActivity main = signedIn("01055551709", 2, "그룹홈");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_group_main, 0);
		assertEquals(GroupMainActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void fileBoxListsLiveFilesWithTheirNamesAndSizes() throws Exception {
		signedIn("01055551710", 2, "파일함");
		insert("file", "original_file_nm", "계약서.pdf", "real_path", "upload/file/1710.pdf", "file_size", 2048L, "file_extension", "pdf", "del_fl", "N");
		// del_fl Y marks this file as removed, and it must not be shown.
		insert("file", "original_file_nm", "폐기.pdf", "real_path", "upload/file/1711.pdf", "file_size", 100L, "file_extension", "pdf", "del_fl", "Y");
		FileStorageActivity files = Robolectric.buildActivity(FileStorageActivity.class).setup().get();
		GridView grid = (GridView) files.findViewById(R.id.gv_file);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each cell fresh, without laying out the grid.
			View cell = grid.getAdapter().getView(i, null, grid);
			// Name and size are joined with a space, so the seeded 2048 must appear as written.
			shown.add(((TextView) cell.findViewById(R.id.tv_file_nm)).getText() + " " + ((TextView) cell.findViewById(R.id.tv_file_size)).getText());
		}
		assertTrue(shown.contains("계약서.pdf 2048"));
		assertFalse(shown.contains("폐기.pdf 100"));
	}

	@Test
	public void groupWorkspaceAndProductsShowOnceWhenRecreated() throws Exception {
		MainActivity main = signedIn("01055551711", 2, "회전그룹");
		ActivityController<GroupMainActivity> group = Robolectric.buildActivity(GroupMainActivity.class).setup();
		group.recreate();
		// After recreate the menu frame holds a single child, so the fragment is not added a
		// second time.
		assertEquals(1, ((ViewGroup) group.get().findViewById(R.id.frame_group_main_menu)).getChildCount());
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_product, 0);
		ActivityController<ProductActivity> products = Robolectric.buildActivity(ProductActivity.class, TestSupport.nextStarted(main)).setup();
		products.recreate();
		// drain runs pending work from the recreate before the container's children are counted.
		TestSupport.drain();
		assertEquals(1, ((ViewGroup) products.get().findViewById(R.id.container)).getChildCount());
	}
}
