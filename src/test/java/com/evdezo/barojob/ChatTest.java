/*
 * Drives the app's chat screens under Robolectric against the local StubServer and checks both
 * what the screens show and what rows the server ends up holding. Each test registers fresh
 * members, logs a partner in with session and sends messages over HTTP with reply, as that
 * partner's own app would. It then starts the app as the other member with startAs and opens
 * screens with openRoom, chatWith or picker. Because loads are asynchronous, every check polls
 * through TestSupport.waitFor or runs after TestSupport.drain. Pushes are simulated by reading the
 * payload StubServer recorded and broadcasting it to the screen. phoneSeq and serverRows are
 * static and never reset, so they carry over between tests.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.ChattingRoomActivity;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.activity.SearchChattingRoomActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.utils.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.Gson;

import server.StubServer;

/** E1-E7, K1, K8, J8: chat rooms, conversations, notices, members, search, photos and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

	/**
	 * Incremented before each use, so the first member's phone ends in 01, the second in 02, and
	 * so on. The %02d format keeps two digits up to 99; later numbers simply grow to three digits.
	 */
	private static int phoneSeq;
	/** The members' rows as the stand-in server holds them. */
	private static final Map<Long, Map<String, Object>> serverRows = new HashMap<>();

	/** A new member on the stand-in server (a phone number unique to this class), as the app's User. */
	private static User member(String name) throws Exception {
		// The password and user_gb 2 given here are the same ones stored() and session() later
		// send, so those logins only succeed while all three places agree.
		Map<String, Object> row = TestSupport.addUser(String.format("010555512%02d", ++phoneSeq), "chat1234", 2, name, "R");
		// The row is kept by id so a test can change a field of it after creation, as
		// zzwakRoomsForAdmin does with admin_fl before the admin logs in.
		serverRows.put(((Number) row.get("id")).longValue(), row);
		// Only id, name and phone are filled in: tests use the id to query server tables and the
		// name to search in the user picker.
		User user = new User();
		user.setId(((Number) row.get("id")).longValue());
		user.setUser_nm(name);
		user.setPhone((String) row.get("phone"));
		return user;
	}

	/** The member as an earlier login stored it on the device. */
	private static User stored(User me) throws Exception {
		// No id is set; the stored user carries only the fields the login form needs.
		User stored = new User();
		stored.setPhone(me.getPhone());
		// The password is stored already hashed with getEncMD5, the same form session() posts, so
		// both logins present identical credentials.
		stored.setUser_pw(EncryptUtil.getEncMD5("chat1234"));
		stored.setUser_gb(2);
		return stored;
	}

	/** The launcher with the member stored by an earlier login: the member is logged in again. */
	private static MainActivity startAs(User me) throws Exception {
		// This must happen before startApp, because the launch reads the stored user to log in
		// again; the stored user replaces any member an earlier test left there.
		MainApplication.mPreferOptions.setUser(stored(me));
		return TestSupport.startApp();
	}

	/** The member's own app on the server: logs in, returns the session cookie. */
	private static String session(User u) throws Exception {
		// Posts a form-encoded login and returns the raw Set-Cookie header, which reply and the
		// read-notice request send back unchanged as their Cookie header.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mobile/user/login.do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("phone=" + u.getPhone() + "&user_gb=2&user_pw=" + EncryptUtil.getEncMD5("chat1234")).getBytes("UTF-8"));
		// A non-200 login fails here, before any message is sent with a missing cookie.
		assertEquals(200, c.getResponseCode());
		return c.getHeaderField("Set-Cookie");
	}

	/**
	 * A message the member's own app sends (to the room, or to the people of memberIds when the room
	 * is 0), with a file part when a file name is given; returns the room id.
	 */
	private static long reply(String cookie, long roomId, Object memberIds, int type, String msg, String fileName) throws Exception {
		// Builds the multipart body by hand with the fixed boundary "part": each field becomes a
		// "--part" line, a Content-Disposition header, a blank line and the value. memberIds goes
		// through String.valueOf, so it may be a single long id, a comma-joined text such as
		// "5,7", or null, which is sent as the text "null" when a room id is given.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[][] fields = {{"chatting_room_id", String.valueOf(roomId)}, {"member_ids", String.valueOf(memberIds)},
				{"msg_type", String.valueOf(type)}, {"msg", msg}};
		for (String[] f : fields)
			body.write(("--part\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		// The file part is named file1, and its body is the text "content of " followed by the
		// name. fileDownloadsOnTap later reads exactly that text back from the downloaded file.
		if (fileName != null)
			body.write(("--part\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\ncontent of " + fileName + "\r\n").getBytes("UTF-8"));
		// The closing boundary "--part--" ends the multipart body after the last part.
		body.write("--part--\r\n".getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mobile/chatting/saveMsg.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
		c.getOutputStream().write(body.toByteArray());
		// Reading the input stream sends the request and waits for the reply; HttpURLConnection
		// throws an IOException here on an error status.
		String json = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// The server answers with a list whose first entry holds _RESULT as text. It is parsed as
		// the room id, which is a newly created room when roomId was 0.
		return Long.parseLong(new JSONObject(json).getJSONArray("list").getJSONObject(0).getString("_RESULT"));
	}

	/** The chat message of the last push the server sent the member with that text, as the app reads it. */
	private static ChattingMsg pushedMsg(User to, String msg) {
		// Scans every recorded push and keeps overwriting data, so when the same text was pushed
		// to the member more than once, the last one wins. When nothing matches, data stays null.
		Object data = null;
		for (Map<String, Object> p : StubServer.pushes())
			if (String.valueOf(to.getId()).equals(String.valueOf(p.get("user_id"))) && msg.equals(((Map<?, ?>) p.get("data")).get("msg")))
				data = p.get("data");
		// Round-trips the push's map through Gson so the fields land in ChattingMsg by name, the
		// way a parsed push would. Gson.toJson(null) gives "null", and parsing that yields a null
		// message.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(data), ChattingMsg.class);
	}

	/** The room list of the main screen's first page, once it shows that many rooms. */
	private static ListView roomList(MainActivity main, int count) throws Exception {
		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		// Waits for exactly count rows, not at least count, so a test that expects one room also
		// proves no second room appeared.
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == count);
		return rooms;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView msgList(ChattingActivity chat) {
		return (ListView) chat.findViewById(android.R.id.list);
	}

	private static View msgRow(ChattingActivity chat, int position) {
		// Asks the adapter for a fresh row with no convertView, so the row reflects the adapter's
		// current data even though the ListView itself was never laid out.
		return msgList(chat).getAdapter().getView(position, null, msgList(chat));
	}

	/** Taps the newest room of the main screen's list and opens its conversation, once it shows that many messages. */
	private static ChattingActivity openRoom(MainActivity main, int count) throws Exception {
		// Taps position 0, which this class treats as the newest room. It then builds the
		// ChattingActivity from the intent that the tap started, since Robolectric does not launch
		// it on its own.
		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		rooms.getAdapter().getView(0, null, rooms).performClick();
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, TestSupport.nextStarted(main)).setup().get();
		// Waits for exactly count messages, so the conversation's first load has finished before
		// the caller inspects rows.
		TestSupport.waitFor(() -> msgList(chat).getAdapter() != null && msgList(chat).getAdapter().getCount() == count);
		return chat;
	}

	/** Messages of the room the member has not read, by the server. */
	private static int unreadBy(User u, long roomId) {
		// Counts messages whose unread_user_ids text contains the member's id. Zero means the
		// server recorded every message of the room as read by that member.
		int n = 0;
		for (Map<String, Object> m : TestSupport.rowsWhere("chatting_msg", "chatting_room_id", roomId))
			if (String.valueOf(m.get("unread_user_ids")).contains(String.valueOf(u.getId())))
				n++;
		return n;
	}

	private static String attachmentUrl(ChattingActivity chat, int position) {
		// Formats base_url with "/" plus the message's attachment path. downloaded() looks this
		// same URL up in the DOWNLOAD table, and checkIfFileDownload receives it too.
		return chat.getString(R.string.base_url, "/" + ((ChattingMsg) msgList(chat).getAdapter().getItem(position)).getAttachment());
	}

	private static File downloadedFile(String name) {
		// Joins the external storage directory, DOWNLOAD_PATH and the file name by plain string
		// concatenation.
		return new File(Environment.getExternalStorageDirectory() + StaticValues.DOWNLOAD_PATH + name);
	}

	/** A partner sends me the file; I tap it in the conversation and it downloads. */
	private static ChattingActivity downloadSentFile(String name) throws Exception {
		// Both names are built from the file name, so each call registers two members distinct
		// from other callers' members.
		User me = member(name + " 받는이"), friend = member(name + " 보낸이");
		// Room 0 with the receiver's id as memberIds makes the server create the 1:1 room; type 3
		// with an empty text carries only the file part.
		reply(session(friend), 0, me.getId(), 3, "", name);
		ChattingActivity chat = openRoom(startAs(me), 1);
		msgRow(chat, 0).findViewById(R.id.view_file).performClick();
		// Waits for both the file on disk and a toast, so the caller may rely on both the finished
		// download and the toast having appeared.
		TestSupport.waitFor(() -> downloadedFile(name).exists() && ShadowToast.getTextOfLatestToast() != null);
		return chat;
	}

	/** The file name the app's DOWNLOAD table holds for the url. */
	private static String downloaded(ChattingActivity chat, String url) {
		// The handler is opened before the query and closed after it, and the name is read before
		// closing.
		DB_Handler db = new DB_Handler(chat);
		db.open();
		String name = db.select_DownloadFileNm(url);
		db.close();
		return name;
	}

	/** Opens the member drawer's invite and the user picker it starts. */
	private static SelectUserActivity picker(ChattingActivity chat) throws Exception {
		// The member list lives inside the drawer frame; waiting for its adapter means the drawer
		// has loaded before invite is tapped.
		ListView members = (ListView) chat.findViewById(R.id.frame_chatting_menu).findViewById(android.R.id.list);
		TestSupport.waitFor(() -> members.getAdapter() != null);
		chat.findViewById(R.id.view_add_chatting_friend).performClick();
		// peekNextStartedActivityForResult leaves the started intent queued, so invite can later
		// consume it with getNextStartedActivityForResult to route the result back.
		Intent intent = shadowOf(chat).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
	}

	/** Opens the member drawer's invite, picks the members in the user picker it starts and confirms. */
	private static void invite(ChattingActivity chat, User... picks) throws Exception {
		// For each pick, types the name into the search box so the filtered list holds that member
		// at position 0, then taps that row. This relies on member names being unique within the
		// test. With no picks, the picker is confirmed with nothing selected.
		SelectUserActivity select = picker(chat);
		ListView users = (ListView) select.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> users.getAdapter() != null);
		for (User u : picks) {
			((EditText) select.findViewById(R.id.et_search)).setText(u.getUser_nm());
			users.getAdapter().getView(0, null, users).performClick();
		}
		shadowOf(select).clickMenuItem(R.id.action_confirm);
		// Delivers the picker's result code and intent to the chat screen as the result of the
		// request it started. Without this, the chat screen would never see the picks.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** A long press on a row, as its long-click listener gets it. */
	private static void longPress(View row) {
		// Calls the row's long-click listener directly through its shadow, without touch events;
		// the row must have such a listener set.
		shadowOf(row).getOnLongClickListener().onLongClick(row);
	}

	/** Picks an item of the last list dialog shown. */
	private static void clickItem(int which) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Passes a null view with both position and id set to which, then drains pending tasks so
		// the chosen action has started before the caller checks it.
		dialog.getListView().performItemClick(null, which, which);
		TestSupport.drain();
	}

	/**
	 * Returns the member's chatting_member row of that room, or null when the member has none;
	 * callers read fields from it directly.
	 */
	private static Map<String, Object> membership(long roomId, User u) {
		for (Map<String, Object> m : TestSupport.rowsWhere("chatting_member", "chatting_room_id", roomId))
			if (String.valueOf(u.getId()).equals(String.valueOf(m.get("user_id"))))
				return m;
		return null;
	}

	/** A type 4 room the owner runs, with the members in it; returns its id. */
	private static long consultRoom(User owner, User... members) {
		// Writes the type 4 room and its membership rows straight into StubServer's tables instead
		// of going through the app or the API. The owner is inserted as a member too, before the
		// listed members.
		Map<String, Object> room = StubServer.insert("chatting_room", map("room_type", 4, "user_id", owner.getId(), "title", "상담방"));
		StubServer.insert("chatting_member", map("chatting_room_id", room.get("id"), "user_id", owner.getId()));
		for (User u : members)
			StubServer.insert("chatting_member", map("chatting_room_id", room.get("id"), "user_id", u.getId()));
		return ((Number) room.get("id")).longValue();
	}

	/**
	 * Turns alternating key, value arguments into a map: map("a", 1, "b", 2) gives {a=1, b=2}.
	 * Keys must be Strings, and an odd count throws when kv[i + 1] runs past the end.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The chat screen as SearchAdapter, FriendAdapter and UserDetailsFragment open it. */
	private static ChattingActivity chatWith(User... people) throws Exception {
		// Passes the partners as an ArrayList extra named friendList with no room. As the tests
		// show, the server holds no room until the first message is sent.
		ArrayList<User> friendList = new ArrayList<>();
		for (User u : people)
			friendList.add(u);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("friendList", friendList);
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	private static void send(ChattingActivity chat, String text) throws Exception {
		// Counts the server's messages first, then waits for both a new row and the text on
		// screen. On return, the server has stored a message and the conversation displays it.
		int before = StubServer.rows("chatting_msg").size();
		((EditText) chat.findViewById(R.id.et_msg)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> StubServer.rows("chatting_msg").size() > before && shownMsgs(chat).contains(text));
	}

	/** The texts of the messages the conversation shows. */
	private static List<String> shownMsgs(ChattingActivity chat) {
		List<String> out = new ArrayList<>();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		// Checks the adapter for null on every step, so the result is empty when the conversation
		// has not loaded yet; each row is rebuilt to read its tv_msg.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_msg)).getText().toString());
		return out;
	}

	/** Checks the type and member count of the room the message went to; returns its id. */
	private static Object roomOf(String msg, int roomType, int members) {
		// Takes the first message row with that text, which the tests keep unique. Both sides go
		// through String.valueOf, so a room type stored as a number or as text compares alike; the
		// member count counts every chatting_member row of the room.
		Object roomId = TestSupport.rowsWhere("chatting_msg", "msg", msg).get(0).get("chatting_room_id");
		assertEquals(String.valueOf(roomType), String.valueOf(TestSupport.rowsWhere("chatting_room", "id", roomId).get(0).get("room_type")));
		assertEquals(members, TestSupport.rowsWhere("chatting_member", "chatting_room_id", roomId).size());
		return roomId;
	}

	@Test
	public void startChatWithOneAndSendText() throws Exception {
		// Checks that one partner gives the partner's name as the title and a type 1 room with two
		// members. Only the partner is marked unread, which shows the sender is excluded.
		User me = member("한채팅"), friend = member("두채팅");
		startAs(me);

		ChattingActivity chat = chatWith(friend);
		assertEquals("두채팅", chat.getTitle().toString());
		send(chat, "안녕하세요");

		Object roomId = roomOf("안녕하세요", 1, 2);
		assertEquals(String.valueOf(friend.getId()), String.valueOf(TestSupport.rowsWhere("chatting_msg", "msg", "안녕하세요").get(0).get("unread_user_ids")));

		// the second message goes to the room the first one made
		send(chat, "두번째");
		assertEquals(roomId, TestSupport.rowsWhere("chatting_msg", "msg", "두번째").get(0).get("chatting_room_id"));
		// Exactly one room owned by the member proves the second message did not create another
		// room.
		assertEquals(1, TestSupport.rowsWhere("chatting_room", "user_id", me.getId()).size());
	}

	@Test
	public void startChatWithTwoMakesGroupRoom() throws Exception {
		// With two partners, the title joins both names with ", ", and the first message creates a
		// type 2 room with three members.
		User me = member("한그룹"), b = member("두그룹"), c = member("세그룹");
		startAs(me);

		ChattingActivity chat = chatWith(b, c);
		assertEquals("두그룹, 세그룹", chat.getTitle().toString());
		send(chat, "모두 안녕");

		roomOf("모두 안녕", 2, 3);
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		User me = member("빈메시지"), friend = member("빈상대");
		startAs(me);
		ChattingActivity chat = chatWith(friend);
		// The field holds only spaces: after draining, the server has neither a new message nor
		// any room of the member.
		int before = StubServer.rows("chatting_msg").size();

		((EditText) chat.findViewById(R.id.et_msg)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.drain();

		assertEquals(before, StubServer.rows("chatting_msg").size());
		assertTrue(TestSupport.rowsWhere("chatting_room", "user_id", me.getId()).isEmpty());
	}

	@Test
	public void roomListShowsLastMessageUnreadAndCoins() throws Exception {
		User me = member("목록나"), friend = member("목록친구");
		String friendApp = session(friend);
		// The partner's message to room 0 creates the room before the member's app starts, so the
		// first list load already holds one room with one unread message.
		long roomId = reply(friendApp, 0, me.getId(), 1, "첫 답장", null);
		MainActivity main = startAs(me);

		ListView rooms = roomList(main, 1);
		View row = rooms.getAdapter().getView(0, null, rooms);
		assertEquals("목록친구", text(row, R.id.tv_title));
		assertEquals("첫 답장", text(row, R.id.tv_msg));
		assertEquals("1", text(row, R.id.tv_unread_cnt));
		// The coin label is filled in separately from the list, so it is awaited on its own.
		TestSupport.waitFor(() -> "0개".equals(text(main.findViewById(android.R.id.content), R.id.tv_coin_value)));

		// a chat push's broadcast refreshes the list
		reply(friendApp, roomId, null, 1, "새 답장", null);
		// Broadcasts the payload the server pushed, as the app's push handling would deliver it,
		// and waits for the row's last message to change.
		main.sendBroadcast(new Intent(StaticValues.CHATTING_MSG_RECEIVE).putExtra("chattingMsg", pushedMsg(me, "새 답장")));
		TestSupport.waitFor(() -> "새 답장".equals(text(rooms.getAdapter().getView(0, null, rooms), R.id.tv_msg)));

		// long-press: delete
		longPress(rooms.getAdapter().getView(0, null, rooms));
		clickItem(0);
		TestSupport.waitFor(() -> rooms.getAdapter().getCount() == 0);
		// Deleting a room from the list sets hide_fl on the member's membership row; it does not
		// remove the row.
		assertEquals("Y", membership(roomId, me).get("hide_fl"));
	}

	@Test
	public void roomListSortedByGroup() throws Exception {
		User me = member("정렬나"), friend = member("정렬친구");
		reply(session(friend), 0, me.getId(), 1, "정렬", null);
		startAs(me);

		// Builds the room list screen on its own, after login, and waits for the flat list before
		// switching modes.
		ChattingRoomActivity host = Robolectric.buildActivity(ChattingRoomActivity.class).setup().get();
		TestSupport.waitFor(() -> ((ListView) host.findViewById(android.R.id.list)).getAdapter() != null);
		shadowOf(host).clickMenuItem(R.id.action_group_by);
		ExpandableListView groups = (ExpandableListView) host.findViewById(R.id.list_expandable);
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != null);

		assertEquals(View.VISIBLE, groups.getVisibility());
		assertEquals(View.GONE, host.findViewById(android.R.id.list).getVisibility());
		// The chosen group mode is also saved in preferences, besides swapping the flat list for
		// the expandable one.
		assertEquals(SortMode.Group_by, MainApplication.mPreferOptions.getChattingRoomListSortMode());
	}

	@Test
	public void pendingChatPushOpensItsRoom() throws Exception {
		User me = member("푸시나"), friend = member("푸시친구");
		long roomId = reply(session(friend), 0, me.getId(), 1, "알림 메시지", null);
		// Stores the user directly instead of calling startAs, because startApp has to be given
		// the tapped notification intent.
		MainApplication.mPreferOptions.setUser(stored(me));

		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class).putExtra("pushItem", pushedMsg(me, "알림 메시지"));
		MainActivity main = TestSupport.startApp(tapped);

		// Once started, the main screen starts ChattingActivity for the pushed room, and its
		// pushItem is null afterwards.
		Intent opened = TestSupport.nextStarted(main);
		assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(roomId, ((ChattingRoom) opened.getSerializableExtra("item")).getId());
		assertEquals(null, main.getPushItem());
	}

	@Test
	public void zzwakRoomsForAdmin() throws Exception {
		User admin = member("관리자");
		// A type 3 room owned by the admin, written straight into the server tables.
		Map<String, Object> room = StubServer.insert("chatting_room", map("room_type", 3, "user_id", admin.getId(), "title", "짝방"));
		StubServer.insert("chatting_member", map("chatting_room_id", room.get("id"), "user_id", admin.getId()));
		// admin_fl is set on the kept server row before login, so the login that follows already
		// sees the member as an admin.
		serverRows.get(admin.getId()).put("admin_fl", "Y");
		MainActivity main = startAs(admin);

		NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
		navigation.getMenu().performIdentifierAction(R.id.navi_chatting, 0);
		Intent intent = TestSupport.nextStarted(main);
		// The drawer item starts the room screen with GO_CHATTING_ADMIN as its requestCode, and
		// only then does the screen list the type 3 room.
		assertEquals(StaticValues.GO_CHATTING_ADMIN, intent.getIntExtra("requestCode", 0));
		ChattingRoomActivity host = Robolectric.buildActivity(ChattingRoomActivity.class, intent).setup().get();

		ListView rooms = (ListView) host.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> rooms.getAdapter() != null);
		assertEquals(1, rooms.getAdapter().getCount());
		assertEquals(((Number) room.get("id")).longValue(), ((ChattingRoom) rooms.getAdapter().getItem(0)).getId());

		// searched by a member's name, the list keeps the search when a read notice reloads it
		Map<String, Object> guest = TestSupport.addUser("01088110011", "chat1234", 2, "짝손님", "R");
		Map<String, Object> other = StubServer.insert("chatting_room", map("room_type", 3, "user_id", admin.getId(), "title", "짝방둘"));
		StubServer.insert("chatting_member", map("chatting_room_id", other.get("id"), "user_id", admin.getId()));
		StubServer.insert("chatting_member", map("chatting_room_id", other.get("id"), "user_id", guest.get("id")));
		((EditText) host.findViewById(R.id.et_search)).setText("짝손님");
		// Holds the current adapter so that a different adapter object later signals the reload;
		// the read notice is a ChattingRoom parsed from JSON with msg_type 51.
		ListAdapter searched = rooms.getAdapter();
		host.sendBroadcast(new Intent(StaticValues.READ_CHATTING_MSG_RECEIVE).putExtra("chattingRoom", new Gson().fromJson("{\"msg_type\":51}", ChattingRoom.class)));
		TestSupport.waitFor(() -> rooms.getAdapter() != searched);
		assertEquals(1, rooms.getAdapter().getCount());
		assertEquals(((Number) other.get("id")).longValue(), ((ChattingRoom) rooms.getAdapter().getItem(0)).getId());
	}

	@Test
	public void conversationShowsRepliesAndMarksThemRead() throws Exception {
		User me = member("대화나"), friend = member("대화친구");
		String friendApp = session(friend);
		// Three messages: text, a type 2 photo and a type 3 file, shown as rows 0, 1 and 2 in that
		// order.
		long roomId = reply(friendApp, 0, me.getId(), 1, "사진 보낼게요", null);
		reply(friendApp, roomId, null, 2, "", "photo.png");
		reply(friendApp, roomId, null, 3, "", "report.pdf");

		ChattingActivity chat = openRoom(startAs(me), 3);
		assertEquals("대화친구", chat.getTitle().toString());
		assertEquals("사진 보낼게요", text(msgRow(chat, 0), R.id.tv_msg));
		assertEquals(View.VISIBLE, msgRow(chat, 1).findViewById(R.id.view_attachment).getVisibility());
		assertEquals("report.pdf", text(msgRow(chat, 2), R.id.tv_file_nm));
		// Opening the room is enough for the server to clear the member's unread marks for all
		// three messages.
		TestSupport.waitFor(() -> unreadBy(me, roomId) == 0);

		// a reply that arrives while the room is open
		reply(friendApp, roomId, null, 1, "보셨어요?", null);
		// A message arriving while the room is open is appended as the fourth row.
		chat.sendBroadcast(new Intent(StaticValues.CHATTING_MSG_RECEIVE).putExtra("chattingMsg", pushedMsg(me, "보셨어요?")));
		TestSupport.waitFor(() -> shownMsgs(chat).size() == 4 && "보셨어요?".equals(shownMsgs(chat).get(3)));
	}

	@Test
	public void olderMessagesLoadAtTheTop() throws Exception {
		User me = member("페이지나"), friend = member("페이지친구");
		String friendApp = session(friend);
		// Sends 31 messages. The first load holds the 30 newest, so row 0 is the second message
		// and the first is left out.
		long roomId = reply(friendApp, 0, me.getId(), 1, "1번", null);
		for (int i = 2; i <= 31; i++)
			reply(friendApp, roomId, null, 1, i + "번", null);

		ChattingActivity chat = openRoom(startAs(me), 30);
		assertEquals("2번", shownMsgs(chat).get(0));
		ListView list = msgList(chat);
		// Reports a scroll with the first visible item at 0, the top of 30 items; the next older
		// page loads, adding the remaining message: 30 + 1 = 31.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 30);
		TestSupport.waitFor(() -> shownMsgs(chat).size() == 31);
		assertEquals("1번", shownMsgs(chat).get(0));
	}

	@Test
	public void readByThePartnerClearsTheUnreadMark() throws Exception {
		User me = member("읽음나"), friend = member("읽음친구");
		startAs(me);
		ChattingActivity chat = chatWith(friend);
		send(chat, "읽어주세요");
		// Right after sending, the partner has not read the message, so the unread mark shows.
		assertEquals(View.VISIBLE, msgRow(chat, 0).findViewById(R.id.tv_unread_cnt).getVisibility());
		long roomId = ((Number) TestSupport.rowsWhere("chatting_msg", "msg", "읽어주세요").get(0).get("chatting_room_id")).longValue();

		// the partner's app reads the room; the server's push tells mine
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mobile/chatting/updateReadMsg.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", session(friend));
		c.getOutputStream().write(("chatting_room_id=" + roomId).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// Takes the newest push of all, which is the one the read request just produced; push_type
		// 3 marks it as a read notice.
		Map<?, ?> read = (Map<?, ?>) StubServer.pushes().get(StubServer.pushes().size() - 1).get("data");
		assertEquals("3", read.get("push_type"));
		Gson gson = new Gson();
		chat.sendBroadcast(new Intent(StaticValues.READ_CHATTING_MSG_RECEIVE).putExtra("chattingRoom", gson.fromJson(gson.toJson(read), ChattingRoom.class)));
		// Once the read notice arrives, the mark becomes INVISIBLE, not GONE, so the row keeps its
		// space.
		TestSupport.waitFor(() -> msgRow(chat, 0).findViewById(R.id.tv_unread_cnt).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void photoOpensFullScreen() throws Exception {
		User me = member("사진나"), friend = member("사진친구");
		String friendApp = session(friend);
		long roomId = reply(friendApp, 0, me.getId(), 2, "", "one.png");
		reply(friendApp, roomId, null, 2, "", "two.png");
		ChattingActivity chat = openRoom(startAs(me), 2);

		// Taps the second photo: the viewer gets the paths of both photos and position 1, and
		// shows its title as position + 1 over the count, here 2 / 2.
		msgRow(chat, 1).findViewById(R.id.view_attachment).performClick();
		Intent intent = TestSupport.nextStarted(chat);
		assertEquals(2, intent.getStringArrayExtra("imagePaths").length);
		assertEquals(1, intent.getIntExtra("position", -1));

		PhotoDetailsActivity photo = Robolectric.buildActivity(PhotoDetailsActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> "2 / 2".equals(String.valueOf(photo.getTitle())));
	}

	@Test
	public void fileDownloadsOnTap() throws Exception {
		ChattingActivity chat = downloadSentFile("plan.pdf");

		assertEquals("content of plan.pdf", new String(Files.readAllBytes(downloadedFile("plan.pdf").toPath()), "UTF-8"));
		// The completion notification is looked up by id 0 on the shadowed NotificationManager.
		Notification done = shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("다운로드가 완료되었습니다.", shadowOf(done).getContentTitle().toString());
		// The DOWNLOAD table maps the attachment's URL to the saved file name, which is what later
		// lets the file be reused.
		assertEquals("plan.pdf", downloaded(chat, attachmentUrl(chat, 0)));
	}

	@Test
	public void downloadedFileIsReusedNotFetchedAgain() throws Exception {
		ChattingActivity chat = downloadSentFile("again.pdf");
		int dialogs = ShadowDialog.getShownDialogs().size();

		// A second check of the same URL finds the file already downloaded: the result is a toast
		// saying no app can open it, and no new dialog appears.
		CustomUtil.checkIfFileDownload(chat, attachmentUrl(chat, 0));

		assertEquals("again.pdf을 확인할 수 있는 앱이 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void downloadedFileWithoutAnExtensionIsReusedToo() throws Exception {
		// The same reuse holds for a name with no extension.
		ChattingActivity chat = downloadSentFile("memo");

		CustomUtil.checkIfFileDownload(chat, attachmentUrl(chat, 0));

		assertEquals("memo을 확인할 수 있는 앱이 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageMadeNoticeThenDismissed() throws Exception {
		User me = member("공지나"), friend = member("공지친구");
		reply(session(friend), 0, me.getId(), 1, "내일 10시 회의", null);
		MainActivity main = startAs(me);
		ChattingActivity chat = openRoom(main, 1);

		longPress(msgRow(chat, 0));
		// The second item of the long-press menu makes the message the room's notice, shown at the
		// top and flagged notice_fl on the server.
		clickItem(1);
		TestSupport.waitFor(() -> chat.findViewById(R.id.view_notice).getVisibility() == View.VISIBLE);
		assertEquals("내일 10시 회의", text(chat.findViewById(android.R.id.content), R.id.tv_notice));
		assertEquals("Y", TestSupport.rowsWhere("chatting_msg", "msg", "내일 10시 회의").get(0).get("notice_fl"));

		chat.findViewById(R.id.btn_notice_close).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.view_notice).getVisibility());
		// closed on this device: the room opens again without it
		ChattingActivity again = openRoom(main, 1);
		TestSupport.drain();
		assertEquals(View.GONE, again.findViewById(R.id.view_notice).getVisibility());
	}

	@Test
	public void messageDeletedByLongPress() throws Exception {
		User me = member("삭제나"), friend = member("삭제친구");
		String friendApp = session(friend);
		long roomId = reply(friendApp, 0, me.getId(), 1, "남길 말", null);
		reply(friendApp, roomId, null, 1, "지울 말", null);
		ChattingActivity chat = openRoom(startAs(me), 2);

		longPress(msgRow(chat, 1));
		// The first menu item deletes: the row leaves the list, and the server keeps it with
		// del_fl set.
		clickItem(0);
		TestSupport.waitFor(() -> shownMsgs(chat).size() == 1);

		assertEquals("남길 말", shownMsgs(chat).get(0));
		assertEquals("Y", TestSupport.rowsWhere("chatting_msg", "msg", "지울 말").get(0).get("del_fl"));
	}

	@Test
	public void oneToOneConsultInOwnedRoom() throws Exception {
		User me = member("상담방장"), friend = member("상담손님");
		// The partner writes into a type 4 room the member owns, built by consultRoom rather than
		// by a message to room 0.
		reply(session(friend), consultRoom(me, friend), null, 1, "문의드려요", null);
		ChattingActivity chat = openRoom(startAs(me), 1);

		longPress(msgRow(chat, 0));
		// In a room the member owns, the third menu item starts a 1:1 consult for result with
		// GO_CHATTING_MEMBER and the message's sender as userItem.
		clickItem(2);
		ShadowActivity.IntentForResult consult = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(StaticValues.GO_CHATTING_MEMBER, consult.requestCode);
		assertEquals(String.valueOf(friend.getId()), ((User) consult.intent.getSerializableExtra("userItem")).getUser_id());

		ChattingActivity oneToOne = Robolectric.buildActivity(ChattingActivity.class, consult.intent).setup().get();
		TestSupport.waitFor(() -> shownMsgs(oneToOne).size() == 1);
		assertEquals("상담손님님과 1:1 상담", String.valueOf(oneToOne.getSupportActionBar().getSubtitle()));
	}

	@Test
	public void inviteToOneToOneRoomMakesNewGroupRoom() throws Exception {
		User me = member("초대나"), b = member("초대둘"), c = member("초대셋");
		long roomId = reply(session(b), 0, me.getId(), 1, "둘이서", null);
		ChattingActivity chat = openRoom(startAs(me), 1);

		// Inviting a third person into a 1:1 room does not add them there; the chat screen instead
		// starts another conversation with room_type 2.
		invite(chat, c);

		// a 1:1 room becomes a new group room with the three
		Intent next = TestSupport.nextStarted(chat);
		assertEquals(2, next.getIntExtra("room_type", 0));
		ChattingActivity groupChat = Robolectric.buildActivity(ChattingActivity.class, next).setup().get();
		send(groupChat, "셋이서");
		roomOf("셋이서", 2, 3);
	}

	@Test
	public void inviteFourthMemberToGroupRoom() throws Exception {
		User me = member("단체초대나"), b = member("단체초대둘"), c = member("단체초대셋"), d = member("단체초대넷");
		// The comma-joined memberIds creates a group room of three with the first message.
		long roomId = reply(session(b), 0, me.getId() + "," + c.getId(), 1, "셋이서 시작", null);
		ChattingActivity chat = openRoom(startAs(me), 1);

		invite(chat, d);

		TestSupport.waitFor(() -> "대화상대가 추가되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// The invited fourth member gets a membership row with del_fl N, bringing the room to four
		// rows.
		assertEquals("N", membership(roomId, d).get("del_fl"));
		assertEquals(4, TestSupport.rowsWhere("chatting_member", "chatting_room_id", roomId).size());
	}

	@Test
	public void leaveRooms() throws Exception {
		User me = member("나가기나"), b = member("나가기둘"), c = member("나가기셋");
		String bApp = session(b);
		long single = reply(bApp, 0, me.getId(), 1, "1:1 방", null);
		long group = reply(bApp, 0, me.getId() + "," + c.getId(), 1, "단체 방", null);

		// the group room is the newest: leaving it removes only me
		ChattingActivity chat = openRoom(startAs(me), 1);
		chat.findViewById(R.id.btn_out).performClick();
		TestSupport.waitFor(chat::isFinishing);
		assertEquals("Y", membership(group, me).get("del_fl"));
		// Leaving a group sets del_fl on only the leaver's row; the others stay members.
		assertEquals("N", membership(group, c).get("del_fl"));

		// the app lists the 1:1 room alone now; leaving it deletes it from my list
		MainActivity main = startAs(me);
		roomList(main, 1);
		ChattingActivity one = openRoom(main, 1);
		one.findViewById(R.id.btn_out).performClick();
		TestSupport.waitFor(one::isFinishing);
		assertEquals("Y", membership(single, me).get("hide_fl"));
	}

	@Test
	public void searchRoomsByName() throws Exception {
		User me = member("검색나"), b = member("검색둘"), c = member("검색셋");
		String bApp = session(b);
		long withB = reply(bApp, 0, me.getId(), 1, "둘", null);
		reply(session(c), 0, me.getId(), 1, "셋", null);
		MainActivity main = startAs(me);
		ListView rooms = roomList(main, 2);

		main.findViewById(R.id.view_search).performClick();
		// The search screen starts with both rooms, then filters them by the typed partner name
		// down to one.
		SearchChattingRoomActivity search = Robolectric.buildActivity(SearchChattingRoomActivity.class, TestSupport.nextStarted(main)).setup().get();
		ListView found = (ListView) search.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		((EditText) search.findViewById(R.id.et_search)).setText("검색셋");

		assertEquals(1, found.getAdapter().getCount());
		assertEquals("검색셋", text(found.getAdapter().getView(0, null, found), R.id.tv_title));

		// the main list searched the same way keeps its search when a new message reloads it
		((EditText) main.findViewById(R.id.et_search)).setText("검색셋");
		// Holds the adapter to detect the reload. The new message goes to the room the search
		// hides, and after reloading, the list still shows only the searched room.
		ListAdapter searched = rooms.getAdapter();
		reply(bApp, withB, null, 1, "또 둘", null);
		main.sendBroadcast(new Intent(StaticValues.CHATTING_MSG_RECEIVE).putExtra("chattingMsg", pushedMsg(me, "또 둘")));
		TestSupport.waitFor(() -> rooms.getAdapter() != searched);
		assertEquals(1, rooms.getAdapter().getCount());
		assertEquals("검색셋", text(rooms.getAdapter().getView(0, null, rooms), R.id.tv_title));
	}

	@Test
	public void pickerListsMembersByGroupAndByRank() throws Exception {
		User me = member("분류나"), b = member("분류둘");
		reply(session(b), 0, me.getId(), 1, "분류", null);
		SelectUserActivity select = picker(openRoom(startAs(me), 1));
		ExpandableListView grouped = (ExpandableListView) select.findViewById(R.id.list_expandable);
		TestSupport.drain();
		// Runs both sort modes in turn: each must list both members, with the no_input text as the
		// first entry shown.
		for (int mode : new int[] {R.id.action_group_by, R.id.action_rank_by}) {
			shadowOf(select).clickMenuItem(mode);
			List<String> shown = TestSupport.grouped(grouped);
			assertTrue(shown.contains("분류나") && shown.contains("분류둘"));
			assertEquals(select.getString(R.string.no_input), shown.get(0));
		}
	}

	@Test
	public void inviteBeforeTheRoomExistsListsEachOnce() throws Exception {
		User me = member("방전나"), b = member("방전둘"), c = member("방전셋");
		startAs(me);
		ChattingActivity chat = chatWith(b);

		// Inviting before any room exists only adds the person to the screen. The title lists each
		// name once, and the first message creates one type 2 room with three members.
		invite(chat, c);
		assertEquals("방전둘, 방전셋", chat.getTitle().toString());
		send(chat, "셋이 처음");
		roomOf("셋이 처음", 2, 3);

		// the picker confirmed with nobody new adds no one and says nothing
		TestSupport.drain();
		int toasts = ShadowToast.shownToastCount();
		invite(chat);
		TestSupport.drain();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void consultIsTheOwnersConversationWithThatMember() throws Exception {
		User me = member("상담주인"), a = member("상담하나"), b = member("상담다른");
		// Messages arrive from members a, b and a in that order. The consult opened from a's first
		// message must show only a's two messages, oldest first.
		long roomId = consultRoom(me, a, b);
		String aApp = session(a);
		reply(aApp, roomId, null, 1, "첫 문의", null);
		reply(session(b), roomId, null, 1, "다른 문의", null);
		reply(aApp, roomId, null, 1, "둘째 문의", null);
		ChattingActivity chat = openRoom(startAs(me), 3);

		longPress(msgRow(chat, 0));
		clickItem(2);
		ChattingActivity consult = Robolectric.buildActivity(ChattingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitFor(() -> msgList(consult).getAdapter() != null);
		assertEquals(Arrays.asList("첫 문의", "둘째 문의"), shownMsgs(consult));

		// the owner's answer goes to that member alone
		send(consult, "답변드려요");
		// The owner's answer in the consult is unread only by that member.
		assertEquals(String.valueOf(a.getId()), TestSupport.rowsWhere("chatting_msg", "msg", "답변드려요").get(0).get("unread_user_ids"));
	}

	@Test
	public void callRequestShowsTheNumber() throws Exception {
		User me = member("전화나"), friend = member("전화친구");
		long roomId = reply(session(friend), 0, me.getId(), 1, "전화 주세요", null);
		// A type 5 message is written straight into the server table with a phone number as
		// attachment_nm, so the room opens with two messages.
		StubServer.insert("chatting_msg", map("chatting_room_id", roomId, "user_id", friend.getId(), "msg_type", 5, "attachment_nm", "0212345678"));
		View row = msgRow(openRoom(startAs(me), 2), 1);

		// Measures the row at an exact 1080 width and unbounded height, then lays it out, because
		// an unlaid view always has width 0 and the width check would fail.
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 1080, row.getMeasuredHeight());
		TextView number = (TextView) row.findViewById(R.id.tv_call_number);
		assertTrue(number.getText().length() > 0);
		assertTrue(number.getWidth() > 0);
	}

	@Test
	public void roomListAndRoomShowOnceWhenRecreated() throws Exception {
		User me = member("회전나"), friend = member("회전친구");
		reply(session(friend), 0, me.getId(), 1, "회전", null);
		MainActivity main = startAs(me);
		ActivityController<ChattingRoomActivity> host = Robolectric.buildActivity(ChattingRoomActivity.class).setup();
		// Recreating the room list screen must leave one child in its container, not a second copy
		// added by the new instance.
		host.recreate();
		TestSupport.drain();
		assertEquals(1, ((ViewGroup) host.get().findViewById(R.id.container)).getChildCount());

		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		rooms.getAdapter().getView(0, null, rooms).performClick();
		ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class, TestSupport.nextStarted(main)).setup();
		// The same holds for the conversation: after recreation, its member drawer frame still
		// holds a single child.
		chat.recreate();
		TestSupport.drain();
		assertEquals(1, ((ViewGroup) chat.get().findViewById(R.id.frame_chatting_menu)).getChildCount());
	}
}
