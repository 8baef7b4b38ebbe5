/*
 * A FrameLayout that carries a numeric view id and relays show and hide calls to each direct child
 * implementing IBaseView, passing the createNew flag through unchanged. It builds no options menu
 * and handles no menu item. Its back call returns false.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Frame layout that forwards show and hide notifications to its direct children that implement
 * IBaseView.
 */
public class FrameLayout extends android.widget.FrameLayout implements IBaseView {
    /**
     * Stays 0 when the layout is built through the protected constructor; only the public one
     * assigns it.
     */
    private int _viewId = 0;

    protected FrameLayout(Context context) {
        super(context);
    }

    /**
     * The activity serves as the Context for the protected constructor, and viewId is what
     * getViewId later returns.
     */
    public FrameLayout(int viewId, BaseActivity activity) {
        this(activity);
        _viewId = viewId;
    }

    @Override
    public int getViewId() {
        return _viewId;
    }

    @Override
    public void onShown(boolean createNew) {
        // Only direct children are visited; a grandchild hears of the call only if its parent is
        // itself an IBaseView that forwards it in turn.
        int c = this.getChildCount();
        for (int i = 0; i < c; i++) {
            View view = this.getChildAt(i);
            if (view instanceof IBaseView) {
                ((IBaseView)view).onShown(createNew);
            }
        }
    }

    @Override
    public void onHide() {
        int c = this.getChildCount();
        for (int i = 0; i < c; i++) {
            View view = this.getChildAt(i);
            if (view instanceof IBaseView) {
                ((IBaseView)view).onHide();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item, int id) {
        return false;
    }

    @Override
    public boolean goBack() {
        return false;
    }
}
