/*
 * Runs full feed checks against the local stub feed and inspects the coupons table and the
 * notification manager afterwards. It checks stored columns, priority, flags and end times, plus
 * each coupon's notification with its icon and page. It also checks the summary notification with
 * its sound, vibration and LED. Other tests hold the feed back with the gate latch, change pages
 * between two checks, or narrow the areas. The interval and on-time alarms are fired through their
 * own PendingIntents at chosen local hours, including retries after a failed or unreachable check.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class FeedCheckTest extends AppTestBase {

	@Test
	public void checkStoresMatchingCouponsAndNotifiesThem() {
		// Sound on, so the summary below is expected to carry a sound.
		SettingManager.setSoundFlag(app, true);
		checkNow();

		Map<String, String> msg1 = stored("msg1");
		// msg1 joins site, shop, discount and area. 1007 has an empty area, which leaves a
		// trailing space.
		assertEquals(Map.of("1001", "[くまポン] トラットリア青山 <50%OFF> 東京",
				"1002", "[TRENFA] サロン銀座 <60%OFF> 東京",
				"1006", "[Gravy] レストラン丸の内 <80%OFF> 東京",
				"1007", "[みんクー] ネイル表参道 <50%OFF> "), msg1);
		assertEquals("【2,980円】ランチコース 50%OFF", stored("msg2").get("1001"));
		assertEquals("8000", stored("price").get("1002"));
		assertEquals("12000", stored("waribiki").get("1002"));
		// priority raised by one per 2500 yen of discount from 5000 yen on, capped at 40000
		assertEquals("30", stored("priority").get("1001"));
		assertEquals("44", stored("priority").get("1002"));
		assertEquals("66", stored("priority").get("1006"));
		assertEquals("2", stored("flag").get("1006"));
		assertEquals("0", stored("flag").get("1002"));
		Calendar end = Calendar.getInstance();
		// The stored end time is epoch milliseconds, read back here as a local date and time.
		end.setTimeInMillis(Long.parseLong(stored("endtime").get("1002")));
		assertEquals("2030-11-30 20:00", String.format("%tF %<tR", end));

		// Each coupon's notification is posted under its numeric coupon id.
		Notification hot = notifications().getNotification(1006);
		assertEquals(R.drawable.hot_icon, hot.getSmallIcon().getResId());
		assertEquals(R.drawable.normal_icon, notifications().getNotification(1001).getSmallIcon().getResId());
		Intent open = shadowOf(hot.contentIntent).getSavedIntent();
		assertEquals(WebViewer.class.getName(), open.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8000/coupon/1006.html", open.getStringExtra("coupon_site_url"));
		// Id 0 holds the summary of new coupons, and tapping it opens the list screen.
		Notification summary = notifications().getNotification(0);
		assertEquals("新着クーポンが\"4件\"あります。", summary.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(CouponListActivity.class.getName(),
				shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(summary.sound);
		// Vibration is off by default, as ScreensTest's preference test also shows.
		assertNull(summary.vibrate);
		assertEquals(android.graphics.Color.RED, summary.ledARGB);
		// Four coupon notifications plus the summary.
		assertEquals(5, notifications().size());
	}

	@Test
	public void slowFeedLeavesTheMainThreadFree() {
		// A closed latch holds every feed request until countDown is called or 3 s pass.
		gate = new CountDownLatch(1);
		SettingManager.updateNow(app);
		// Only the main looper runs here, and the table has to stay empty while the feed is held
		// back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(stored("msg1").isEmpty());
		gate.countDown();
		// Draining the worker looper finishes the check now that the feed can answer.
		idle(0);
		assertEquals(4, stored("msg1").size());
	}

	@Test
	public void secondCheckUpdatesKnownCouponsAndDropsVanishedOnes() {
		checkNow();
		// Raises 1002's sold count from 30 to 45 in the first page.
		pages.put("/0_0_couponchecker.js", pages.get("/0_0_couponchecker.js")
				.replace("\"coupon_max\":\"50\",\"coupon_sold\":\"30\"", "\"coupon_max\":\"50\",\"coupon_sold\":\"45\""));
		// Cuts 1007 and everything after it from the second page, then closes the object with a
		// brace.
		pages.put("/0_1_couponchecker.js", pages.get("/0_1_couponchecker.js").replaceFirst(",\"1007\":.*}$", "}"));
		checkNow();

		assertEquals("45", stored("sold").get("1002"));
		assertFalse(stored("msg1").containsKey("1007"));
		// The vanished coupon's notification goes with its row, while 1006's stays.
		assertNull(notifications().getNotification(1007));
		assertNotNull(notifications().getNotification(1006));
	}

	@Test
	public void summaryWithoutAlertsAndOnlyFirstFiveAreas() {
		SettingManager.setLedFlag(app, false);
		// Forty-nine area flags; indexes 20 to 26 make seven chosen areas.
		boolean[] areas = new boolean[49];
		for (int i = 20; i <= 26; i++) {
			areas[i] = true; // Osaka (26) is the seventh chosen area: never fetched
		}
		SettingManager.setAreaFlags(app, areas);
		checkNow();
		// With the first five chosen areas, 20 to 24, nothing is stored.
		assertTrue(stored("msg1").isEmpty());

		// This leaves 22 to 26: five areas, with Osaka among them.
		areas[20] = false;
		areas[21] = false;
		SettingManager.setAreaFlags(app, areas);
		checkNow();
		assertEquals(Map.of("2001", "[くまポン] たこ焼き道頓堀 <50%OFF> 大阪"), stored("msg1"));
		// LED off here, and sound and vibration off by default. With no alert on, nothing is
		// expected at id 0 and a notification is expected at id 1.
		assertNull(notifications().getNotification(0));
		assertNotNull(notifications().getNotification(1));
	}

	@Test
	public void intervalAlarmSkipsTheNightAndChecksByDay() throws Exception {
		SettingManager.autoUpdateStart(app);
		PendingIntent alarm = alarms().get(0).operation;
		// The update count shows that the night delivery still ran, exactly once, even though
		// nothing was fetched at hour 4.
		int before = SettingManager.getLastUpdateTimes(app);
		setHour(4);
		send(alarm);
		assertEquals(before + 1, SettingManager.getLastUpdateTimes(app));
		assertTrue(stored("msg1").isEmpty());

		// At hour 9 the same alarm runs a full check and stores the four default coupons.
		setHour(9);
		send(alarm);
		assertEquals(4, stored("msg1").size());
	}

	@Test
	public void onTimeCheckRetriesAfterAFailure() throws Exception {
		// new boolean[49] is all false.
		SettingManager.setAreaFlags(app, new boolean[49]); // no area: the check fails
		setHour(4); // the on-time check runs even at night
		sendOnTimeAlarms();
		assertTrue(stored("msg1").isEmpty());
		// A one-element array turns on only the first area, so the retry finds the four default
		// coupons.
		SettingManager.setAreaFlags(app, new boolean[] {true});
		// Ten minutes of looper time, enough for the retry to come due.
		idle(600000);
		assertEquals(4, stored("msg1").size());
	}

	@Test
	public void onTimeCheckRetriesWhenTheFeedIsUnreachable() throws Exception {
		String feed = DoUpdateReceiver.targetURL;
		DoUpdateReceiver.targetURL = "http://127.0.0.1:1/"; // nothing listens there
		sendOnTimeAlarms();
		assertTrue(stored("msg1").isEmpty());
		DoUpdateReceiver.targetURL = feed;
		idle(600000);
		assertEquals(4, stored("msg1").size());
	}

	private void sendOnTimeAlarms() throws Exception {
		SettingManager.autoOnTimeUpdateStart(app);
		for (ScheduledAlarm a : alarms()) {
			// The on-time alarms are picked out by an int extra flag of 2. A missing extra reads
			// as 0 and is skipped.
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("flag", 0) == 2) {
				send(a.operation);
			}
		}
	}

	/** Delivers an alarm's own PendingIntent and waits out the receiver's random delay. */
	private static void send(PendingIntent p) throws PendingIntent.CanceledException {
		// Fires the broadcast the way the alarm would, then allows 11 s of main-looper time and
		// drains the worker.
		p.send();
		idle(11000);
	}
}
