/*
 * Contract through which BaseActivity notifies the hosted view when it is shown and hands it back
 * presses and options-menu events.
 */
package bluemoon.framework.ui;

import android.view.Menu;
import android.view.MenuItem;

interface IBaseView {
	void onHide();

	void onShown(boolean isRestart);

	int getViewId();

	boolean goBack();

	boolean onCreateOptionsMenu(Menu menu);

	boolean onMenuItemSelected(MenuItem item, int id);
}
