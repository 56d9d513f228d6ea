/*
 * Tests that SettingManager returns built-in defaults when preferences are empty, migrates area
 * flags stored by older shorter layouts into the 49-entry layout, and rebuilds site flags from raw
 * site text when the stored count differs. It also checks that DBManager's upgrade recreates the
 * coupon table and that a reset empties it. All tests read and write the default SharedPreferences
 * of the app object inherited from AppTestBase.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import java.util.Collections;
import org.junit.Test;

public class StoredSettingsTest extends AppTestBase {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void defaultsWhenNothingIsStored() {
		boolean[] areas = SettingManager.getAreaFlags(app);
		assertEquals(49, areas.length);
		assertTrue(areas[0] && !areas[1]);
		assertArrayEquals(new boolean[] {true, true, false, false, false, false}, SettingManager.getCategoryTypeFlags(app));
		boolean[] sites = SettingManager.getSiteFlags(app);
		assertTrue(sites[3] && !sites[4]);
		assertEquals("東京", SettingManager.getRawArea(app));
		assertEquals(8, SettingManager.getPrices(app).length);
		assertTrue(SettingManager.getMsgPrices(app).startsWith("2万円以上, 2万~1.5万円"));
		assertTrue(SettingManager.getLedFlag(app));
		assertFalse(SettingManager.getSoundFlag(app) || SettingManager.getVibFlag(app));
		assertEquals(7200000L, SettingManager.getUpdateWait(app));
		assertNull(SettingManager.getKeywords(app));
		assertEquals(0, SettingManager.getLastUpdateTimes(app));
	}

	@Test
	public void areaFlagsOfOlderVersionsAreMigrated() {
		// For each older length of 15, 18 and 34, flags at 0 and 3 keep their place, while the
		// last entry (全国) moves to index 48, the last of 49.
		for (int n : new int[] {15, 18, 34}) {
			String[] old = Collections.nCopies(n, "false").toArray(new String[0]);
			old[0] = "true"; // 東京
			old[n - 1] = "true"; // 全国, last in every version
			old[3] = "true"; // 神奈川
			prefs().edit().putString("area_flags_0", String.join(",", old)).commit();
			boolean[] flags = SettingManager.getAreaFlags(app);
			boolean[] expected = new boolean[49];
			expected[0] = expected[3] = expected[48] = true;
			assertArrayEquals("from " + n, expected, flags);
		}
		// A three-entry list matches none of those lengths and is not migrated; the result has
		// only index 0 set.
		prefs().edit().putString("area_flags_0", "false,true,true").commit();
		boolean[] expected = new boolean[49];
		expected[0] = true;
		assertArrayEquals(expected, SettingManager.getAreaFlags(app));
	}

	@Test
	public void siteFlagsOfAnotherLengthAreRebuiltFromTheirText() {
		SettingManager.setRawSite(app, "GROUPON,LUXA");
		// Three stored flags differ from the site item count, so the flags come from the raw_site
		// names, and the list is saved back at full length.
		prefs().edit().putString("site_flags_0", "true,true,true").commit();
		boolean[] flags = SettingManager.getSiteFlags(app);
		String[] names = SettingManager.getSiteItems(app);
		for (int i = 0; i < flags.length; i++) {
			assertEquals(names[i], names[i].equals("GROUPON") || names[i].equals("LUXA"), flags[i]);
		}
		assertEquals(names.length, prefs().getString("site_flags_0", "").split(",").length);
		// Without raw_site, a list of the wrong length yields all false.
		prefs().edit().remove("raw_site").putString("site_flags_0", "true,true").commit();
		assertArrayEquals(new boolean[names.length], SettingManager.getSiteFlags(app));
	}

	@Test
	public void upgradeFromVersionTwoRecreatesTheTableAndResetEmptiesIt() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table coupons (_id integer primary key autoincrement, coupon_id text)");
		db.execSQL("insert into coupons (coupon_id) values ('1')");
		// The old row is gone, and selecting waribiki succeeds, so the table was recreated with
		// the new schema.
		new DBManager(app).onUpgrade(db, 2, 3);
		try (Cursor c = db.rawQuery("select waribiki from coupons", null)) {
			assertEquals(0, c.getCount());
		}

		checkNow();
		assertEquals(4, stored("msg1").size());
		// The reset instance stays the singleton: a later getInstance with other arguments returns
		// the same object, and its coupon table starts empty.
		DBManager same = DBManager.resetInstance(app, DBManager.DB, null, DBManager.DB_VERSION);
		assertSame(DBManager.getInstance(app, "other.db", null, 1), same);
		assertTrue(stored("msg1").isEmpty());
		checkNow();
		assertEquals(4, stored("msg1").size());
	}
}
