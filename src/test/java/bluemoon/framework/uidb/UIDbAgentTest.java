/*
 * Robolectric test of UIDbAgent driving a form over a table of the framework Database. Members
 * defines the table's columns. MemberAgent maps each column to a control kind, with defaults,
 * reference data for the dropdown and a fixed input value for the column that has no control. The
 * single test builds the detail form, then runs save, load, update, list and delete. After each
 * step it checks that the controls and the stored rows agree.
 */
package bluemoon.framework.uidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import bluemoon.framework.db.BaseTable;
import bluemoon.framework.db.DataItem;
import bluemoon.framework.db.Database;
import bluemoon.framework.ui.BaseActivity;
import bluemoon.framework.ui.Dropdown;
import bluemoon.framework.ui.ListView;
import bluemoon.framework.ui.ListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIDbAgentTest {
	/**
	 * Column names and types for the members table; the agent's columns below use the same names.
	 */
	static class Members extends BaseTable {
		public String getName() { return "members"; }
		protected void initColumns(Hashtable<String, Integer> columns) {
			columns.put("name", Database.DATATYPE_STRING);
			columns.put("club", Database.DATATYPE_INT);
			columns.put("vip", Database.DATATYPE_INT);
			columns.put("born", Database.DATATYPE_DATETIME);
			columns.put("code", Database.DATATYPE_STRING);
		}
	}

	static class MemberAgent extends UIDbAgent {
		MemberAgent(Database db, BaseActivity activity) {
			super(db, 0, activity);
			// Name is the display field, club defaults to value 2, vip to checked, and code gets
			// no control.
			addUIColumn("name", Database.DATATYPE_STRING, "Name", UI_TEXT).isDisplayField = true;
			addUIColumn("club", Database.DATATYPE_INT, "Club", UI_DROPDOWN).defaultValue = 2;
			addUIColumn("vip", Database.DATATYPE_INT, "VIP", UI_CHECKBOX).defaultValue = Boolean.TRUE;
			addUIColumn("born", Database.DATATYPE_DATETIME, "Born", UI_DATE);
			addUIColumn("code", Database.DATATYPE_STRING, "Code", UI_NONE);
		}
		public String getName() { return "members"; }
		protected void initColumns(Hashtable<String, Integer> columns) { }
		/**
		 * Reference data for the club dropdown, with values 1 and 2, whatever the key.
		 */
		public List<ListViewItem> getRefData(String key) {
			return List.of(new ListViewItem(1, "Red", null), new ListViewItem(2, "Blue", null));
		}
		/**
		 * Gives X1 for each column asked; the saved row shows it in code, the column without a
		 * control.
		 */
		public Object getInputValue(String column) {
			return "X1";
		}
	}

	@Test
	public void formInsertsLoadsUpdatesListsAndDeletesRecords() {
		// A current platform's theme, whose date picker shows a calendar.
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
		// Set on the activity before setup runs its creation.
		controller.get().setTheme(android.R.style.Theme_Material_Light);
		BaseActivity activity = controller.setup().get();
		Database db = new Database(activity, "members.db", new Members());
		MemberAgent agent = new MemberAgent(db, activity);

		// The detail view wraps the form, which holds a label and a control for each of the four
		// shown columns, eight children in all; index 1 is the name field and index 2 the Club
		// label.
		ViewGroup form = (ViewGroup) ((ViewGroup) agent.buildDetailView()).getChildAt(0);
		assertEquals(8, form.getChildCount());
		assertEquals("Club", ((TextView) form.getChildAt(2)).getText().toString());
		List<UIColumn> columns = agent.getUIColumns();
		// After the form is built, each UIColumn holds its control in inputView.
		EditText name = (EditText) UIColumn.getByKey(columns, "name").inputView;
		Dropdown club = (Dropdown) UIColumn.getByKey(columns, "club").inputView;
		CheckBox vip = (CheckBox) UIColumn.getByKey(columns, "vip").inputView;
		DatePicker born = (DatePicker) UIColumn.getByKey(columns, "born").inputView;
		assertSame(name, form.getChildAt(1));
		assertEquals(2, ((ListViewItem) club.getSelectedItem()).getValue());
		assertTrue(vip.isChecked());
		assertEquals(2015, born.getYear());
		// A form built again takes the same controls.
		form = (ViewGroup) ((ViewGroup) agent.buildDetailView()).getChildAt(0);
		// Rebuilding reuses the same EditText, so the references held here stay valid.
		assertSame(name, form.getChildAt(1));

		name.setText("bob");
		// Two saves with no record loaded insert two rows.
		agent.save();
		agent.save();
		// Ordered by id, so row 0 is the first insert.
		List<DataItem> rows = agent.getList(null, "id");
		assertEquals(2, rows.size());
		DataItem row = rows.get(0);
		assertEquals("bob", row.data.getAsString("name"));
		assertEquals(Integer.valueOf(2), row.data.getAsInteger("club"));
		// The checked box is stored as 1.
		assertEquals(Integer.valueOf(1), row.data.getAsInteger("vip"));
		assertEquals("X1", row.data.getAsString("code"));
		Calendar date = Calendar.getInstance();
		// The date is stored as milliseconds and read back through a Calendar.
		date.setTimeInMillis(row.data.getAsLong("born"));
		assertEquals(2015, date.get(Calendar.YEAR));

		// The controls are changed before load, so the checks below show load overwriting them
		// from the row.
		name.setText("");
		club.setSelectedValue(1);
		vip.setChecked(false);
		agent.load((int) row.id);
		assertEquals("bob", name.getText().toString());
		assertEquals(2, ((ListViewItem) club.getSelectedItem()).getValue());
		assertTrue(vip.isChecked());

		name.setText("robert");
		club.setSelectedValue(1);
		// After the load, save updates that row instead of inserting: the count stays at 2.
		agent.save();
		assertEquals("robert", agent.get((int) row.id).data.getAsString("name"));
		assertEquals(Integer.valueOf(1), agent.get((int) row.id).data.getAsInteger("club"));
		assertEquals(2, agent.getList(null, null).size());

		// Sorted by name, so bob comes before robert; each item's value is the row id.
		ListView list = agent.buildListView(null, "name");
		assertEquals("bob", list.getItems()[0].getText());
		assertEquals("robert", list.getItems()[1].getText());
		assertEquals(row.id, list.getItems()[1].getValue());

		// delete removes the current record, here the one loaded and saved above.
		agent.delete();
		assertNull(agent.get((int) row.id));
		assertEquals(1, agent.getList(null, null).size());
		// getByKey gives null for a key no column has.
		assertNull(UIColumn.getByKey(columns, "missing"));
	}
}
