package com.evdezo.barojob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evdezo.barojob.model.User;
import com.sangcomz.fishbun.define.Define;
import com.evdezo.barojob.utils.EncryptUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/** Shared steps of the job tests: the stand-in server, waiting for AsyncTasks, started screens. */
public final class TestSupport {

	private static FileLock serverTurn;

	private TestSupport() {
	}

	/** Starts the stand-in server. Its port is fixed, so test runs on one machine take turns. */
	public static synchronized void startServer() throws Exception {
		if (serverTurn == null)
			serverTurn = new RandomAccessFile(System.getProperty("java.io.tmpdir") + "/barojob-server.lock", "rw").getChannel().lock();
		StubServer.start();
	}

	/** Idles the main looper until the condition holds; AsyncTasks run on their own threads. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		startServer();
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Idles the main looper until the app's AsyncTasks are done and have answered. Tests settle with
	 * it, and each ends with it, so a late answer lands in its own test and not in the next.
	 */
	public static void drain() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(10);
		}
	}

	/** Holds back the app's AsyncTasks, which run one after another, until the latch is counted down: a slow network. */
	public static CountDownLatch holdTasks() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		return held;
	}

	/** Starts the launcher (the user allows the permissions it asks for) and the main screen it opens, once its start-up tasks are done. */
	public static MainActivity startApp() throws Exception {
		return startApp(new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class));
	}

	/** The same, with the launcher started by that intent (a tapped notification, say). */
	public static MainActivity startApp(Intent launch) throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		PermissionsRequest asked = shadowOf(logo).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(logo).getNextStartedActivity();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			logo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(logo)).setup().get();
		drain();
		return main;
	}

	/** Waits for the next screen the activity starts and returns its intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The last support AlertDialog shown (progress dialogs aside). */
	public static AlertDialog alert() {
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				last = (AlertDialog) d;
		return last;
	}

	/** What a list by group or by rank shows: each group's name followed by its members' names. */
	public static List<String> grouped(ExpandableListView list) {
		List<String> out = new ArrayList<>();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		for (int g = 0; groups != null && g < groups.getGroupCount(); g++) {
			out.add(((TextView) groups.getGroupView(g, false, null, list).findViewById(R.id.tv_group_name)).getText().toString());
			for (int c = 0; c < groups.getChildrenCount(g); c++)
				out.add(((TextView) groups.getChildView(g, c, false, null, list).findViewById(R.id.tv_user_nm)).getText().toString());
		}
		return out;
	}

	/** The user an earlier login left stored, whom the launcher logs in again. */
	public static void storeUser(String phone, String password, int userGb) throws Exception {
		User stored = new User();
		stored.setPhone(phone);
		stored.setUser_pw(EncryptUtil.getEncMD5(password));
		stored.setUser_gb(userGb);
		MainApplication.mPreferOptions.setUser(stored);
	}

	/** A member row on the stand-in server, with the MD5 password the app sends. */
	public static Map<String, Object> addUser(String phone, String password, int userGb, String name, String userSt)
			throws Exception {
		startServer();
		Map<String, Object> row = new HashMap<>();
		row.put("phone", phone);
		row.put("user_pw", EncryptUtil.getEncMD5(password));
		row.put("user_gb", String.valueOf(userGb));
		row.put("user_nm", name);
		row.put("user_st", userSt);
		if (userGb == 1) { // a business member joins with its store's name and phone
			row.put("store_nm", name);
			row.put("store_phone", "02" + phone.substring(3));
		}
		return StubServer.insert("user", row);
	}

	/** The stand-in server's rows of the table whose key holds the value. */
	public static List<Map<String, Object>> rowsWhere(String table, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : StubServer.rows(table))
			if (String.valueOf(value).equals(String.valueOf(r.get(key))))
				out.add(r);
		return out;
	}

	/** The first of those rows, or null. */
	public static Map<String, Object> rowWhere(String table, String key, Object value) {
		List<Map<String, Object>> rows = rowsWhere(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A picture file as the gallery holds one. */
	public static File photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The image picker's answer: the photo's path. */
	public static Intent picked(File photo) {
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo.getPath());
		return new Intent().putStringArrayListExtra(Define.INTENT_PATH, paths);
	}
}
