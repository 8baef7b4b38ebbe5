/*
 * Full-screen activity that hosts one content view at a time and hands lifecycle, back and menu
 * events to that view when it implements IBaseView. setContentView records the view, calls its
 * onShown with the static restart flag and stores its id, and onDestroy sets that flag. The next
 * activity instance's first setContentView therefore reports a restart. The static fields are
 * shared by every instance, so they carry state across an activity being destroyed and recreated.
 * Cached screen size is refreshed on configuration changes.
 */
package bluemoon.framework.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends Activity {

	public static final int VIEW_EMPTY = 0;

	FrameLayout _mainFrame;

	/**
	 * Set by onDestroy and cleared by the next setContentView, so only the first view shown after
	 * recreation sees true; FileListView also reads it in its constructor to keep its previous
	 * folders.
	 */
	public static boolean	s_isRestart			= false;
	/**
	 * Holds the id of the last IBaseView shown; showing a view that is not an IBaseView leaves the
	 * old id in place.
	 */
	public static int		s_currentViewId		= 0;

	/** Screen width. */
	protected int			p_screenWidth;
	/** Screen height. */
	protected int			p_screenHeight;

	private View			_currentView		= null;
	private boolean			_isVisible			= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics display = getResources().getDisplayMetrics();
		p_screenWidth = display.widthPixels;
		p_screenHeight = display.heightPixels;

		_isVisible = true;

		// Installed through super.setContentView, so this placeholder is not recorded as the
		// current view and gets no onShown call.
		_mainFrame = new FrameLayout(VIEW_EMPTY, this);
		super.setContentView(_mainFrame);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		_currentView = view;

		// onShown runs before s_currentViewId is updated, so during onShown getContentViewId still
		// returns the previous view's id.
		if (view instanceof IBaseView) {
			((IBaseView) _currentView).onShown(s_isRestart);

			s_currentViewId = ((IBaseView) view).getViewId();
		}
		// Cleared for any view type, so a non-IBaseView shown first after a restart consumes the
		// flag.
		s_isRestart = false;
	}

	public View getContentView() {
		return _currentView;
	}

	public int getContentViewId() {
		return s_currentViewId;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		s_isRestart = true;
	}

	@Override
	public void onBackPressed() {
		// Back handling goes in order: the view's goBack, then the subclass hook with the current
		// view id, then the default behaviour followed by System.exit(0), which ends the whole
		// process.
		if (!(_currentView instanceof IBaseView && ((IBaseView) _currentView).goBack())) {
			if (!onBackPressed(s_currentViewId)) {
				super.onBackPressed();

				System.exit(0);
			}
		}
	}

	public boolean isVisible() {
		return this._isVisible;
	}

	@Override
	protected void onResume() {
		super.onResume();

		this._isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		this._isVisible = false;
	}

	protected boolean onBackPressed(int viewId) {
		return false;
	}

	public void showMessage(final CharSequence msg, final int duration) {
		// Posted to the UI thread, so the toast can be requested from worker threads such as the
		// animation loop.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, duration).show();
			}
		});
	}

	public void showMessage(final CharSequence msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public void showMessage(final int msg, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, duration).show();
			}
		});
	}

	public void showMessage(final int msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public boolean isLockRotation() {
		// Returns true when the auto-rotate setting is 0 or absent, since 0 is the default when
		// the setting cannot be read.
		return !(android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* Add Menu Items */
		menu.add(0, 0, 0, "Options");

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt by the view on every opening, replacing the "Options"
		// item; returning false for other views keeps the menu from showing.
		if (_currentView instanceof IBaseView) {
			menu.clear();
			return ((IBaseView) _currentView).onCreateOptionsMenu(menu);
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (_currentView instanceof IBaseView) {
			int menuId = item.getItemId();
			return ((IBaseView) _currentView).onMenuItemSelected(item, menuId);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics display = getResources().getDisplayMetrics();
		// Keeps p_screenWidth and p_screenHeight in step with the new size, since onCreate only
		// reads them once.
		updateSize(display.widthPixels, display.heightPixels);
	}

	public int getScreenOrientation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
				|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
			// Example: a phone of 1080x1920 at ROTATION_0 has height > width, so this branch gives
			// PORTRAIT; a tablet of 1920x1200 at ROTATION_0 takes the else branch, and the same
			// tablet at ROTATION_90 (1200x1920) gives PORTRAIT.
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}

	void updateSize(int width, int height) {
		p_screenWidth = width;
		p_screenHeight = height;
	}
}
