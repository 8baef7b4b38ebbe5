/*
 * Runs MainActivity once under Robolectric, with a ChessSiteStub built from stubs/games.txt acting
 * as proxy. Instead of asserting, it prints what the app does at each step: the page loaded into
 * the main view, the repeating alarm it scheduled and the receiver class that alarm targets, and
 * the user handed in through the JavaScript bridge. It then prints the notifications posted after
 * the alarm fires while the activity is paused and stopped. The site is stopped in finally, so a
 * failing step still shuts it down.
 */
package bluemoon.chess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Paths;

/**
 * The start: runs the app on Robolectric, its host, against the stand-in chess site of stubs/.
 * mvn -q test -Dtest=Launcher -Duser=alice
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		ChessSiteStub site = new ChessSiteStub(Paths.get("stubs/games.txt"));
		// Set up before the activity is built, so it is in place ahead of any request the app
		// makes.
		site.useAsProxy();
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			// The content view is the framework FrameLayout, and the main web view is its first
			// child; MainActivityTest reads the view the same way.
			MainView view = (MainView) ((bluemoon.framework.ui.FrameLayout) activity.getContentView()).getChildAt(0);
			System.out.println("Page shown: " + shadowOf(view).getLastLoadedUrl());

			AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			System.out.println("Alarm scheduled: every " + alarm.getIntervalMs() + " ms, for "
					+ shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

			// With no -Duser system property given, the run signs in alice.
			String user = System.getProperty("user", "alice");
			((MainView.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).setUserID(user);
			System.out.println("Page signed in user: " + user);

			// The activity is taken out of the foreground first because MainActivityTest shows
			// that the turn check asks the site nothing while an activity is up.
			controller.pause().stop();
			shadowOf(alarms).fireAlarm(alarm);
			// Runs whatever work the fired alarm queued on the main looper.
			shadowOf(Looper.getMainLooper()).idle();

			NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// The check runs on its own thread, so this waits at most 100 × 50 ms = 5 s for the
			// site's first request. The extra 500 ms then gives notifications built from the
			// answer time to be posted.
			for (int i = 0; i < 100 && site.requests() == 0; i++)
				Thread.sleep(50);
			Thread.sleep(500);
			System.out.println("Notifications: " + shadowOf(notifications).getAllNotifications().size());
			for (Notification n : shadowOf(notifications).getAllNotifications())
				System.out.println("  " + shadowOf(n).getContentTitle() + " - " + shadowOf(n).getContentText());
		} finally {
			site.stop();
		}
	}
}
