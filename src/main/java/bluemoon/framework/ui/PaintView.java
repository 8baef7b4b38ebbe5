/*
 * Base for hand-drawn views: each frame's canvas is wrapped in a Graphics with the view's Paint
 * and passed to the overridable onDraw(Graphics, Canvas). A press is recorded on down, marked
 * dragged on any move, and on release classified as a swipe, a quick tap, a double tap or a slow
 * tap, each reaching a protected hook. Pinches go through a ScaleGestureDetector to onZoom or
 * onShrink. The view always measures to a stored size that updateSize and configuration changes
 * replace.
 */
package bluemoon.framework.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import bluemoon.framework.graphics.Graphics;

public class PaintView extends View implements IBaseView {
	static private final int DOUBLE_TOUCH_DURATION = 400; // max time between two taps of a double touch
	/**
	 * Minimum travel on an axis, in raw screen pixels, for a release to count as movement along
	 * it.
	 */
	static private final float DELTA_MOVE = 50;
	/**
	 * Direction bits; a diagonal release can carry one vertical and one horizontal bit at once.
	 */
	public static final int DRAG_UP2DOWN = 0x1;
	public static final int DRAG_DOWN2UP = 0x2;
	public static final int DRAG_LEFT2RIGHT = 0x4;
	public static final int DRAG_RIGHT2LEFT = 0x8;
	protected int p_screenWidth;
	protected int p_screenHeight;
	
	protected Paint _paint;
	private int _viewId = 0;
	private float _touchX=0, _touchY=0;
	/**
	 * _firstTouchDownTime is the down time of the quick tap that may open a double tap;
	 * _maybeDoubleTouch stays set while that tap waits for a second one.
	 */
	private long _touchDownTime=0, _touchUpTime=0,_firstTouchDownTime=0 ;
	private boolean _maybeDoubleTouch = false;
	private ScaleGestureDetector _scaleGestureDetector;
	/**
	 * Set by any move event, cleared on down and again on release when travel is under DELTA_MOVE
	 * on both axes.
	 */
	private boolean _isDragged;
	protected PaintView(Context context) {
	        super(context);
	    }
	public PaintView(int viewId, BaseActivity c, int width, int height){
		this(c);
		_viewId = viewId;
		_scaleGestureDetector = new ScaleGestureDetector(c, new ScaleListener());
		_paint = new Paint();
		p_screenWidth = width;
		p_screenHeight = height;
	}
	public PaintView(int viewId, BaseActivity c) {
		this(viewId, c, c.p_screenWidth, c.p_screenHeight);
	}
	public int getViewId() {
		return _viewId;
	}

	@Override
	@SuppressLint({"DrawAllocation", "WrongCall"})
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Graphics g = new Graphics(canvas, _paint);
		onDraw(g, canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	         int actionType = event.getAction();
	         switch(actionType)
	         {
	             case MotionEvent.ACTION_DOWN:
	            	 _touchDownTime = System.currentTimeMillis();
	                 // Raw coordinates are screen-relative, and the hooks receive them that way.
	                 _touchX = event.getRawX();
	                 _touchY = event.getRawY();
	                 _isDragged = false;
	                 break;

	             case MotionEvent.ACTION_UP:
	            	 _touchUpTime = System.currentTimeMillis();
	            	 float x = event.getRawX();
	            	 float y = event.getRawY();
	            	 Log.v("drag", x + "," + y);
	            	 float dX = Math.abs(x-_touchX);
	            	 float dY = Math.abs(y-_touchY); 
	            	 
	            	 // Small jitter that still produced move events counts as a tap, not a swipe.
	            	 if(dX < DELTA_MOVE && dY < DELTA_MOVE) {
	            		 _isDragged = false;
	            	 }
	            	 int dragType = 0;
	            	 // When one axis has at least twice the other's travel it wins alone: dX=120,
	            	 // dY=40 sets only a horizontal bit. Otherwise each axis with at least
	            	 // DELTA_MOVE travel adds its bit: dX=80, dY=60 to the right and down gives
	            	 // DRAG_LEFT2RIGHT|DRAG_UP2DOWN = 0x5.
	            	 if(dX >= 2*dY) {
	            		 if(_touchX < x) {
	            			 dragType |= DRAG_LEFT2RIGHT;
	            		 } else if(_touchX > x) {
	            			 dragType |= DRAG_RIGHT2LEFT;
	            		 }
	            	 } else if(dY >= 2 * dX) {
	            		 if(_touchY < y) {
	            			 dragType |= DRAG_UP2DOWN;
	            		 } else if(_touchY > y) {
	            			 dragType |= DRAG_DOWN2UP;
	            		 }	            		 
	            	 } else {
	            		 if( dY >= DELTA_MOVE) {
		            		 if(_touchY < y) {
		            			 dragType |= DRAG_UP2DOWN;
		            		 } else if(_touchY > y) {
		            			 dragType |= DRAG_DOWN2UP;
		            		 }
		            	 }
	            		 if( dX >= DELTA_MOVE) {
		            		 if(_touchX < x) {
		            			 dragType |= DRAG_LEFT2RIGHT;
		            		 } else if(_touchX > x) {
		            			 dragType |= DRAG_RIGHT2LEFT;
		            		 }
		            	 }
	            	 }
	            	 // A swipe skips tap handling, and the hook's result becomes the event's
	            	 // result.
	            	 if(_isDragged) {
	            		 return onSwipeEvent(dragType, _touchX, _touchY, x, y);
	            	 }
	            	 
	            	 // Taps are reported at the midpoint of the press and release positions.
	            	 float touchX = (_touchX + x)/2;
	            	 float touchY = (_touchY + y)/2;
	            	 
	            	 // Presses under 200 ms are quick taps that can pair into a double tap; longer
	            	 // presses go to onSglTouch.
	            	 if (_touchUpTime - _touchDownTime < 200) {
	            		 if (_maybeDoubleTouch) {
	            			 // The window runs from the first tap's down to the second tap's up:
	            			 // down at 1000 ms and second up at 1330 ms gives 330 < 400, a double
	            			 // tap. onTouch still sees that second tap first and can claim it.
	            			 if (_touchUpTime - _firstTouchDownTime < DOUBLE_TOUCH_DURATION ) {
	            				 _maybeDoubleTouch = false;
	            				 if (!onTouch(touchX, touchY)){
	            					 return onDblTouch(touchX, touchY);	 
	            				 } else {
	            					 break; //eat up this event;
	            				 }
	            				
		    				} else { // over time limit for a double touch event
		    					// Too late to pair, so this tap opens a possible new pair.
		    					_maybeDoubleTouch = true;
		    					_firstTouchDownTime = _touchDownTime;
		    					return onTouch(touchX, touchY);
		    				}	            		 
	            		 } else {
        					_maybeDoubleTouch = true;
        					_firstTouchDownTime = _touchDownTime;
        					return onTouch(touchX, touchY);
	            		 }
	                 } else {
    					_maybeDoubleTouch = false;
    					if (!onTouch(touchX, touchY)){
    						return onSglTouch(touchX, touchY); 
    					}
    					return true;
	                 }
	         case MotionEvent.ACTION_MOVE:
	        	 _isDragged = true;
	          	 break;
	         } 
	         // Down and move events reach the scale detector; releases that returned above do not.
	         _scaleGestureDetector.onTouchEvent(event);
	         return true;
	         
	    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onHide();
	}

	public void onShown(boolean isRestart) {
	}
	public void onHide() {
		
	}

	/**
	 * Hooks return true when they handle the event. onTouch runs first for every tap, and a true
	 * result there suppresses onSglTouch and onDblTouch.
	 */
	protected boolean onDblTouch(float x, float y) {
		return false;
	}
	protected boolean onSglTouch(float x, float y) {
		return false;
	}	 
	protected boolean onTouch(float x, float y) { // return true if event is handled, false to do as default
		return false;
	}
	protected boolean onSwipeEvent(int type, float startX, float startY, float endX, float endY) {
		return false;
	}
	

	protected void onZoom(float scaleFactor) {
	}

	protected void onShrink(float scaleFactor) {
	}
	
	protected void onDraw(Graphics g, Canvas canvas) {
	}

	/**
	 * Posts the invalidate to the UI thread, so any thread may call it. The context must be a
	 * BaseActivity, as the public constructors ensure.
	 */
	public void refresh() {
		((BaseActivity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	invalidate();
            }
        });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public boolean onMenuItemSelected(MenuItem menuItem, int menuId) {
		return false;
	}
	@Override
	public boolean goBack() {
		return false;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 setMeasuredDimension(p_screenWidth, p_screenHeight);
    }
	public void updateSize(int screenWidth, int screenHeight) {
		p_screenWidth = screenWidth;
		p_screenHeight = screenHeight;
		// The size is set now as well as stored, so it holds before the next measure pass, and
		// that pass is asked for, so the view takes the new size.
		setMeasuredDimension(screenWidth, screenHeight);
		requestLayout();
		refresh();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Takes the whole display's pixel size, not the space the parent offers.
		DisplayMetrics display = getResources().getDisplayMetrics();
		updateSize(display.widthPixels, display.heightPixels);
	}
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Acts once per pinch, at its end: a factor above 1 zooms, and any other factor, including
         * exactly 1, shrinks.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (scaleFactor > 1) {
            	onZoom(scaleFactor);
            } else {
            	onShrink(scaleFactor);
            }
        }
	 }

}
