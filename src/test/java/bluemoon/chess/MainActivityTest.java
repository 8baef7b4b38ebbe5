package bluemoon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.WindowManager;

import bluemoon.framework.ui.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsStartPageAndSchedulesOneAlarm() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		FrameLayout layout = (FrameLayout) activity.getContentView();
		assertEquals(1, layout.getViewId());
		MainView view = (MainView) layout.getChildAt(0);
		assertEquals("http://games.example/chess/index.aspx", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Robolectric.buildActivity(MainActivity.class).setup();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(15000, scheduled.get(0).getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
	}
}
