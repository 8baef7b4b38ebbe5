/*
 * Draws with the framework Graphics and Sprite onto a 100×40 ARGB bitmap in Robolectric's native
 * graphics mode, so the checks read real pixels. It covers text placement by alignment, outline
 * against fill, two-colour gradients and sprite frame stepping. The Paint is shared with Graphics,
 * and anti-aliasing is switched off before each test so edges fall on whole pixels.
 */
package bluemoon.framework.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private final Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
	private final Paint crisp = new Paint();
	private final Graphics g = new Graphics(new Canvas(bitmap), crisp);

	@org.junit.Before
	public void noAntiAlias() {
		crisp.setAntiAlias(false);
	}

	/** The leftmost and rightmost columns that hold any drawn pixel. */
	private int[] inkColumns() {
		// Both stay -1 when nothing has been drawn; any non-zero pixel counts as ink.
		int left = -1, right = -1;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) != 0) {
					if (left < 0)
						left = x;
					right = x;
				}
		return new int[] { left, right };
	}

	@Test
	public void textLandsByItsAlignment() {
		g.setColor(Color.BLACK);
		g.setTextSize(20);
		// Without an alignment, the ink starts at or right of x = 50, so the text is left-aligned
		// at x.
		g.drawText("WW", 50, 30);
		int[] ink = inkColumns();
		assertTrue(ink[0] >= 50 && ink[1] > 60);

		bitmap.eraseColor(0);
		// Right alignment ends the ink at or before x = 50.
		g.drawText("WW", 50, 30, Graphics.ALIGN_RIGHT);
		ink = inkColumns();
		assertTrue(ink[0] < 40 && ink[1] <= 50);

		bitmap.eraseColor(0);
		// Centred text puts ink on both sides of x = 50.
		g.drawText("WW", 50, 30, Graphics.ALIGN_CENTER);
		ink = inkColumns();
		assertTrue(ink[0] < 45 && ink[1] > 55);
	}

	@Test
	public void outlineLeavesTheInsideWhereFillCoversIt() {
		g.setColor(Color.GREEN);
		// The outline inks (10,20) but leaves (20,20) empty, which fillRect with the same
		// arguments does cover.
		g.drawRect(10, 10, 20, 20);
		assertEquals(Color.GREEN, bitmap.getPixel(10, 20));
		assertEquals(0, bitmap.getPixel(20, 20));
		g.drawLine(0, 5, 99, 5);
		assertEquals(Color.GREEN, bitmap.getPixel(50, 5));
		g.fillRect(10, 10, 20, 20);
		assertEquals(Color.GREEN, bitmap.getPixel(20, 20));
	}

	@Test
	public void gradientRunsFromTheFirstColourToTheSecond() {
		// Colours given without alpha come out opaque. The top row gets the first colour and row 9
		// the second, while row 10 stays outside the box.
		g.fillGradientBox(0xFF0000, 0x0000FF, 0, 0, 10, 10, Graphics.VERTICAL);
		assertEquals(0xFFFF0000, bitmap.getPixel(5, 0));
		assertEquals(0xFF0000FF, bitmap.getPixel(5, 9));
		assertEquals(0, bitmap.getPixel(5, 10));

		g.fillGradientBox(0x00FF00, 0xFFFFFF, 20, 0, 10, 10, Graphics.HORIZONTAL);
		assertEquals(0xFF00FF00, bitmap.getPixel(20, 5));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(29, 5));
		// Halfway between white and black: 255 × 1 / 2 truncates to 127, that is 0x7F in each
		// channel.
		assertEquals(0xFF7F7F7F, Graphics.mixColor(0xFFFFFF, 0x000000, 1, 2));

		// A box one pixel high is filled with the first colour only.
		g.fillGradientBox(0xFF0000, 0x0000FF, 40, 0, 10, 1, Graphics.VERTICAL);
		assertEquals(0xFFFF0000, bitmap.getPixel(45, 0));
	}

	@Test
	public void spriteMovesByItsFrameRateBothWaysAndDrawsTheCell() {
		Bitmap sheet = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Canvas sheetCanvas = new Canvas(sheet);
		Paint paint = new Paint();
		for (int frame = 0; frame < 8; frame++) {
			// Frame f gets blue (f + 1) × 20, so reading a pixel's low byte, dividing by 20 and
			// subtracting 1 recovers f. For example, frame 5 has blue 120, and 120 / 20 − 1 = 5.
			// The cells are 10×10 on a 4×2 grid at column f % 4 and row f / 4.
			paint.setColor(0xFF000000 | (frame + 1) * 20);
			sheetCanvas.drawRect(frame % 4 * 10, frame / 4 * 10, frame % 4 * 10 + 10, frame / 4 * 10 + 10, paint);
		}
		// With these arguments, the frames shown run from 1 to 6 and wrap; frames 0 and 7 never
		// appear.
		Sprite sprite = new Sprite(sheet, 4, 2, 1, 6);
		int[] forward = new int[8];
		for (int i = 0; i < 8; i++) {
			sprite.draw(new Canvas(bitmap), 0, 0);
			forward[i] = (bitmap.getPixel(5, 5) & 0xFF) / 20 - 1;
			sprite.update();
			// Two updates per draw advance the shown frame by only one at this frame rate.
			sprite.update();
		}
		assertEquals("[1, 2, 3, 4, 5, 6, 1, 2]", java.util.Arrays.toString(forward));

		// At frame rate 0, each update moves one frame. Going backward, the frames run from 6 down
		// to 1, then wrap back to 6.
		sprite.setFrameRate(0);
		sprite.setDirection(Sprite.DIRECTION_BACKWARD);
		int[] backward = new int[7];
		for (int i = 0; i < 7; i++) {
			sprite.draw(new Canvas(bitmap), 0, 0);
			backward[i] = (bitmap.getPixel(5, 5) & 0xFF) / 20 - 1;
			sprite.update();
		}
		assertEquals("[6, 5, 4, 3, 2, 1, 6]", java.util.Arrays.toString(backward));
	}
}
