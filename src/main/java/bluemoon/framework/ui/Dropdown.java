/*
 * Spinner that keeps its own list of ListViewItem entries; the add and remove methods change only
 * that list. refresh builds a fresh ItemArrayAdapter from the list on the UI thread, passing this
 * as the IListView that supplies selection settings. setSelectedValue then selects by matching
 * values through toString.
 */
package bluemoon.framework.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class Dropdown extends Spinner implements ItemArrayAdapter.IListView {
	protected List<ListViewItem> _items;
	protected Context _context;

	public Dropdown(Context context) {
		super(context);
		_context = context;
		_items = new ArrayList<ListViewItem>();
	}

	@Override
	public int getSelectingMode() {
		return 0;
	}

	@Override
	public int getSelectedColor() {
		return 0;
	}

	public void clearItems() {
		_items.clear();
	}

	public void addItems(List<ListViewItem> items) {
		_items.addAll(items);
	}

	public void addItem(int index, ListViewItem item) {
		_items.add(index, item);
	}

	public void addItem(ListViewItem item) {
		_items.add(item);
	}

	public void addItem(Object value, String text, Drawable icon) {
		_items.add(new ListViewItem(value, text, icon));
	}

	@Override
	public boolean getShowSelectedItems() {
		return false;
	}

	public void addItem(Object value, String text) {
		_items.add(new ListViewItem(value, text, null));
	}

	public void removeItem(int index) {
		_items.remove(index);
	}

	public void removeItem(ListViewItem item) {
		_items.remove(item);
	}

	private void refreshList() {
		// A new adapter is made on every refresh, so the spinner shows list changes only after
		// refresh runs.
		ItemArrayAdapter adapter = new ItemArrayAdapter(_context, this, _items);
		setAdapter(adapter);
	}

	public void setSelectedValue(Object value) {
		int count = this._items.size();
		// A null value throws NullPointerException here. Matching compares toString results and
		// the first match wins, so an Integer 3 selects an item whose value is "3".
		String valueStr = value.toString();
		int pos = -1;
		for (int i = 0; i < count; ++i) {
			if (_items.get(i).getValue().toString().compareTo(valueStr) == 0) {
				pos = i;
				break;
			}
		}
		Log.v("setSelectedValue", "pos: " + pos);

		// Positions index the adapter from the last refresh, so call this after refresh has run.
		// With no match the current selection is left as it is.
		if (pos >= 0) {
			this.setSelected(true);
			this.setSelection(pos);
		}
	}
	
	public void setSelectedItem(ListViewItem item){
		setSelectedValue(item.getValue());
	}

	public void refresh() {
		((BaseActivity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});

	}
}
