/*
 * Checks the alarms SettingManager schedules, each found by the MIME type of its saved intent. It
 * covers the repeating interval alarm, the two daily on-time alarms, and the full set that a boot
 * broadcast installs and autoUpdateStop removes. setHour fixes the local hour so that trigger
 * times can be compared with at.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SchedulingTest extends AppTestBase {

	/**
	 * Returns the first alarm whose saved intent has this type, or null.
	 */
	private ScheduledAlarm alarm(String type) {
		for (ScheduledAlarm a : alarms()) {
			if (type.equals(shadowOf(a.operation).getSavedIntent().getType())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Local time dayOffset days from now, at hour:minute:00.000. add runs before set, so month
	 * ends roll over correctly.
	 */
	private static long at(int dayOffset, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void intervalAlarmRepeatsAtTheChosenIntervalFromTheHour() {
		setHour(10);
		SettingManager.setUpdateWait(app, 14400000L);
		SettingManager.autoUpdateStart(app);
		// The second call must replace the first alarm, not add another, as the size check shows.
		SettingManager.autoUpdateStart(app);
		assertEquals(1, alarms().size());
		ScheduledAlarm a = alarm("auto");
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		assertEquals(14400000L, a.getIntervalMs());
		long start = at(0, 10, 0) + 14400000L; // seconds are kept: up to a minute more
		// Worked example: start is 10:00 plus 4 h, which is 14:00. The trigger must fall from
		// 14:02 up to, but not including, 14:13.
		assertTrue(a.getTriggerAtMs() >= start + 120000 && a.getTriggerAtMs() < start + 780000);
	}

	@Test
	public void onTimeAlarmsRunAfterNoonTodayOrTomorrow() {
		setHour(9);
		SettingManager.autoOnTimeUpdateStart(app);
		ScheduledAlarm first = alarm("ontime");
		ScheduledAlarm second = alarm("ontime2");
		assertEquals(24 * 3600000L, first.getIntervalMs());
		// At hour 9, the first on-time alarm falls today between 12:22 and 12:32 and repeats
		// daily.
		assertTrue(first.getTriggerAtMs() >= at(0, 12, 22) && first.getTriggerAtMs() < at(0, 12, 32));
		// The second on-time alarm follows exactly 15 minutes after the first.
		assertEquals(first.getTriggerAtMs() + 15 * 60000L, second.getTriggerAtMs());

		// At hour 13 noon has passed, so the first alarm moves to tomorrow. Starting again still
		// leaves two alarms.
		setHour(13);
		SettingManager.autoOnTimeUpdateStart(app);
		assertEquals(2, alarms().size());
		first = alarm("ontime");
		assertTrue(first.getTriggerAtMs() >= at(1, 12, 22) && first.getTriggerAtMs() < at(1, 12, 32));
	}

	@Test
	public void bootSchedulesAllAlarmsAndStopCancelsThem() {
		// setPackage makes the broadcast explicit to this app.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idle(0);
		assertNotNull(alarm("auto"));
		assertNotNull(alarm("ontime"));
		assertNotNull(alarm("ontime2"));
		SettingManager.autoUpdateStop(app);
		assertTrue(alarms().isEmpty());
	}
}
