/*
 * Robolectric tests that drive a real activity subclass and check how BaseActivity hosts its
 * content view. The window must be fullscreen and untitled, and a content view receives show and
 * hide calls. Back presses go first to the view and then to the activity, and the options menu is
 * built and handled by the current view. Host and Page write each callback into the shared static
 * events list, so each test asserts the exact order of calls. setUp clears that list and the
 * restart flag before building a fresh activity.
 */
package bluemoon.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Static so that the nested Host, which Robolectric instantiates, and the inner Page views
	 * record into one list; being static it outlives each test, so setUp must clear it.
	 */
	static final List<String> events = new ArrayList<String>();

	/**
	 * Public and static with a default constructor so Robolectric can build it; it records each
	 * activity-level back press with the view id passed in and answers with takeBack.
	 */
	public static class Host extends BaseActivity {
		/**
		 * The value onBackPressed(int) returns; the back test sets it to true and then checks that
		 * the activity is not finishing.
		 */
		boolean takeBack;
		protected boolean onBackPressed(int viewId) {
			events.add("activity back " + viewId);
			return takeBack;
		}
	}

	/** A view of the caller's, as a child and as a content view. */
	class Page extends LinearLayout {
		/**
		 * Returned from goBack, so a test chooses whether the view takes the back press.
		 */
		boolean takeBack;
		Page(int id, BaseActivity activity) { super(id, activity); }
		/**
		 * Records the restart flag it receives; the expected events assume false, which is why
		 * setUp resets BaseActivity.s_isRestart.
		 */
		public void onShown(boolean restart) { events.add(getViewId() + " shown " + restart); super.onShown(restart); }
		public void onHide() { events.add(getViewId() + " hidden"); super.onHide(); }
		public boolean goBack() { events.add(getViewId() + " back"); return takeBack; }
		/**
		 * Adds exactly one item, id 7, titled Save; the menu test expects only this item in the
		 * activity's menu.
		 */
		public boolean onCreateOptionsMenu(Menu menu) { menu.add(0, 7, 0, "Save"); return true; }
		/**
		 * Logs the id argument; the menu test expects 7, the id added above.
		 */
		public boolean onMenuItemSelected(MenuItem item, int id) { events.add("menu " + id); return true; }
	}

	private Host activity;

	@Before
	public void setUp() {
		events.clear();
		// s_isRestart is static and outlives a test, so it is reset here; every expected "shown
		// false" event depends on it.
		BaseActivity.s_isRestart = false;
		// setup() runs create, start and resume, so the window state checked below is the state
		// after resume.
		activity = Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void contentViewIsShownAndRecorded() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		Page page = new Page(4, activity);
		activity.setContentView(page);
		assertSame(page, activity.getContentView());
		assertEquals(4, activity.getContentViewId());
		assertEquals(List.of("4 shown false"), events);
	}

	@Test
	public void layoutsPassShowAndHideToTheirChildren() {
		FrameLayout frame = new FrameLayout(2, activity);
		LinearLayout linear = new LinearLayout(3, activity);
		frame.addView(linear);
		linear.addView(new Page(5, activity));
		frame.addView(new Page(6, activity));
		activity.setContentView(frame);
		// Hiding the frame reaches both Pages in child order: Page 5 inside the nested linear
		// layout comes before Page 6 added straight to the frame, the same order in which they
		// were shown.
		frame.onHide();
		assertEquals(List.of("5 shown false", "6 shown false", "5 hidden", "6 hidden"), events);
		// The recorded content view id is the outer frame's, not a child's.
		assertEquals(2, activity.getContentViewId());
		assertEquals(3, linear.getViewId());
	}

	@Test
	public void backGoesToTheViewThenToTheActivity() {
		Page page = new Page(4, activity);
		activity.setContentView(page);
		page.takeBack = true;
		// The Page takes this press, so the activity's onBackPressed(int) is not called and only
		// "4 back" is logged.
		activity.onBackPressed();
		page.takeBack = false;
		activity.takeBack = true;
		// The Page declines, so the press falls through to the activity with content view id 4;
		// Host answers true and the activity must not finish.
		activity.onBackPressed();
		assertEquals(List.of("4 shown false", "4 back", "4 back", "activity back 4"), events);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void optionsMenuComesFromTheCurrentView() {
		activity.setContentView(new Page(4, activity));
		Menu menu = new RoboMenu(activity);
		// After create and prepare the menu must hold just the Page's Save item, and prepare must
		// report true.
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals("Save", menu.getItem(0).getTitle().toString());
		// Selecting that item reaches the Page with its id, 7.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(events.contains("menu 7"));
	}

	@Test
	public void messagesScreenAndRotation() {
		activity.showMessage("Saved");
		// ShadowToast captures the toast, so text given as a string and as a resource id can both
		// be compared.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		activity.showMessage(bluemoon.chess.R.string.app_name);
		assertEquals(activity.getString(bluemoon.chess.R.string.app_name), ShadowToast.getTextOfLatestToast());

		// ACCELEROMETER_ROTATION 1 means auto-rotate is on, so rotation is not locked; 0 turns it
		// off and rotation counts as locked.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertFalse(activity.isLockRotation());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertTrue(activity.isLockRotation());

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getScreenOrientation());
		int width = activity.p_screenWidth;
		// Switching to landscape and reporting the change must swap the stored sizes: the new
		// width comes from the display metrics and the old width becomes the height.
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.p_screenWidth);
		assertEquals(width, activity.p_screenHeight);
	}
}
