/*
 * Gives the platform linear layout an IBaseView id and forwards show and hide notifications one
 * level down to direct children that are themselves IBaseView; menu and back callbacks return
 * false.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class LinearLayout extends android.widget.LinearLayout implements IBaseView {
    /**
     * Stays 0 when the protected constructor is used.
     */
    private int _viewId = 0;

    protected LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(int viewId, BaseActivity activity) {
        this(activity);
        _viewId = viewId;
    }

    @Override
    public int getViewId() {
        return _viewId;
    }

    @Override
    public void onShown(boolean createNew) {
        int c = this.getChildCount();
        // Only direct children are visited; deeper descendants are reached only if their own
        // parent forwards the call, as this class does.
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
