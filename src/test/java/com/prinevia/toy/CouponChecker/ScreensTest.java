/*
 * Drives the app's screens the way a user opens them. The launch intent's list screen forwards to
 * settings with guide toasts on first launch. The tests also cover the options menus of the list
 * and settings screens and the ad banner after its fallback. They check the terms page chosen by
 * locale and the notification preference screen.
 */
package com.prinevia.toy.CouponChecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.webkit.WebView;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends AppTestBase {

	/**
	 * Asserts that the launcher activity is the list screen, then builds it from that intent.
	 */
	private Activity launch() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CouponListActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(CouponListActivity.class, main).setup().get();
	}

	@Test
	public void firstLaunchOpensSettingsWithGuideThenListAfterwards() {
		// With no update counted, the list forwards to CouponChecker, finishes itself and shows
		// three toasts.
		Activity first = launch();
		assertEquals(CouponChecker.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("条件に合うクーポンがステータスバーに自動通知されるようになります。"));

		Activity second = launch();
		// On the second launch no screen is started and the list stays open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(second.isFinishing());
		assertEquals("クーポンチェッカー", second.getTitle().toString());
	}

	@Test
	public void listAndSettingsScreensOpenWithTheirMenus() {
		// Counts one update so the list does not forward to settings.
		SettingManager.addLastUpdateTimes(app);
		Activity list = launch();
		android.view.Menu menu = shadowOf(list).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_sort_def).isChecked());
		assertNotNull(menu.findItem(R.id.term_of_use));
		shadowOf(list).clickMenuItem(R.id.term_of_use);
		assertEquals(TermsOfUseActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).clickMenuItem(R.id.menu_setting);
		Intent settings = shadowOf(app).getNextStartedActivity();
		// Opening settings finishes the list.
		assertTrue(list.isFinishing());
		Activity checker = Robolectric.buildActivity(CouponChecker.class, settings).setup().get();
		checker.openOptionsMenu();
		// Idling after openOptionsMenu gives the menu time to be built before it is read.
		idle(100);
		menu = shadowOf(checker).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_2h).isChecked());
		// Item id 1 is a plain number, not a resource id.
		assertEquals("新着クーポン通知設定", menu.findItem(1).getTitle().toString());
		// Tokyo is the default area.
		assertEquals("東京", checker.<android.widget.Button>findViewById(R.id.buttonArea).getText().toString());
	}

	@Test
	public void bannerStaysHiddenAfterTheNoFillFallback() {
		for (Class<? extends Activity> screen : java.util.List.of(CouponChecker.class, CouponListActivity.class)) {
			// Forces the smart-banner path. Afterwards the test expects the flag to be off and the
			// banner gone.
			ReflectionHelpers.setStaticField(screen, "SMART_BANNER_FLAG", true);
			// pause and resume run the screen's resume code again after setup.
			Activity a = Robolectric.buildActivity(screen).setup().pause().resume().get();
			idle(4000);
			assertEquals(View.GONE, a.findViewById(R.id.admob).getVisibility());
			assertFalse(ReflectionHelpers.<Boolean>getStaticField(screen, "SMART_BANNER_FLAG"));
		}
	}

	@Test
	public void termsOfUseFollowTheLocale() {
		Locale before = Locale.getDefault();
		try {
			// JAPAN is ja_JP. JAPANESE has no country and gets the English page, so the Japanese
			// page needs the country, not only the language.
			Locale.setDefault(Locale.JAPAN);
			Activity ja = Robolectric.setupActivity(TermsOfUseActivity.class);
			assertEquals("file:///android_asset/term_of_use_ja.html",
					shadowOf(ja.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
			Locale.setDefault(Locale.JAPANESE);
			Activity en = Robolectric.setupActivity(TermsOfUseActivity.class);
			assertEquals("file:///android_asset/term_of_use.html",
					shadowOf(en.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
			en.findViewById(R.id.button_close).performClick();
			assertTrue(en.isFinishing());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void preferenceScreenShowsTheNotificationFlags() {
		SettingManager.setSoundFlag(app, true);
		SettingManager prefs = Robolectric.setupActivity(SettingManager.class);
		// Three preferences: the LED, sound and vibration flags. LED on and vibration off are the
		// defaults.
		assertEquals(3, prefs.getPreferenceScreen().getPreferenceCount());
		assertTrue(((CheckBoxPreference) prefs.findPreference("flag_led")).isChecked());
		assertTrue(((CheckBoxPreference) prefs.findPreference("flag_sound")).isChecked());
		assertFalse(((CheckBoxPreference) prefs.findPreference("flag_vib")).isChecked());
	}
}
