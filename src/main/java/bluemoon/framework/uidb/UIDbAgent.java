/*
 * Binds a database table to a generated edit form. Subclasses register columns with addUIColumn.
 * buildDetailView creates one control per visible column and keeps it on the column; load copies a
 * stored row into those controls, and save reads them back into an update or an insert.
 * buildListView lists rows by one display column and remembers the rows it fetched. Since load and
 * save use the controls kept on the columns, buildDetailView must run first for every visible
 * column.
 */
package bluemoon.framework.uidb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import bluemoon.framework.db.BaseTable;
import bluemoon.framework.db.DataItem;
import bluemoon.framework.db.Database;
import bluemoon.framework.ui.BaseActivity;
import bluemoon.framework.ui.Dropdown;
import bluemoon.framework.ui.LinearLayout;
import bluemoon.framework.ui.ListView;
import bluemoon.framework.ui.ListViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

public abstract class UIDbAgent extends BaseTable{
	protected static final int UI_NONE = 0; // this item will be ignored for UI editing;
	/**
	 * Any control value other than the named ones falls into the text branches of load, save and
	 * buildDetailView.
	 */
	protected static final int UI_TEXT = 1;
	protected static final int UI_DROPDOWN = 2;
	protected static final int UI_CHECKBOX = 3;
	protected static final int UI_DATE = 4;	
	private ArrayList<UIColumn> _uiColumns;
	/**
	 * Only load sets this id, and save uses it to choose between update and insert.
	 */
	private int _editId;
	private Database _db;
	private int _tableIndex;
	/**
	 * Column name to data type, from getColumns and extended by addUIColumn; save reads it to
	 * choose a put overload.
	 */
	private Hashtable<String, Integer> _columns;
	private BaseActivity _context;
	private DataItem _currentItem = null;
	private List<DataItem> _currentList = null;
	public UIDbAgent(Database db, int tableIndex, BaseActivity context) {
		_db = db;
		_tableIndex = tableIndex;
		_uiColumns = new ArrayList<UIColumn>();
		_columns = getColumns();
		_context = context;
	}
	
	public List<UIColumn> getUIColumns() {
		return _uiColumns;
	}
	/**
	 * Replaces any earlier type for the name, but always appends a new UIColumn, even for a key
	 * already added.
	 */
	public UIColumn addUIColumn(String colName , int colDataType, String displayName, int controlDisplayType){
		_columns.put(colName, colDataType);
		UIColumn uiCol = new UIColumn(colName, displayName, controlDisplayType);
		_uiColumns.add(uiCol);
		return uiCol;
	}
	/**
	 * Deletes the row id last given to load, or id 0 if load never ran.
	 */
	public void delete() {
		_db.delete(_tableIndex, _editId);
	}
    public DataItem getCurrentItem() {
    	return _currentItem;
    }
	/**
	 * Returns null when the database finds no row; unlike load, it changes no controls or state.
	 */
	public DataItem get(int id) {
		DataItem item = new DataItem();
		item.id = id;
		boolean result = _db.get(_tableIndex, item);
		if(!result) {
			item = null;
		}
		return item;
	}
	/**
	 * The id is kept for save even when no row is found; then _currentItem becomes null and the
	 * controls keep their values.
	 */
	public void load(int id) {
		_editId = id;
		DataItem item = new DataItem();
		item.id = id;
		boolean result = _db.get(_tableIndex, item);
		if(result) {
			String key;
			EditText inputText;
			Dropdown inputDrop;
			CheckBox inputCheck;
			DatePicker inputDate;
			
			for(UIColumn col : _uiColumns) {
				key = col.key;
	    		switch(col.controlType) {
	    		case UI_NONE:
	    			break;
	    		default:
	    			inputText = (EditText)col.inputView;
	    			// Shows the stored value's string form, or empty text for null.
	    			Object o = item.data.get(key);
	    			inputText.setText(o!=null?o.toString():"");
	    			break;
	    		case UI_DROPDOWN:
	    			inputDrop = (Dropdown)col.inputView;
	    			inputDrop.setSelectedValue(item.data.getAsInteger(key));
	    			break;
	    		case UI_CHECKBOX:
	    			inputCheck = (CheckBox)col.inputView;
	    			// Checked only when the stored integer is exactly 1.
	    			inputCheck.setChecked(item.data.getAsInteger(key) == 1);
	    			break;
	    		case UI_DATE:
	    			inputDate = (DatePicker)col.inputView;
	    			// The stored value is epoch milliseconds; the picker shows that instant's
	    			// local date.
	    			setDatePickerValue(inputDate, new Date(item.data.getAsLong(key)));
	    			break;
	    		}
	    	}	
			_currentItem = item;
		} else {
			_currentItem = null;
		}
	}
	
	public void save()
	{
		DataItem item = new DataItem();
		String key;
		EditText inputText;
		Dropdown inputDrop;
		CheckBox inputCheck;
		DatePicker inputDate;
		for(UIColumn col : _uiColumns) {
			key = col.key;
			switch(col.controlType) {
    		case UI_NONE:
    			// UI_NONE columns have no control, so the subclass supplies their value through
    			// getInputValue; a null result stores null.
    			Object v = getInputValue(key);
				Log.v("Input", "v="+v);
            	if(v==null)
            	{
	            	item.data.putNull(key);
            	}
            	else
            	{
        			// Picks the put overload from the data type given in addUIColumn; other types
        			// leave the column unset.
        			switch(_columns.get(key))
        			{
    				case Database.DATATYPE_STRING:
    					item.data.put(key, (String) v);
    					break;
    				case Database.DATATYPE_INT:
    				case Database.DATATYPE_DATETIME:
    					// The cast needs getInputValue to return an Integer for these types.
    					item.data.put(key, (Integer) v);
    					break;
    				case Database.DATATYPE_REAL:
    					item.data.put(key, (Float) v);
    					break;
        			}
            	}
    			break;
    		default:
    			inputText = (EditText)col.inputView;
    			// Text is stored as a String, whatever type the column declares.
    			item.data.put(key, inputText.getText().toString());    			
    			break;
    		case UI_DROPDOWN:
    			inputDrop = (Dropdown)col.inputView;
				ListViewItem i = (ListViewItem) inputDrop.getSelectedItem();
    			// The dropdown needs a selected item whose value is an Integer.
    			item.data.put(key, (Integer)i.getValue());
    			break;
    		case UI_CHECKBOX:
    			inputCheck = (CheckBox)col.inputView;
    			// Stores 1 or 0, matching load's test for 1.
    			item.data.put(key, inputCheck.isChecked()?1:0);
    			break;
    		case UI_DATE:
    			inputDate = (DatePicker)col.inputView;
    			// Read from the fields that a picker has in every mode: the date's local midnight.
    			item.data.put(key, new GregorianCalendar(inputDate.getYear(), inputDate.getMonth(),
    					inputDate.getDayOfMonth()).getTimeInMillis());
    			break;
    		}
    	}	
		// An id above zero updates that row; zero or less inserts a new one.
		if(_editId > 0) {
        	item.id = _editId;
    		_db.update(_tableIndex, item);
		} else {
    		_db.insert(_tableIndex, item);
    	}		
	}
	
	public List<DataItem> getCurrentList() {
		return _currentList;
	}
	/**
	 * Picks the first visible column marked isDisplayField, else the last visible column: visible
	 * A, B(marked), C gives B, and unmarked A, B, C gives C. With no visible columns the key stays
	 * null.
	 */
	public ListView buildListView(String where, String order) {
		String displayKey = null;
		for(UIColumn col : _uiColumns) {
			if(col.controlType == UI_NONE) {
				continue;
			}
			displayKey = col.key;
			if(col.isDisplayField) {
				break;
			}
		}
		ListView view = new ListView(0, _context);
		List<DataItem> records = getList(where, order);
		if(records != null) {		
			DataItem item;
			int count = records.size();
			for(int i=0 ; i < count ; i++)
			{
				item = records.get(i);
				// Each item holds the row id as a Long and the display column's text, so that
				// column's value must not be null.
				view.addItem(new ListViewItem(Long.valueOf(item.id), item.data.get(displayKey).toString(), null));
			}
		}
		// Set to null when the query fails, and the list is then empty.
		_currentList = records;
		return view;
	}
	
	/**
	 * Returns null instead of an empty list when the database reports failure.
	 */
	public List<DataItem> getList(String where, String order) {
		List<DataItem> records = new ArrayList<DataItem>();
		boolean result = _db.getAll(_tableIndex, where, order, records);
		if(!result) {
			records = null;
		}
		return records;
	}
	
	/**
	 * Controls are created only where inputView is null, so a later call reuses the same controls
	 * and what was typed into them; defaultValue applies only at creation.
	 */
	public View buildDetailView() {
		LinearLayout mainLayout = new LinearLayout(0, _context);
		mainLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		// This one LayoutParams object is shared by every label and every control.
		android.widget.LinearLayout.LayoutParams labelLayoutParams = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.gravity = Gravity.CENTER;
		labelLayoutParams.setMargins(10, 5, 10, 5);
		EditText inputText;
		Dropdown inputDrop;
		CheckBox inputCheck;
		DatePicker inputDate;
		TextView label;
		for(UIColumn col : _uiColumns) {
			if(col.controlType == UI_NONE) {
				continue;
			}
			label = new TextView(_context);
			label.setText(col.displayName);
			label.setTypeface(null, Typeface.BOLD);
			label.setLayoutParams(labelLayoutParams);
			mainLayout.addView(label);
			if(col.inputView == null) {
				switch(col.controlType) {
	    		default:
	    			inputText = new EditText(_context);
	    			inputText.setInputType(col.textInputType);
	    			if(col.defaultValue!=null) {
	    				inputText.setText((String)col.defaultValue);    					
	    			}
	    			col.inputView = inputText;
	    			break;
	    		case UI_DROPDOWN:
	    			inputDrop = new Dropdown(_context);
	    			// With no items from getRefData the dropdown stays empty.
	    			List<ListViewItem> refData = getRefData(col.key);
	    			if(refData != null) {
						inputDrop.addItems(refData);
						inputDrop.refresh();
	    			}
	    			if(col.defaultValue!=null) {
	    				inputDrop.setSelectedValue((Integer)col.defaultValue);    					
	    			}
	    			col.inputView = inputDrop;
	    			break;
	    		case UI_CHECKBOX:
	    			inputCheck = new CheckBox(_context);
	    			if(col.defaultValue!=null) {
	    				inputCheck.setChecked((Boolean)col.defaultValue);    					
	    			}
	    			col.inputView = inputCheck;
	    			break;
	    		case UI_DATE:
	    			inputDate = new DatePicker(_context);
	    			if(col.defaultValue!=null) {
	    				setDatePickerValue(inputDate, (Date)col.defaultValue);  					
	    			}
	    			else
	    			{
	    				// With no default, the picker starts at the fixed date here; the month
	    				// argument is zero-based.
	    				inputDate.init(2015,0, 1, null);
	    			}
	    			col.inputView = inputDate;
	    			break;
				}
			}
			col.inputView.setLayoutParams(labelLayoutParams);
			// A reused control leaves the form it was built for.
			if(col.inputView.getParent() != null) {
				((ViewGroup)col.inputView.getParent()).removeView(col.inputView);
			}
			mainLayout.addView(col.inputView);
		}
		// in case of items are too many for screen;
		ScrollView scroller = new ScrollView(_context);
		scroller.addView(mainLayout);
		scroller.setBackgroundColor(Color.WHITE);
		return scroller;
	}
	/**
	 * Hooks for subclasses: getRefData supplies a column's dropdown items and getInputValue
	 * supplies UI_NONE values; both return null by default.
	 */
	public List<ListViewItem> getRefData(String key) {
		return null;
	}
	
	public Object getInputValue(String dbColumnName)
	{
		return null;
	}
	
	public BaseActivity getContext()
	{
		return _context;
	}
	
	/**
	 * Converts with the default time zone and calendar, so the picker shows the instant's local
	 * date; no change listener is attached.
	 */
	static void setDatePickerValue(DatePicker picker, Date date) {
	     Calendar cal = Calendar.getInstance();
	     cal.setTimeInMillis(date.getTime());
	     picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		}
}
