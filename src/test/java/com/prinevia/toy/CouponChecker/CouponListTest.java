/*
 * Exercises the coupon list screen against rows written straight into the coupons table. insert
 * fills the columns the rows show, rows builds each adapter view, and text and icon read a row's
 * label and drawable resource. The tests check how each coupon state is labelled and ordered and
 * the guide row of an empty table. They also cover the sort dialog and menu, including the title
 * they set and keep. The refresh and reset actions are tested running a check against the local
 * feed, and a tapped coupon is checked to open in WebViewer.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponListTest extends AppTestBase {
	/**
	 * One minute in milliseconds, used for endtime offsets.
	 */
	private static final long MIN = 60000L;

	@Before
	public void notFirstLaunch() {
		// Without a counted update, the list screen forwards to settings instead, as ScreensTest's
		// first-launch test shows.
		SettingManager.addLastUpdateTimes(app);
	}

	/**
	 * Writes one coupon row. more holds extra column/value pairs in turn, and each value is stored
	 * via toString. An odd-length more throws ArrayIndexOutOfBoundsException.
	 */
	private void insert(String id, int flag, int max, int sold, long endtime, int priority, boolean isNew, Object... more) {
		ContentValues v = new ContentValues();
		v.put("coupon_id", id);
		v.put("msg1", "msg1 " + id);
		v.put("msg2", "msg2 " + id);
		v.put("coupon_site_url", "http://127.0.0.1/c/" + id);
		v.put("flag", flag);
		v.put("time", System.currentTimeMillis());
		v.put("max", max);
		v.put("sold", sold);
		v.put("endtime", endtime);
		v.put("priority", priority);
		v.put("newflag", isNew);
		for (int i = 0; i < more.length; i += 2) {
			v.put((String) more[i], more[i + 1].toString());
		}
		DBManager.getInstance(app, DBManager.DB, null, DBManager.DB_VERSION).getWritableDatabase().insert("coupons", null, v);
	}

	private static List<View> rows(CouponListActivity list) {
		ListAdapter a = list.getListAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row view is built with no convertView, so it shows only this position's data.
			rows.add(a.getView(i, null, list.getListView()));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iconView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowLabelsIconsAndNewMarks() {
		long now = System.currentTimeMillis();
		insert("hidden", -2, 0, 0, -1, 1, false);
		insert("soldout", 0, 100, 100, -1, 1, false);
		// 85 of 100 sold is labelled 売切直前 and keeps the plain app icon.
		insert("almost", 1, 100, 85, -1, 1, false);
		insert("ended", 0, 0, 0, now - 5 * MIN, 1, true);
		// 30 min 30 s left is expected as 残31分, so a partial minute counts as a whole one.
		insert("minutes", 0, 0, 0, now + 30 * MIN + 30000, 1, false);
		// 150 minutes is expected as 残2時間, so the leftover 30 minutes are dropped.
		insert("hours", 0, 0, 0, now + 150 * MIN, 1, false);
		// With max 0, a sold count of 1000 gives the 大人気！ label.
		insert("popular", 0, 0, 1000, -1, 1, false);
		// Priority 60 against the others' 1. The asserts expect this row first, with the hot icon
		// and a visible line mark.
		insert("hot", 0, 0, 0, -1, 60, true);
		CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
		List<View> rows = rows(list);

		// Eight rows were inserted and seven are listed; the flag -2 row is the one left out.
		assertEquals(7, rows.size());
		View hot = rows.get(0);
		assertEquals("msg1 hot", text(hot, R.id.toptext));
		assertEquals("msg2 hot", text(hot, R.id.bottomtext));
		assertEquals(R.drawable.hot_icon, icon(hot));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.lineView).getVisibility());
		assertEquals("大人気！", text(rows.get(1), R.id.timeText));
		assertEquals(R.drawable.normal_icon, icon(rows.get(1)));
		assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.lineView).getVisibility());
		assertEquals("残2時間", text(rows.get(2), R.id.timeText));
		assertEquals("残31分", text(rows.get(3), R.id.timeText));
		assertEquals("【終了】", text(rows.get(4), R.id.timeText));
		assertEquals(R.drawable.old_icon, icon(rows.get(4)));
		// ended was inserted as new, yet its line mark is hidden.
		assertEquals(View.INVISIBLE, rows.get(4).findViewById(R.id.lineView).getVisibility());
		assertEquals("売切直前", text(rows.get(5), R.id.timeText));
		assertEquals(R.drawable.icon, icon(rows.get(5)));
		assertEquals("【売切】", text(rows.get(6), R.id.timeText));
		assertEquals(R.drawable.old_icon, icon(rows.get(6)));
	}

	@Test
	public void emptyTableShowsTheGuideRow() {
		List<View> rows = rows(Robolectric.setupActivity(CouponListActivity.class));
		// With no rows, the adapter still holds one guide entry.
		assertEquals(1, rows.size());
		assertEquals("表示可能なクーポンがありません。", text(rows.get(0), R.id.toptext));
		assertEquals(R.drawable.old_icon, icon(rows.get(0)));
	}

	@Test
	public void sortDialogAndMenuOrderTheListAndTitle() {
		// The order of ids matches the menu items below. p has the highest price, w the highest
		// waribiki, e the earliest endtime, a area "a", s site "a" and r priority 50. The asserts
		// expect d first in the default order.
		String[] ids = {"p", "w", "e", "a", "s", "r", "d"};
		for (String id : ids) {
			insert(id, 0, 0, 0, id.equals("e") ? 1 : 100, id.equals("r") ? 50 : 1, false,
					"price", id.equals("p") ? 900 : 100, "waribiki", id.equals("w") ? 900 : 100,
					"area", id.equals("a") ? "a" : "z", "site", id.equals("s") ? "a" : "z");
		}
		CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
		// The back button opens the sort dialog. Item 3 is the discount order, as the title and
		// toast checked next show.
		list.findViewById(R.id.button_back).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("クーポンチェッカー(お得順)", list.getTitle().toString());
		assertEquals("msg1 w", text(rows(list).get(0), R.id.toptext));
		assertTrue(ShadowToast.showedToast("割引額が大きい順に並べます。"));

		int[] items = {R.id.menu_sort_price, R.id.menu_sort_waribiki, R.id.menu_sort_endtime,
				R.id.menu_sort_area, R.id.menu_sort_site, R.id.menu_sort_priority, R.id.menu_sort_def};
		String[] suffixes = {"(価格順)", "(お得順)", "(終了間近順)", "(エリア順)", "(サイト順)", "(オススメ順)", ""};
		// Each menu item must retitle the screen and put its own coupon first. The default item
		// drops the suffix.
		for (int i = 0; i < items.length; i++) {
			shadowOf(list).clickMenuItem(items[i]);
			assertEquals("クーポンチェッカー" + suffixes[i], list.getTitle().toString());
			assertEquals("msg1 " + ids[i], text(rows(list).get(0), R.id.toptext));
		}
		// Chosen last so a freshly built screen has to restore it. Both the title and the checked
		// menu item outlive this activity.
		shadowOf(list).clickMenuItem(R.id.menu_sort_endtime);
		CouponListActivity again = Robolectric.setupActivity(CouponListActivity.class);
		assertEquals("クーポンチェッカー(終了間近順)", again.getTitle().toString());
		assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.menu_sort_endtime).isChecked());
	}

	@Test
	public void refreshButtonChecksAndReloadsTheList() {
		CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
		list.findViewById(R.id.button_refresh).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.progress).getVisibility());
		assertTrue(ShadowToast.showedToast("新着クーポンがあるかチェックし、完了したらお知らせします。"));
		// The check gets 200 ms to reach the feed, then 12 s more before the list is expected to
		// be reloaded and the spinner gone.
		idle(200);
		idle(12000);
		// Four is the number of coupons the stub feed yields under default settings, as
		// FeedCheckTest's first test lists them.
		assertEquals(4, list.getListAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.progress).getVisibility());
		assertEquals("クーポンのチェックが完了しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetMenuClearsTheHistoryThenChecksAndReloads() {
		// A stored coupon that the reset has to remove.
		insert("9999", 0, 0, 0, -1, 1, false);
		CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
		shadowOf(list).clickMenuItem(R.id.menu_reset);
		// The rows are gone at once, before any looper runs.
		assertTrue(stored("msg1").isEmpty());
		// Three alarms are expected: the auto, ontime and ontime2 ones that SchedulingTest looks
		// up by type.
		assertEquals(3, alarms().size());
		idle(200);
		// A longer wait than the refresh test. Reset ends with a different toast text.
		idle(70000);
		assertEquals(4, list.getListAdapter().getCount());
		assertEquals("クーポンのチェックが終了しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowTapOpensTheCouponPage() {
		insert("1234", 0, 0, 0, -1, 1, false);
		CouponListActivity list = Robolectric.setupActivity(CouponListActivity.class);
		// The tap must start WebViewer, passing the coupon's url and msg1 as extras.
		rows(list).get(0).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), open.getComponent().getClassName());
		// Building the viewer from the captured intent checks both ends of the hand-off.
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, open).setup().get();
		assertEquals("http://127.0.0.1/c/1234",
				shadowOf(viewer.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("msg1 1234", viewer.getTitle().toString());
	}
}
