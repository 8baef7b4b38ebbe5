package bluemoon.framework.uidb;

import android.text.InputType;
import android.view.View;

import java.util.List;

/**
 * Describes how one table column is labelled, edited and shown in the list.
 */
public class UIColumn {
	public String key;
	public String displayName;
	public int controlType;
	public boolean isDisplayField;
	public Object defaultValue; // for Dropdown, use Integer as selected value; for checkbox, use Boolean which means checked state; for date, use Date; for text, use String;
	public View inputView;
	public int textInputType; // for text control input type, default is text with sentence capitalization;
	public UIColumn(String colKey, String colDisplay, int colControlType){
		displayName = colDisplay;
		controlType = colControlType;
		key = colKey;
		// Input type for plain text with capitalised sentences, matching the field comment above.
		textInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
	}
	public static UIColumn getByKey(List<UIColumn> cols, String key) {
		for(UIColumn c : cols) {
			// Keys are compared by value; null matches only null.
			if(c.key == null ? key == null : c.key.equals(key)) {
				return c;
			}
		}
		return null;
	}

}
