/*
 * Robolectric tests for the framework ListView and the widgets built on it: Dropdown, RadioButton
 * and ToolbarListView. Helpers build a list as the activity's content view and reach into its
 * layout, where child 0 is the title and child 1 holds the platform ListView. The listener logs
 * taps and OK selections to events, so each test checks both the list's state and the callbacks it
 * sent. Cases cover taps versus long-press selecting, single choice and cancel, and title and item
 * edits with highlighting. They also cover value lookup in a dropdown, radio groups, and toolbar
 * buttons.
 */
package bluemoon.framework.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {
	private BaseActivity activity;
	private final List<String> events = new ArrayList<String>();

	/**
	 * Taps log the item text and OK logs "ok" plus each selected text in order; long presses
	 * return false.
	 */
	private final ListView.IOnItemSelected listener = new ListView.IOnItemSelected() {
		public void onItemSelected(ListView listView, ListViewItem item) { events.add("tap " + item.getText()); }
		public boolean onItemLongSelected(ListView listView, ListViewItem item) { return false; }
		public void onItemsSelected(ListView listView, ListViewItem[] items) {
			StringBuilder text = new StringBuilder("ok");
			for (ListViewItem item : items)
				text.append(' ').append(item.getText());
			events.add(text.toString());
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/**
	 * The list's second child is a group whose first child is the platform ListView;
	 * FileListViewTest uses this too, so both rely on this layout.
	 */
	static android.widget.ListView box(ListView list) {
		return (android.widget.ListView) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
	}

	private ListView list(String... texts) {
		ListView list = new ListView(9, activity);
		for (String text : texts)
			list.addItem(new ListViewItem(text.length(), text, null));
		// Selecting mode is allowed here; a test turns it off to check that a long press then
		// selects nothing.
		list.setAllowSelectingMode(true);
		list.setOnItemSelectedListener(listener);
		activity.setContentView(list);
		return list;
	}

	private static void longPress(ListView list, int position) {
		android.widget.ListView box = box(list);
		// Invokes the platform list's long-click listener directly for the given position.
		box.getOnItemLongClickListener().onItemLongClick(box, null, position, 0);
	}

	private static boolean toolbarShown(ListView list) {
		// The OK button's parent is the toolbar, so its visibility shows whether selecting mode is
		// on.
		return ((View) list.findViewById(ListView.BT_OK).getParent()).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tapReportsAndLongPressSelectsUntilOk() {
		ListView list = list("one", "two", "three");
		assertEquals(3, box(list).getAdapter().getCount());
		box(list).performItemClick(null, 1, 0);
		assertEquals(List.of("tap two"), events);
		// Starts the selecting part from an empty selection.
		list.clearSelectedItems();

		assertFalse(toolbarShown(list));
		// A long press enters selecting mode and selects row 0; the next tap adds row 2 instead of
		// being reported, so two items are selected and getSelectedItem gives the first.
		longPress(list, 0);
		assertTrue(toolbarShown(list));
		box(list).performItemClick(null, 2, 0);
		assertEquals(2, list.getSelectedItems().length);
		assertEquals("one", list.getSelectedItem().getText());
		// OK reports the selection in list order and leaves selecting mode, hiding the toolbar.
		list.findViewById(ListView.BT_OK).performClick();
		assertEquals(List.of("tap two", "ok one three"), events);
		assertFalse(toolbarShown(list));
	}

	@Test
	public void singleChoiceKeepsOneAndCancelClearsIt() {
		ListView list = list("one", "two");
		list.setSingleChoice(true);
		longPress(list, 0);
		// In single choice, tapping row 1 replaces row 0, so only one item stays selected.
		box(list).performItemClick(null, 1, 0);
		assertArrayEquals(new ListViewItem[] { list.getItems()[1] }, list.getSelectedItems());
		// Cancel clears the selection without calling the listener, so events stays empty.
		list.findViewById(ListView.BT_CANCEL).performClick();
		assertNull(list.getSelectedItem());
		assertEquals(List.of(), events);

		// Where selecting mode is not allowed, a long press selects nothing.
		list.setAllowSelectingMode(false);
		longPress(list, 0);
		assertNull(list.getSelectedItem());
	}

	@Test
	public void titleItemsAndHighlight() {
		ListView list = list("one");
		// Child 0 is the title, hidden until a title is set.
		TextView title = (TextView) list.getChildAt(0);
		assertEquals(View.GONE, title.getVisibility());
		list.setTitle("Games");
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Games", title.getText().toString());

		TextView custom = new TextView(activity);
		// Inserting the custom item at 0 and appending "three" gives [custom, one, three];
		// removing index 2 drops "three" and leaves two items.
		list.addItem(0, new ListViewItem(0, custom));
		list.addItem(new ListViewItem(5, "three", null));
		list.removeItem(2);
		list.setShowSelectedItems(true);
		// With highlighting on, the selected row "one" is drawn on the colour (255, 255, 153).
		list.getItems()[1].setSelected(true);
		list.refresh();
		android.widget.ListView box = box(list);
		assertEquals(2, box.getAdapter().getCount());
		// A custom-view item is returned as its own view; a text item is wrapped, and the
		// wrapper's first child carries the background and holds the text view.
		assertSame(custom, box.getAdapter().getView(0, null, box));
		ViewGroup row = (ViewGroup) ((ViewGroup) box.getAdapter().getView(1, null, box)).getChildAt(0);
		assertEquals(Color.argb(255, 255, 255, 153), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals("one", ((TextView) row.getChildAt(0)).getText().toString());
		list.clearItems();
		// After clearItems, getItems gives null, not an empty array.
		assertNull(list.getItems());
	}

	@Test
	public void dropdownSelectsByValue() {
		// Items are added by value and text or as a ListViewItem, and refresh runs before
		// selecting by value.
		Dropdown dropdown = new Dropdown(activity);
		dropdown.addItem(10, "ten");
		ListViewItem twenty = new ListViewItem(20, "twenty", null);
		dropdown.addItem(twenty);
		dropdown.refresh();
		dropdown.setSelectedValue(20);
		assertEquals(1, dropdown.getSelectedItemPosition());
		// An unknown value, 30, leaves the selection at position 1.
		dropdown.setSelectedValue(30);
		assertEquals(1, dropdown.getSelectedItemPosition());
		// Selecting by a new item with value 10 picks position 0 by value; the stored items stay
		// as added.
		dropdown.setSelectedItem(new ListViewItem(10, "x", null));
		assertSame(twenty, dropdown.getItemAtPosition(1));
		assertEquals(0, dropdown.getSelectedItemPosition());
	}

	@Test
	public void radioButtonsUncheckTheirGroupOnly() throws Exception {
		RadioButton g1 = new RadioButton(activity), g2 = new RadioButton(activity), h1 = new RadioButton(activity);
		// Buttons sharing group g uncheck each other; h is a separate group.
		g1.setGroup("g");
		g2.setGroup("g");
		h1.setGroup("h");
		g1.setChecked(true);
		h1.setChecked(true);
		g2.setOnClickListener(v -> events.add("clicked"));
		// Clicking g2 checks it, unchecks g1 but not h1, and still calls the listener set on it.
		g2.performClick();
		assertTrue(g2.isChecked());
		assertFalse(g1.isChecked());
		assertTrue(h1.isChecked());
		assertEquals(List.of("clicked"), events);

		// A button that nothing else holds is freed.
		WeakReference<RadioButton> dropped = new WeakReference<RadioButton>(new RadioButton(activity));
		// Up to 50 collection rounds 20 ms apart; the assertion fails if anything keeps a strong
		// reference to a button.
		for (int i = 0; i < 50 && dropped.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(dropped.get());
	}

	@Test
	public void toolbarsReportTheirButtonsAndListTakesItems() {
		// An anonymous subclass logs toolbar clicks by button id.
		ToolbarListView view = new ToolbarListView(8, activity) {
			public void onToolbarClick(int id) { events.add("toolbar " + id); }
		};
		// A header button with text and colours and a footer button with an icon, each later found
		// by the id it was given.
		view.addHeaderButton(5, "Save", Color.GREEN, Color.BLACK);
		view.addFooterButton(6, bluemoon.framework.R.drawable.ic_file);
		view.addItem(new ListViewItem(1, "first", null));
		view.setOnItemSelectedListener(listener);
		activity.setContentView(view);
		view.refresh();
		view.findViewById(5).performClick();
		view.findViewById(6).performClick();
		// The inner ListView is the first child of the view's second child; tapping its row
		// reaches the listener set on the ToolbarListView.
		ListView list = (ListView) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
		box(list).performItemClick(null, 0, 0);
		assertEquals(List.of("toolbar 5", "toolbar 6", "tap first"), events);
	}
}
