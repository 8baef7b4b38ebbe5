/*
 * Drives a frame loop on a background thread: while the volatile flag stays set it calls
 * onUpdateAnimation, then refresh, then sleeps 41 ms, and stopAnimate ends the loop after the
 * current frame.
 */
package bluemoon.framework.ui;

public class AnimationView extends PaintView {
	private volatile boolean	_isAnimating	= false;

	public AnimationView(int id, BaseActivity context) {
		super(id, context);
	}

	public void stopAnimate() {
		_isAnimating = false;
	}

	public void startAnimate() {
		_isAnimating = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (_isAnimating) {
					try {
						onUpdateAnimation();
						refresh();
						Thread.sleep(41);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	protected void onUpdateAnimation() {
	}
}
