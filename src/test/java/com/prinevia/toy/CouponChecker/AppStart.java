/*
 * Walks the app's screens breadth-first under Robolectric, starting from the launch intent. Each
 * activity is built through setup, the main looper is drained, and its title and visible texts are
 * printed. Every activity intent that screen started is then queued. Toasts are printed once each,
 * using a count that runs across all screens. When the queue is empty, the title and text of every
 * posted notification are printed. The feed address comes from the feed system property, so the
 * walk can point at any local feed server.
 */
package com.prinevia.toy.CouponChecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way its host does, with Robolectric as the host: the manifest's launcher
 * activity first, then each activity that a running one starts, and prints what a user sees.
 * Not a test (surefire's default patterns skip it); the README gives the command:
 * mvn -q test -Dtest=AppStart -Dfeed=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Number of toasts already printed. Shown toasts pile up over the whole run, so only those
	 * past this index are new for the current screen.
	 */
	private int toastsShown;

	@Test
	public void start() throws Exception {
		// Set before any screen is built, so every screen in the walk sees the chosen feed
		// address.
		DoUpdateReceiver.targetURL = System.getProperty("feed", "http://127.0.0.1:8000/");
		Application app = RuntimeEnvironment.getApplication();
		Deque<Intent> starts = new ArrayDeque<>();
		starts.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (!starts.isEmpty()) {
			Intent intent = starts.poll();
			// Only the class name is taken from the intent. The intent itself is passed to the
			// builder so the screen still gets its extras.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Runs what setup posted to the main looper, so its toasts and started activities can
			// be read below.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle()
					+ (activity.isFinishing() ? " (closed)" : ""));
			// A screen that finished during setup is only named; its view tree is skipped.
			if (!activity.isFinishing()) {
				print(activity.getWindow().getDecorView(), "  ");
			}
			printToasts(app);
			// Drains every intent started since the last poll. Each one becomes a later screen, so
			// a screen that starts two others adds two queue entries.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				starts.add(next);
			}
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("[notification] " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	/**
	 * Prints visible TextViews depth-first, including subclasses such as Button. A view that is
	 * not VISIBLE hides its whole subtree, because the recursion stops there.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so blank input fields still show what they ask
			// for. With neither text nor hint, nothing is printed.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}

	private void printToasts(Application app) {
		java.util.List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			// The text is read from the Robolectric shadow's field, because a Toast has no getter
			// for it.
			System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
		}
	}
}
