/*
 * Drives the settings screen, CouponChecker. choose clicks a dialog's opening button, toggles rows
 * and presses OK, idling the loopers between steps. The tests then read back what SettingManager
 * stored and what the buttons show. They cover each dialog's effect on stored flags, prices and
 * update history, and the five-area limit with its empty fallbacks. Saving and cancelling with the
 * keyword field are tested too, as is the options menu for notification flags, the interval and
 * checking at once.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
	/**
	 * Kept so a test can drive the screen's later lifecycle steps, as the save test does.
	 */
	private ActivityController<CouponChecker> controller;
	private CouponChecker screen;

	@Before
	public void openSettings() {
		controller = Robolectric.buildActivity(CouponChecker.class).setup();
		screen = controller.get();
	}

	/** Opens a dialog by its button, toggles the given rows and presses OK. */
	private AlertDialog choose(int button, int... rows) {
		screen.findViewById(button).performClick();
		// Idles after each click, so the click's posted work has run before the next step reads
		// anything.
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int row : rows) {
			// clickOnItem toggles a multi-choice row, so a row that was already checked becomes
			// unchecked.
			shadowOf(dialog).clickOnItem(row);
		}
		idle(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog;
	}

	private String buttonText(int id) {
		return screen.<Button>findViewById(id).getText().toString();
	}

	@Test
	public void dialogsStoreTheCheckedItemsAndClearHistoryOnAChange() {
		SettingManager.setOldIDs(app, "11,12");
		int updates = SettingManager.getLastUpdateTimes(app);
		// Row 2 adds 旅行 to the default グルメ,美容. The change clears the old ids and counts one
		// update.
		choose(R.id.buttonCategoryType, 2);
		assertEquals("グルメ,美容,旅行", buttonText(R.id.buttonCategoryType));
		assertTrue(SettingManager.getCategoryTypeFlags(app)[2]);
		assertNull(SettingManager.getOldIDs(app));
		assertEquals(updates + 1, SettingManager.getLastUpdateTimes(app));

		// Turning rows 0 to 3 off and row 6 on leaves GROUPON alone.
		choose(R.id.buttonSite, 0, 1, 2, 3, 6);
		assertEquals("GROUPON", SettingManager.getRawSite(app));
		assertTrue(SettingManager.getSiteFlags(app)[6]);
		assertFalse(SettingManager.getSiteFlags(app)[0]);

		SettingManager.setPrices(app, new String[] {"20000"});
		// Starting from {20000}: row 0 unchecks it and row 3 checks the 7000 band, labelled
		// 1万~7千円.
		choose(R.id.buttonPrice, 0, 3);
		assertArrayEquals(new String[] {"7000"}, SettingManager.getPrices(app));
		assertEquals("1万~7千円", buttonText(R.id.buttonPrice));

		choose(R.id.buttonArea);
		// Three updates so far, one for each changed dialog; OK on the unchanged area adds none.
		assertEquals(updates + 3, SettingManager.getLastUpdateTimes(app)); // unchanged area: kept
	}

	@Test
	public void areaDialogNoticesOverFiveAndFallsBackToTokyo() {
		// Five rows on top of the default Tokyo make six. The dialog warns, yet all six flags are
		// stored.
		choose(R.id.buttonArea, 1, 2, 3, 4, 5);
		assertEquals("申し訳御座いません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(6, countTrue(SettingManager.getAreaFlags(app)));

		// Toggling the same six rows clears them all, so Tokyo alone is set again, with a warning.
		choose(R.id.buttonArea, 0, 1, 2, 3, 4, 5);
		assertEquals("エリアが1つも選択されていません！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("東京", buttonText(R.id.buttonArea));
		assertTrue(SettingManager.getAreaFlags(app)[0]);
		assertEquals(1, countTrue(SettingManager.getAreaFlags(app)));
	}

	@Test
	public void priceDialogWithNothingCheckedChoosesEveryBand() {
		SettingManager.setPrices(app, new String[] {"20000"});
		// Unchecking the only band leaves none, so all 8 bands are chosen.
		choose(R.id.buttonPrice, 0);
		assertEquals("価格帯が1つも選択されていません！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(8, SettingManager.getPrices(app).length);
		assertEquals(SettingManager.getMsgPrices(app), buttonText(R.id.buttonPrice));
	}

	private static int countTrue(boolean[] flags) {
		int n = 0;
		for (boolean f : flags) {
			n += f ? 1 : 0;
		}
		return n;
	}

	@Test
	public void saveStoresTheKeywordChecksNowAndSchedules() {
		// The full-width space separates keywords too.
		screen.<EditText>findViewById(R.id.keywordEditText).setText("ランチ　焼肉");
		screen.findViewById(R.id.button_save).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowToast.showedToast("クーポンの自動チェックを開始します！"));
		assertArrayEquals(new String[] {"ランチ", "焼肉"}, SettingManager.getKeywords(app));
		idle(200);
		// Save started a check, and with these keywords only 1001 is stored.
		assertEquals(java.util.Set.of("1001"), stored("msg1").keySet());
		controller.pause().stop().destroy();
		// Three alarms are expected once the screen has gone through the rest of its lifecycle.
		assertEquals(3, alarms().size());
	}

	@Test
	public void cancelStoresTheKeywordAndOpensTheList() {
		screen.<EditText>findViewById(R.id.keywordEditText).setText("寿司");
		screen.findViewById(R.id.button_cancel).performClick();
		// Cancel stores the text exactly as typed.
		assertEquals("寿司", SettingManager.getRawKeywords(app));
		assertEquals(CouponListActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen.findViewById(R.id.credit_text).performClick();
		Intent credit = shadowOf(app).getNextStartedActivity();
		// The credit text opens the site with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, credit.getAction());
		assertEquals("http://allcoupon.jp", credit.getDataString());
	}

	private static Menu menu(CouponChecker screen) {
		screen.openOptionsMenu();
		idle(0);
		return shadowOf(screen).getOptionsMenu();
	}

	@Test
	public void menuTogglesNotificationsAndSetsTheInterval() {
		Menu menu = menu(screen);
		assertTrue(menu.findItem(2).isChecked());
		// Items 2, 3 and 4 toggle the LED, sound and vibration flags: LED from on to off, the
		// other two from off to on. menu_6h sets a six-hour wait, 21600000 ms.
		for (int item : new int[] {2, 3, 4, R.id.menu_6h}) {
			menu.performIdentifierAction(item, 0);
		}
		assertFalse(SettingManager.getLedFlag(app));
		assertTrue(SettingManager.getSoundFlag(app));
		assertTrue(SettingManager.getVibFlag(app));
		assertEquals(21600000L, SettingManager.getUpdateWait(app));

		// A fresh screen has to read the stored state back into its menu checks.
		CouponChecker again = Robolectric.buildActivity(CouponChecker.class).setup().get();
		menu = menu(again);
		assertTrue(menu.findItem(R.id.menu_6h).isChecked());
		assertFalse(menu.findItem(2).isChecked());
		assertTrue(menu.findItem(4).isChecked());
	}

	@Test
	public void updateNowMenuClearsTheHistoryAndChecks() {
		SettingManager.addLastUpdateTimes(app);
		screen.<EditText>findViewById(R.id.keywordEditText).setText("ネイル");
		shadowOf(screen).clickMenuItem(R.id.menu_updateNow);
		assertTrue(screen.isFinishing());
		// The count reads 1 afterwards, although one update was already counted before.
		assertEquals(1, SettingManager.getLastUpdateTimes(app));
		idle(200);
		// The keyword was typed but never saved, yet it still applies: only 1007 is stored.
		assertEquals(java.util.Set.of("1007"), stored("msg1").keySet());
	}
}
