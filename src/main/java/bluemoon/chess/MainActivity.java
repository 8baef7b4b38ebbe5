/*
 * Hosts the web-based game view, keeps the screen on and schedules the repeating alarm that drives
 * turn polling. The static Current reference lets the alarm receiver tell whether the app is open.
 * Intents that carry a GameID extra, as built for turn notifications, load that game and clear its
 * notification.
 */
package bluemoon.chess;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import bluemoon.framework.ui.BaseActivity;
import bluemoon.framework.ui.FrameLayout;

public class MainActivity extends BaseActivity {
	static final int VIEW_MAIN = 1;
	static final String PREFS_NAME = "SETTINGS";
	static final String PREFS_USER = "USR";

	static final String ROOT_URL = "https://games.example/";

	private MainView _view;
	private FrameLayout _layout;

	/**
	 * Set in onCreate and cleared in onDestroy, so null means that no activity instance is live.
	 */
	static MainActivity Current = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Current = this;

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		_view = new MainView(this);
		_layout = new FrameLayout(VIEW_MAIN, this);
		_layout.addView(_view);

		setContentView(_layout);
		// Fires every 15000 ms. setAlarm leaves an existing schedule alone, so recreating the
		// activity does not stack alarms.
		Utilities.setAlarm(this, AlarmReceiver.class, 15000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.processIntent(getIntent());

		String url = _view.getUrl();
		if (url != null) {
			int left = url.indexOf("?game=");
			if (left > 0) {
				// Skips the six characters of "?game=", so ".../play.aspx?game=42" yields 42 and
				// clears that game's notification.
				url = url.substring(left + 6);
				this.cancelNotification(Integer.parseInt(url));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Current = null;
	}

	void processIntent(Intent intent) {
		int gameID = intent.getIntExtra("GameID", 0);

		// A missing extra reads as 0, so only positive ids load a game.
		if (gameID > 0) {
			String url = ROOT_URL + "chess/play.aspx?game=" + gameID;

			if (_view.getUrl() == null || !url.endsWith(_view.getUrl()))
				_view.loadUrl(url);

			// Removed so that a later onStart, which rereads getIntent(), does not act on the same
			// game again.
			intent.removeExtra("GameID");
			cancelNotification(gameID);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.processIntent(intent);
		super.onNewIntent(intent);
	}

	protected void cancelNotification(int gameID) {
		Utilities.cancelNotification(this, gameID);
	}

	protected void saveCurrentUserID(String id) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_USER, id);
		editor.commit();
	}
}
