/*
 * A DetailView whose main area is one ListView; item, listener and refresh calls go straight to
 * that list.
 */
package bluemoon.framework.ui;

public abstract class ToolbarListView extends DetailView{
	private ListView _listView;

	public ToolbarListView(int viewId, BaseActivity c) {
		super(viewId, c);
		_listView = new ListView(0, c);
		addMainView(_listView);
	}

	public void clearItems() {
		_listView.clearItems();
	}

	public void addItem(ListViewItem item) {
		_listView.addItem(item);
	}
	public void refresh() {
		_listView.refresh();
	}
	public void setOnItemSelectedListener(ListView.IOnItemSelected listener) {
		_listView.setOnItemSelectedListener(listener);
	}
}
