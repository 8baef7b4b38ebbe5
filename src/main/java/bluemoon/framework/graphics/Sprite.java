/*
 * Animates a sprite sheet split into a grid of equal frames, numbered row by row from the top
 * left. update steps the current frame forward or backward between a start and an end index,
 * wrapping at either end. draw copies that frame's cell of the bitmap to a canvas position.
 */
package bluemoon.framework.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Sprite
{
	public static final int DIRECTION_FORWARD = 1;
	public static final int DIRECTION_BACKWARD = 2;
	
	/**
	 * These rectangles are shared and overwritten by every draw call of every Sprite.
	 */
	static Rect s_src = new Rect();
	static Rect s_dst = new Rect();

	private Bitmap _bmp;
	private int _cols;
	private int _rows;
	private int _width;
	private int _height;
	
	private int _frameSpeed = 1;
	private int _currentFrame = 0;
	private int _maxFrame = 0;
	private int _frameCount = 0;
	
	private int _startFrameIndex = 0;
	private int _direction = DIRECTION_FORWARD;
	
	public Sprite(Bitmap bmp, int xcols, int yrows, int startFrame, int endFrame)
	{
		_bmp = bmp;
		_cols = xcols;
		_rows = yrows;
		_width = bmp.getWidth() / _cols; 
		_height = bmp.getHeight() / _rows; 
		_maxFrame = _cols*_rows - 1;
		// endFrame narrows the range only when it is above 0 and below the last cell. Otherwise
		// every frame up to cols*rows-1 plays.
		if (endFrame > 0 && endFrame < _maxFrame)
		{
			_maxFrame = endFrame;
		}
		_startFrameIndex = startFrame;
		_currentFrame = startFrame;
		_direction = DIRECTION_FORWARD;
	}
	
	public Sprite(Bitmap bmp, int xcols, int yrows, int endFrame)
	{
		this(bmp, xcols, yrows, 0, endFrame);
	}
	
	public Sprite(Bitmap bmp, int xcols, int yrows)
	{
		this(bmp, xcols, yrows, 0, 0);
	}
	
	public void setFrameRate(int speed)
	{
		_frameSpeed = speed;
	}
	
	public void setDirection(int direction)
	{
		_direction = direction;
		
		switch(_direction)
		{
			case DIRECTION_FORWARD:
				_currentFrame = _startFrameIndex;
				break;
				
			case DIRECTION_BACKWARD:
				_currentFrame = _maxFrame;
				break;
		}
	}
	
	/**
	 * Frames change once every frameSpeed+1 calls. With speed 1 the counter goes from 0 to 1, then
	 * the next call advances the frame and resets the counter to 0. With speed 0 the frame
	 * advances on every call.
	 */
	public void update()
	{
		if (_frameCount >= _frameSpeed)
		{
			switch(_direction)
			{
				case DIRECTION_FORWARD:
					_currentFrame ++;
					if (_currentFrame > _maxFrame)
					{
						_currentFrame = _startFrameIndex;
					}
					break;
					
				case DIRECTION_BACKWARD:
					_currentFrame--;
					if (_currentFrame < _startFrameIndex)
					{
						_currentFrame = _maxFrame;
					}
					break;
			}
			
			_frameCount = 0;
		}
		else
		{
			_frameCount++;
		}
	}
	
	public static void draw(Bitmap bmp, int xstart, int ystart, int nwidth, int nheight, Canvas c, int x, int y)
	{
		s_src.set(xstart, ystart, xstart + nwidth, ystart + nheight);
		s_dst.set(x, y, x + nwidth, y + nheight);
		c.drawBitmap(bmp, s_src, s_dst, null);
	}
	
	public void draw(Canvas canvas, int xs, int ys)
	{
		// Example: frame 7 on a 4-column sheet lies at column 7%4=3, row 7/4=1.
		int xstart = _currentFrame % _cols * _width;
		int ystart = _currentFrame / _cols * _height;
		
		draw(_bmp, xstart, ystart, _width, _height, canvas, xs, ys);
	}
}
