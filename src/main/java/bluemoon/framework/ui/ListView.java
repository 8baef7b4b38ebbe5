/*
 * Public list widget that stacks a title bar, hidden until a title is set, above a frame in which
 * a ListBox fills the area and an OK and Cancel toolbar sits at the bottom centre. Most calls pass
 * straight to the inner ListBox, which owns the items and their selection. The ListBox shows and
 * hides the toolbar through showToolbar as selecting mode starts or ends. This class handles the
 * two buttons: OK reports the selected items to the listener, Cancel clears the selection, and
 * both then leave selecting mode.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/** ListView
 *
 * ListView defines the mechanism to display list of items and provide
 * the selecting function
 */
public class ListView extends LinearLayout
    implements View.OnClickListener {
    /**
     * Used as the buttons' view ids so onClick can tell them apart.
     */
    static final int BT_OK = 1;
    static final int BT_CANCEL = 2;

    protected ListView(Context context) {
        super(context);
    }

    private FrameLayout _layout;
    private Button _btOK, _btCancel;
    private LinearLayout _toolbar;
    private IOnItemSelected _eventController;

    private ListBox _listView;
    private TextView _vwTitle;

    public ListView(int viewId, BaseActivity activity) {
        super(viewId, activity);

        this.setOrientation(VERTICAL);
        _layout = new FrameLayout(viewId, activity);
        _layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // create buttons
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by both buttons, giving them the same margins and
        // centring.
        layoutParams.setMargins(3, 3, 3, 3);
        layoutParams.gravity = Gravity.CENTER;

        this._btOK = new Button(activity);
        this._btOK.setText("   OK   ");
        this._btOK.setId(BT_OK);

        // Multiplying the button background by an opaque colour tints it while keeping the
        // drawable's own shading.
        this._btOK.getBackground().setColorFilter(Color.argb(255, 0x22, 0x8b, 0x22), PorterDuff.Mode.MULTIPLY);
        this._btOK.setOnClickListener(this);
        this._btOK.setLayoutParams(layoutParams);

        this._btCancel = new Button(activity);
        this._btCancel.setText("Cancel");
        this._btCancel.setId(BT_CANCEL);
        this._btCancel.getBackground().setColorFilter(Color.argb(255, 0x22, 0x8b, 0x22), PorterDuff.Mode.MULTIPLY);
        this._btCancel.setOnClickListener(this);
        this._btCancel.setLayoutParams(layoutParams);

        // create tool bar
        this._toolbar = new LinearLayout(0, activity);
        this._toolbar.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
                                          | Gravity.CENTER_HORIZONTAL));

        this._toolbar.addView(this._btOK);
        this._toolbar.addView(this._btCancel);

        _listView = new ListBox(this, activity);
        _listView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                                      LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL_HORIZONTAL
                                      | Gravity.CENTER_VERTICAL | Gravity.FILL_VERTICAL));
        _listView.setBackgroundColor(Color.WHITE);

        // Added after the list, the toolbar is drawn over the bottom of it instead of taking space
        // from it.
        _layout.addView(_listView);
        _layout.addView(this._toolbar);

        _vwTitle = new TextView(activity);
        _vwTitle.setVisibility(GONE);
        _vwTitle.setTypeface(null, Typeface.BOLD);
        _vwTitle.setPadding(2, 5, 2, 5);
        _vwTitle.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                     LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _vwTitle.setBackgroundColor(Color.LTGRAY);
        addView(_vwTitle);

        addView(_layout);
        // The toolbar starts hidden and appears only while the ListBox is in selecting mode.
        showToolbar(View.GONE);
    }

    public void setTitle(String title) {
        // A null title is ignored, leaving the current title and its visibility unchanged.
        if (title != null) {
            _vwTitle.setVisibility(VISIBLE);
            _vwTitle.setText(title);
        }
    }

    public void setTitle(int resourceId) {
        _vwTitle.setVisibility(VISIBLE);
        _vwTitle.setText(resourceId);
    }

    public void setTitleBackgroundColor(int color) {
        _vwTitle.setBackgroundColor(color);
    }

    protected void showToolbar(int visibility) {
        this._toolbar.setVisibility(visibility);
    }

    public void setAllowSelectingMode(boolean value) {
        _listView.setAllowSelectingMode(value);
    }

    public void setOnItemSelectedListener(ListView.IOnItemSelected evenController) {
        _listView.setOnItemSelectedListener(evenController);
        // Kept here too so the OK button can deliver onItemsSelected; it must not be null because
        // ListBox calls it on clicks.
        _eventController = evenController;
    }

    public void setOnSwitchModeListener(IOnSwitchMode evenController) {
        _listView.setOnSwitchModeListener(evenController);
    }

    /**
     * Needed after any of the item methods below, which change the list without redrawing it.
     */
    public void refresh() {
        _listView.refresh();
    }

    public ListViewItem[] getItems() {
        return _listView.getItems();
    }

    public void clearItems() {
        _listView.clearItems();
    }

    public void addItem(ListViewItem item) {
        _listView.addItem(item);
    }

    public void addItem(int index, ListViewItem item) {
        _listView.addItem(index, item);
    }

    public void addItems(List<ListViewItem> items) {
        _listView.addItems(items);
    }

    public void setShowSelectedItems(boolean value) {
        _listView.setShowSelectedItems(value);
    }

    public void removeItem(int index) {
        _listView.removeItem(index);
    }

    public void removeItem(ListViewItem item) {
        _listView.removeItem(item);
    }

    public void clearSelectedItems() {
        _listView.clearSelectedItems();
    }

    public ListViewItem[] getSelectedItems() {
        return _listView.getSelectedItems();
    }

    /**
     * Get the single selected item
     * @return ListViewItem.
     */
    public ListViewItem getSelectedItem() {
        ListViewItem[] result = _listView.getSelectedItems();
        // Returns the first selected item in list order, or null when none is selected; with multi
        // choice any further selections are ignored.
        return result == null ? null : result[0];
    }

    /**
     * Set single choice mode.
     * If single choice, the result will be only one element else multi
     * elements.
     * @param value - boolean
     */
    public void setSingleChoice(boolean value) {
        _listView.setSingleChoice(value);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            Button bt = (Button) v;

            switch (bt.getId()) {
            case BT_OK:
                if (_eventController != null) {
                    // The array passed is null when no item is selected.
                    _eventController.onItemsSelected(this,
                                                  _listView.getSelectedItems());
                }
                break;

            case BT_CANCEL:
                _listView.clearSelectedItems();
                break;
            }
            // Runs after either button; it has no effect unless selecting mode is allowed.
            _listView.switchToSelectingMode(false);
        }
    }

    // == CLASS INTERFACE DEFINITION == //
    public interface IOnItemSelected {
        public void onItemSelected(ListView listView, ListViewItem item);
        /**
         * Returning true consumes the long press and keeps the list from entering selecting mode.
         */
        public boolean onItemLongSelected(ListView listView, ListViewItem item);
        public void onItemsSelected(ListView listView, ListViewItem[] items);
    }

    public interface IOnSwitchMode {
        public void onModeSwitched(ListView listView,
                                   boolean isInSelectingMode);
    }
}
