/*
 * Holds the list items and selection state behind ListView, drawing them through a new
 * ItemArrayAdapter whenever it is refreshed or attached to a window. A plain click toggles an item
 * and, outside selecting mode, reports it to the listener. A long click may instead enter
 * selecting mode, which shows the owner's toolbar and makes the adapter draw check boxes or radio
 * buttons. _selectingMode holds the configured style and _currentSelectingMode the active one,
 * which the adapter reads through getSelectingMode. Item edits change only the list, so refresh
 * must be called to redraw.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** ListBox
 *
 * ListBox defines the mechanism to display list of items and provide
 * the selecting function
 */
class ListBox extends android.widget.ListView
    implements IBaseView, ItemArrayAdapter.IListView {
    private int _viewId = 0;
    private int _selectedColor = 0;
    private boolean _showSelectedItems = false;
    // selecting modes: 0 = none, 1 = single choice, 2 = multi choice
    private int _currentSelectingMode = 0;
    /**
     * Configured choice style, copied into _currentSelectingMode when selecting mode starts;
     * defaults to multi choice.
     */
    private int _selectingMode = 2;
    /**
     * Gates both entering and leaving selecting mode: while false, long clicks never switch mode
     * and switchToSelectingMode does nothing.
     */
    private boolean _allowSelectingMode = false;

    protected Context _context;
    protected List<ListViewItem> _items;

    private ListView.IOnItemSelected _eventController;
    private ListView.IOnSwitchMode _eventModeController;
    /**
     * Lets the anonymous listeners below reach this instance's methods.
     */
    private ListBox _me;
    private ListView _owner = null;

    protected ListBox(Context context) {
        super(context);
    }

    public ListBox(ListView owner, BaseActivity activity) {
        super(activity);

        _owner = owner;
        this._context = activity;
        Paint p = new Paint();
        TextView tv = new TextView(activity);
        p.setTextSize(tv.getTextSize());
        this._selectedColor = Color.argb(255, 255, 255, 153);
        _items = new ArrayList<ListViewItem>();
        _me = this;
        this.setLongClickable(true);
    }

    public void setShowSelectedItems(boolean show) {
        _showSelectedItems = show;
    }

    public void setSingleChoice(boolean value) {
        _selectingMode = value ? 1 : 2;
    }

    public void setAllowSelectingMode(boolean value) {
        _allowSelectingMode = value;
    }

    public ListViewItem[] getItems() {
        ListViewItem[] result;
        int count = this._items.size();
        // An empty list yields null rather than an empty array, so callers must check for null.
        if (count == 0) {
            result = null;
        } else {
            result = new ListViewItem[count];
            this._items.toArray(result);
        }
        return result;
    }

    public void clearSelectedItems() {
        int count = this._items.size();
        for (int i = 0; i < count; i++) {
            ListViewItem v = this._items.get(i);
            v.setSelected(false);
        }
    }

    public ListViewItem[] getSelectedItems() {
        int count = this._items.size();
        ArrayList<ListViewItem> selItems = new ArrayList<ListViewItem>();

        for (int i = 0; i < count; i++) {
            if (this._items.get(i).getSelected()) {
                selItems.add(this._items.get(i));
            }
        }

        ListViewItem[] result = null;
        // Also null when nothing is selected; ListView.getSelectedItem relies on this to return
        // null.
        if (selItems.size() > 0) {
            result = new ListViewItem[selItems.size()];
            selItems.toArray(result);
        }
        return result;
    }

    protected void switchToSelectingMode(boolean set) {
        // Leaving the mode sets the current mode back to 0, so the adapter drops the selection
        // controls on the next redraw; the mode listener is told in both directions and all
        // visible rows are redrawn.
        if (_allowSelectingMode) {
            if (set) {
                _currentSelectingMode = _selectingMode;
                _owner.showToolbar(View.VISIBLE);
            } else {
                _currentSelectingMode = 0;
                _owner.showToolbar(View.GONE);
            }
            if (_eventModeController != null) {
                _eventModeController.onModeSwitched(_owner, set);
            }
            this._me.invalidateViews();
        }
    }

    public void setOnSwitchModeListener(ListView.IOnSwitchMode listener) {
        _eventModeController = listener;
    }

    /**
     * The listener is called without a null check from the click and long-click handlers set up
     * here, so it must not be null.
     */
    public void setOnItemSelectedListener(ListView.IOnItemSelected listener) {
        _eventController = listener;

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// Single choice clears every other item first, testing the configured style rather
            	// than the active mode. Example with items A, B, C and B selected: clicking C
            	// clears B and toggles C on; clicking C again toggles it off, leaving nothing
            	// selected.
            	if (_selectingMode == 1) {
            		int len = _items.size();
            		for (int pos = 0; pos < len; pos++) {
                        if (pos != position) {
                            ListViewItem item = _items.get(pos);
                            item.setSelected(false);
                        }
                    }
            	}

                ListViewItem item = _items.get(position);
                item.setSelected(!item.getSelected());

                // While selecting, a click only changes selection; results are reported later when
                // the OK button calls onItemsSelected.
                if (_currentSelectingMode == 0) {
                    _eventController.onItemSelected(_owner, item);
                }
                _me.invalidateViews();
            }
        });

        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    View view, int position, long id) {
                ListViewItem item = _items.get(position);

                boolean ret = _eventController.onItemLongSelected(_owner, item);
                // Long press enters selecting mode only if the listener did not consume it and the
                // mode is allowed, and starts with the pressed item selected.
                if (!ret && _currentSelectingMode == 0 && _allowSelectingMode) {
                    item.setSelected(true);
                    _me.switchToSelectingMode(true);
                    ret = true;
                }
                return ret;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching rebuilds the adapter so items added before the view was shown appear.
        refreshList();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.onHide();
    }

    //=== IBaseView implementation ===//
    @Override
    public int getViewId() {
        return _viewId;
    }

    @Override
    public void onShown(boolean createNew) {
    }

    @Override
    public void onHide() {
    }

    public void clearItems() {
        _items.clear();
    }

    public void addItems(List<ListViewItem> list) {
        _items.addAll(list);
    }

    public void addItem(int i, ListViewItem o) {
        _items.add(i, o);
    }

    public void addItem(ListViewItem o) {
        _items.add(o);
    }

    public void addItem(Object value, String text, Drawable icon) {
        ListViewItem o = new ListViewItem(value, text, icon);
        _items.add(o);
    }

    public void addItem(Object value, String text) {
        ListViewItem o = new ListViewItem(value, text, null);
        _items.add(o);
    }

    public void removeItem(int index) {
        // Removes by position; the overload below removes the first entry equal to the argument,
        // which for ListViewItem is the same object since it defines no equals.
        _items.remove(index);
    }

    public void removeItem(ListViewItem item) {
        _items.remove(item);
    }

    private void refreshList() {
        // A new adapter over the same list object is created each time, so it always draws the
        // current items.
        ItemArrayAdapter adapter = new ItemArrayAdapter(_context, this, _items);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public int getSelectingMode() {
        // Returns the active mode, 0 while not selecting, so the adapter draws controls only
        // during selecting mode.
        return _currentSelectingMode;
    }

    @Override
    public int getSelectedColor() {
        return _selectedColor;
    }

    @Override
    public boolean getShowSelectedItems() {
        return _showSelectedItems;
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
