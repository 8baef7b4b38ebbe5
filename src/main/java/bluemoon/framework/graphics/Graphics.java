/*
 * Wraps an Android Canvas and one shared Paint so callers can draw text, lines, rectangles and
 * gradient boxes with simple calls. Every draw uses that single Paint, so a color, text size or
 * stroke/fill style set by one call stays in effect for the next. fillGradientBox builds its
 * gradient from one-pixel lines, and mixColor picks each line's color.
 */
package bluemoon.framework.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Graphics
{
	public static final int ALIGN_LEFT   = 1;
	public static final int ALIGN_RIGHT  = 2;
	public static final int ALIGN_CENTER = 3;
	
	public static final int VERTICAL	 = 0;
	public static final int HORIZONTAL	 = 1;
	
	private final Canvas _canvas;
	private final Paint _paint;
	
	public Graphics(Canvas canvas, Paint paint)
	{
		_canvas = canvas;
		_paint = paint;
	}
	
	public Paint getPaint()
	{
		return _paint;
	}
	
	public Canvas getCanvas()
	{
		return _canvas;
	}
	
	public void setColor(int color)
	{
		_paint.setColor(color);
	}
	
	public void setTextSize(float size)
	{
		_paint.setTextSize(size);
	}
	
	/**
	 * The anchor shifts x by the measured text width: right alignment ends the text at x, and
	 * center puts its middle there. Any other anchor value draws nothing.
	 */
	public void drawText(String text, float x, float y, int anchor)
	{
		switch (anchor)
		{
			case ALIGN_LEFT:
				_canvas.drawText(text, x, y, _paint);
				break;
				
			case ALIGN_RIGHT:
				x -= _paint.measureText(text);
				_canvas.drawText(text, x, y, _paint);
				break;
				
			case ALIGN_CENTER:
				x -= (_paint.measureText(text) / 2);
				_canvas.drawText(text, x, y, _paint);
				break;
		}
	}
	
	public void drawText(String text, float x, float y)
	{
		drawText(text, x, y, ALIGN_LEFT);
	}
	
	public void drawLine(float x1, float y1, float x2, float y2)
	{
		_canvas.drawLine(x1, y1, x2, y2, _paint);
	}
	
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		_canvas.drawLine(x1, y1, x2, y2, _paint);
	}
	
	/**
	 * Width and height become the right and bottom edges. The STROKE style stays set on the shared
	 * Paint afterwards, just as FILL does after fillRect.
	 */
	public void drawRect(int x, int y, int width, int height)
	{
		_paint.setStyle(Paint.Style.STROKE);
		_canvas.drawRect(x, y, x + width, y + height, _paint);
	}
	
	public void fillRect(int x, int y, int width, int height)
	{
		_paint.setStyle(Paint.Style.FILL);
		_canvas.drawRect(x, y, x + width, y + height, _paint);
	}
	
	/**
	 * Draws one line per row for VERTICAL, or one per column otherwise, and leaves the Paint color
	 * at the last line's color. A zero or negative count draws nothing.
	 */
	public void fillGradientBox(int color1, int color2, int x, int y, int width, int height, int orientation)
	{
		int i;
		int count;
		if (orientation == VERTICAL)
		{
			count = height;
		}
		else
		{
			count = width;
		}
		
		for (i = 0; i < count; ++i)
		{
			// The weight runs from count down to 0, so the first line is pure color1 and the last
			// is pure color2. For count 5: i=0 gives 5, i=4 gives 0. A single line is color1.
			int color = mixColor(color1, color2, count > 1 ? (count - 1 - i) * count / (count - 1) : count, count);
			setColor(color);
			if (orientation == VERTICAL)
			{
				drawLine(x, y + i, x + width - 1, y + i);
			}
			else
			{
				drawLine(x + i, y, x + i, y + height - 1);
			}
		}
	}	
	
	/**
	 * ratio weights fromColor and maxValue - ratio weights toColor in each channel. Input alpha is
	 * ignored, and maxValue must not be zero. Example: red 0xFF0000 to blue 0x0000FF with ratio 1
	 * of 4 gives r=(255*1)/4=63 and b=(255*3)/4=191.
	 */
	static int mixColor(int fromColor, int toColor, int ratio, int maxValue)
	{
		int r = (((fromColor>>16)&0xFF) * ratio + ((toColor>>16)&0xFF) * (maxValue - ratio)) / maxValue;
		int g = (((fromColor>>8)&0xFF) * ratio + ((toColor>>8)&0xFF) * (maxValue - ratio)) / maxValue;
		int b = (((fromColor>>0)&0xFF) * ratio + ((toColor>>0)&0xFF) * (maxValue - ratio)) / maxValue;
		
		// The blend is opaque: the top byte of the result is always 0xFF.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
