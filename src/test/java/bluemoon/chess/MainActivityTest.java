/*
 * Checks MainActivity and AlarmReceiver under Robolectric against a ChessSiteStub serving
 * stubs/games.txt as proxy. The tests cover the start page, the single repeating alarm, and the
 * JavaScript bridge's user, logout and Android id calls. They also cover the turn check, which
 * posts one notification per game waiting on the user, and how a GameID extra opens a game page
 * and cancels its notification. Each test gets a fresh site and resets MainActivity.Current, so an
 * activity left from an earlier test doesn't make the turn check skip its request. The saved user
 * is read and written directly in the SETTINGS preferences under USR.
 */
package bluemoon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.CookieManager;

import org.robolectric.RuntimeEnvironment;

import bluemoon.framework.ui.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * All tests share one application context and one NotificationManager, so
	 * shadowOf(notifications) sees every notification the app posts.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private ChessSiteStub site;

	@Before
	public void startSite() throws Exception {
		MainActivity.Current = null;
		site = new ChessSiteStub(Paths.get("stubs/games.txt"));
		site.useAsProxy();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private static MainView mainView(MainActivity activity) {
		return (MainView) ((FrameLayout) activity.getContentView()).getChildAt(0);
	}

	private String savedUser() {
		// Returns null when nothing has been saved yet; after logOut it returns an empty string
		// instead.
		return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("USR", null);
	}

	private void saveUser(String user) {
		// commit writes synchronously, so the receiver's thread already reads the new user when
		// the alarm is delivered right after.
		context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putString("USR", user).commit();
	}

	private void postGameNotification(int gameID) {
		Bundle data = new Bundle();
		data.putInt("GameID", gameID);
		// Posts under the game id as notification id, with a GameID extra, so tests can check that
		// opening that game cancels it by id.
		Utilities.addNotification(context, gameID, "Game: " + gameID, "It's your turn now", data);
	}

	/** Delivers one alarm and waits, bounded, for the receiver's thread to be done. */
	private void deliverAlarm(int expectedNotifications) throws InterruptedException {
		// Calls onReceive directly instead of firing an alarm. The loop polls up to 100 × 50 ms
		// until the expected count of notifications is showing. With an expected count of 0 the
		// loop exits at once, so only the trailing 300 ms covers a request or notification that
		// arrives late.
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		for (int i = 0; i < 100 && shadowOf(notifications).size() < expectedNotifications; i++)
			Thread.sleep(50);
		Thread.sleep(300);
	}
	@Test
	public void startShowsStartPageAndSchedulesOneAlarm() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		FrameLayout layout = (FrameLayout) activity.getContentView();
		assertEquals(1, layout.getViewId());
		MainView view = (MainView) layout.getChildAt(0);
		assertEquals("https://games.example/chess/index.aspx", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// This is the first activity's trigger time, which a second start must leave as it is.
		long firstTrigger = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs();
		Thread.sleep(20); // the trigger time is the real clock's
		// A second start must neither add an alarm nor move the first one. Had it rescheduled, the
		// 20 ms sleep would give the new alarm a later trigger time than firstTrigger.
		Robolectric.buildActivity(MainActivity.class).setup();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(firstTrigger, scheduled.get(0).getTriggerAtMs());
		assertEquals(15000, scheduled.get(0).getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bridgeSavesUserLogsOutAndGivesAndroidID() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainView.WebAppInterface bridge =
				(MainView.WebAppInterface) shadowOf(mainView(activity)).getJavascriptInterface("Android");

		bridge.setUserID("alice");
		assertEquals("alice", savedUser());

		// The far expiry keeps the cookie stored; getCookie returns only the name=value part.
		CookieManager.getInstance().setCookie("https://games.example/", "login=1; Expires=Fri, 31 Dec 2100 23:59:59 GMT");
		assertEquals("login=1", CookieManager.getInstance().getCookie("https://games.example/"));
		// Logging out saves an empty user rather than removing the key, and clears the site's
		// cookie.
		bridge.logOut();
		assertEquals("", savedUser());
		assertNull(CookieManager.getInstance().getCookie("https://games.example/"));

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The bridge prefixes the secure Android id with "u=".
		assertEquals("u=a1b2c3", bridge.getAndroidID());
	}

	@Test
	public void turnCheckPostsOneNotificationPerGameToMove() throws Exception {
		saveUser("alice");
		deliverAlarm(2);

		// The two notifications come from a single request to the site.
		assertEquals(1, site.requests());
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(2, posted.size());
		// Ids 12 and 15 and their titles come from the answer built on stubs/games.txt. The title
		// here carries a name, unlike postGameNotification, which uses the id.
		int[] ids = { 12, 15 };
		String[] names = { "Kasparov", "Fischer" };
		for (int i = 0; i < ids.length; i++) {
			Notification n = shadowOf(notifications).getNotification(ids[i]);
			assertEquals("Game: " + names[i], shadowOf(n).getContentTitle());
			assertEquals("It's your turn now", shadowOf(n).getContentText());
			// Tapping the notification opens MainActivity with the game's id in the GameID extra.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(ids[i], open.getIntExtra("GameID", 0));
		}
	}

	@Test
	public void turnCheckPostsNothingOnRefreshAndAsksNothingWithoutUserOrWhenVisible() throws Exception {
		saveUser("carol");
		// For carol the site is asked once, but nothing is posted.
		deliverAlarm(0);
		assertEquals(1, site.requests());
		assertEquals(0, shadowOf(notifications).size());

		saveUser("");
		// An empty saved user means no request at all: the count stays at 1.
		deliverAlarm(0);
		assertEquals(1, site.requests());

		saveUser("alice");
		// With an activity up, the check asks nothing even for alice, who does get notifications
		// otherwise.
		Robolectric.buildActivity(MainActivity.class).setup();
		deliverAlarm(0);
		assertEquals(1, site.requests());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void gameIntentOpensGameOnceAndCancelsItsNotification() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainView view = mainView(controller.get());
		postGameNotification(12);

		Intent intent = new Intent(context, MainActivity.class).putExtra("GameID", 12);
		// The new intent loads the game page and removes GameID from the intent, so the same
		// intent can't open the game again. It also cancels notification 12.
		controller.newIntent(intent);
		assertEquals("https://games.example/chess/play.aspx?game=12", shadowOf(view).getLastLoadedUrl());
		assertFalse(intent.hasExtra("GameID"));
		assertNull(shadowOf(notifications).getNotification(12));

		// The game's page is shown, loaded with a header that a second load would drop.
		view.loadUrl("https://games.example/chess/play.aspx?game=12", Collections.singletonMap("X-Shown", "1"));
		// The same game again while its page is showing: the extra header still being the last one
		// proves no reload happened.
		controller.newIntent(new Intent(context, MainActivity.class).putExtra("GameID", 12));
		assertEquals("1", shadowOf(view).getLastAdditionalHttpHeaders().get("X-Shown"));
	}

	@Test
	public void launchIntentAndPageStartCancelTheGamesNotification() {
		postGameNotification(15);
		// A GameID extra in the launching intent opens the game from the very first page load.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("GameID", 15)).setup().get();
		MainView view = mainView(activity);
		assertEquals("https://games.example/chess/play.aspx?game=15", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(notifications).getNotification(15));

		postGameNotification(21);
		// A page start for a play.aspx URL cancels the notification whose id matches its game
		// parameter, here 21.
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://games.example/chess/play.aspx?game=21", null);
		assertNull(shadowOf(notifications).getNotification(21));
	}
}
