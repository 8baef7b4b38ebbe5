/*
 * Robolectric tests for PaintView's gesture handling, drawing and sizing, and for AnimationView's
 * update loop. setUp builds an anonymous PaintView of 320 by 240 whose callbacks record into
 * events and whose onDraw keeps the Graphics canvas. The helpers build MotionEvents: touch sends
 * one pointer, twoFingers two pointers on a horizontal line, pinch a full two-finger spread or
 * squeeze, and gesture a down, an optional midpoint move and an up. The tests then assert the
 * sequence of taps, double taps, long taps, swipe directions and zoom or shrink.
 */
package bluemoon.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import bluemoon.framework.graphics.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintViewTest {
	private BaseActivity activity;
	private final List<String> events = new ArrayList<String>();
	private Canvas drawnOn;
	private PaintView view;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		view = new PaintView(3, activity, 320, 240) {
			protected boolean onTouch(float x, float y) { events.add("touch " + x + "," + y); return false; }
			protected boolean onDblTouch(float x, float y) { events.add("double"); return true; }
			protected boolean onSglTouch(float x, float y) { events.add("long"); return true; }
			protected boolean onSwipeEvent(int type, float sx, float sy, float ex, float ey) {
				events.add("swipe " + type);
				return true;
			}
			protected void onZoom(float scaleFactor) { events.add("zoom"); }
			protected void onShrink(float scaleFactor) { events.add("shrink"); }
			// Keeps the canvas Graphics wraps, so a test can check that it is the one passed to
			// draw.
			protected void onDraw(Graphics g, Canvas canvas) { drawnOn = g.getCanvas(); }
		};
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One pointer, with the same down and event time and no meta state.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers on a line, span px apart around x 300. */
	private void twoFingers(int action, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit span/2 either side of x 300 at y 100; with span 200 they are at 200
			// and 400.
			coords[i].x = 300 + (i == 0 ? -span : span) / 2;
			coords[i].y = 100;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, x and y precision 1, device 0, no edge flags,
		// touchscreen source, no flags.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void pinch(float fromSpan, float toSpan) {
		// Pointer index 1 shifted into the action marks the second finger as the one going down or
		// up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger goes down at the left end, then the second joins; the span changes in
		// two moves and the fingers lift in reverse order, for example 200, 300, 400 for a spread
		// from 200 to 400.
		touch(MotionEvent.ACTION_DOWN, 300 - fromSpan / 2, 100);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, fromSpan);
		twoFingers(MotionEvent.ACTION_MOVE, (fromSpan + toSpan) / 2);
		twoFingers(MotionEvent.ACTION_MOVE, toSpan);
		twoFingers(MotionEvent.ACTION_POINTER_UP | second, toSpan);
		touch(MotionEvent.ACTION_UP, 300 - toSpan / 2, 100);
	}

	private void gesture(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// A move is sent only when the end differs, so a still gesture is just down and up.
		if (x1 != x2 || y1 != y2)
			touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	@Test
	public void touchesBecomeTapsDoubleTapsAndLongTaps() throws Exception {
		gesture(100, 100, 102, 101);
		// The tap is reported at 101.0,100.5, the midpoint move and the mean of down and up, and a
		// drift of 2 by 1 px still counts as a tap.
		assertEquals(List.of("touch 101.0,100.5"), events);
		// A second still tap right after the first is reported as a tap and then as a double tap.
		gesture(100, 100, 100, 100);
		assertEquals(List.of("touch 101.0,100.5", "touch 100.0,100.0", "double"), events);

		events.clear();
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Holding 250 ms before lifting gives a long tap, reported after the tap.
		Thread.sleep(250);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(List.of("touch 10.0,10.0", "long"), events);
	}

	@Test
	public void swipesAndPinchesReportTheirDirections() {
		// Mostly horizontal or vertical drags, with up to 10 px of drift across, give one
		// direction each; the 80 by 60 diagonal gives both flags combined.
		gesture(10, 100, 200, 100);
		gesture(200, 100, 10, 110);
		gesture(100, 10, 105, 200);
		gesture(100, 200, 100, 10);
		gesture(10, 10, 90, 70);
		assertEquals(List.of("swipe " + PaintView.DRAG_LEFT2RIGHT, "swipe " + PaintView.DRAG_RIGHT2LEFT,
				"swipe " + PaintView.DRAG_UP2DOWN, "swipe " + PaintView.DRAG_DOWN2UP,
				"swipe " + (PaintView.DRAG_UP2DOWN | PaintView.DRAG_LEFT2RIGHT)), events);

		events.clear();
		// Spreading from 200 to 400 reports zoom; squeezing back reports shrink.
		pinch(200, 400);
		pinch(400, 200);
		events.removeIf(e -> e.startsWith("swipe")); // the first finger, lifted last, ends a swipe too
		assertEquals(List.of("zoom", "shrink"), events);
	}

	@Test
	public void drawsThroughGraphicsAndMeasuresToItsSize() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		assertSame(canvas, drawnOn);

		// Even with an exact width of 50 and an unspecified height, the view measures to its own
		// 320 by 240.
		view.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), 0);
		assertEquals(320, view.getMeasuredWidth());
		assertEquals(240, view.getMeasuredHeight());
		activity.setContentView(view);
		// Idling runs the pending layout so getWidth shows the laid-out size.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, view.getWidth());
		// The new size shows only after another idle.
		view.updateSize(200, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, view.getWidth());
		assertEquals(100, view.getHeight());
		assertEquals(3, view.getViewId());
	}

	@Test
	public void animationUpdatesUntilStopped() throws Exception {
		// A one-element array so the anonymous subclass can change the count.
		final int[] updates = new int[1];
		AnimationView animation = new AnimationView(4, activity) {
			protected void onUpdateAnimation() { updates[0]++; }
		};
		// Over about 500 ms the count must fall between 5 and 14, and it must stay fixed after
		// stopAnimate plus a 100 ms wait.
		animation.startAnimate();
		Thread.sleep(500);
		animation.stopAnimate();
		Thread.sleep(100);
		int counted = updates[0];
		assertTrue("updates: " + counted, counted >= 5 && counted <= 14);
		Thread.sleep(200);
		assertEquals(counted, updates[0]);
	}
}
