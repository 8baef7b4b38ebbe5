/*
 * Vertical layout of three parts: a header row, a main container that takes the remaining height,
 * and a footer row inside a horizontal scroller. Buttons created through the add methods all share
 * one listener, which forwards the clicked button's id to the abstract onToolbarClick. Subclasses
 * fill the main area with addMainView and react to toolbar clicks by id.
 */
package bluemoon.framework.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

public abstract class DetailView extends LinearLayout {

	private LinearLayout _header;
	private LinearLayout _mainContainer;
	private LinearLayout _footer;

	private LinearLayout.LayoutParams _layoutParams;
	/**
	 * One listener serves every header and footer button and tells them apart only by view id, so
	 * buttons with the same id cannot be told apart.
	 */
	private ToolbarListener _listener = new ToolbarListener();

	public DetailView(int id, BaseActivity context) {
		super(id, context);
		
		setOrientation(VERTICAL);

		// _layoutParams is used as a scratch object for each section; each section gets a new
		// instance, so reassigning it does not change the views already added.
		_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_layoutParams.setMargins(0, 1, 0, 1);
		_layoutParams.gravity = Gravity.CENTER;
		_header = new LinearLayout(0, context);
		_header.setLayoutParams(_layoutParams);
		_header.setOrientation(HORIZONTAL);
		_header.setBackgroundColor(Color.LTGRAY);
		addView(_header);

		_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		_layoutParams.setMargins(1, 1, 1, 1);
		_layoutParams.gravity = Gravity.CENTER;
		_mainContainer = new LinearLayout(0, context);
		_mainContainer.setLayoutParams(_layoutParams);
		_mainContainer.setOrientation(VERTICAL);
		addView(_mainContainer);

		_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_layoutParams.setMargins(0, 1, 0, 1);
		_layoutParams.gravity = Gravity.CENTER;
		_footer = new LinearLayout(0, context);
		_footer.setLayoutParams(_layoutParams);
		_footer.setOrientation(HORIZONTAL);

		// The footer sits inside a scroller so a long row of buttons scrolls sideways; the grey
		// background is set on the scroller rather than on the footer.
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.addView(_footer);
		scroller.setBackgroundColor(Color.LTGRAY);
		addView(scroller);

		// This last params object is kept and shared by every footer button that is added later;
		// header buttons get a copy of it.
		_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_layoutParams.setMargins(7, 4, 0, 4);
		_layoutParams.gravity = Gravity.CENTER;
	}

	public void setHeaderBackgroundColor(int color) {
		_header.setBackgroundColor(color);
	}

	public void addHeaderButton(int id, String text, int bgColor, int textColor) {
		Button bt = new Button(getContext());
		bt.setText(text);
		bt.setId(id);
		// MULTIPLY tints the button's default background with bgColor instead of replacing it.
		bt.getBackground().setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY);
		bt.setTextColor(textColor);
		bt.setOnClickListener(_listener);

		// A copy of the shared params, so the footer buttons keep their 7,4,0,4 margins.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_layoutParams);
		layoutParams.setMargins(1, 1, 1, 1);
		bt.setLayoutParams(layoutParams);

		_header.addView(bt);
	}

	public void addHeaderView(View child) {
		_header.addView(child);
	}

	public void addFooterView(View child) {
		// Each footer view fills the footer's width with margins of 5, 15, 5, 0.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 15, 5, 0);
		child.setLayoutParams(layoutParams);

		_footer.addView(child);
	}

	public void addFooterButton(int id, int icon) {
		Button bt = new Button(getContext());
		// The 48 limits are pixels, applied to the icon-only button.
		bt.setMaxHeight(48);
		bt.setMaxWidth(48);
		bt.setPadding(0, 0, 0, 0);
		bt.setBackgroundResource(icon);
		bt.setId(id);
		bt.setOnClickListener(_listener);

		// Every footer button gets this same params object, so changing it later affects all of
		// them.
		bt.setLayoutParams(_layoutParams);

		_footer.addView(bt);
	}

	public void addMainView(View child) {
		_mainContainer.addView(child);
	}

	public static final void focusOnView(final HorizontalScrollView scroller, final View v) {
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one; the scroll then runs after work already queued there, such as layout.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scroller.scrollTo(0, v.getBottom());
			}
		});
	}

	public void goToNext() {
	}

	public void goToPrev() {
	}

	public abstract void onToolbarClick(int resId);

	class ToolbarListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only Button clicks are forwarded.
			if (v instanceof Button) {
				onToolbarClick(v.getId());
			}
		}

	}
}
