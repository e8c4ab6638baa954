/*
 * Robolectric tests open the informational screens, terms, company intro and page, notices,
 * program info, usage guide and alarm settings, and check what each shows. Each screen is built
 * from the Intent the previous click started; screens that load from the server are seeded through
 * StubServer and awaited with waitFor. Alarm settings are changed, the screen is closed and
 * reopened to show the choices were kept, and quiet hours are checked through
 * NotificationUtil.isMannerTime against the real clock.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.activity.AlarmSettingActivity;
import com.evdezo.barojob.activity.AppGuideActivity;
import com.evdezo.barojob.activity.AppNoticeActivity;
import com.evdezo.barojob.activity.ClausePagerActivity;
import com.evdezo.barojob.activity.CompanyIntroActivity;
import com.evdezo.barojob.activity.ProgramInfoActivity;
import com.evdezo.barojob.activity.WebViewActivity;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.myUtils.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** B1-B6, K9: terms, company, notices, program info, usage guide and alarm settings. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

	/** The main screen of a stored user the launcher logs in, with the show-more page. */
	private MainActivity signedIn(String phone) throws Exception {
		// Type 2 and a fixed password are used for every member these tests sign in.
		TestSupport.addUser(phone, "pass1234", 2, "이정보", "R");
		TestSupport.storeUser(phone, "pass1234", 2);
		return TestSupport.startApp();
	}

	private static TextView text(android.app.Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void clausePagesFromDrawer() throws Exception {
		// Started with no stored member, so the terms link works for a guest.
		MainActivity main = TestSupport.startApp();
		main.findViewById(R.id.view_clause).performClick();
		Intent intent = TestSupport.nextStarted(main);
		assertEquals(ClausePagerActivity.class.getName(), intent.getComponent().getClassName());

		ClausePagerActivity clause = Robolectric.buildActivity(ClausePagerActivity.class, intent).setup().get();
		TabLayout tabs = (TabLayout) clause.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) clause.findViewById(R.id.container);
		assertEquals("서비스 이용약관", tabs.getTabAt(0).getText().toString());
		assertEquals("개인정보 취급방침", tabs.getTabAt(1).getText().toString());
		// each page's text follows its tab; the pager adds pages in front, so its child order is not the tab order
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Dividing a page's left edge by the pager width gives its position: left 0 is page 0,
			// the service terms, and left equal to one width is page 1, the privacy terms.
			int cont = page.getLeft() / pager.getWidth() == 0 ? R.string.clause_service_information_cont
					: R.string.clause_personal_information_cont;
			assertEquals(clause.getString(cont), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
		}
		// Exactly two pages are built, one per tab.
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void companyIntroAndCompanyPage() throws Exception {
		Map<String, Object> company = new HashMap<>();
		company.put("company_nm", "바로잡 주식회사");
		company.put("company_desc", "부동산 정보 서비스");
		MainActivity main = signedIn("01055550051");
		// The company row is inserted after sign-in but before the intro screen opens and queries
		// it.
		StubServer.insert("company", company);

		main.findViewById(R.id.view_company_intro).performClick();
		CompanyIntroActivity intro = Robolectric
				.buildActivity(CompanyIntroActivity.class, TestSupport.nextStarted(main)).setup().get();
		// The name is filled in asynchronously, so the wait ends once it is non-empty.
		TestSupport.waitFor(() -> text(intro, R.id.tv_company_nm).length() > 0);
		assertEquals("바로잡 주식회사", text(intro, R.id.tv_company_nm).getText().toString());
		assertEquals("부동산 정보 서비스", text(intro, R.id.tv_company_desc).getText().toString());

		main.findViewById(R.id.view_company_info).performClick();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, TestSupport.nextStarted(main))
				.setup().get();
		assertEquals("회사소개", web.getTitle().toString());
		assertEquals("http://m.company.example",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void noticesFromShowMore() throws Exception {
		MainActivity main = signedIn("01055550052");
		main.findViewById(R.id.view_notice).performClick();
		AppNoticeActivity notice = Robolectric.buildActivity(AppNoticeActivity.class, TestSupport.nextStarted(main))
				.setup().get();
		ExpandableListView list = (ExpandableListView) notice.findViewById(R.id.list_expandable);
		// Two collapsed groups give a count of 2.
		assertEquals(2, list.getCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.drain();
		assertTrue(list.isGroupExpanded(0));
		// Expanding group 0 shows its children: 2 groups plus 3 children of the first gives 5.
		assertEquals(5, list.getCount());
	}

	@Test
	public void programInfoFromShowMore() throws Exception {
		Map<String, Object> info = new HashMap<>();
		info.put("version_name", "2.0.1");
		info.put("version_code", 20);
		MainActivity main = signedIn("01055550053");
		StubServer.insert("programinfo", info);

		main.findViewById(R.id.view_program_info).performClick();
		ProgramInfoActivity program = Robolectric
				.buildActivity(ProgramInfoActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.waitFor(() -> text(program, R.id.tv_latest_version).length() > 0);
		// The current version is the app's own, "1.0", and the latest comes from the seeded row,
		// "2.0.1"; because they differ the update message is shown.
		assertEquals("1.0", text(program, R.id.tv_current_version).getText().toString());
		assertEquals("2.0.1", text(program, R.id.tv_latest_version).getText().toString());
		assertEquals(program.getString(R.string.need_update_msg),
				text(program, R.id.tv_update_info).getText().toString());
	}

	/** Clicks the side menu grid's item of that name and returns the screen it opens. */
	private static Intent fromGrid(MainActivity main, String name) throws Exception {
		// Every item whose name matches is clicked on a cell freshly made by getView, so this
		// relies on the adapter attaching the click handling to each cell it builds.
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((com.evdezo.barojob.model.Menu) grid.getAdapter().getItem(i)).getName()))
				grid.getAdapter().getView(i, null, grid).performClick();
		return TestSupport.nextStarted(main);
	}

	@Test
	public void usageGuideFromTheGrid() throws Exception {
		// A guest start; the guide opens without sign-in.
		AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class,
				fromGrid(TestSupport.startApp(), "이용안내")).setup().get();
		TestSupport.drain();

		assertEquals("이용안내", text(guide, R.id.tv_title).getText().toString());
		ImageView image = (ImageView) guide.findViewById(R.id.image);
		// The first guide page shows the app_guide_1 image.
		assertEquals(R.drawable.app_guide_1, shadowOf(image.getDrawable()).getCreatedFromResId());

		assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof MainMenuFragment);
	}

	private AlarmSettingActivity openAlarm(MainActivity main) throws Exception {
		AlarmSettingActivity alarm = Robolectric.buildActivity(AlarmSettingActivity.class,
				fromGrid(main, "알림설정")).setup().get();
		// drain lets the screen finish loading its stored settings before the test reads them.
		TestSupport.drain();
		return alarm;
	}

	private void pickTime(AlarmSettingActivity alarm, int row, int hour) {
		alarm.findViewById(row).performClick();
		// The row click opens a time picker; the latest dialog is taken, set to the hour with
		// minute 0, and confirmed.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void alarmSettingsKeptAndQuietHours() throws Exception {
		MainActivity main = signedIn("01055550056");
		AlarmSettingActivity alarm = openAlarm(main);
		assertEquals("알림설정", alarm.getSupportActionBar().getTitle().toString());
		// the light title of the dark overlay stands on the app's own primary colour
		assertEquals(alarm.getResources().getColor(R.color.colorPrimary),
				((ColorDrawable) alarm.findViewById(R.id.toolbar).getBackground()).getColor());
		// With nothing chosen yet, the start time reads 00:00.
		assertEquals("00:00", text(alarm, R.id.tv_start_time).getText().toString());
		alarm.findViewById(R.id.switch_sound).performClick();
		alarm.findViewById(R.id.view_chatting_popup_alarm).performClick();
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		// The fourth popup option, index 3, reads back as "안 함" after reopening.
		shadowOf(popup.getListView()).performItemClick(3);
		pickTime(alarm, R.id.view_start_time, 22);
		pickTime(alarm, R.id.view_end_time, 7);
		// Turning the master switch off shows the no-alarm view instead of the settings.
		alarm.findViewById(R.id.switchCompat).performClick();
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.view_no_alarm_setting).getVisibility());
		alarm.finish();

		AlarmSettingActivity again = openAlarm(main);
		assertFalse(((SwitchCompat) again.findViewById(R.id.switchCompat)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.view_alarm_setting).getVisibility());
		// Switching back on reveals the kept settings: sound off as set, vibrate left on.
		again.findViewById(R.id.switchCompat).performClick();
		assertFalse(((SwitchCompat) again.findViewById(R.id.switch_sound)).isChecked());
		assertTrue(((SwitchCompat) again.findViewById(R.id.switch_vibrate)).isChecked());
		assertEquals("안 함", text(again, R.id.tv_chatting_popup_alarm).getText().toString());
		assertEquals("22:00", text(again, R.id.tv_start_time).getText().toString());
		assertEquals("07:00", text(again, R.id.tv_end_time).getText().toString());

		// the app reads the real clock: all day but this hour, then this hour alone, then switched off
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// E.g. at 14 o'clock the start is 15 and the end 14, so quiet hours cover all but this
		// hour and now is not quiet; swapping to 14 to 15 makes now quiet.
		pickTime(again, R.id.view_start_time, (hour + 1) % 24);
		pickTime(again, R.id.view_end_time, hour);
		assertFalse(NotificationUtil.isMannerTime(again));
		pickTime(again, R.id.view_start_time, hour);
		pickTime(again, R.id.view_end_time, (hour + 1) % 24);
		assertTrue(NotificationUtil.isMannerTime(again));
		// Turning the interruption switch off ends quiet hours even within the chosen range.
		again.findViewById(R.id.switch_interruption_prohibition).performClick();
		assertFalse(NotificationUtil.isMannerTime(again));
	}

	@Test
	public void usageGuideKeepsOneMenuWhenRecreated() throws Exception {
		ActivityController<AppGuideActivity> guide = Robolectric.buildActivity(AppGuideActivity.class,
				fromGrid(TestSupport.startApp(), "이용안내")).setup();
		guide.recreate();
		TestSupport.drain();
		// After recreate the menu frame holds a single child, so the side menu fragment is not
		// added twice.
		assertEquals(1, ((ViewGroup) guide.get().findViewById(R.id.frame_main_menu)).getChildCount());
	}
}
