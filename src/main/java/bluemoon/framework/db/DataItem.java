/*
 * One table row: its id key plus its column values keyed by column name.
 */
package bluemoon.framework.db;

import android.content.ContentValues;

public class DataItem {
	public long id = 0;
	public ContentValues data = new ContentValues();

	public DataItem(int recordID) {
		id = recordID;
	}
	
	public DataItem() {
		id = 0;
	}
}
