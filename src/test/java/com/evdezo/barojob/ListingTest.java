package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.evdezo.barojob.activity.MyGetUserPagerActivity;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.activity.RequestDetailsFragmentActivity;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.pagerAdapter.MyGetUserPagerAdapter;
import com.evdezo.barojob.model.Menu;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CategoryUtil;
import com.evdezo.barojob.utils.EncryptUtil;
import com.sangcomz.fishbun.define.Define;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** C1-C6, K6, M4: listings registered, found, shown, edited, deleted and mapped, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ListingTest {

	@Before
	public void guest() {
		MainApplication.mUser = null;
	}

	/** The launcher logging a stored member in, once the category cache it loads is there. */
	private static MainActivity member(String phone, int userGb, String name) throws Exception {
		TestSupport.addUser(phone, "pw", userGb, name, "R");
		User stored = new User();
		stored.setPhone(phone);
		stored.setUser_pw(EncryptUtil.getEncMD5("pw"));
		stored.setUser_gb(userGb);
		MainApplication.mPreferOptions.setUser(stored);
		MainActivity main = TestSupport.startApp();
		TestSupport.waitFor(() -> CategoryUtil.getCategoryList(0).size() > 0);
		return main;
	}

	/** Taps the side menu's grid entry of that name. */
	private static void menu(MainActivity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((Menu) grid.getAdapter().getItem(i)).getName())) {
				grid.getAdapter().getView(i, null, grid).performClick();
				return;
			}
		throw new AssertionError(name + " not in the menu");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	private static void pick(View root, int id, int position) throws Exception {
		((Spinner) root.findViewById(id)).setSelection(position);
		TestSupport.waitFor(() -> true);
	}

	private static void waitToast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A picture file as the gallery holds one, handed back by the image picker. */
	private static Intent picked() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(file.getPath());
		return new Intent().putStringArrayListExtra(Define.INTENT_PATH, paths);
	}

	/** The last position the phone knew, where the map picker opens. */
	private static void lastLocation(double latitude, double longitude) {
		Location here = new Location("network");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		MainApplication.mPreferOptions.setLastLocation(here);
	}

	/** 매물등록 from the menu: the form, once its address levels have loaded. */
	private static AddRequestActivity registerForm(MainActivity main) throws Exception {
		menu(main, "매물등록");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(56, started.requestCode);
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, started.intent).setup().get();
		TestSupport.waitFor(() -> spinner(form, R.id.sp_address_3).getSelectedItem() != null);
		return form;
	}

	/** Picks a point on the map picker: a tap on the map, then confirm. */
	private static void mapPoint(FragmentActivity activity, int button) throws Exception {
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
				TestSupport.waitFor(() -> {
					dialog.findViewById(R.id.btn_confirm).performClick();
					return activity.getSupportFragmentManager().findFragmentByTag("select_map") == null;
				});
			} catch (AssertionError stillSearching) {
			}
	}

	@Test
	public void registerAListingWithImagesAndAMapPoint() throws Exception {
		MainActivity main = member("01055590001", 1, "김매물");
		lastLocation(37.5728, 126.9700);
		AddRequestActivity form = registerForm(main);

		pick(form.getWindow().getDecorView(), R.id.sp_category_1, 1);
		TestSupport.waitFor(() -> ((GridView) form.findViewById(R.id.gv_option)).getAdapter() != null);
		GridView options = (GridView) form.findViewById(R.id.gv_option);
		options.getAdapter().getView(1, null, options).findViewById(R.id.checkbox).performClick();
		type(form, R.id.et_selling_price, "35,000");
		type(form, R.id.et_square_measure, "84.5");
		assertEquals("25.56", ((TextView) form.findViewById(R.id.et_square_measure_pyeong)).getText().toString());
		type(form, R.id.et_total_floors, "15");
		type(form, R.id.et_floors, "7");
		type(form, R.id.et_room_cnt, "3");
		type(form, R.id.et_bathroom_cnt, "2");
		type(form, R.id.et_title, "청운동 아파트");
		type(form, R.id.et_content, "남향, 역세권");
		form.findViewById(R.id.btn_add_image).performClick();
		ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, picked());
		mapPoint(form, R.id.btn_add_location);

		form.findViewById(R.id.btn_request).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.add_success_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Map<String, Object> row = StubServer.rows("request").get(StubServer.rows("request").size() - 1);
		assertEquals(String.valueOf(MainApplication.mUser.getId()), String.valueOf(row.get("user_id")));
		assertEquals("3", row.get("category_id"));
		assertEquals("1111010100", row.get("req_address_code"));
		assertEquals("35000", row.get("selling_price"));
		assertEquals("3", row.get("requestoption_ids"));
		assertEquals(37.5728, Double.parseDouble((String) row.get("req_latitude")), 1e-6);
		assertTrue(String.valueOf(row.get("image_paths")).startsWith("upload/request/"));
	}

	/** A listing on the server as a member's earlier registration left it. */
	private static Map<String, Object> listing(Object userId, long categoryId, int type, String code, String title,
			double latitude, double longitude) {
		Map<String, Object> row = new HashMap<>();
		row.put("user_id", userId);
		row.put("category_id", categoryId);
		row.put("transaction_type", type);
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
		row.put("requestoption_ids", "1");
		row.put("image_paths", "upload/request/a.png,upload/request/b.png");
		row.put("registered_nm", "등록자");
		row.put("registered_phone", "01077778888");
		return StubServer.insert("request", row);
	}

	/** 나의매물 from the menu. */
	private static MyGetUserPagerActivity myListings(MainActivity main) throws Exception {
		menu(main, "나의매물");
		return Robolectric.buildActivity(MyGetUserPagerActivity.class, TestSupport.nextStarted(main)).setup().get();
	}

	/** The first tab's page. */
	private static View tab(MyGetUserPagerActivity mine) {
		return ((MyGetUserPagerAdapter) ((ViewPager) mine.findViewById(R.id.container)).getAdapter()).getCurrentFragment(0).getView();
	}

	/** Waits until the tab lists exactly these titles. */
	private static void waitTitles(View tab, String... titles) throws Exception {
		ListView list = (ListView) tab.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> {
			List<String> shown = new ArrayList<>();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				shown.add(((Request) list.getAdapter().getItem(i)).getTitle());
			return shown.equals(Arrays.asList(titles));
		});
	}

	/** Taps the tab's row of that title: the details screen it opens (request 55). */
	private static RequestDetailsFragmentActivity openRow(MyGetUserPagerActivity mine, String title) throws Exception {
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((Request) list.getAdapter().getItem(i)).getTitle()))
				list.getAdapter().getView(i, null, list).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(55, started.requestCode);
		return details(started.intent, title);
	}

	private static RequestDetailsFragmentActivity details(Intent intent, String title) throws Exception {
		RequestDetailsFragmentActivity details = Robolectric.buildActivity(RequestDetailsFragmentActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> title.equals(((TextView) details.findViewById(R.id.tv_title)).getText().toString()));
		return details;
	}

	@Test
	public void myListingsKeepOrDropByFilter() throws Exception {
		MainActivity main = member("01055590002", 1, "박매물");
		long me = MainApplication.mUser.getId();
		listing(me, 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		listing(me, 6, 3, "2635010500", "우동 상가", 35.16, 129.16);
		listing(me + 1000, 3, 1, "1168010100", "남의 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		View tab = tab(mine);
		waitTitles(tab, "우동 상가", "역삼 아파트");

		pick(tab, R.id.sp_category_1, 1);
		waitTitles(tab, "역삼 아파트");
		pick(tab, R.id.sp_category_1, 0);
		pick(tab, R.id.sp_transaction_type, 3);
		waitTitles(tab, "우동 상가");
		pick(tab, R.id.sp_transaction_type, 0);
		TestSupport.waitFor(() -> ((Spinner) tab.findViewById(R.id.sp_address_1)).getCount() > 1);
		pick(tab, R.id.sp_address_1, 1);
		waitTitles(tab, "역삼 아파트");
		pick(tab, R.id.sp_address_1, 0);
		((EditText) tab.findViewById(R.id.et_search)).setText("상가");
		tab.findViewById(R.id.btn_search).performClick();
		waitTitles(tab, "우동 상가");
	}

	@Test
	public void detailsOfAListing() throws Exception {
		MainActivity main = member("01055590003", 1, "최상세");
		listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		RequestDetailsFragmentActivity details = openRow(myListings(main), "역삼 아파트");

		assertEquals("주거용", ((TextView) details.findViewById(R.id.tv_category_1)).getText().toString());
		assertEquals("아파트", ((TextView) details.findViewById(R.id.tv_category_2)).getText().toString());
		assertEquals("서울특별시 강남구 역삼동", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("50,000", ((TextView) details.findViewById(R.id.tv_selling_price)).getText().toString());
		assertEquals("25.56", ((TextView) details.findViewById(R.id.tv_square_measure_pyeong)).getText().toString());
		GridView options = (GridView) details.findViewById(R.id.gv_option);
		TestSupport.waitFor(() -> options.getAdapter() != null);
		assertTrue(((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) options.getAdapter().getView(1, null, options).findViewById(R.id.checkbox)).isChecked());

		details.findViewById(R.id.btn_call).performClick();
		Intent dial = TestSupport.nextStarted(details);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01077778888", dial.getDataString());

		ViewPager images = (ViewPager) details.findViewById(R.id.vp_image);
		assertEquals(2, images.getAdapter().getCount());
		images.getChildAt(0).findViewById(R.id.image).performClick();
		PhotoDetailsActivity photo = Robolectric.buildActivity(PhotoDetailsActivity.class, TestSupport.nextStarted(details)).setup().get();
		TestSupport.waitFor(() -> true);
		assertTrue(photo.getTitle().toString().endsWith(" / 2"));
	}

	@Test
	public void editAListingsPrice() throws Exception {
		MainActivity main = member("01055590004", 1, "정수정");
		Map<String, Object> row = listing(MainApplication.mUser.getId(), 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		RequestDetailsFragmentActivity details = openRow(mine, "역삼 아파트");

		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_modify, 0);
		ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
		AddRequestActivity form = Robolectric.buildActivity(AddRequestActivity.class, edit.intent).setup().get();
		TestSupport.waitFor(() -> "역삼 아파트".equals(((EditText) form.findViewById(R.id.et_title)).getText().toString())
				&& spinner(form, R.id.sp_address_3).getSelectedItem() != null && spinner(form, R.id.sp_category_2).getSelectedItem() != null);
		assertEquals("1168010100", ((Address) spinner(form, R.id.sp_address_3).getSelectedItem()).getCode());
		type(form, R.id.et_selling_price, "52000");
		form.findViewById(R.id.btn_request).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.update_success_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("52000", StubServer.rows("request").get(((Number) row.get("id")).intValue() - 1).get("selling_price"));

		shadowOf(details).receiveResult(edit.intent, Activity.RESULT_OK, null);
		assertTrue(details.isFinishing());
		shadowOf(mine).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		ListView list = (ListView) tab(mine).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> ((Request) list.getAdapter().getItem(0)).getSelling_price() == 52000);
	}

	@Test
	public void deleteAListing() throws Exception {
		MainActivity main = member("01055590005", 1, "한삭제");
		long me = MainApplication.mUser.getId();
		listing(me, 6, 3, "2635010500", "우동 상가", 35.16, 129.16);
		Map<String, Object> row = listing(me, 3, 1, "1168010100", "역삼 아파트", 37.50, 127.03);
		MyGetUserPagerActivity mine = myListings(main);
		RequestDetailsFragmentActivity details = openRow(mine, "역삼 아파트");

		((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(details::isFinishing);
		assertEquals(details.getString(R.string.del_success_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("Y", StubServer.rows("request").get(((Number) row.get("id")).intValue() - 1).get("del_fl"));
		shadowOf(mine).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
		waitTitles(tab(mine), "우동 상가");
	}
}
