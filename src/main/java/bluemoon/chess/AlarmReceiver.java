/*
 * Polls the game server on each alarm broadcast for games in which the saved user is to move, and
 * posts one notification per game. Nothing is polled when no user id is saved or when the main
 * activity reports itself visible. Otherwise the request runs on a new thread and the one-line
 * reply is parsed into notifications.
 */
package bluemoon.chess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Kept in fields so that the background thread started below can read them after onReceive has
	 * returned.
	 */
	Context _current = null;
	String _currentUsr = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		_current = context;
		_currentUsr = getCurrentUserID(_current);

		if (_currentUsr.compareTo("") == 0)
			return;

		if (MainActivity.Current != null && MainActivity.Current.isVisible())
			return;

		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection urlc = null;
				try {
					URL url = new URL(MainActivity.ROOT_URL
							+ "chess/command.aspx?command=check-turn&usr="
							+ _currentUsr);
					urlc = (HttpURLConnection) url
							.openConnection();
					BufferedReader r = new BufferedReader(new InputStreamReader(
							urlc.getInputStream()));

					String result = r.readLine();
					r.close();

					// A reply of exactly refresh posts nothing. Any other reply is a list such as
					// "12:Opening;15:Endgame", which gives notifications for games 12 and 15.
					if (result.compareTo("refresh") != 0) {
						displayNotification(_current, result);
					}
				} catch (Exception ex) {
					Log.v("Error", "has error:" + ex);
				} finally {
					// The connection is let go also when the request fails or times out.
					if (urlc != null)
						urlc.disconnect();
				}
			}
		}).start();
	}

	protected String getCurrentUserID(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(MainActivity.PREFS_USER, "");
	}

	protected void displayNotification(Context context, String str) {
		String[] games = str.split(";");

		for (int i = 0; i < games.length; i++) {
			String[] detail = games[i].split(":");
			// A non-numeric id, or an entry without a colon, throws here. The exception reaches
			// the catch in run, so the games after it in the list get no notification.
			this.addNotification(context, Integer.parseInt(detail[0]),
					detail[1]);
		}
	}

	private void addNotification(Context context, int gameID, String gameName) {
		Bundle data = new Bundle();
		data.putInt("GameID", gameID);

		// The notification id is the game id, so a later reply for the same game replaces its
		// notification instead of adding another.
		Utilities.addNotification(context, gameID, "Game: " + gameName,
				"It's your turn now", data);
	}
}
