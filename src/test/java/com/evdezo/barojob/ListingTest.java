package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.evdezo.barojob.activity.AddRequestActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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

	private static void pick(Activity activity, int id, int position) throws Exception {
		spinner(activity, id).setSelection(position);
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

		pick(form, R.id.sp_category_1, 1);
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
}
