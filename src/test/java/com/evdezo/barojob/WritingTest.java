/*
 * Drives the board screens end to end under Robolectric against StubServer. Each test seeds rows
 * (members, groups granting writing authority letters, boards, writings, receiver links), starts
 * the app with a stored member and opens a board from the side menu's items. It then works forms
 * and the details screen by clicks, menu items and handed-back results, and checks both the screen
 * and the server's tables. The app loads through AsyncTasks, so every check that depends on a load
 * goes through TestSupport.waitFor. Robolectric starts no activity by itself: each intent an
 * activity asks for is built here, and its result is fed back with receiveResult before the caller
 * reacts. rowWhere returns the first matching row, so every test uses its own phone numbers, board
 * names and contents.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.AddNoticeActivity;
import com.evdezo.barojob.activity.AddWritingActivity;
import com.evdezo.barojob.activity.NoticeActivity;
import com.evdezo.barojob.activity.NoticeManagementActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.activity.SearchWritingActivity;
import com.evdezo.barojob.activity.WritingActivity;
import com.evdezo.barojob.activity.WritingDetailsActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.myUtils.AuthorityUtil;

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
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** F1-F7, K7: boards, posting, editing, reading with comments and approval, search, notices. */
@RunWith(RobolectricTestRunner.class)
public class WritingTest extends AppTest {

	/**
	 * Ids are read through Number, so a row's id compares and stores the same way whichever
	 * numeric type the server put there.
	 */
	private static long id(Map<String, Object> row) {
		return ((Number) row.get("id")).longValue();
	}

	/** A group in which the member holds ROLE_WRITING_MANAGEMENT with these letters. */
	private static Map<String, Object> group(String name, Map<String, Object> member, String letters) throws Exception {
		// The server must be running before insert; on its first call startServer also takes the
		// machine-wide lock file.
		TestSupport.startServer();
		Map<String, Object> group = new HashMap<>();
		group.put("group_nm", name);
		// insert's returned row carries the generated id that the authority mapping below points
		// to.
		group = StubServer.insert("group", group);
		Map<String, Object> map = new HashMap<>();
		map.put("user_id", id(member));
		map.put("group_id", id(group));
		// The authority is found by role name, so it must already exist on the server; if it does
		// not, rowWhere gives null and id() throws a NullPointerException.
		map.put("authority_id", id(TestSupport.rowWhere("authority", "role_nm", "ROLE_WRITING_MANAGEMENT")));
		// The letters are the granted operations, such as CRUD; the app's checks ask for one
		// letter at a time, such as C to create or R to read.
		map.put("authority_st", letters);
		StubServer.insert("authoritymap", map);
		return group;
	}

	/** A board of its own for one test (writing_mode 1 list, 2 grid, 4 notices), listed in the side menu. */
	private static Map<String, Object> mode(String name, int writingMode) throws Exception {
		TestSupport.startServer();
		Map<String, Object> mode = new HashMap<>();
		mode.put("writingmode_nm", name);
		mode.put("writing_mode", writingMode);
		mode.put("use_fl", "Y");
		mode.put("comment_fl", "Y");
		// Writings point to the board through its returned id, as writingmode_id.
		return StubServer.insert("writingmode", mode);
	}

	/** The launcher with the member stored, up to the main screen with the member's authorities loaded. */
	private static MainActivity startAs(String phone) throws Exception {
		// The password must be "pw", the one every member here is added with, or the stored login
		// would not match the server row.
		TestSupport.storeUser(phone, "pw", 2);
		return TestSupport.startApp();
	}

	/** Opens the board of that name from the side menu's writing-mode items. */
	private static WritingActivity board(MainActivity main, String name) throws Exception {
		Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
		// Board items are added to the menu after a server load, so the item is polled for rather
		// than looked up once.
		TestSupport.waitFor(() -> item(menu, name) != null);
		// invoke runs the item's action as a tap in the drawer would, which makes MainActivity ask
		// to start the board.
		item(menu, name).invoke();
		// The intent MainActivity asked for is built into a real WritingActivity here.
		WritingActivity board = Robolectric.buildActivity(WritingActivity.class, TestSupport.nextStarted(main)).setup().get();
		// tv_count is filled once the first page has loaded, so any text there, "0" included,
		// marks the board as ready.
		TestSupport.waitFor(() -> ((TextView) board.findViewById(R.id.tv_count)).length() > 0);
		return board;
	}

	/**
	 * Compares the titles as text and returns null until an item with that title exists, which the
	 * polling in board relies on.
	 */
	private static MenuItemImpl item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return (MenuItemImpl) menu.getItem(i);
		return null;
	}

	private static ListView rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// populateItems lays out the adapter's rows as children, so getChildAt and content() can
		// see them; it runs on every read because the adapter may have changed since.
		shadowOf(list).populateItems();
		return list;
	}

	/** The content shown in the list's row, or null while the row is not there. */
	private static String content(ListView list, int row) {
		// Only laid-out children count: a row index at or beyond getChildCount gives null, which
		// the waits read as not shown yet.
		return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(R.id.tv_content)).getText().toString() : null;
	}

	/** Picks the named member in SelectUserActivity, started by the button, and hands the choice back. */
	private static void pickUser(Activity form, int button, String name) throws Exception {
		form.findViewById(button).performClick();
		// The button starts SelectUserActivity for a result; the request is kept so the choice can
		// be handed back under it.
		ShadowActivity.IntentForResult pick = startedForResult(form);
		SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, pick.intent).setup().get();
		// A task loads the member list, so the search text is set only after the adapter exists.
		TestSupport.waitFor(() -> rows(select).getAdapter() != null);
		((EditText) select.findViewById(R.id.et_search)).setText(name);
		// With the search text set, the first row is taken to be the named member.
		rows(select).getChildAt(0).performClick();
		shadowOf(select).clickMenuItem(R.id.action_confirm);
		// The selection screen's result code and intent go to the form under the original request,
		// as the system would deliver them on return.
		shadowOf(form).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static File textFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// The file holds a few UTF-8 bytes; later checks look only at its name, stored as
		// original_file_nm in the server's file table.
		out.write("회의 안건".getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** A writing on the stand-in server, as an earlier post left it. */
	private static Map<String, Object> writing(Map<String, Object> author, Map<String, Object> mode, String content) throws Exception {
		Map<String, Object> w = new HashMap<>();
		w.put("user_id", id(author));
		w.put("writingmode_id", id(mode));
		w.put("writing_type", 1);
		w.put("content", content);
		// del_fl N marks the writing as not deleted; the delete tests expect it to become Y.
		w.put("del_fl", "N");
		return StubServer.insert("writing", w);
	}

	/**
	 * kv is read in key, value pairs; for example link("writing_user", "writing_id", 7, "user_id",
	 * 9) inserts {writing_id=7, user_id=9}. An odd count throws ArrayIndexOutOfBoundsException on
	 * the last key.
	 */
	private static Map<String, Object> link(String table, Object... kv) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			row.put((String) kv[i], kv[i + 1]);
		return StubServer.insert(table, row);
	}

	/** Presses the form's confirm and waits until the task closed it. */
	private static void save(Activity form) throws Exception {
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		// A save counts as done when the form finishes, so a save that is refused or fails ends in
		// "timed out" after 3000 rounds of 10 ms, about 30 seconds.
		TestSupport.waitFor(form::isFinishing);
	}

	/**
	 * Ids are compared as strings, so a Long 12 and a String "12" from the server match.
	 */
	private static List<Map<String, Object>> writingUsers(Object writingId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : StubServer.rows("writing_user"))
			if (String.valueOf(writingId).equals(String.valueOf(r.get("writing_id"))))
				out.add(r);
		return out;
	}

	@Test
	public void postAWritingWithAPictureAndAReceiver() throws Exception {
		Map<String, Object> writer = TestSupport.addUser("01055551301", "pw", 2, "김글쓴", "R");
		Map<String, Object> receiver = TestSupport.addUser("01055551302", "pw", 2, "이받는", "R");
		group("영업1팀", writer, "CRUD");
		mode("F2게시판", 1);
		MainActivity main = startAs("01055551301");
		// The member's authorities come from a later load; the wait holds until exactly one group,
		// the one made above, grants C.
		TestSupport.waitFor(() -> AuthorityUtil.getGroupAuthorityList("ROLE_WRITING_MANAGEMENT", "C").size() == 1);

		WritingActivity board = board(main, "F2게시판");
		shadowOf(board).clickMenuItem(R.id.action_add);
		// The board starts the form for a result; the request is kept so the form's result can
		// reach the board at the end.
		ShadowActivity.IntentForResult write = startedForResult(board);
		assertEquals(AddWritingActivity.class.getName(), write.intent.getComponent().getClassName());
		AddWritingActivity form = Robolectric.buildActivity(AddWritingActivity.class, write.intent).setup().get();
		((EditText) form.findViewById(R.id.et_content)).setText("오늘 회의는 3시입니다");
		form.findViewById(R.id.btn_photo).performClick();
		// The photo button starts the image picker, whose answer lists paths under the picker
		// library's path extra.
		shadowOf(form).receiveResult(startedForResult(form).intent, Activity.RESULT_OK, TestSupport.picked(TestSupport.photo()));
		pickUser(form, R.id.btn_select_receiver, "이받는");
		form.findViewById(R.id.btn_file).performClick();
		// The file chooser answers with the file's URI as the intent's data.
		shadowOf(form).receiveResult(startedForResult(form).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(textFile("agenda.txt"))));
		save(form);

		Map<String, Object> saved = TestSupport.rowWhere("writing", "content", "오늘 회의는 3시입니다");
		assertEquals(String.valueOf(id(writer)), String.valueOf(saved.get("user_id")));
		// A non-empty image_paths shows that the photo went up with the writing.
		assertFalse(String.valueOf(saved.get("image_paths")).isEmpty());
		List<Map<String, Object>> users = writingUsers(saved.get("id"));
		assertEquals(1, users.size());
		assertEquals(String.valueOf(id(receiver)), String.valueOf(users.get(0).get("user_id")));
		// The attachment's file row points back to the new writing through tb_id.
		assertEquals(String.valueOf(saved.get("id")), String.valueOf(TestSupport.rowWhere("file", "original_file_nm", "agenda.txt").get("tb_id")));

		// the board reloads and shows it
		shadowOf(board).receiveResult(write.intent, shadowOf(form).getResultCode(), null);
		// After the result the board reloads, and the new writing heads the list.
		TestSupport.waitFor(() -> "오늘 회의는 3시입니다".equals(content(rows(board), 0)));
	}

	@Test
	public void readAWritingCommentConfirmApproveAndDelete() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551311", "pw", 2, "박작성", "R");
		Map<String, Object> receiver = TestSupport.addUser("01055551312", "pw", 2, "최수신", "R");
		Map<String, Object> mode = mode("F4게시판", 1);
		Map<String, Object> w = writing(author, mode, "주간 보고서 올립니다");
		// A file row tied to the writing by tb_nm "writing" and tb_id gives the details screen an
		// attachment name to show.
		link("file", "tb_nm", "writing", "tb_id", id(w), "original_file_nm", "report.xlsx", "real_path", "upload/writing/report.xlsx");
		// user_type 1 makes the member a receiver; the member-tab test uses 2 for a referencer and
		// finds each in its own tab.
		link("writing_user", "writing_id", id(w), "user_id", id(receiver), "user_type", 1);
		WritingActivity board = board(startAs("01055551311"), "F4게시판");

		rows(board).getChildAt(0).performClick();
		Intent open = TestSupport.nextStarted(board);
		WritingDetailsActivity details = Robolectric.buildActivity(WritingDetailsActivity.class, open).setup().get();
		TextView attach = (TextView) details.findViewById(R.id.tv_attach);
		TestSupport.waitFor(() -> attach.getText().length() > 0);
		assertEquals("report.xlsx", attach.getText().toString());
		// The member list sits inside the pager container, and its first list holds the receivers.
		ListView members = (ListView) details.findViewById(R.id.container).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> members.getAdapter() != null);
		assertEquals("최수신", ((User) members.getAdapter().getItem(0)).getUser_nm());

		((EditText) details.findViewById(R.id.et_comment)).setText("확인했습니다");
		details.findViewById(R.id.btn_send).performClick();
		// A comment is stored as a writing with parent_id set to the writing it answers; the
		// details list has to reach two entries before the check goes on.
		TestSupport.waitFor(() -> TestSupport.rowWhere("writing", "content", "확인했습니다") != null && rows(details).getCount() == 2);
		assertEquals(String.valueOf(id(w)), String.valueOf(TestSupport.rowWhere("writing", "content", "확인했습니다").get("parent_id")));

		// Confirm answers with a toast; approval then writes to the author's own writing_user row,
		// which the test never inserted.
		shadowOf(details).clickMenuItem(R.id.action_confirm);
		TestSupport.waitFor(() -> details.getString(R.string.confirm_writing_success_msg).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(details).clickMenuItem(R.id.action_approval);
		// mine returns an empty map while the author has no row, so get gives null and the wait
		// keeps polling instead of throwing.
		TestSupport.waitFor(() -> "Y".equals(mine(w, author).get("approval_st")));
		assertEquals("Y", mine(w, author).get("read_fl"));

		shadowOf(details).clickMenuItem(R.id.action_delete);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the delete dialog runs the delete, and the screen closes once it
		// is done.
		TestSupport.waitFor(details::isFinishing);
		// Deleting turns del_fl to Y; the row itself stays on the server.
		assertEquals("Y", TestSupport.rowWhere("writing", "content", "주간 보고서 올립니다").get("del_fl"));
		shadowOf(board).receiveResult(open, shadowOf(details).getResultCode(), null);
		// With the only writing deleted, the board reloads to a count of "0", and the comment is
		// not counted.
		TestSupport.waitFor(() -> "0".equals(((TextView) board.findViewById(R.id.tv_count)).getText().toString()));
	}

	/**
	 * Finds the member's writing_user row for the writing, or an empty map when there is none, so
	 * callers get null rather than a NullPointerException.
	 */
	private static Map<String, Object> mine(Map<String, Object> w, Map<String, Object> user) {
		for (Map<String, Object> r : writingUsers(id(w)))
			if (String.valueOf(id(user)).equals(String.valueOf(r.get("user_id"))))
				return r;
		return new HashMap<>();
	}

	@Test
	public void scheduleAWritingForALaterDay() throws Exception {
		AddWritingActivity form = addForm("01055551303", "정예약", "기획팀", "F2예약게시판");
		((EditText) form.findViewById(R.id.et_content)).setText("다음 달 워크숍 공지");
		form.findViewById(R.id.btn_reserve).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in DatePicker start at 0, so month 0 is January; the reserve button then shows
		// the chosen day in yyyy.MM.dd form.
		picker.updateDate(2099, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "2099.01.15".equals(((TextView) form.findViewById(R.id.btn_reserve)).getText().toString()));
		save(form);

		Map<String, Object> saved = TestSupport.rowWhere("writing", "content", "다음 달 워크숍 공지");
		// reserve_time is stored in the same dotted form the button shows.
		assertEquals("2099.01.15", saved.get("reserve_time"));
		// The form carries the board it was opened from, so the writing lands under that board's
		// writingmode_id.
		assertEquals(String.valueOf(id(TestSupport.rowWhere("writingmode", "writingmode_nm", "F2예약게시판"))), String.valueOf(saved.get("writingmode_id")));
	}

	@Test
	public void aPostWithAnEmojiPast64KBIsSavedWhole() throws Exception {
		AddWritingActivity form = addForm("01055551305", "조긴글", "홍보팀", "F2긴글게시판");
		// Each appended phrase is 20 chars and 48 UTF-8 bytes, so the loop adds about 1500 of them
		// to pass 30000 chars, about 72000 bytes, past 65536. The emoji near the start is a
		// surrogate pair.
		StringBuilder text = new StringBuilder("행사 후기 \uD83D\uDE00");
		while (text.length() < 30000)
			text.append(" 오늘 행사에 와 주셔서 감사합니다.");
		((EditText) form.findViewById(R.id.et_content)).setText(text);
		save(form);

		// The row is found through the author's user id, and its content must equal the input
		// exactly, emoji and all.
		assertEquals(text.toString(), TestSupport.rowWhere("writing", "user_id", id(TestSupport.rowWhere("user", "phone", "01055551305"))).get("content"));
	}

	/** A member with create authority in a group of its own opens the add form of a new list board. */
	private static AddWritingActivity addForm(String phone, String name, String team, String boardName) throws Exception {
		// A single group granting C and R is enough for add to open the form directly, without the
		// group chooser.
		group(team, TestSupport.addUser(phone, "pw", 2, name, "R"), "CR");
		mode(boardName, 1);
		WritingActivity board = board(startAs(phone), boardName);
		// Add is pressed only after the one create grant has loaded.
		TestSupport.waitFor(() -> AuthorityUtil.getGroupAuthorityList("ROLE_WRITING_MANAGEMENT", "C").size() == 1);
		shadowOf(board).clickMenuItem(R.id.action_add);
		return Robolectric.buildActivity(AddWritingActivity.class, startedForResult(board).intent).setup().get();
	}

	/** Picks the item of the row's settings menu. */
	private static void rowMenu(View row, int item) {
		// The row's settings view opens an AlertDialog list, and item is an index into it: here 0
		// edits and 1 deletes a board row, and 0 deletes a row in notice management.
		row.findViewById(R.id.view_etc_settings).performClick();
		shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
	}

	@Test
	public void editAWritingFromItsRowMenu() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551321", "pw", 2, "한수정", "R");
		Map<String, Object> w = writing(author, mode("F3게시판", 1), "회의실 예약은 B동");
		WritingActivity board = board(startAs("01055551321"), "F3게시판");

		rowMenu(rows(board).getChildAt(0), 0);
		ShadowActivity.IntentForResult edit = startedForResult(board);
		AddWritingActivity form = Robolectric.buildActivity(AddWritingActivity.class, edit.intent).setup().get();
		EditText content = (EditText) form.findViewById(R.id.et_content);
		// A form opened from the row menu is filled with the writing's current content.
		assertEquals("회의실 예약은 B동", content.getText().toString());
		content.setText("회의실 예약은 C동");
		save(form);

		// The edit changes the same server row, found by the writing's id.
		assertEquals("회의실 예약은 C동", TestSupport.rowWhere("writing", "id", id(w)).get("content"));
		shadowOf(board).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
		TestSupport.waitFor(() -> "회의실 예약은 C동".equals(content(rows(board), 0)));
	}

	@Test
	public void writingNeedsCreateAuthorityInAGroupAndContent() throws Exception {
		Map<String, Object> member = TestSupport.addUser("01055551304", "pw", 2, "윤권한", "R");
		group("총무팀", member, "R");
		mode("F2권한게시판", 1);
		WritingActivity board = board(startAs("01055551304"), "F2권한게시판");
		TestSupport.waitFor(() -> AuthorityUtil.isExistStatus(id(TestSupport.rowWhere("group", "group_nm", "총무팀")), "ROLE_WRITING_MANAGEMENT", "R"));

		// read alone is no writing authority
		shadowOf(board).clickMenuItem(R.id.action_add);
		assertEquals(board.getString(R.string.no_writing_authority_msg), ShadowToast.getTextOfLatestToast());
		// R alone means isExistStatus answers false for C in that group, and add only shows the
		// no-authority toast.
		assertFalse(AuthorityUtil.isExistStatus(id(TestSupport.rowWhere("group", "group_nm", "총무팀")), "ROLE_WRITING_MANAGEMENT", "C"));

		// create in two groups: the member picks one
		group("인사팀", member, "CR");
		group("재무팀", member, "CRUD");
		// refresh reloads the member's authorities; the wait expects exactly two groups with C,
		// because the first group has only R.
		AuthorityUtil.refresh(board);
		TestSupport.waitFor(() -> AuthorityUtil.getGroupAuthorityList("ROLE_WRITING_MANAGEMENT", "C").size() == 2);
		shadowOf(board).clickMenuItem(R.id.action_add);
		// With more than one group granting C, add shows a dialog fragment tagged select_group
		// instead of a form.
		TestSupport.waitFor(() -> board.getSupportFragmentManager().findFragmentByTag("select_group") != null);
		ListView groups = (ListView) ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag("select_group"))
				.getDialog().findViewById(android.R.id.list);
		assertEquals("인사팀", groups.getAdapter().getItem(0).toString());
		// The chooser lists the first group granting C first, so index 1 picks the other, whose
		// Group travels in the form intent's "group" extra.
		shadowOf(groups).performItemClick(1);
		Intent write = startedForResult(board).intent;
		assertEquals("재무팀", ((Group) write.getSerializableExtra("group")).getGroup_nm());

		// an empty content is refused before anything is sent
		AddWritingActivity form = Robolectric.buildActivity(AddWritingActivity.class, write).setup().get();
		((EditText) form.findViewById(R.id.et_content)).setText("   ");
		shadowOf(form).clickMenuItem(R.id.action_confirm);
		assertEquals(form.getString(R.string.input_content_msg), ShadowToast.getTextOfLatestToast());
		// Content of spaces only is refused with a toast, and the form stays open.
		assertFalse(form.isFinishing());
	}

	/** The group chooser comes back when the board is recreated, as on a rotation. */
	@Test
	public void theGroupChooserSurvivesARecreate() throws Exception {
		Map<String, Object> member = TestSupport.addUser("01055551306", "pw", 2, "최회전", "R");
		group("인사팀", member, "CR");
		group("재무팀", member, "CR");
		mode("F2회전게시판", 1);
		MainActivity main = startAs("01055551306");
		Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
		TestSupport.waitFor(() -> item(menu, "F2회전게시판") != null);
		item(menu, "F2회전게시판").invoke();
		// The controller is kept, not just the activity, so that the board can be recreated below.
		ActivityController<WritingActivity> board = Robolectric.buildActivity(WritingActivity.class, TestSupport.nextStarted(main)).setup();
		TestSupport.waitFor(() -> AuthorityUtil.getGroupAuthorityList("ROLE_WRITING_MANAGEMENT", "C").size() == 2);
		shadowOf(board.get()).clickMenuItem(R.id.action_add);
		TestSupport.waitFor(() -> board.get().getSupportFragmentManager().findFragmentByTag("select_group") != null);
		// recreate tears the activity down and builds it again through the controller; the tagged
		// chooser must come back with its dialog.
		board.recreate();
		assertNotNull(((DialogFragment) board.get().getSupportFragmentManager().findFragmentByTag("select_group")).getDialog());
	}

	private static long seconds(String day) throws Exception {
		// Parses the day plus " 12:00" with the pattern yyyy.MM.dd HH:mm in the local time zone
		// and divides the milliseconds by 1000 to give seconds.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(day + " 12:00").getTime() / 1000;
	}

	@Test
	public void searchWritingsByContentAndDays() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551331", "pw", 2, "서검색", "R");
		Map<String, Object> mode = mode("F5게시판", 1);
		// created_time is put on the row insert returned; the day search below depends on these
		// times.
		writing(author, mode, "F5분기 실적 보고").put("created_time", seconds("2024.03.05"));
		writing(author, mode, "F5분기 계획").put("created_time", seconds("2024.06.10"));
		writing(author, mode, "F5휴가 안내").put("created_time", seconds("2024.03.06"));
		WritingActivity board = board(startAs("01055551331"), "F5게시판");

		board.findViewById(R.id.view_search).performClick();
		SearchWritingActivity search = Robolectric.buildActivity(SearchWritingActivity.class, TestSupport.nextStarted(board)).setup().get();
		EditText content = (EditText) search.findViewById(R.id.et_search);
		GridView results = (GridView) search.findViewById(R.id.gridview);
		content.setText("F5분기");
		// The search editor action runs the query the way the keyboard's search key would.
		content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> results.getAdapter() != null);
		// Two writings contain the search text; the third does not.
		assertEquals(2, results.getAdapter().getCount());

		((EditText) search.findViewById(R.id.et_start_date)).setText("2024.03.01");
		((EditText) search.findViewById(R.id.et_end_date)).setText("2024.03.31");
		content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The day range keeps only the one matching writing whose created_time falls in that
		// month.
		TestSupport.waitFor(() -> results.getAdapter().getCount() == 1);
		assertEquals("F5분기 실적 보고", ((Writing) results.getAdapter().getItem(0)).getContent());
	}

	/** The row of the list whose content is that text. */
	private static View rowOf(ListView list, String content) {
		// Returns null while no laid-out row shows that content, so waits can poll for a row to
		// appear or to vanish.
		for (int i = 0; i < list.getChildCount(); i++)
			if (content.equals(content(list, i)))
				return list.getChildAt(i);
		return null;
	}

	@Test
	public void noticesFromTheBoardOpenInDetails() throws Exception {
		Map<String, Object> admin = TestSupport.addUser("01055551361", "pw", 2, "관리공지", "R");
		TestSupport.addUser("01055551362", "pw", 2, "조회원", "R");
		// Notices are the writingmode row with id 2, already on the server; the notice authoring
		// test expects new notices there as well.
		Map<String, Object> notices = TestSupport.rowWhere("writingmode", "id", 2);
		writing(admin, notices, "F6 설 연휴 휴무 안내");
		// The board opened is one already listed on the server, not one made by this test.
		WritingActivity board = board(startAs("01055551362"), "자유게시판");

		// The board's view for more notices opens NoticeActivity, which lists the notice.
		board.findViewById(R.id.view_show_more_notice).performClick();
		NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class, TestSupport.nextStarted(board)).setup().get();
		TestSupport.waitFor(() -> rowOf(rows(list), "F6 설 연휴 휴무 안내") != null);
		rowOf(rows(list), "F6 설 연휴 휴무 안내").performClick();
		WritingDetailsActivity details = Robolectric.buildActivity(WritingDetailsActivity.class, TestSupport.nextStarted(list)).setup().get();
		assertEquals("F6 설 연휴 휴무 안내", ((TextView) details.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void adminAuthorsAndEditsANotice() throws Exception {
		Map<String, Object> admin = TestSupport.addUser("01055551371", "pw", 2, "최관리", "R");
		// admin_fl Y is put on the returned row before the member logs in and opens notice
		// management.
		admin.put("admin_fl", "Y");
		Map<String, Object> member = TestSupport.addUser("01055551372", "pw", 2, "공지받음", "R");
		MainActivity main = startAs("01055551371");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_notice_management, 0);
		ActivityController<NoticeManagementActivity> host = Robolectric.buildActivity(NoticeManagementActivity.class, TestSupport.nextStarted(main)).setup();

		shadowOf(host.get()).clickMenuItem(R.id.action_add);
		AddNoticeActivity add = Robolectric.buildActivity(AddNoticeActivity.class, TestSupport.nextStarted(host.get())).setup().get();
		((EditText) add.findViewById(R.id.et_content)).setText("F7 정기 점검 안내");
		pickUser(add, R.id.btn_select_receiver, "공지받음");
		save(add);
		Map<String, Object> notice = TestSupport.rowWhere("writing", "content", "F7 정기 점검 안내");
		// A notice from the management screen lands in writingmode 2.
		assertEquals("2", String.valueOf(notice.get("writingmode_id")));
		assertEquals(String.valueOf(id(member)), String.valueOf(writingUsers(notice.get("id")).get(0).get("user_id")));

		// Pausing and resuming the host makes its list load again, now with the new notice.
		host.pause().resume();
		TestSupport.waitFor(() -> rowOf(rows(host.get()), "F7 정기 점검 안내") != null);
		rowOf(rows(host.get()), "F7 정기 점검 안내").performClick();
		AddNoticeActivity edit = Robolectric.buildActivity(AddNoticeActivity.class, TestSupport.nextStarted(host.get())).setup().get();
		((EditText) edit.findViewById(R.id.et_content)).setText("F7 정기 점검 안내 (시간 변경)");
		save(edit);
		assertEquals("F7 정기 점검 안내 (시간 변경)", TestSupport.rowWhere("writing", "id", notice.get("id")).get("content"));
	}

	@Test
	public void aPhotoBoardIsAGridThatReloadsOnceAfterAChange() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551341", "pw", 2, "사진가", "R");
		Map<String, Object> mode = mode("F1사진게시판", 2);
		writing(author, mode, "F1 봄 풍경");
		writing(author, mode, "F1 여름 바다");
		WritingActivity board = board(startAs("01055551341"), "F1사진게시판");
		GridView grid = (GridView) board.findViewById(R.id.gridview);
		// writing_mode 2 shows the grid and hides the list.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, board.findViewById(android.R.id.list).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// The writing inserted last comes first in the grid.
		assertEquals("F1 여름 바다", ((Writing) grid.getAdapter().getItem(0)).getContent());

		// a writing opened from the grid and changed there: the board loads again, each writing once
		shadowOf(grid).populateItems();
		grid.getChildAt(0).performClick();
		Intent open = TestSupport.nextStarted(board);
		assertEquals(WritingDetailsActivity.class.getName(), open.getComponent().getClassName());
		// A writing is added while details is open, so the reload after the result has something
		// new to show.
		writing(author, mode, "F1 가을 단풍");
		shadowOf(board).receiveResult(open, Activity.RESULT_OK, null);
		// Exactly three shows the board loaded again from scratch, with each writing once, rather
		// than adding the three to the two already there.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
	}

	@Test
	public void aBoardLoadsThirtyAtATimeAndTheRestAtTheEnd() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551342", "pw", 2, "많이씀", "R");
		Map<String, Object> mode = mode("F1긴게시판", 1);
		// Thirty-one writings, one more than the first page holds.
		for (int i = 1; i <= 31; i++)
			writing(author, mode, "F1 글 " + i);
		WritingActivity board = board(startAs("01055551342"), "F1긴게시판");
		ListView list = rows(board);
		TextView count = (TextView) board.findViewById(R.id.tv_count);
		// The first page holds 30, so the count shows 30 until the next page loads.
		assertEquals("30", count.getText().toString());
		assertEquals("F1 글 31", ((Writing) list.getItemAtPosition(0)).getContent());

		list.setSelection(29);
		shadowOf(list).populateItems();
		// Selecting the last loaded row and reporting the scroll as idle is how the board is told
		// it reached the end; it then loads the rest.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> "31".equals(count.getText().toString()));
		// The rest is the oldest writing, at index 30.
		assertEquals("F1 글 1", ((Writing) list.getItemAtPosition(30)).getContent());
	}

	@Test
	public void aPhotoBoardCountsTheWritingsOfItsGrid() throws Exception {
		writing(TestSupport.addUser("01055551381", "pw", 2, "사진셈", "R"), mode("F1사진셈게시판", 2), "F1 한 장");
		WritingActivity board = board(startAs("01055551381"), "F1사진셈게시판");
		// On a photo board tv_count counts the writings in the grid.
		assertEquals("1", ((TextView) board.findViewById(R.id.tv_count)).getText().toString());
	}

	/** Opens the board's first row in WritingDetailsActivity. */
	private static WritingDetailsActivity details(WritingActivity board) throws Exception {
		rows(board).getChildAt(0).performClick();
		return Robolectric.buildActivity(WritingDetailsActivity.class, TestSupport.nextStarted(board)).setup().get();
	}

	/** The view of the details' member tab at that position. */
	private static View tab(WritingDetailsActivity details, int position) {
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, so this
		// finds the tab's fragment and returns its view.
		return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
	}

	@Test
	public void theMemberTabsListReceiversAndReferencersApartWithTheirUnread() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551382", "pw", 2, "탭작성", "R");
		Map<String, Object> receiver = TestSupport.addUser("01055551383", "pw", 2, "탭수신", "R");
		Map<String, Object> referencer = TestSupport.addUser("01055551384", "pw", 2, "탭참조", "R");
		Map<String, Object> w = writing(author, mode("F4탭게시판", 1), "F4 수신 참조 구분");
		link("writing_user", "writing_id", id(w), "user_id", id(receiver), "user_type", 1);
		link("writing_user", "writing_id", id(w), "user_id", id(referencer), "user_type", 2, "read_fl", "Y");
		WritingDetailsActivity details = details(board(startAs("01055551382"), "F4탭게시판"));

		String[] names = {"탭수신", "탭참조"};
		for (int i = 0; i < 2; i++) {
			ListView members = (ListView) tab(details, i).findViewById(android.R.id.list);
			TestSupport.waitFor(() -> members.getAdapter() != null);
			assertEquals(1, members.getAdapter().getCount());
			assertEquals(names[i], ((User) members.getAdapter().getItem(0)).getUser_nm());
			// The receiver has no read_fl and the referencer has Y, so the unconfirmed counts are
			// 1 then 0, which is 1 - i.
			assertEquals("미확인 " + (1 - i), ((TextView) tab(details, i).findViewById(R.id.tv_unconfirmed)).getText().toString());
		}
	}

	@Test
	public void confirmTheCommentsOfAWriting() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551385", "pw", 2, "댓글확인", "R");
		Map<String, Object> w = writing(author, mode("F4댓글게시판", 1), "F4 댓글 확인 부탁");
		WritingDetailsActivity details = details(board(startAs("01055551385"), "F4댓글게시판"));

		shadowOf(details).clickMenuItem(R.id.action_confirm_comment);
		TestSupport.waitFor(() -> "댓글을 확인하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming the comments sets comment_read_fl Y on the author's own writing_user row.
		assertEquals("Y", mine(w, author).get("comment_read_fl"));
	}

	@Test
	public void deleteAWritingFromItsRowMenu() throws Exception {
		Map<String, Object> author = TestSupport.addUser("01055551386", "pw", 2, "행삭제", "R");
		Map<String, Object> mode = mode("F1삭제게시판", 1);
		writing(author, mode, "F1 남길 글");
		Map<String, Object> w = writing(author, mode, "F1 지울 글");
		WritingActivity board = board(startAs("01055551386"), "F1삭제게시판");

		// Index 1 of a board row's menu deletes the writing; the count falls from 2 to 1, and the
		// other writing stays in the first row.
		rowMenu(rowOf(rows(board), "F1 지울 글"), 1);
		TestSupport.waitFor(() -> "1".equals(((TextView) board.findViewById(R.id.tv_count)).getText().toString()));
		assertEquals("Y", TestSupport.rowWhere("writing", "id", id(w)).get("del_fl"));
		assertEquals("F1 남길 글", content(rows(board), 0));
	}

	@Test
	public void adminDeletesANoticeFromItsRowMenu() throws Exception {
		Map<String, Object> admin = TestSupport.addUser("01055551387", "pw", 2, "공지삭제", "R");
		admin.put("admin_fl", "Y");
		Map<String, Object> notice = writing(admin, TestSupport.rowWhere("writingmode", "id", 2), "F7 지난 행사 안내");
		MainActivity main = startAs("01055551387");
		((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navi_notice_management, 0);
		NoticeManagementActivity host = Robolectric.buildActivity(NoticeManagementActivity.class, TestSupport.nextStarted(main)).setup().get();
		TestSupport.waitFor(() -> rowOf(rows(host), "F7 지난 행사 안내") != null);

		// In notice management, index 0 of the row menu deletes; the row then vanishes from the
		// list and del_fl becomes Y.
		rowMenu(rowOf(rows(host), "F7 지난 행사 안내"), 0);
		TestSupport.waitFor(() -> rowOf(rows(host), "F7 지난 행사 안내") == null);
		assertEquals("Y", TestSupport.rowWhere("writing", "id", id(notice)).get("del_fl"));
	}
}
