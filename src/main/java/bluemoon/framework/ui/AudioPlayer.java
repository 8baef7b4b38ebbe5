/*
 * Wraps Android's MediaPlayer and MediaRecorder in a vertical panel with two rows of buttons and a
 * seek bar, and can show video files full screen. Every button click goes through onClick to the
 * play, pause, stop, record, mark and loop methods. Every state change goes through switchState,
 * which tells the listener and re-enables the buttons on the UI thread. play builds a fresh
 * MediaPlayer and prepares it asynchronously; onPrepared starts it and launches run on a new
 * thread, which polls the position every 500 ms and jumps back to mark A while looping. A
 * recording lives in a temporary file that play uses in place of the audio file until
 * discardRecorded deletes it.
 */
package bluemoon.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import bluemoon.framework.io.FileStream;

import java.io.File;
import java.io.IOException;

/**
 * LinearLayout(VERTICAL) 
 * -- LinearLayout(HORIZONTAL) 
 * -- -- Button, Button .. top toolbar
 * -- SeekBar 
 * -- LinearLayout(HORIZONTAL) 
 * -- -- Button, Button .. bottom toolbar
 */

public class AudioPlayer extends LinearLayout implements Runnable, OnSeekBarChangeListener, OnClickListener,SurfaceHolder.Callback, OnPreparedListener{

	/**
	 * Values up to BT_FORWARD are single bits that can be OR'ed for setVisibilityButtons.
	 * BT_SHOW_VIDEO and BT_HIDE_VIDEO share bits with other buttons, so they act only as view ids,
	 * and setVisibilityButtons tests neither.
	 */
	public static final int BT_PLAY             = 1; 		// BUTTONS (also used as view ids)
	public static final int BT_PAUSE            = 2;
	public static final int BT_STOP             = 4;
	public static final int BT_MARK_A           = 8;
	public static final int BT_MARK_B           = 16;
	public static final int BT_LOOP             = 32;
	public static final int BT_RECORD           = 64;
	public static final int BT_BACKWARD         = 128;
	public static final int BT_FORWARD          = 256;
	public static final int BT_SHOW_VIDEO       = 257;
	public static final int BT_HIDE_VIDEO       = 258;
	
	/**
	 * Kept in _state, which is assigned only in its initializer and in switchState.
	 */
	public static final int PLAYER_READY        = 0; 		// PLAYER STATES
	public static final int PLAYER_PLAYING      = 1;
	public static final int PLAYER_PAUSE        = 2;
	public static final int PLAYER_LOOP         = 3;
	public static final int PLAYER_RECORDING    = 4;
	public static final int PLAYER_NONE         = 5;
	
	/**
	 * Null until play runs and set back to null by stop; pause, resume, seekTo, markA and similar
	 * methods assume play has already created it.
	 */
	private MediaPlayer 	_player = null;
	private MediaRecorder 	_recorder = null;
	private SeekBarExt	 	_seekbar = null;
	private LinearLayout    _topToolbar = null;
	private LinearLayout    _bottomToolbar = null;
	
	Drawable 				_background = null;
	
	private String 			_audioFile;
	/**
	 * While non-null, play reads from this path instead of _audioFile; discardRecorded deletes the
	 * file and clears the field.
	 */
	private String 			_tempRecordFile;
	// The file that playRecorded replaced with the recording, given back when it is discarded.
	private String 			_replacedAudioFile;

	/**
	 * Time of the previous click; onClick treats two clicks less than DOUBLE_CLICK_TIME_DELTA
	 * apart as a double click, and only the video surface acts on that.
	 */
	private long 			lastClickTime = 0;
	private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
	
	/**
	 * Orientation read by showVideo and given back by hideVideo when it was not landscape.
	 */
	private int 			_orientation;
	
	private Activity 		_context;
	private BaseActivity 	_activity;
	private VideoLayout		_videoPanel;
	
	private int 			_colorMarked = Color.argb(255, 0, 128, 0);
	private int 			_colorPlayed = Color.argb(255, 255, 201, 14);
	/**
	 * Player positions in milliseconds; -1 means unset. markA always clears B, and markB clears
	 * both when B does not come after A.
	 */
	private int 			_markedB = -1, _markedA = -1;
	private int 			_state = PLAYER_NONE;
	
	private Button 			_btPlay, _btPause, _btStop, _btRecord, _btLoop, _btBackward, _btForward, _btMarkA, _btMarkB, _btVideo;
		
    private OnCompletionListener 	_completedListener;
    /**
     * Activity content that showVideo replaces with the video panel; hideVideo puts it back.
     */
    private View 					_lastView;
	private SurfaceView 	_videoViewer;
	private boolean 		_isVideoVisible;
	
	private IPlayerStateListener _stateListener = null;
		
	public interface IPlayerStateListener {
		void onStateChange(AudioPlayer player, int oldState, int newState);
	}	
	
	/**
	 * Seek bar whose progress drawable is swapped for a RoundedDrawable at each layout, so the
	 * track shows both the played part and the A–B marks.
	 */
	class SeekBarExt extends SeekBar {
		RoundedDrawable _progressBar = null;

		public SeekBarExt(Context context) {
			super(context);
			_progressBar = new RoundedDrawable(2, Color.argb(255, 255, 255, 153), _colorPlayed, _colorMarked);
		}

		protected void onLayout (boolean changed, int left, int top, int right, int bottom){
			super.onLayout(changed, left, top, right, bottom);
			// The new drawable has no bounds of its own, so the bounds of the drawable it replaces
			// are copied to keep it inside the track area.
			Rect bounds = getProgressDrawable().getBounds();
			setProgressDrawable(_progressBar);
			this.getProgressDrawable().setBounds(bounds);
		}

		public void setMarkedRange(int msecFrom, int msecTo) {
			_progressBar.setMarkedRange(msecFrom, msecTo, this.getMax());
		}
		
		protected synchronized void onDraw(Canvas canvas) {
			// Pushes the current fraction into the drawable before the superclass paints, so each
			// frame shows the latest progress.
			_progressBar.setProgress(this.getProgress(), this.getMax());
			super.onDraw(canvas);
		}

		/**
		 * Tints only the ClipDrawable layers with SRC_IN and leaves the other layers as they are.
		 */
		public void setProgressBarColor(int color){
			LayerDrawable ld = (LayerDrawable) this.getProgressDrawable();
			int count = ld.getNumberOfLayers();
			for(int i = 0; i < count; i++){
				Drawable d = ld.getDrawable(i);
				if (d instanceof ClipDrawable)
					d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}

	}
	
	/**
	 * Paints three layers in order: a rounded background, the played part from the left edge, and
	 * the marked span where it overlaps the played part. Positions are held as fractions of the
	 * seek bar maximum.
	 */
	class RoundedDrawable extends Drawable {
		private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int _bckGrndColor, _progressColor, _markedColor;
		private int _radius = 0;
		private float _progressVal = 0;
		private float _msecFrom = -1, _msecTo = -1; 

		public RoundedDrawable(int radius, int bckGrndColor, int progressColor, int markedColor) {
			_bckGrndColor = bckGrndColor;
			_progressColor = progressColor;
			_paint.setStyle(Paint.Style.FILL);
			_radius = radius;
			_markedColor = markedColor;
		}

		public void setProgress(int msec, int maxValue) {
			// Example: 1500 ms with a maximum of 6000 gives 0.25. A zero maximum gives infinity or
			// NaN in float division, not an exception.
			_progressVal = (float) msec/maxValue;
		}

		public void setMarkedRange(int msecFrom, int msecTo, int maxValue) {
			// An unset mark of -1 gives a negative fraction, for example -1/6000, and draw then
			// skips the marked span.
			_msecFrom = (float) msecFrom/maxValue;
			if (msecTo == -1) _msecTo = maxValue; 
			else _msecTo = (float) msecTo/maxValue;
		}

		public void draw(Canvas canvas) {
			RectF rect = new RectF(getBounds());
			float maxWidth = rect.width();
			
			_paint.setColor(_bckGrndColor);
			canvas.drawRoundRect(rect, _radius, _radius, _paint);
			
			// Only the background is painted when the bounds have no width or nothing has been
			// played yet.
			if (rect.width() > 0 && _progressVal > 0) {
				_paint.setColor(_progressColor);
				float progressX = _progressVal * maxWidth;
				rect.right = _radius + progressX;
				canvas.drawRoundRect(rect, _radius, _radius, _paint);
				
				// The marked span is cut off at the played part. Example: width 600, from 0.25, to
				// 0.75, progress 0.5 gives fromX 150, toX clamped to 300, and a rectangle from 150
				// to 300. Nothing is marked when progress is still left of fromX.
				if (_msecFrom >= 0) {
					float fromX = _msecFrom * maxWidth;
					float toX = _msecTo * maxWidth;
					_paint.setColor(_markedColor);
					if (progressX <= toX) toX = progressX;
					if (fromX < progressX) {
						rect.left = fromX;
						rect.right = toX;
						_paint.setColor(_markedColor);
						canvas.drawRect(rect, _paint);
					}
				}
			}
		}

		/**
		 * Alpha and colour filters are ignored, and the drawable always reports itself as
		 * translucent.
		 */
		public void setAlpha(int alpha) { }
		public void setColorFilter(ColorFilter cf) { }
		public int getOpacity() { return PixelFormat.TRANSLUCENT; }
	}
	
	/**
	 * Full-screen panel that holds the video surface; its goBack override calls hideVideo and
	 * reports true.
	 */
	class VideoLayout extends FrameLayout {
		public VideoLayout(BaseActivity context) {
			super(0, context);
		}

		@Override
		public boolean goBack() {
			hideVideo();
			return true;
		}
	}
		
	/**
	 * The context is cast to Activity here and to BaseActivity for the video panel, so it must be
	 * both or construction throws ClassCastException.
	 */
	public AudioPlayer(Context context) {
		super(context);
		_context = (Activity)context;
		// One LayoutParams object is shared by every button and both toolbars, so changing it
		// changes all of them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(3, 3, 3, 3);
		
		// TOOLBAR 1 BUTTONS
		_btPlay = new Button(context); 	       		               
		_btPlay.setText("  \u25ba  "); 
		_btPlay.setId(BT_PLAY); 
		_btPlay.setTextColor(Color.BLUE);		
		_btPlay.setOnClickListener(this);		
		_btPlay.setLayoutParams(params);
		
		_btPause = new Button(context); 	       		               
		_btPause.setText("  \u25a1  "); 
		_btPause.setId(BT_PAUSE); 
		_btPause.setOnClickListener(this);		
		_btPause.setLayoutParams(params);
		
		_btRecord = new Button(context); 	       		               
		_btRecord.setText("  \u25cf  "); 
		_btRecord.setId(BT_RECORD); 
		_btRecord.setTextColor(Color.RED);		
		_btRecord.setOnClickListener(this);		
		_btRecord.setLayoutParams(params);
		
		_btStop = new Button(context); 	       		               
		_btStop.setText("  \u25a0  "); 
		_btStop.setId(BT_STOP); 
		_btStop.setOnClickListener(this);		
		_btStop.setLayoutParams(params);
		
		_btLoop = new Button(context); 	       		               
		_btLoop.setText("  \u25ca  "); 
		_btLoop.setId(BT_LOOP); 
		_btLoop.setTextColor(_colorMarked);		
		_btLoop.setOnClickListener(this);		
		_btLoop.setLayoutParams(params);
				
		_btMarkA = new Button(context); 	       		               
		_btMarkA.setText("   \u2039   "); 
		_btMarkA.setId(BT_MARK_A); 
		_btMarkA.setOnClickListener(this);		
		_btMarkA.setLayoutParams(params);
		
		_btMarkB = new Button(context); 	       		               
		_btMarkB.setText("   \u203a   "); 
		_btMarkB.setId(BT_MARK_B); 
		_btMarkB.setOnClickListener(this);		
		_btMarkB.setLayoutParams(params);
		
		_btBackward = new Button(context); 	       		               
		_btBackward.setText("  \u2039\u2039  "); 
		_btBackward.setId(BT_BACKWARD); 
		_btBackward.setOnClickListener(this);		
		_btBackward.setLayoutParams(params);
		
		_btForward = new Button(context); 	       		               
		_btForward.setText("  \u203a\u203a  "); 
		_btForward.setId(BT_FORWARD); 
		_btForward.setOnClickListener(this);		
		_btForward.setLayoutParams(params);
		
		_btVideo = new Button(context); 	       		               
		_btVideo.setText("o_O"); 
		_btVideo.setId(BT_SHOW_VIDEO); 
		_btVideo.setOnClickListener(this);		
		_btVideo.setLayoutParams(params);
		
		// TIME SEEK BAR
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(3, 3, 3, 3);
				
		_seekbar = new SeekBarExt(context);
		_seekbar.setOnSeekBarChangeListener(this);		
		_seekbar.setLayoutParams(lp);	
					
		// TOPBAR
		_topToolbar = new LinearLayout(context);
		_topToolbar.setOrientation(LinearLayout.HORIZONTAL);
		_topToolbar.addView(_btStop);		
		_topToolbar.addView(_btPause);
		_topToolbar.addView(_btRecord);
		_topToolbar.addView(_btBackward);
		_topToolbar.addView(_btPlay);						
		_topToolbar.addView(_btForward);			
		_topToolbar.setLayoutParams(params);
		
		// BOTTOM BAR
		_bottomToolbar = new LinearLayout(context);
		_bottomToolbar.setOrientation(LinearLayout.HORIZONTAL);
		_bottomToolbar.addView(_btMarkA);		
		_bottomToolbar.addView(_btLoop);
		_bottomToolbar.addView(_btMarkB);
		_bottomToolbar.addView(_btVideo);		
		_bottomToolbar.setLayoutParams(params);
		
		// MAIN PANEL
		setOrientation(LinearLayout.VERTICAL);
		addView(_topToolbar);
		addView(_seekbar);
		addView(_bottomToolbar);
		// _state starts as PLAYER_NONE, so Record is the only button enabled at first.
		updateToolbarButtons();
			
		// onLayout installs this drawable in place of any background set on the panel.
		_background = new RoundedDrawable(3, Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
				
		// VIDEO PANEL 
		_videoPanel = new VideoLayout((BaseActivity)context);
		_videoPanel.setBackgroundColor(Color.BLACK);
		// A click on the surface carries the id BT_HIDE_VIDEO into onClick, where only a double
		// click closes the video.
		_videoViewer = new SurfaceView(context);
		_videoViewer.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		_videoViewer.setKeepScreenOn(true);
		_videoViewer.setClickable(true);
		_videoViewer.setId(BT_HIDE_VIDEO);
		_videoViewer.setOnClickListener(this);
		_videoPanel.addView(_videoViewer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {  // consumes every touch event
		return true;  
	} 

	/**
	 * The background is replaced only when one is already set, and it keeps that background's
	 * bounds.
	 */
	protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		Drawable db = getBackground();
		if (db != null) {
			Rect bounds = db.getBounds(); 
			setBackground(_background);
			_background.setBounds(bounds);
		}
	}
	
	public int getCurrentState() { return _state; }
	
	/**
	 * Both delegates need a player created by play, or they throw NullPointerException.
	 */
	public int getCurrentPosition() { return _player.getCurrentPosition(); }
	
	public void seekTo(int msec) { _player.seekTo(msec); }

	public void setPlayerStateListener(IPlayerStateListener listener) {
		_stateListener = listener;
	}
	
	/**
	 * The listener hears about every call, even when the old and new state are the same, and is
	 * told before the buttons are refreshed.
	 */
	protected void switchState(int newState) {
		int oldState = _state;
		_state = newState;
		if (_stateListener != null) {
			_stateListener.onStateChange(this, oldState, _state);
		}
		updateToolbarButtons();
	}
	
	protected void updateToolbarButtons() {
		// The button update is posted to the UI thread, so switchState can be called from code
		// running on other threads.
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        switch (_state) {
		            case PLAYER_READY:
		        		_btPlay.setEnabled(true);
		        		_btPause.setEnabled(false);
		        		_btStop.setEnabled(false);
		        		_btMarkA.setEnabled(false);		
		        		_btMarkB.setEnabled(false);
		        		_btLoop.setEnabled(false);
		        		_btRecord.setEnabled(true);
		        		_seekbar.setEnabled(false);
		        		_btBackward.setEnabled(false);		
		        		_btForward.setEnabled(false);	
		        		_btVideo.setEnabled(false);		
		        		_seekbar.setProgress(0);
		        		break;
		            case PLAYER_PLAYING:
		        		_btPlay.setEnabled(false);
		        		_btPause.setEnabled(true);
		        		_btStop.setEnabled(true);
		        		_btMarkA.setEnabled(true);
		        		// Mark B and Loop are enabled only for a mark A above 0, so a mark set at
		        		// position 0 leaves them off here.
		        		_btMarkB.setEnabled(_markedA > 0);
		        		_btLoop.setEnabled(_markedA > 0);
		        		_btRecord.setEnabled(false);
		        		_btBackward.setEnabled(true);		
		        		_btForward.setEnabled(true);
		        		_btVideo.setEnabled(isVideo());		
		        		_seekbar.setEnabled(true);
		        		break;
		            case PLAYER_PAUSE:
		        		_btPlay.setEnabled(true);
		        		_btPause.setEnabled(false);
		        		_btStop.setEnabled(true);
		        		_btMarkA.setEnabled(true);
		        		_btMarkB.setEnabled(_markedA > 0);
		        		_btLoop.setEnabled(_markedA > 0);
		        		_btRecord.setEnabled(false);
		        		_btBackward.setEnabled(true);		
		        		_btForward.setEnabled(true);
		        		_btVideo.setEnabled(false);		
		        		_seekbar.setEnabled(true);
		            	break;
		            case PLAYER_LOOP:
		        		_btPlay.setEnabled(false);
		        		_btPause.setEnabled(true);
		        		_btStop.setEnabled(true);
		        		_btMarkA.setEnabled(true);
		        		_btMarkB.setEnabled(_markedA > 0);
		        		_btLoop.setEnabled(_markedA > 0);
		        		_btRecord.setEnabled(false);
		        		_btBackward.setEnabled(true);		
		        		_btForward.setEnabled(true);
		        		_btVideo.setEnabled(isVideo());
		        		_seekbar.setEnabled(true);
		            	break;
		            case PLAYER_RECORDING:
		        		_btPlay.setEnabled(false);
		        		_btPause.setEnabled(false);
		        		_btStop.setEnabled(true);
		        		_btMarkA.setEnabled(false);		
		        		_btMarkB.setEnabled(false);
		        		_btLoop.setEnabled(false);
		        		_btRecord.setEnabled(false);
		        		_btBackward.setEnabled(false);		
		        		_btForward.setEnabled(false);
		        		_btVideo.setEnabled(false);		
		        		_seekbar.setEnabled(false);
		            	break;			
		            case PLAYER_NONE:
		        		_btPlay.setEnabled(false);
		        		_btPause.setEnabled(false);
		        		_btStop.setEnabled(false);
		        		_btMarkA.setEnabled(false);		
		        		_btMarkB.setEnabled(false);
		        		_btLoop.setEnabled(false);
		        		_btRecord.setEnabled(true);
		        		_seekbar.setEnabled(false);
		        		_btBackward.setEnabled(false);		
		        		_btForward.setEnabled(false);
		        		_btVideo.setEnabled(false);		
		        		_seekbar.setProgress(0);
		            	break;
		        }
			}
		});
	}
	
	/**
	 * Each flag bit is tested on its own. Example: BT_PLAY | BT_STOP = 5 changes only Play and
	 * Stop; the video button is never affected.
	 */
	public void setVisibilityButtons(int buttonFlags, int visibility) {
		if ( (BT_LOOP 		& buttonFlags) > 0) _btLoop.setVisibility(visibility);
		if ( (BT_MARK_A 	& buttonFlags) > 0) _btMarkA.setVisibility(visibility);
		if ( (BT_MARK_B 	& buttonFlags) > 0) _btMarkB.setVisibility(visibility);
		if ( (BT_PAUSE 		& buttonFlags) > 0) _btPause.setVisibility(visibility);
		if ( (BT_PLAY 		& buttonFlags) > 0) _btPlay.setVisibility(visibility);
		if ( (BT_RECORD 	& buttonFlags) > 0) _btRecord.setVisibility(visibility);
		if ( (BT_STOP 		& buttonFlags) > 0) _btStop.setVisibility(visibility);
		if ( (BT_FORWARD 	& buttonFlags) > 0) _btForward.setVisibility(visibility);
		if ( (BT_BACKWARD 	& buttonFlags) > 0) _btBackward.setVisibility(visibility);
	}

	public void setCompletedListener(OnCompletionListener listener) {
		_completedListener = listener;
	}
		
	/**
	 * Only the state changes: null gives PLAYER_NONE and anything else gives PLAYER_READY. A
	 * player that is already running is left alone.
	 */
	public void setAudioFile(String audioFile) {
		_audioFile = audioFile;
		switchState(_audioFile == null ? PLAYER_NONE : PLAYER_READY);
	}
	
	public String getAudioFile() { return _audioFile; }
	
	public void markA() {
		// The listener is called with the same old and new state so it can notice the new mark.
		// The seek bar then shows a span from A to the end, because B is -1.
		_markedA = _player.getCurrentPosition(); 
		_markedB = -1;
		_btMarkA.setEnabled(true);
		_btMarkB.setEnabled(true);
		_btLoop.setEnabled(_markedA >= 0);
		if (_stateListener != null) _stateListener.onStateChange(this, _state, _state); 
		_seekbar.setMarkedRange(_markedA, _markedB);  
	}
	
	public void markB() {
		_markedB = _player.getCurrentPosition(); 
		// B must come after A. Example: A 5000, B taken at 3000 clears both marks, and only Mark A
		// stays usable.
		if (_markedB > _markedA) {
			_btMarkA.setEnabled(true);
			_btMarkB.setEnabled(true);
		} else {
			_markedA = -1;
			_markedB = -1;
			_btMarkA.setEnabled(true);
			_btMarkB.setEnabled(false); 
		}
		_btLoop.setEnabled(_markedA >= 0);
		if (_stateListener != null) _stateListener.onStateChange(this, _state, _state);
		_seekbar.setMarkedRange(_markedA, _markedB); 
	}

	public boolean getRepeatable() { return _markedA >= 0; }

	public boolean getRecordedPlaybackable() { return _tempRecordFile != null; }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the setProgress calls from run arrive with fromUser false.
		// If the seek throws, for example with no player, the seek bar is disabled.
		if (fromUser){
			try {
				_player.seekTo(progress);
				if (_player.isPlaying()) switchState(PLAYER_PLAYING);
			} catch (Exception e) { seekBar.setEnabled(false); }
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) { }

	public void onStopTrackingTouch(SeekBar seekBar) { }

	/**
	 * This runs on its own thread started by onPrepared. Every 500 ms it copies the position to
	 * the seek bar and ends once the position reaches the duration read at start, or once play or
	 * stop has replaced the player it was started for.
	 */
	public void run() {
		// The player is kept locally so the loop can end once play or stop replaces or clears
		// _player. The duration is read only once, as the seek bar maximum.
		if (_player == null) return;
		MediaPlayer player = _player;
		int currentPosition = 0;
		int total = _player.getDuration();
		_seekbar.setMax(total);
		while (currentPosition < total && player == _player) {
			try {
				Thread.sleep(500);
				if (_player.isPlaying()) {
					currentPosition = _player.getCurrentPosition();
					// While looping, passing mark B jumps back to A. Example: A 2000, B 8000, a
					// poll at 8300 seeks to 2000 and shows 2000 on the bar.
					if (_state == PLAYER_LOOP && _markedB >= 0 && currentPosition >= _markedB) {
						resumeAt(_markedA);
						currentPosition = _markedA;
					}
					_seekbar.setProgress(currentPosition);
				}
			} catch (InterruptedException e) { 
			} catch (Exception e) {	}
		}
		// Exceptions inside the loop are ignored, for example calls on a released or null player,
		// until the loop test sees the changed field; the bar is then reset to 0.
		_seekbar.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		boolean isDoubleClick = false;
		// Example: clicks at 1000 ms and 1250 ms are 250 apart, which is under 300, so the second
		// one is a double click.
		if ((clickTime - lastClickTime) < DOUBLE_CLICK_TIME_DELTA){
			isDoubleClick = true;
	    }	            
		lastClickTime = clickTime;		
	    switch (v.getId()) {
	        case BT_PLAY: 	
	        	// From pause, Play continues at the current position; in any other state it
	        	// restarts the file through play.
	        	if (_state == PLAYER_PAUSE) resume();
	        	else play();
	        	break;
	        case BT_PAUSE: 	pause(); break; 
	        case BT_STOP: 	
	        	if (_state == PLAYER_RECORDING) stopRecord();
	        	else stop(); 
	        	break; 
	        case BT_RECORD: record(); break;
	        case BT_LOOP: 	
	        	// resumeAt switches to PLAYER_PLAYING first unless the state is already
	        	// PLAYER_LOOP, and the next line then sets the loop state.
	        	resumeAt(_markedA);
	        	switchState(PLAYER_LOOP);
	        	break;
	        case BT_MARK_A: markA(); break;
	        case BT_MARK_B: markB(); break;
	        // Backward jumps 3000 ms and forward 2000 ms; both do nothing when the target falls
	        // outside the file.
	        case BT_BACKWARD: backward(3000); break;	        	
	        case BT_FORWARD: forward(2000); break;
	        case BT_HIDE_VIDEO: 
	        	// The break runs whether or not the click was double, so a single click on the
	        	// surface does nothing.
	        	if (isDoubleClick)
	        		hideVideo(); break;	        	
	        case BT_SHOW_VIDEO: showVideo(); break;
	    }
	}

	public View getVideoViewer() { return _videoPanel; }

	public void hideVideo() {
		// The display is detached before the surface leaves the screen. Content and orientation
		// are restored only when showVideo saved a view.
		if (_player != null && isVideo())
			_player.setDisplay(null);
		if (_lastView != null) {
			// showVideo forces landscape only when the orientation was something else, so only
			// then is it put back.
			if (_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				_activity.setRequestedOrientation(_orientation);
			_activity.setContentView(_lastView);
		}
		_context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_isVideoVisible = false;
	}

	public void showVideo() {
		// setActivity must have been called first, because _activity is used with no null check.
		if (_player == null || !isVideo()) return;
		_lastView = _activity.getContentView();
		_orientation = _activity.getScreenOrientation();
		DisplayMetrics display = getResources().getDisplayMetrics();
		int screenWidth, screenHeight;
		// Display metrics still describe the old orientation while the switch to landscape is
		// pending, so width and height are swapped to match the landscape screen.
		if (_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			screenWidth = display.heightPixels; screenHeight = display.widthPixels;
		} else {
			screenWidth = display.widthPixels; screenHeight = display.heightPixels;
		}

		_activity.setContentView(_videoPanel);

		SurfaceHolder sh = _videoViewer.getHolder();
		sh.setKeepScreenOn(true);
		// The player is attached to the surface in surfaceCreated, once the surface exists.
		sh.addCallback(this);

		int videoWidth = _player.getVideoWidth(), videoHeight = _player.getVideoHeight();
		float videoProportion = (float) videoWidth / (float) videoHeight;
		float screenProportion = (float) screenWidth / (float) screenHeight;
		ViewGroup.LayoutParams lp = _videoViewer.getLayoutParams();
		// Fits the video to the screen, keeping its aspect ratio and never enlarging it. Example:
		// a 1920x1080 video (1.78) on a 1280x800 screen (1.6) is wider, and because 1280 < 1920 it
		// gets 1280x720.
		if (videoProportion > screenProportion) {
			if (screenWidth < videoWidth){
				lp.width = screenWidth;
				lp.height = (int) (screenWidth / videoProportion);
			}
			else {
				lp.width = videoWidth;
				lp.height = (int) (videoWidth / videoProportion);				
			}
		} else {
			if (screenHeight < videoHeight) {
				lp.height = screenHeight;
				lp.width = (int) (screenHeight * videoProportion);
			}else {
				lp.height = videoHeight;
				lp.width = (int) (videoHeight * videoProportion);				
			}
		}
		_videoViewer.setLayoutParams(lp);

		_context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_isVideoVisible = true;
	}
	
	private boolean isVideo() {
		// Chosen only by file extension, not by the content; a null _audioFile throws
		// NullPointerException.
		return _audioFile.endsWith(".mp4") || _audioFile.endsWith(".3gp")|| _audioFile.endsWith(".flv");
	}

	public void setActivity(BaseActivity activity) { _activity = activity; }

	/**
	 * stop runs first to release any earlier player and clear the marks; onPrepared starts the new
	 * player when prepareAsync finishes. Failures are only printed.
	 */
	public void play()
	{
		try {
			Log.v("File", _audioFile);
			stop();	
			
			_player = new MediaPlayer();
			_player.setOnPreparedListener(this);
			
			_btVideo.setEnabled(isVideo());
			
			_player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the video is closed and the state returns to ready before the
					// outside listener is told.
					if (_isVideoVisible) hideVideo();
					switchState(PLAYER_READY);
				    if (_completedListener != null) 
				    	_completedListener.onCompletion(mp);
				}
	        });  
			_player.setOnErrorListener(new OnErrorListener() {					
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.v("mp", what + "??" + extra);
					// Returning false means the error is not handled here, so MediaPlayer goes on
					// to call the completion listener.
					return false;
				}
			});

			// While a recording exists, it takes the place of _audioFile as the data source.
			if (_tempRecordFile == null) 
				_player.setDataSource(_audioFile);
			else // reproduction de l'enregistrement
				_player.setDataSource(_tempRecordFile); 				
			
			_player.prepareAsync();  	 // puis 'onPrepared'
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

    /**
     * The state changes before start, and each prepare starts a new polling thread; the thread of
     * the previous player stops because _player has changed.
     */
    public void onPrepared(MediaPlayer player) {		
		switchState(PLAYER_PLAYING);    	
    	player.start();
		new Thread(this).start();
    }

	public void pause()
	{
		try {
			_player.pause();
			switchState(PLAYER_PAUSE);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * In loop state the state is left as it is, so run keeps jumping back to A.
	 */
	public void resumeAt(int msec)
	{
		try {
			_player.seekTo(msec);
			if (!_player.isPlaying()) _player.start();
			if (_state != PLAYER_LOOP) switchState(PLAYER_PLAYING);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void forward(int ms)
	{
		try {
			int msec = _player.getCurrentPosition() + ms;
			// Example: position 9000, duration 10000, plus 2000 gives 11000, which is past the
			// end, so nothing happens.
			if (msec <= _player.getDuration()) _player.seekTo(msec);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void backward(int ms)
	{
		try {
			int msec = _player.getCurrentPosition() - ms;
			// Example: position 2000 minus 3000 gives -1000, so no seek is done; the position is
			// not clamped to 0.
			if (msec >= 0) _player.seekTo(msec); 		
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void loop()
	{
		try {
			// The state is set to loop before resumeAt, so resumeAt does not switch it to playing.
			switchState(PLAYER_LOOP);
			resumeAt(_markedA);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void resume()
	{
		try {
			_player.start();
			switchState(PLAYER_PLAYING);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void stop()
	{
		// The marks and their span on the seek bar are cleared even when there is no player, and
		// the state becomes ready in either case.
		_markedB = -1;
		_markedA = -1;
		_seekbar.setMarkedRange(_markedA, _markedB);
		try {
			if (_player != null) {
				if(_player.isPlaying()) _player.stop();
				_player.release();
				// Clearing the field also makes the polling thread in run leave its loop.
				_player = null;
			}
			switchState(PLAYER_READY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ENREGISTRE
	/**
	 * Returns false when there is no recording or the copy fails.
	 */
	public boolean saveRecordAs(String destFileName)
	{
		try {
			// A null recording path makes this copy fail, which gives the false result.
			FileStream.copyFile(_tempRecordFile, destFileName);
			return true;
		} catch (Exception e) {	
			e.printStackTrace();
			return false;
		}
	}

	public void record() {
		try {
			// Any earlier recording is deleted first. The path is fixed inside the app's files
			// directory, so each recording overwrites the last.
			discardRecorded();
			_tempRecordFile = getContext().getFilesDir().getPath() + "/~recordedFile.au";
			_recorder = new MediaRecorder();
			_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			_recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 	// AMR_NB ou DEFAULT
			_recorder.setOutputFile(_tempRecordFile);			
			_recorder.prepare();      
			_recorder.start();
			// The state becomes recording only after start succeeds; on an exception the state is
			// left unchanged.
			switchState(PLAYER_RECORDING);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopRecord()
	{
		try {
			if (_recorder != null) {
				_recorder.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// The recorder is released even when stop fails.
			if (_recorder != null) {
				_recorder.release();
				_recorder = null;           
				// The state goes back to ready only when a recorder existed.
				switchState(PLAYER_READY);
			}
		}
	}

	public void playRecorded() {
		// The original file is saved only when the recording is not already current, so calling
		// this twice does not overwrite it with the temporary path.
		if (_tempRecordFile != null && !_tempRecordFile.equals(_audioFile)) _replacedAudioFile = _audioFile;
		setAudioFile(_tempRecordFile);
		play();
	}

	public void discardRecorded() {
		try {
			// After deletion the field is null, so play returns to _audioFile, given back if
			// playRecorded replaced it, and getRecordedPlaybackable returns false.
			if (_tempRecordFile != null) {
				// If the recording was made the current file, the file it replaced becomes current
				// again before the recording is deleted.
				if (_tempRecordFile.equals(_audioFile)) _audioFile = _replacedAudioFile;
				File file = new File(_tempRecordFile);
				file.delete(); 
				_tempRecordFile = null;
			} 
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		// The surface can only be created from showVideo, which returns early without a player, so
		// _player is set here.
		_player.setDisplay(sh);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }	
}
