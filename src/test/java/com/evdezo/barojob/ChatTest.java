package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** E1-E7, K1, K8, J8: chat rooms, conversations, notices, members, search, photos and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static int phoneSeq;

	@Before
	public void guest() {
		MainApplication.mUser = null;
	}

	/** A new member on the stand-in server (a phone number unique to this class), as the app's User. */
	private static User member(String name) throws Exception {
		Map<String, Object> row = TestSupport.addUser(String.format("010555512%02d", ++phoneSeq), "chat1234", 2, name, "R");
		User user = new User();
		user.setId(((Number) row.get("id")).longValue());
		user.setUser_nm(name);
		user.setPhone((String) row.get("phone"));
		return user;
	}

	/** The launcher with the member stored by an earlier login: the member is logged in again. */
	private static MainActivity startAs(User me) throws Exception {
		User stored = new User();
		stored.setPhone(me.getPhone());
		stored.setUser_pw(EncryptUtil.getEncMD5("chat1234"));
		stored.setUser_gb(2);
		MainApplication.mPreferOptions.setUser(stored);
		return TestSupport.startApp();
	}

	/** The chat screen as SearchAdapter, FriendAdapter and UserDetailsFragment open it. */
	private static ChattingActivity chatWith(User... people) throws Exception {
		ArrayList<User> friendList = new ArrayList<>();
		for (User u : people)
			friendList.add(u);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class).putExtra("friendList", friendList);
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	private static void send(ChattingActivity chat, String text) throws Exception {
		int before = StubServer.rows("chatting_msg").size();
		((EditText) chat.findViewById(R.id.et_msg)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> StubServer.rows("chatting_msg").size() > before && shownMsgs(chat).contains(text));
	}

	/** The texts of the messages the conversation shows. */
	private static List<String> shownMsgs(ChattingActivity chat) {
		List<String> out = new ArrayList<>();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_msg)).getText().toString());
		return out;
	}

	private static List<Map<String, Object>> rowsWhere(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : StubServer.rows(table))
			if (String.valueOf(value).equals(String.valueOf(r.get(key))))
				out.add(r);
		return out;
	}

	@Test
	public void startChatWithOneAndSendText() throws Exception {
		User me = member("한채팅"), friend = member("두채팅");
		startAs(me);

		ChattingActivity chat = chatWith(friend);
		assertEquals("두채팅", chat.getTitle().toString());
		send(chat, "안녕하세요");

		Map<String, Object> msg = rowsWhere("chatting_msg", "msg", "안녕하세요").get(0);
		Object roomId = msg.get("chatting_room_id");
		assertEquals("1", String.valueOf(rowsWhere("chatting_room", "id", roomId).get(0).get("room_type")));
		assertEquals(2, rowsWhere("chatting_member", "chatting_room_id", roomId).size());
		assertEquals(String.valueOf(friend.getId()), String.valueOf(msg.get("unread_user_ids")));

		// the second message goes to the room the first one made
		send(chat, "두번째");
		assertEquals(roomId, rowsWhere("chatting_msg", "msg", "두번째").get(0).get("chatting_room_id"));
		assertEquals(1, rowsWhere("chatting_room", "user_id", me.getId()).size());
	}
}
