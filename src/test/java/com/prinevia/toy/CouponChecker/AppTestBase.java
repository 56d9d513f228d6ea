/*
 * Base class for the Robolectric tests. Before each test it clears the DBManager singleton field
 * and the list sort flag. It then loads every .js file under stubs/feed into a page map and serves
 * that map from an HttpServer on a free local port, which DoUpdateReceiver.targetURL is pointed
 * at. Subclasses edit pages or replace gate to change what the feed answers and when. Helpers fix
 * the local hour by moving the default time zone, advance the main and worker loopers, and read
 * back alarms, notifications and stored coupon columns. After each test the server stops and the
 * saved time zone is restored.
 */
package com.prinevia.toy.CouponChecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: fresh statics, and the feed pages of stubs/feed served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Maps a request path such as "/0_0_couponchecker.js" to its body. The handler reads the map
	 * on every request, so a test can replace entries between checks.
	 */
	final Map<String, String> pages = new HashMap<>();
	/** The feed answers once this opens, or after 3 s. */
	volatile CountDownLatch gate = new CountDownLatch(0);
	Application app;
	private HttpServer server;
	private TimeZone zone;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
		// Nulls the cached instance so each test starts without the previous test's DBManager
		// object.
		ReflectionHelpers.setStaticField(DBManager.class, "m_instance", null);
		CouponListActivity.sortFlag = 0;
		// Each file is served at "/" plus its file name. The directory path is relative to the
		// working directory, so the tests must run from the project root.
		for (Path p : Files.newDirectoryStream(Paths.get("stubs/feed"), "*.js")) {
			pages.put("/" + p.getFileName(), Files.readString(p));
		}
		// Port 0 lets the system pick a free port. The port actually bound is read back below to
		// build targetURL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// The result of await is ignored, so after 3 s the page is served even if the gate
				// never opened.
				gate.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			byte[] b = pages.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
			// An unknown path gets an empty body. Length -1 tells HttpServer there is no body at
			// all, whereas 0 would mean chunked encoding.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
		server.start();
		DoUpdateReceiver.targetURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDownApp() {
		server.stop(0);
		TimeZone.setDefault(zone);
	}

	/** Makes the local hour of Calendar.getInstance() equal to hour, whatever the real time. */
	static void setHour(int hour) {
		int utc = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
		// This is the zone offset in hours from UTC, always within -12..11; adding 36 keeps the
		// left operand positive. Example: for hour 4 with UTC hour 20, (4 - 20 + 36) % 24 - 12 =
		// 8, and 20 + 8 = 28 wraps to 4. Minutes are left unchanged.
		int shift = (hour - utc + 36) % 24 - 12;
		TimeZone.setDefault(new java.util.SimpleTimeZone(shift * 3600000, "T"));
	}

	/** Runs the main looper for millis, then waits for the feed checks that came due. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The worker is idled second, so any work the main looper's tasks posted to it runs in the
		// same call.
		shadowOf(DoUpdateReceiver.worker.getLooper()).idle();
	}

	/** A check now, as the screens send it. */
	void checkNow() {
		// Afterwards, 200 ms of main-looper time runs and the worker is drained, so the stored
		// rows reflect the feed by the time this returns.
		SettingManager.updateNow(app);
		idle(200);
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** column of each stored coupon, keyed by coupon_id. */
	Map<String, String> stored(String column) {
		Map<String, String> m = new HashMap<>();
		try (Cursor c = DBManager.getInstance(app, DBManager.DB, null, DBManager.DB_VERSION)
				.getReadableDatabase().rawQuery("select coupon_id, " + column + " from coupons", null)) {
			while (c.moveToNext()) {
				m.put(c.getString(0), c.getString(1));
			}
		}
		return m;
	}
}
