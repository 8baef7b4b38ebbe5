/*
 * Describes one table for Database: subclasses supply its name and fill a map from column name to
 * type code, which the constructor builds once.
 */
package bluemoon.framework.db;

import java.util.Hashtable;

public abstract class BaseTable {

	private Hashtable<String, Integer> _columns = null;

	public BaseTable() {
		_columns = new Hashtable<String, Integer>();
		initColumns(_columns);
	}
	
	abstract public String getName();

	abstract protected void initColumns(Hashtable<String, Integer> column);
	
	public Hashtable<String, Integer> getColumns() {
		return _columns;
	}
}
