/*
 * Robolectric tests that drive the app's background work and the beacon SDK end to end. Pushes are
 * produced by posting to StubServer over HTTP as other members, read back with lastPushTo, and fed
 * to MyGcmListenerService by deliver; the test then waits for the notifications, broadcasts,
 * toasts and screens they cause. GPS and beacon alarms are rows inserted into StubServer, matched
 * against simulated locations or advertisements, and checked through pushalarm_read rows. The
 * beacon tests share the fields gatt, connected, disconnected and access, which connectBeacon sets
 * up, so connectBeacon must run before value, beaconAnswers or any check on those fields.
 */
package com.evdezo.barojob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.location.LocationManager;

import com.evdezo.barojob.azure.NotificationSettings;
import com.evdezo.barojob.azure.RegistrationIntentService;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.PushAlarmDialogActivity;
import com.evdezo.barojob.gcm.MsgActionReceiver;
import com.evdezo.barojob.gcm.MyGcmListenerService;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.service.BeaconDetectService;
import com.evdezo.barojob.service.CallingService;
import com.evdezo.barojob.service.IncomingCallReceiver;
import com.evdezo.barojob.service.GpsDetectService;
import com.evdezo.barojob.service.StartBeaconReceiver;
import com.evdezo.barojob.service.StartGpsReceiver;
import com.evdezo.barojob.service.UpdateBadgeCountService;
import com.evdezo.barojob.utils.EncryptUtil;
import com.evdezo.barojob.widget.ChattingMsgToast;
import com.evdezo.barojob.widget.UserJoinToast;
import com.google.android.gms.iid.InstanceID;
import com.sysanex.sdk.BluetoothUuid;
import com.sysanex.sdk.central.CentralManager;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.MultiplePropertyChangeBuilder;
import com.sysanex.sdk.peripheral.OnChangeMultiplePropertyListener;
import com.sysanex.sdk.peripheral.OnConnectListener;
import com.sysanex.sdk.peripheral.Peripheral;
import com.sysanex.sdk.peripheral.PeripheralAccessListener;
import com.sysanex.sdk.peripheral.PeripheralChangeEvent;
import com.sysanex.sdk.peripheral.PeripheralEvent;
import com.sysanex.sdk.peripheral.PeripheralScanListener;
import com.sysanex.sdk.time.SleepTime;
import com.sysanex.sdk.time.Time;
import com.sysanex.sdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** J1-J5, J7, L1, L2: the background jobs the app's start sets going, and the beacon SDK. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTest {

	/**
	 * The Robolectric application, set before each test; its shadow records every service,
	 * activity and broadcast the app starts or sends.
	 */
	private Application app;

	/**
	 * JUnit runs AppTest's guest before this, so each test starts with no signed-in member and a
	 * fresh application reference.
	 */
	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Before the app's start finishes, the logo screen only asks for a permission and starts no
	 * service; after TestSupport.startApp the three jobs start.
	 */
	@Test
	public void startAsksPermissionsThenStartsTheJobs() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(StaticValues.REQUEST_PERMISSION_MODIFY_PHONE_STATE, shadowOf(logo).getLastRequestedPermission().requestCode);
		// peek does not consume the queue, so the later getNextStartedService calls still see
		// every start from the beginning.
		assertNull(shadowOf(app).peekNextStartedService());

		TestSupport.startApp();

		// getNextStartedService pops starts in the order they happened, so these three lines also
		// check that the beacon, GPS and registration services start in that order.
		assertEquals(BeaconDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GpsDetectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Login queues a RegistrationIntentService start; the test runs that intent itself and waits
	 * until StubServer holds a device row for the token.
	 */
	@Test
	public void registrationSavesTheTokenAndTheDevice() throws Exception {
		login("01077160001", "등록회원");
		Intent registration = startedService(RegistrationIntentService.class);

		Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

		// The assertions below hold only if this call returns the same token the service obtained
		// for the same sender id and scope.
		String token = InstanceID.getInstance(app).getToken(NotificationSettings.SenderId, "GCM");
		TestSupport.waitFor(() -> device(token) != null);
		assertEquals(token, MainApplication.mPreferOptions.getRegId());
		// Both sides are compared as text so that an Integer id and a Long or String user_id in
		// the row still match.
		assertEquals(String.valueOf(MainApplication.mUser.getId()), String.valueOf(device(token).get("user_id")));
	}

	/**
	 * A second member, logged in on StubServer with its own cookie, sends a text message to this
	 * member; the push it creates is delivered by hand.
	 */
	@Test
	public void chatPushNotifiesToastsAndBroadcasts() throws Exception {
		Map<String, Object> me = login("01077160002", "받는회원");
		String cookie = cookieOf("01077160003", "보낸회원");
		post(cookie, "/mobile/chatting/saveMsg.do", "msg_type=1&msg=hello&member_ids=" + me.get("id"));

		// lastPushTo scans the recorded pushes newest first, so it picks the push this message
		// just created.
		Map<String, String> chat = lastPushTo(me);
		deliver(chat);

		// The broadcast is awaited first because the push handling can still be running on another
		// thread when deliver returns.
		TestSupport.waitFor(() -> broadcast(StaticValues.CHATTING_MSG_RECEIVE) != null);
		Notification n = notification(StaticValues.NOTIFICATION_ID);
		assertEquals("보낸회원", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		// The default of -1 makes a missing badge_count fail the check instead of passing as a
		// real count; 1 is the single unread message.
		assertEquals(1, broadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
		assertTrue(ShadowToast.getLatestToast() instanceof ChattingMsgToast);

		// the other member reads the room: its read state comes back by push
		post(cookie, "/mobile/chatting/updateReadMsg.do", "chatting_room_id=" + chat.get("chatting_room_id"));
		// The read-state push is the newest one for this member, so lastPushTo returns it rather
		// than the chat push.
		deliver(lastPushTo(me));
		TestSupport.waitFor(() -> broadcast(StaticValues.READ_CHATTING_MSG_RECEIVE) != null);
	}

	/**
	 * A push alarm with popup_fl=Y is expected to start the dialog screen right away, post a
	 * notification whose tap opens the same dialog, and mark this member's receiver row with
	 * receive_fl=Y.
	 */
	@Test
	public void pushAlarmOpensItsDialogPopsUpAndReportsReceipt() throws Exception {
		Map<String, Object> me = login("01077160004", "알림회원");
		// enc URL-encodes the Korean text and the percent sign; unencoded, "10%" followed by
		// characters would be read as an escape sequence by the form decoder.
		post(cookieOf("01077160005", "보낸관리자"), "/mobile/pushalarm/savePushAlarm.do",
				"title=" + enc("오늘 할인") + "&msg=" + enc("전품목 10%") + "&msg_type=1&popup_fl=Y&receiver_ids=" + me.get("id"));

		// deliver clears the queued started activities first, so startedActivity below sees only
		// the popup this push starts.
		deliver(lastPushTo(me));

		Intent popup = startedActivity();
		assertEquals(PushAlarmDialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("오늘 할인", ((PushAlarm) popup.getSerializableExtra("pushItem")).getTitle());
		Notification n = notification(StaticValues.NOTIFICATION_PUSH_ALARM_ID);
		assertEquals(PushAlarmDialogActivity.class.getName(), opened(n).getComponent().getClassName());
		// The receipt is reported in the background, so the test polls the receiver row instead of
		// reading it once.
		TestSupport.waitFor(() -> "Y".equals(receiverOf(me).get("receive_fl")));
	}

	/**
	 * A message of msg_type 5 whose attachment_nm holds the sender's number is expected to post a
	 * notification with a bracketed notice1 prefix and two actions: index 1 places the call and
	 * index 0 closes the notification.
	 */
	@Test
	public void callRequestPushClosesOrCalls() throws Exception {
		Map<String, Object> me = login("01077160006", "받는회원");
		post(cookieOf("01077160007", "전화요청"), "/mobile/chatting/saveMsg.do",
				"msg_type=5&msg=call&attachment_nm=01077160007&member_ids=" + me.get("id"));
		deliver(lastPushTo(me));
		TestSupport.waitFor(() -> broadcast(StaticValues.CHATTING_MSG_RECEIVE) != null);
		Notification n = notification(StaticValues.NOTIFICATION_ID);
		assertEquals("[" + app.getString(R.string.notice1) + "] 전화요청", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(2, n.actions.length);

		// getSavedIntent unwraps the PendingIntent of the second action, so the receiver is run
		// directly with the exact intent a tap would broadcast.
		new MsgActionReceiver().onReceive(app, shadowOf(n.actions[1].actionIntent).getSavedIntent());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent's data is the number from attachment_nm, for example "tel:" +
		// "01077160007".
		assertEquals("tel:01077160007", call.getDataString());

		new MsgActionReceiver().onReceive(app, shadowOf(n.actions[0].actionIntent).getSavedIntent());
		// After the close action the notification is expected to be gone from the manager.
		assertNull(shadowOf(notificationManager()).getNotification(StaticValues.NOTIFICATION_ID));
	}

	/**
	 * Join, state change, test push and seeker assignment each produce a push to this member whose
	 * notification opens LogoActivity carrying a "pushItem" extra of a different type.
	 */
	@Test
	public void joinStateProposalAndListingPushesOpenTheLauncher() throws Exception {
		Map<String, Object> me = login("01077160008", "관리회원");
		// admin_fl is set on the member map returned by addUser before the join is posted, and the
		// join push below is expected to reach this member.
		me.put("admin_fl", "Y");
		// No cookie: the join is posted as an anonymous request.
		post(null, "/mobile/user/join.do", "phone=01077160009&user_gb=2&user_nm=" + enc("새회원") + "&user_pw=x");
		Intent joined = launcherPush(me);
		assertEquals("새회원", ((User) joined.getSerializableExtra("pushItem")).getUser_nm());
		TestSupport.waitFor(() -> broadcast(StaticValues.USER_JOIN_RECEIVE) != null);
		assertTrue(ShadowToast.getLatestToast() instanceof UserJoinToast);

		post(null, "/mobile/user/updateUserSt.do", "user_st=P&id=" + me.get("id"));
		assertNotNull(launcherPush(me));

		// The member's own session cookie, kept in MainApplication's preferences by the login, is
		// used; here the pushItem is plain text rather than a serialized object.
		post(MainApplication.mPreferOptions.getCookie(), "/mobile/user/test.do", "regtid=x");
		assertTrue(launcherPush(me).getStringExtra("pushItem").contains("테스트 푸시입니다."));

		// insert returns the stored row with its new id, which the assignment post and the Request
		// in the push both refer to.
		Map<String, Object> listing = StubServer.insert("request", Collections.singletonMap("user_id", me.get("id")));
		post(cookieOf("01077160010", "배정회원"), "/mobile/request/updateSeeker.do", "id=" + listing.get("id"));
		assertEquals(listing.get("id"), ((Request) launcherPush(me).getSerializableExtra("pushItem")).getId());
	}

	/**
	 * Both alarms are within the 500 m radius of the reported point: near is 0.0001 degrees off in
	 * latitude and longitude, roughly 11 m by 9 m here, so about 14 m away, and next is 0.0003
	 * degrees off, about 42 m. The first pass is expected to show near, and the second pass next.
	 */
	@Test
	public void gpsAlarmInsideItsRadiusShowsOnce() throws Exception {
		login("01077160011", "위치회원");
		Map<String, Object> near = locationAlarm("가까운 알림", 2, 36.90010, 127.90010);
		Map<String, Object> next = locationAlarm("다음 알림", 1, 36.90050, 127.90050);
		// startGps enables both location providers before the start command, so the service sees
		// them on from its first run.
		GpsDetectService gps = startGps().get();

		locate(gps, 36.90020, 127.90020);
		Intent popup = startedActivity();
		assertEquals(near.get("id"), ((PushAlarm) popup.getSerializableExtra("pushItem")).getId());
		assertEquals(PushAlarmDialogActivity.class.getName(), opened(notification(StaticValues.NOTIFICATION_PUSH_ALARM_ID)).getComponent().getClassName());
		// The read report arrives in the background; a GPS-shown alarm is expected to be recorded
		// with type "2", against "1" in the beacon test.
		TestSupport.waitFor(() -> read(near, "2") != null);

		// the next pass skips the alarm already shown and shows the next one, which opens the launcher
		notificationManager().cancelAll();
		// The same point again: near was already shown, so this pass is expected to pick next.
		locate(gps, 36.90020, 127.90020);
		// cancelAll above ensures notification waits for the new post instead of returning the old
		// one.
		Intent second = opened(notification(StaticValues.NOTIFICATION_PUSH_ALARM_ID));
		// next has click_type 1, and its tap opens the launcher; near has click_type 2, and its
		// tap opened the dialog.
		assertEquals(LogoActivity.class.getName(), second.getComponent().getClassName());
		assertEquals(next.get("id"), ((PushAlarm) second.getSerializableExtra("pushItem")).getId());
	}

	/**
	 * The point is 0.1 degrees of latitude, about 11 km, from the alarm, far outside its 500 m
	 * radius.
	 */
	@Test
	public void gpsAlarmOutsideItsRadiusShowsNothingAndTheServiceComesBack() throws Exception {
		login("01077160012", "먼위치회원");
		locationAlarm("먼 알림", 2, 35.10010, 129.10010);
		ServiceController<GpsDetectService> gps = startGps();

		locate(gps.get(), 35.20010, 129.10010);
		assertNothingShown();

		// Destroying the service is expected to schedule an alarm whose broadcast, passed to
		// StartGpsReceiver, starts GpsDetectService again.
		gps.destroy();
		new StartGpsReceiver().onReceive(app, restartAlarm());
		assertNotNull(lastStart(GpsDetectService.class));
	}

	/**
	 * Location is denied when the service starts, so it cannot listen yet; after the grant, idling
	 * one TIME_CYCLE lets the service notice the permission and start listening before the
	 * location is reported.
	 */
	@Test
	public void gpsListensOnceLocationIsGrantedAfterItStarted() throws Exception {
		login("01077160023", "늦은위치회원");
		Map<String, Object> alarm = locationAlarm("허락 뒤 알림", 2, 36.80010, 127.80010);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		GpsDetectService gps = startGps().get();

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Without this idle, the reported location would come before the service listens and no
		// popup would start.
		ShadowLooper.idleMainLooper(GpsDetectService.TIME_CYCLE, TimeUnit.MILLISECONDS);
		locate(gps, 36.80020, 127.80020);
		assertEquals(alarm.get("id"), ((PushAlarm) startedActivity().getSerializableExtra("pushItem")).getId());
	}

	@Test
	public void gpsAlarmThatOpensNothingStillShows() throws Exception {
		login("01088220001", "누름없는위치회원");
		Map<String, Object> alarm = locationAlarm("누름 없는 알림", 3, 36.70010, 127.70010);
		// Alarm with click_type 3.
		GpsDetectService gps = startGps().get();

		// a click type other than 1 and 2 opens nothing on a tap, but the alarm still shows and pops up
		locate(gps, 36.70020, 127.70020);
		assertEquals(alarm.get("id"), ((PushAlarm) startedActivity().getSerializableExtra("pushItem")).getId());
		// No content intent: a tap on this notification opens nothing.
		assertNull(notification(StaticValues.NOTIFICATION_PUSH_ALARM_ID).contentIntent);
	}

	/**
	 * A beacon whose UUID, major 160 and minor 1 match a registered beacon is expected to show its
	 * alarm once; the second advertisement is heard but shows nothing.
	 */
	@Test
	public void beaconAlarmShowsOnce() throws Exception {
		login("01077160013", "비콘회원");
		Map<String, Object> alarm = beaconAlarm("입구 비콘 알림", 160, 1);
		startBeacons();

		advertise("00:11:22:33:44:01", BEACON_UUID, 160, 1);
		Intent popup = startedActivity();
		assertEquals(alarm.get("id"), ((PushAlarm) popup.getSerializableExtra("pushItem")).getId());
		assertEquals(PushAlarmDialogActivity.class.getName(), opened(notification(StaticValues.NOTIFICATION_PUSH_ALARM_ID)).getComponent().getClassName());
		// Beacon-shown alarms are expected to be recorded in pushalarm_read with type "1".
		TestSupport.waitFor(() -> read(alarm, "1") != null);

		notificationManager().cancelAll();
		advertise("00:11:22:33:44:01", BEACON_UUID, 160, 1);
		assertNothingShown();
	}

	/**
	 * Each advertisement misses for a different reason: major 162 is unregistered, the alarm
	 * stored for minor 2 uses another UUID, and major 0 and minor 0 match registered rows yet are
	 * expected to show nothing.
	 */
	@Test
	public void otherBeaconsShowNothingAndTheServiceComesBack() throws Exception {
		login("01077160014", "다른비콘회원");
		beaconAlarm("다른 비콘 알림", 161, 1);
		beaconAlarm("다른 UUID 알림", 161, 2);
		beaconAlarm("major 0 알림", 0, 3);
		beaconAlarm("minor 0 알림", 163, 0);
		ServiceController<BeaconDetectService> beacons = startBeacons();

		advertise("00:11:22:33:44:02", BEACON_UUID, 162, 1);
		// This UUID equals the one beaconAlarm stores for minor 2, so the only difference from a
		// match is that it is not BEACON_UUID.
		advertise("00:11:22:33:44:03", "f7826da6-4fa2-4e98-8024-bc5b71e0893e", 161, 2);
		advertise("00:11:22:33:44:04", BEACON_UUID, 0, 3);
		advertise("00:11:22:33:44:12", BEACON_UUID, 163, 0);
		assertNothingShown();

		// Like the GPS service, a destroyed beacon service is expected to schedule an alarm that
		// StartBeaconReceiver turns back into a start.
		beacons.destroy();
		new StartBeaconReceiver().onReceive(app, restartAlarm());
		assertNotNull(lastStart(BeaconDetectService.class));
	}

	/**
	 * While scanning, each advertisement reaches the listener once; after stopScanning the third
	 * advertisement is dropped, so exactly two peripherals are seen.
	 */
	@Test
	public void scanReportsEachBeaconUntilStopped() throws Exception {
		List<Peripheral> seen = new ArrayList<>();
		PeripheralScanListener listener = (central, peripheral) -> seen.add(peripheral);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// getInstance hands back one shared manager whose scan may still run from an earlier test,
		// so it is stopped before the listener is set and the scan restarted.
		CentralManager manager = CentralManager.getInstance();
		manager.init(app);
		manager.stopScanning();
		manager.setPeripheralScanListener(listener);
		assertTrue(manager.startScanning());

		advertise("00:11:22:33:44:05", BEACON_UUID, 300, 7);
		// 65535 is written as the short 0xFFFF; a signed read would give -1, so this checks that
		// the minor is read as unsigned.
		advertise("00:11:22:33:44:06", BEACON_UUID, 301, 65535);
		manager.stopScanning();
		advertise("00:11:22:33:44:07", BEACON_UUID, 302, 9);

		assertEquals(2, seen.size());
		assertEquals(BEACON_UUID, seen.get(0).getProximityUUID());
		assertEquals(300, seen.get(0).getMajor());
		assertEquals(7, seen.get(0).getMinor());
		// advertise sends a measured power of -59 and an RSSI of -59, and the test expects equal
		// values to read as a distance of 1.0 within 0.01.
		assertEquals(1.0, seen.get(0).getDistance(), 0.01);
		assertEquals(301, seen.get(1).getMajor());
		assertEquals(65535, seen.get(1).getMinor());
		// The manager keeps scanned peripherals by address, so a lookup by address finds the
		// second beacon.
		assertEquals("00:11:22:33:44:06", manager.getPeripheral("00:11:22:33:44:06").getBDAddress());
	}

	/**
	 * The ringing number comes with dashes while the member's phone has none; the popup is
	 * expected to find the member, show the number as received, and close on accept.
	 */
	@Test
	public void incomingCallShowsTheMembersNameAndAnswers() throws Exception {
		login("01077160015", "받는사람");
		Map<String, Object> caller = TestSupport.addUser("01077160016", "pass1234", 2, "거는회원", "R");
		// The msg set on the returned row is expected to show in the popup, so the popup reads it
		// from the row StubServer answers with.
		caller.put("msg", "안녕하세요");

		CallingService calling = ring("010-7716-0016");
		View popup = popup(calling);
		// The member lookup finishes in the background, so the name is polled for.
		TestSupport.waitFor(() -> "거는회원".equals(((TextView) popup.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("안녕하세요", ((TextView) popup.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("010-7716-0016", ((TextView) popup.findViewById(R.id.tv_call_number)).getText().toString());

		popup.findViewById(R.id.btn_accept).performClick();
		assertNull(popup(calling));
	}

	/**
	 * A favorite row of type 4 from this member to the caller is expected to make the call service
	 * show a toast instead of a popup.
	 */
	@Test
	public void callFromABlockedNumberIsRejected() throws Exception {
		Map<String, Object> me = login("01077160017", "차단한회원");
		Map<String, Object> caller = TestSupport.addUser("01077160018", "pass1234", 1, "차단회원", "R");
		caller.put("store_nm", "차단상점");
		Map<String, Object> block = new HashMap<>();
		block.put("user_id", me.get("id"));
		block.put("favorite_user_id", caller.get("id"));
		block.put("favorite_type", 4);
		StubServer.insert("favorite", block);

		CallingService calling = ring("01077160018");
		TestSupport.waitFor(() -> "수신 차단된 번호입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(popup(calling));
	}

	/**
	 * A message saved before login leaves one unread room; opening it starts ChattingActivity,
	 * which starts UpdateBadgeCountService, and that service is expected to broadcast a badge
	 * count of 0.
	 */
	@Test
	public void readingARoomUpdatesTheBadge() throws Exception {
		Map<String, Object> me = TestSupport.addUser("01077160019", "pass1234", 2, "배지회원", "R");
		post(cookieOf("01077160020", "보낸회원"), "/mobile/chatting/saveMsg.do", "msg_type=1&msg=hi&member_ids=" + me.get("id"));
		MainActivity main = login(me);
		ListView rooms = (ListView) main.findViewById(android.R.id.list);
		// The room list fills after a server round trip, so the test waits for at least one row
		// before clicking.
		TestSupport.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);

		View row = rooms.getAdapter().getView(0, null, rooms);
		row.performClick();
		// The chatting screen is built from the intent the row click started, as Android would
		// start it.
		Robolectric.buildActivity(ChattingActivity.class, TestSupport.nextStarted(main)).setup();
		Intent badge = startedService(UpdateBadgeCountService.class);
		// Earlier badge broadcasts are cleared so the wait below is met only by this service run.
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(UpdateBadgeCountService.class, badge).create().startCommand(0, 1);

		TestSupport.waitFor(() -> broadcast("android.intent.action.BADGE_COUNT_UPDATE") != null);
		assertEquals(0, broadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
	}

	/**
	 * A non-Nordic beacon reports that it needs authentication; the password goes out as ASCII,
	 * and a six-property commit with rollback writes every value and updates the peripheral's
	 * major.
	 */
	@Test
	public void connectAuthenticateAndChangeSeveralProperties() throws Exception {
		BLEConnection connection = connectBeacon("00:11:22:33:44:08");
		// connected holds the needAuthentication flag from onConnected, so true here means a
		// password is required.
		assertTrue(connected.get());
		assertTrue(connection.setPeripheralAccessListener(access));
		connection.authenticate("123456");
		assertEquals("authenticated", access.events.get(0));
		assertEquals("123456", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));

		// The builder takes the writer, the connection in three roles, and access to hear the
		// result.
		MultiplePropertyChangeBuilder change = new MultiplePropertyChangeBuilder(CentralManager.getInstance().getBluetoothGattWriter(),
				connection, access, connection, connection);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_PROXIMITY_UUID, "e2c56db5-dffb-48d2-b060-d0f5a71096e0");
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 500);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 7);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_TX_POWER, 2);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_ADVERTISEMENT_INTERVAL, 2.0f);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_PASSWORD, "654321");
		assertTrue(change.commit(true));

		TestSupport.waitFor(() -> access.events.size() > 1);
		assertEquals("completed", access.events.get(1));
		assertEquals("e2c56db5dffb48d2b060d0f5a71096e0", Utils.toString(value(BluetoothUuid.IBEACON_SET_UUID2_UUID)));
		// 500 is 0x01F4, written big-endian in two bytes; minor 7 is 0x0007.
		assertEquals("01f4", Utils.toString(value(BluetoothUuid.IBEACON_SET_MAJOR_UUID)));
		assertEquals("0007", Utils.toString(value(BluetoothUuid.IBEACON_SET_MINOR_UUID)));
		assertEquals("02", Utils.toString(value(BluetoothUuid.IBEACON_SET_TXPOWER_UUID)));
		// The test expects an interval of 2.0f to be written as the single byte 04.
		assertEquals("04", Utils.toString(value(BluetoothUuid.IBEACON_SET_ADVINT_UUID)));
		assertEquals("654321", new String(value(BluetoothUuid.IBEACON_SET_PASS_UUID), StandardCharsets.US_ASCII));
		assertEquals(500, connection.getCurrentPeripheral().getMajor());
	}

	/**
	 * A GATT_INSUFFICIENT_AUTHENTICATION answer to the password write is expected to report a
	 * refusal, disconnect, and close the GATT client.
	 */
	@Test
	public void wrongPasswordIsRefusedAndTheLinkClosed() throws Exception {
		BLEConnection connection = connectBeacon("00:11:22:33:44:09");
		connection.setPeripheralAccessListener(access);
		// From here on the test answers writes through beaconAnswers, which can send non-success
		// statuses.
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);

		connection.authenticate("000000");
		// beaconAnswers waits until "000000" has landed in the password characteristic before
		// answering.
		beaconAnswers(BluetoothUuid.IBEACON_SET_PASS_UUID, "000000".getBytes(StandardCharsets.US_ASCII), BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);

		assertEquals(Arrays.asList("refused"), access.events);
		assertTrue(disconnected.get());
		assertTrue(shadowOf(gatt).isClosed());
	}

	/**
	 * The minor change fails at index 1, so the rollback writes the minor back to 9 and then the
	 * major back to 300 ({1, 0x2C}); tx power was never written and keeps its 03.
	 */
	@Test
	public void aFailedWriteRollsTheChangeBack() throws Exception {
		changeFailingAtTheMinor("00:11:22:33:44:10", true);
		// the minor and the major written before go back to the scanned values
		beaconAnswers(BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 9}, BluetoothGatt.GATT_SUCCESS);
		beaconAnswers(BluetoothUuid.IBEACON_SET_MAJOR_UUID, new byte[]{1, 0x2C}, BluetoothGatt.GATT_SUCCESS);

		TestSupport.waitFor(() -> access.events.size() > 1);
		assertEquals("rolled back to 1", access.events.get(1));
		assertEquals("03", Utils.toString(value(BluetoothUuid.IBEACON_SET_TXPOWER_UUID)));
	}

	/**
	 * The password is written first and the minor fails; rollback restores the minor to 9, then
	 * writes back the "123456" the connection was authenticated with, not the table's original
	 * {0}.
	 */
	@Test
	public void aRolledBackPasswordChangeWritesTheAuthenticatedPasswordBack() throws Exception {
		BLEConnection connection = connectBeacon("00:11:22:33:44:15");
		connection.setPeripheralAccessListener(access);
		connection.authenticate("123456");
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);

		MultiplePropertyChangeBuilder change = new MultiplePropertyChangeBuilder(connection.getWriter(), connection, access, connection, connection);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_PASSWORD, "654321");
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 7);
		change.commit(true);
		beaconAnswers(BluetoothUuid.IBEACON_SET_PASS_UUID, "654321".getBytes(StandardCharsets.US_ASCII), BluetoothGatt.GATT_SUCCESS);
		beaconAnswers(BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 7}, BluetoothGatt.GATT_FAILURE);
		// the minor goes back, then the password goes back to the one the beacon was authenticated with
		beaconAnswers(BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 9}, BluetoothGatt.GATT_SUCCESS);
		beaconAnswers(BluetoothUuid.IBEACON_SET_PASS_UUID, "123456".getBytes(StandardCharsets.US_ASCII), BluetoothGatt.GATT_SUCCESS);

		TestSupport.waitFor(() -> access.events.size() > 1);
		assertEquals("rolled back to 1", access.events.get(1));
	}

	/**
	 * Without rollback the failure is reported as "failed at 1 -1": index 1 is the minor, and -1
	 * is the rollback result.
	 */
	@Test
	public void aChangeThatFailedWithoutRollbackLetsTheNextOneRun() throws Exception {
		BLEConnection connection = changeFailingAtTheMinor("00:11:22:33:44:13", false);
		TestSupport.waitFor(() -> access.events.size() > 1);
		assertEquals("failed at 1 -1", access.events.get(1));
		// the sequence left its changing state: the connection takes the next commit, which runs
		CentralStateProvider states = connection.getCentralStateProvider();
		assertSame(states.getAuthenticatedState(), states.getCurrentState());
		MultiplePropertyChangeBuilder next = new MultiplePropertyChangeBuilder(connection.getWriter(), connection, access, connection, connection);
		next.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 8);
		next.commit(false);
		beaconAnswers(BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 8}, BluetoothGatt.GATT_SUCCESS);
		// Events are cumulative across both commits, so the completion is the third event.
		TestSupport.waitFor(() -> access.events.size() > 2);
		assertEquals("completed", access.events.get(2));
	}

	/**
	 * After the beacon drops the link, connect on the same connection opens a second GATT client;
	 * its connection callback is expected to set connected again and let the access listener be
	 * set.
	 */
	@Test
	public void aConnectionTheBeaconDroppedConnectsAgain() throws Exception {
		BLEConnection connection = connectBeacon("00:11:22:33:44:14");
		shadowOf(gatt).notifyDisconnection("00:11:22:33:44:14");
		assertTrue(disconnected.get());

		// the same connection connects again
		connected.set(false);
		connection.connect();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:14");
		// The first GATT client is at index 0, so the new one is at index 1.
		gatt = shadowOf(device).getBluetoothGatts().get(1);
		shadowOf(gatt).notifyConnection("00:11:22:33:44:14");
		assertTrue(connected.get());
		assertTrue(connection.setPeripheralAccessListener(access));
	}

	/**
	 * A Nordic-based model reports no need for authentication, so connected stays false; its time,
	 * sleep time, LED mode and name are written without a password.
	 */
	@Test
	public void nordicBeaconTakesTimeSleepTimeNameAndLedWrites() throws Exception {
		BLEConnection connection = connectBeacon("00:11:22:33:44:11", "LB2050");
		assertFalse(connected.get());
		connection.setPeripheralAccessListener(access);

		connection.writeCurrentTime(new Time(10, 30));
		// 10:30 goes out as two bytes: 10 is 0x0a and 30 is 0x1e.
		assertEquals("0a1e", Utils.toString(value(BluetoothUuid.IBEACON_SET_CURRENT_TIME)));
		connection.writeSleepTime(new SleepTime(true, 22, 0, 7, 30));
		// The sleep time (true, 22, 0, 7, 30) goes out as 01, 16 (22), 00, 07, 1e (30).
		assertEquals("011600071e", Utils.toString(value(BluetoothUuid.IBEACON_SET_SLEEP_TIME)));
		connection.writeLEDMode(2);
		assertEquals("02", Utils.toString(value(BluetoothUuid.IBEACON_SET_LED_MODE)));
		// a name longer than one payload goes out in 20-byte parts
		connection.writeBdName("entrance-beacon-of-the-store");
		// The 28-character name goes out as 20 characters and then the remaining 8, so the last
		// written part is "he-store".
		assertEquals("he-store", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
	}

	/**
	 * The same ring arrives twice, the first time with no number; only one popup may be shown, and
	 * it must still find the member.
	 */
	@Test
	public void aRingToldTwiceOnceWithoutTheNumberShowsOnePopup() throws Exception {
		login("01077160021", "두번받는회원");
		TestSupport.addUser("01077160022", "pass1234", 2, "두번거는회원", "R");

		// from API 29 on, an app holding the call-log permission is told of the ring twice, once without the number
		View popup = popup(ring(null, "01077160022"));
		TestSupport.waitFor(() -> "두번거는회원".equals(((TextView) popup.findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void aHiddenCallerShowsThePopupWithoutANumber() throws Exception {
		// No number extra reaches the service at all, and the popup is expected to show an empty
		// number.
		CallingService calling = Robolectric.buildService(CallingService.class, new Intent(app, CallingService.class)).create().startCommand(0, 1).get();
		assertEquals("", ((TextView) popup(calling).findViewById(R.id.tv_call_number)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	private BluetoothGatt gatt;
	/**
	 * Holds the needAuthentication flag of the last onConnected, not merely whether the link is
	 * up.
	 */
	private final AtomicBoolean connected = new AtomicBoolean();
	/**
	 * Set by onDisconnected; never cleared, so each test that checks it starts from a fresh
	 * instance.
	 */
	private final AtomicBoolean disconnected = new AtomicBoolean();
	/**
	 * Collects the SDK's authentication and change results in arrival order for every beacon test.
	 */
	private final Access access = new Access();

	/**
	 * A scanned beacon (major 300, minor 9; not Nordic based, so it takes a password) connected through
	 * the central, its GATT table answered by the GATT shadow; the central hands over its connection.
	 */
	private BLEConnection connectBeacon(String address) throws Exception {
		// LB1000 is not in the Nordic list, so this beacon asks for a password.
		return connectBeacon(address, "LB1000");
	}

	/** The same with a model: LB3000, LB2030C and LB2050 are Nordic based and take no password write. */
	private BLEConnection connectBeacon(String address, String model) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		CentralManager manager = CentralManager.getInstance();
		manager.init(app);
		// The shared manager may still be scanning from an earlier test; the scan here only has to
		// make it know the peripheral at this address.
		manager.stopScanning();
		PeripheralScanListener listener = (central, peripheral) -> { };
		manager.setPeripheralScanListener(listener);
		manager.startScanning();
		// The advertisement's major 300 and minor 9 match the values the GATT table below starts
		// with, so rollbacks can restore them.
		advertise(address, BEACON_UUID, 300, 9);
		manager.stopScanning();

		BluetoothDevice device = adapter.getRemoteDevice(address);
		// The interceptor runs when the SDK opens its GATT client and fills in the services
		// discovery will find; each characteristic's value is what the SDK reads back.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			BluetoothGattService info = service(gatt, BluetoothUuid.DEVINFO_SERVICE_UUID);
			characteristic(info, BluetoothUuid.DEVINFO_MODEL_NUMBER_UUID, model.getBytes());
			characteristic(info, BluetoothUuid.DEVINFO_MANUFACTURER_NAME_UUID, "maker".getBytes());
			characteristic(info, BluetoothUuid.FIRMWARE_REVISION_UUID, "1.0".getBytes());
			characteristic(info, BluetoothUuid.HARDWARE_REVISION_UUID, "1.0".getBytes());
			BluetoothGattService beacon = service(gatt, BluetoothUuid.IBEACON_SERVICE_UUID);
			characteristic(beacon, BluetoothUuid.IBEACON_SET_UUID1_UUID, Utils.fromString(BEACON_UUID.replace("-", "")));
			characteristic(beacon, BluetoothUuid.IBEACON_SET_UUID2_UUID, Utils.fromString(BEACON_UUID.replace("-", "")));
			// {1, 0x2C} is 300 big-endian, and {0, 9} is 9.
			characteristic(beacon, BluetoothUuid.IBEACON_SET_MAJOR_UUID, new byte[]{1, 0x2C});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 9});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_TXPOWER_UUID, new byte[]{3});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_MPOWER_UUID, new byte[]{-59});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_ADVINT_UUID, new byte[]{3});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_CURRENT_TIME, new byte[]{9, 0});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_SLEEP_TIME, new byte[]{0, 0, 0, 0, 0});
			characteristic(beacon, BluetoothUuid.IBEACON_SET_LED_MODE, new byte[]{1});
			characteristic(service(gatt, BluetoothUuid.GAP_PRIMARY_SERVICE_UUID), BluetoothUuid.GAP_DEVICE_NAME_UUID, "beacon".getBytes());
			// The password characteristic gets a client configuration descriptor and allows
			// notifications, so the SDK can subscribe to it.
			BluetoothGattCharacteristic password = characteristic(beacon, BluetoothUuid.IBEACON_SET_PASS_UUID, new byte[]{0});
			password.addDescriptor(new BluetoothGattDescriptor(BluetoothUuid.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
			shadowOf(gatt).allowCharacteristicNotification(password);
		});
		BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		// The manager must list the device as connected on the GATT profile.
		shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);

		manager.connect(manager.getPeripheral(address), new OnConnectListener() {
			@Override public void onConnected(Peripheral peripheral, boolean needAuthentication) {
				// Records needAuthentication rather than true, so a Nordic beacon leaves connected
				// false.
				connected.set(needAuthentication);
			}
			@Override public void onError(Peripheral peripheral) {
			}
			@Override public void onDisconnected(Peripheral peripheral) {
				disconnected.set(true);
			}
		});
		// The GATT client is created asynchronously after connect; index 0 is this device's first
		// client.
		TestSupport.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Drives the connection callback; the connection the manager hands out belongs to this
		// peripheral.
		shadowOf(gatt).notifyConnection(address);
		return manager.getConnection();
	}

	private static BluetoothGattService service(BluetoothGatt gatt, UUID uuid) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Without addDiscoverableService, service discovery would not return the service.
		shadowOf(gatt).addDiscoverableService(service);
		return service;
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, byte[] value) {
		// Every characteristic can be read, written and notified, so no SDK call fails on
		// properties.
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.setValue(value);
		service.addCharacteristic(characteristic);
		return characteristic;
	}

	/**
	 * Reads the shadow's current bytes, which the SDK's writes overwrite; gatt is null until
	 * connectBeacon has run.
	 */
	private byte[] value(UUID uuid) {
		return gatt.getService(BluetoothUuid.IBEACON_SERVICE_UUID).getCharacteristic(uuid).getValue();
	}

	/** An authenticated beacon takes major 500, then refuses minor 7, the second of three changes. */
	private BLEConnection changeFailingAtTheMinor(String address, boolean rollbackIfFail) throws Exception {
		BLEConnection connection = connectBeacon(address);
		connection.setPeripheralAccessListener(access);
		connection.authenticate("123456");
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);

		MultiplePropertyChangeBuilder change = new MultiplePropertyChangeBuilder(connection.getWriter(), connection, access, connection, connection);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MAJOR, 500);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_MINOR, 7);
		change.addChangeAction(MultiplePropertyChangeBuilder.CHANGE_TX_POWER, 2);
		change.commit(rollbackIfFail);
		beaconAnswers(BluetoothUuid.IBEACON_SET_MAJOR_UUID, new byte[]{1, (byte) 0xF4}, BluetoothGatt.GATT_SUCCESS);
		beaconAnswers(BluetoothUuid.IBEACON_SET_MINOR_UUID, new byte[]{0, 7}, BluetoothGatt.GATT_FAILURE);
		return connection;
	}

	/** The beacon answers the write of that value with a status (the shadow answers only with success). */
	private void beaconAnswers(UUID uuid, byte[] written, int status) throws Exception {
		BluetoothGattCharacteristic characteristic = gatt.getService(BluetoothUuid.IBEACON_SERVICE_UUID).getCharacteristic(uuid);
		TestSupport.waitFor(() -> Arrays.equals(written, characteristic.getValue()));
		shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
	}

	/** What a caller of the SDK is told: authentication and multiple change results. */
	private static class Access implements PeripheralAccessListener, OnChangeMultiplePropertyListener {
		final List<String> events = new CopyOnWriteArrayList<>();

		@Override public void onAuthenticatingCompleted(Peripheral peripheral) {
			events.add("authenticated");
		}
		@Override public void onAuthenticatingFailed(Peripheral peripheral) {
			events.add("refused");
		}
		@Override public void onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder builder) {
			events.add("completed");
		}
		@Override public void onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder builder, int index, int rollbackResult) {
			// A rollback result of 1 reads as "rolled back to <index>"; any other value, for
			// example index 1 and result -1, reads as "failed at 1 -1".
			events.add(rollbackResult == 1 ? "rolled back to " + index : "failed at " + index + " " + rollbackResult);
		}
		@Override public void onChangingCompleted(Peripheral peripheral, PeripheralChangeEvent event) {
		}
		@Override public void onChangingFailed(Peripheral peripheral, PeripheralChangeEvent event) {
		}
		@Override public void onPasswordChangingCompleted(Peripheral peripheral) {
		}
		@Override public void onPasswordChangingFailed(Peripheral peripheral) {
		}
		@Override public void onReadingCompleted(Peripheral peripheral, PeripheralEvent event) {
		}
		@Override public void onReadingFailed(Peripheral peripheral, PeripheralEvent event) {
		}
	}

	/**
	 * The phone rings: the phone-state receiver gets a ringing broadcast for each number (null: one without
	 * the number), and every start it makes runs on one popup service, as Android runs them.
	 */
	private CallingService ring(String... numbers) throws Exception {
		// Each number gives one ringing broadcast to the receiver, in order.
		for (String number : numbers) {
			Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			state.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
			// A null leaves out the number extra entirely.
			if (number != null)
				state.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
			new IncomingCallReceiver().onReceive(app, state);
		}
		// One service instance receives every queued CallingService start in order, so duplicate
		// rings land on the same popup instead of separate services.
		CallingService calling = Robolectric.buildService(CallingService.class).create().get();
		for (Intent start : shadowOf(app).getAllStartedServices())
			if (start.getComponent().getClassName().equals(CallingService.class.getName()))
				calling.onStartCommand(start, 0, 1);
		return calling;
	}

	/** The caller popup the service shows over the call screen, or null. */
	private static View popup(CallingService calling) {
		// The popup is found among the window manager's views by its accept button; null means no
		// popup is shown.
		ShadowWindowManagerImpl windows = Shadow.extract(calling.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews())
			if (view.findViewById(R.id.btn_accept) != null)
				return view;
		return null;
	}

	private static final String BEACON_UUID = "01122334-4556-6778-899a-abbccddeeff0";

	/** An alarm for everyone, tied to a registered beacon of the app's UUID. */
	private Map<String, Object> beaconAlarm(String title, int major, int minor) {
		Map<String, Object> beacon = new HashMap<>();
		// The alarm with minor 2 is tied to a beacon with another UUID, stored without dashes like
		// the app's.
		beacon.put("uuid", minor == 2 ? "f7826da64fa24e988024bc5b71e0893e" : BEACON_UUID.replace("-", ""));
		beacon.put("major", major);
		beacon.put("minor", minor);
		// insert returns the stored row with its id, which links the alarm to the beacon.
		beacon = StubServer.insert("beacon", beacon);
		Map<String, Object> alarm = new HashMap<>();
		alarm.put("title", title);
		alarm.put("msg_type", 1);
		alarm.put("popup_fl", "Y");
		alarm = StubServer.insert("pushalarm", alarm);
		Map<String, Object> link = new HashMap<>();
		link.put("pushalarm_id", alarm.get("id"));
		link.put("beacon_id", beacon.get("id"));
		StubServer.insert("pushalarm_beacon", link);
		return alarm;
	}

	/** The beacon service on a device with Bluetooth on; the SDK's scan state starts stopped. */
	private ServiceController<BeaconDetectService> startBeacons() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CentralManager.getInstance().stopScanning();
		return Robolectric.buildService(BeaconDetectService.class).create().startCommand(0, 1);
	}

	/** An iBeacon advertisement (measured power -59 dBm, heard at -59 dBm) through the LE scanner. */
	private static void advertise(String address, String uuid, int major, int minor) {
		// 30 bytes: 9 fixed header bytes, 16 UUID bytes, 2 for major, 2 for minor and 1 for
		// measured power.
		ByteBuffer frame = ByteBuffer.allocate(30);
		frame.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
		frame.put(Utils.fromString(uuid.replace("-", "")));
		// ByteBuffer writes big-endian by default, so major 300 becomes 01 2C.
		frame.putShort((short) major).putShort((short) minor).put((byte) -59);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(frame.array()), -59, 0);
		// Every scan callback registered with the LE scanner gets the result; with none
		// registered, the advertisement is lost.
		for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
			scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		// Runs the work the callbacks posted to the main looper before the test continues.
		ShadowLooper.idleMainLooper();
	}

	/** A location alarm for everyone, 500 m around the point, with a popup. */
	private Map<String, Object> locationAlarm(String title, int clickType, double latitude, double longitude) {
		Map<String, Object> alarm = new HashMap<>();
		alarm.put("title", title);
		alarm.put("msg_type", 1);
		alarm.put("click_type", clickType);
		alarm.put("popup_fl", "Y");
		// 500 m, the radius the GPS tests measure their points against.
		alarm.put("radius", 500);
		alarm = StubServer.insert("pushalarm", alarm);
		Map<String, Object> point = new HashMap<>();
		// The point is linked to its alarm by table name and row id.
		point.put("tb_nm", "pushalarm");
		point.put("tb_id", alarm.get("id"));
		point.put("latitude", latitude);
		point.put("longitude", longitude);
		StubServer.insert("location", point);
		return alarm;
	}

	/** The service on a device whose network and GPS locations are on. */
	private static ServiceController<GpsDetectService> startGps() {
		// The providers are enabled between create and the start command, so the start sees them
		// on.
		ServiceController<GpsDetectService> gps = Robolectric.buildService(GpsDetectService.class).create();
		shadowOf(gps.get().mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(gps.get().mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return gps.startCommand(0, 1);
	}

	/** The device reports a fix; the service's next 30 s pass sends it. */
	private static void locate(GpsDetectService gps, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Accuracy 10 m and the current time, so the location is recent and precise.
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(gps.mLocationManager).simulateLocation(location);
		// Advances the main looper by one TIME_CYCLE so the service's periodic pass runs with this
		// location.
		ShadowLooper.idleMainLooper(GpsDetectService.TIME_CYCLE, TimeUnit.MILLISECONDS);
	}

	/** Lets the requests under way answer, then checks that no alarm was shown. */
	private void assertNothingShown() throws Exception {
		// Waits 1.5 s of wall time so background requests can finish, then checks that no push
		// alarm notification was posted.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(notificationManager()).getNotification(StaticValues.NOTIFICATION_PUSH_ALARM_ID));
	}

	/** The restart a destroyed service scheduled (what the alarm broadcasts); the starts before it are forgotten. */
	private Intent restartAlarm() {
		// Clearing the started services means lastStart below finds only the receiver's start.
		shadowOf(app).clearStartedServices();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm's PendingIntent is unwrapped to the broadcast intent it would send.
		return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
	}

	/**
	 * Finds the pushalarm_read row for this alarm and type, comparing as text; null if none exists
	 * yet.
	 */
	private Map<String, Object> read(Map<String, Object> alarm, String type) {
		for (Map<String, Object> x : StubServer.rows("pushalarm_read"))
			if (String.valueOf(alarm.get("id")).equals(String.valueOf(x.get("pushalarm_id"))) && type.equals(String.valueOf(x.get("type"))))
				return x;
		return null;
	}

	/** A member stored on this device, logged in by the app's start. */
	private Map<String, Object> login(String phone, String name) throws Exception {
		// Adds the member to StubServer and logs it in on this device; returns the stored row.
		Map<String, Object> row = TestSupport.addUser(phone, "pass1234", 2, name, "R");
		login(row);
		return row;
	}

	private static MainActivity login(Map<String, Object> member) throws Exception {
		// Stores the credentials on the device before the start so it logs in, then returns the
		// main screen.
		TestSupport.storeUser((String) member.get("phone"), "pass1234", 2);
		return TestSupport.startApp();
	}

	/** Waits for the service's last start. */
	private Intent startedService(Class<?> service) throws Exception {
		// Polls until the service has started once, then returns its most recent start.
		TestSupport.waitFor(() -> lastStart(service) != null);
		return lastStart(service);
	}

	/**
	 * Returns the last matching start, or null if the service never started.
	 */
	private Intent lastStart(Class<?> service) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (intent.getComponent().getClassName().equals(service.getName()))
				found = intent;
		return found;
	}

	/** Another member's call to the stand-in server; returns the session cookie. */
	private String post(String cookie, String path, String form) throws Exception {
		// base_url is a format string with the path filled in.
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url, path)).openConnection();
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response completes the request before the headers are read.
		c.getInputStream().close();
		String session = c.getHeaderField("Set-Cookie");
		// Keeps only the cookie's name=value part, for example "S=1; Path=/" becomes "S=1"; with
		// no new cookie, the one sent is returned.
		return session == null ? cookie : session.split(";")[0];
	}

	/** A member logged in on the stand-in server from elsewhere; returns the session cookie. */
	private String cookieOf(String phone, String name) throws Exception {
		TestSupport.addUser(phone, "pass1234", 2, name, "R");
		// The password is sent hashed by EncryptUtil.getEncMD5, the form the login expects.
		return post(null, "/mobile/user/login.do", "phone=" + phone + "&user_gb=2&user_pw=" + EncryptUtil.getEncMD5("pass1234"));
	}

	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Delivers the user's last push; its notification opens the launcher: that intent. */
	private Intent launcherPush(Map<String, Object> user) throws Exception {
		// Cancelling first makes the wait below return this push's notification, not an earlier
		// one.
		notificationManager().cancelAll();
		deliver(lastPushTo(user));
		Intent intent = opened(notification(StaticValues.NOTIFICATION_ID));
		assertEquals(LogoActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The first receiver row for the member; an AssertionError if there is none.
	 */
	private Map<String, Object> receiverOf(Map<String, Object> user) {
		for (Map<String, Object> x : StubServer.rows("pushalarm_receiver"))
			if (String.valueOf(user.get("id")).equals(String.valueOf(x.get("user_id"))))
				return x;
		throw new AssertionError("not a receiver");
	}

	/**
	 * The device row with this registration id, or null while registration is still under way.
	 */
	private Map<String, Object> device(String regId) {
		for (Map<String, Object> d : StubServer.rows("device"))
			if (regId.equals(d.get("reg_id")))
				return d;
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> lastPushTo(Map<String, Object> user) {
		List<Map<String, Object>> pushes = StubServer.pushes();
		for (int i = pushes.size() - 1; i >= 0; i--)
			if (String.valueOf(user.get("id")).equals(String.valueOf(pushes.get(i).get("user_id"))))
				return (Map<String, String>) pushes.get(i).get("data");
		throw new AssertionError("no push");
	}

	/** Delivers a push as GCM does: the message's data as extras of the listener service's start. */
	private void deliver(Map<String, String> data) {
		// Clears queued activity starts so startedActivity sees only what this delivery starts.
		shadowOf(app).clearNextStartedActivities();
		Intent intent = new Intent(app, MyGcmListenerService.class);
		for (Map.Entry<String, String> e : data.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		// Each delivery builds a new service instance and starts it once.
		Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification(int id) throws Exception {
		// Polls until a notification with this id is posted, then returns it.
		TestSupport.waitFor(() -> shadowOf(notificationManager()).getNotification(id) != null);
		return shadowOf(notificationManager()).getNotification(id);
	}

	/** The screen a notification's tap opens. */
	private static Intent opened(Notification n) {
		// Unwraps the tap's PendingIntent to the intent it would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Waits for the next screen started since the last delivery (from a service or receiver). */
	private Intent startedActivity() throws Exception {
		// Waits for a queued start, then consumes it.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent broadcast(String action) {
		// Returns the last broadcast with this action, or null.
		Intent found = null;
		// a copy: the push worker thread may still be broadcasting
		for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0]))
			if (action.equals(intent.getAction()))
				found = intent;
		return found;
	}
}
