/*
 * Configures the WebView that shows the game site: scripts, DOM storage and pinch zoom are
 * enabled, and the start page loads on construction. Each page whose URL carries ?game= clears
 * that game's notification as it starts loading, and cookies are synced when it finishes. Page
 * scripts reach the app through the object named Android, which stores or clears the user id that
 * AlarmReceiver polls with.
 */
package bluemoon.chess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainView extends WebView {
	MainActivity _activity;

	@SuppressLint("SetJavaScriptEnabled")
	public MainView(MainActivity context) {
		super(context);
		_activity = context;

		WebSettings webSettings = this.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom works, but no on-screen zoom buttons are drawn.
		webSettings.setDisplayZoomControls(false);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);

		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if (url != null) {
					int left = url.indexOf("?game=");
					if (left > 0) {
						url = url.substring(left + 6);
						_activity.cancelNotification(Integer.parseInt(url));
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieSyncManager.getInstance().sync();
			}
		});

		this.setWebChromeClient(new WebChromeClient());

		// Only the methods marked @JavascriptInterface below can be called from page scripts, for
		// example as Android.setUserID(...).
		this.addJavascriptInterface(new WebAppInterface(context), "Android");
		this.loadUrl(MainActivity.ROOT_URL + "chess/index.aspx");
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}

	public class WebAppInterface {
		Context _context;

		WebAppInterface(Context c) {
			_context = c;
		}

		@JavascriptInterface
		public String getAndroidID() {
			return "u="
					+ Settings.Secure.getString(MainView.this.getContext()
							.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		@JavascriptInterface
		public void exitNow() {
			// Ends the whole process at once, without the usual activity lifecycle callbacks.
			System.exit(0);
		}

		@JavascriptInterface
		public void logOut() {
			CookieSyncManager cookieSyncMngr = CookieSyncManager
					.createInstance(MainView.this.getContext());
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();

			// An empty id makes AlarmReceiver return before polling, so turn notifications stop
			// after logout.
			_activity.saveCurrentUserID("");
		}

		@JavascriptInterface
		public void setUserID(String id) {
			// Saved with commit, so the next alarm broadcast polls for this user.
			_activity.saveCurrentUserID(id);
		}
	}
}
