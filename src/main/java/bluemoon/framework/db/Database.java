/*
 * Wraps SQLite through SQLiteOpenHelper for a fixed array of BaseTable descriptions, chosen by
 * index, with overloads that default to table 0. Each table gets an autoincrement id column plus
 * its declared columns. Rows travel in and out as DataItem objects, whose values are read back
 * according to each column's type code. Each query and write opens the database and closes it
 * before returning. The fields _tableName and _columns hold whichever table the latest call
 * selected.
 */
package bluemoon.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bluemoon.framework.io.FileStream;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class Database extends SQLiteOpenHelper {
	/**
	 * Used when no version is passed. A higher version passed later makes SQLite call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private String _tableName = null;
	private String _dbName = null;
	private Hashtable<String, Integer> _columns = null;
	private BaseTable[] _tables = null;
	private IUpgradeDatabase _onUpgradeListener = null;
	private Context _context = null;

	/**
	 * Type codes used in column maps. onCreate maps them to SQL types and getValues maps them to
	 * cursor getters; any other code is treated as text.
	 */
	public static final int DATATYPE_STRING = 1;
	public static final int DATATYPE_INT = 2;
	public static final int DATATYPE_REAL = 3;
	public static final int DATATYPE_DATETIME = 4;

	public Database(Context context, String dbName, BaseTable[] tables,
			int version, IUpgradeDatabase onUpgradeListener) {
		super(context, dbName, null, version);
		_tables = tables;
		// Reads element 0, so tables must hold at least one entry.
		_tableName = _tables[0].getName();
		_columns = _tables[0].getColumns();
		_onUpgradeListener = onUpgradeListener;
		_context = context;
		_dbName = dbName;
	}

	public Database(Context context, String dbName, BaseTable[] tables) {
		this(context, dbName, tables, DATABASE_VERSION, null);
	}

	public Database(Context context, String dbName, BaseTable table) {
		this(context, dbName, new BaseTable[] { table });
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int index = 0; index < _tables.length; index++) {
			_tableName = _tables[index].getName();
			_columns = _tables[index].getColumns();

			String createTable = "CREATE TABLE " + _tableName
					+ " ( id INTEGER PRIMARY KEY AUTOINCREMENT";

			// Hashtable order is unspecified, so the columns may appear in any order. For a table
			// games with name as string and moves as int, the statement can be CREATE TABLE games
			// ( id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,moves INTEGER).
			Set<String> keyIter = _columns.keySet();

			for (String key : keyIter) {
				createTable += "," + key + " ";
				switch (_columns.get(key)) {
				case DATATYPE_INT:
					createTable += "INTEGER";
					break;
				case DATATYPE_REAL:
					createTable += "REAL";
					break;
				case DATATYPE_DATETIME:
					// Date-times are stored as integers and read back as long.
					createTable += "INTEGER";
					break;
				default:
					createTable += "TEXT";
					break;
				}
			}

			createTable += ")";
			db.execSQL(createTable);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Without a listener, all declared tables are dropped and recreated, discarding their
		// rows. A listener takes over the whole migration.
		if (_onUpgradeListener == null) {
			for (int index = 0; index < _tables.length; index++) {
				String upgradeTable = "DROP TABLE IF EXISTS "
						+ _tables[index].getName();
				db.execSQL(upgradeTable);
			}

			onCreate(db);
		} else {
			_onUpgradeListener.onUpgrade(db, oldVersion, newVersion);
		}
	}

	public void insert(int tableIndex, DataItem data) {
		SQLiteDatabase db = this.getWritableDatabase();
		// SQLite returns the new row id, or -1 when the insert fails, and that value is written
		// back into the item.
		data.id = db.insert(_tables[tableIndex].getName(), null, data.data);
		db.close();
	}

	public void insert(DataItem data) {
		insert(0, data);
	}

	public boolean get(int tableIndex, DataItem data) {
		_tableName = _tables[tableIndex].getName();
		_columns = _tables[tableIndex].getColumns();

		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();

		// The id column is not requested, so getValues finds no id and data.id keeps the value the
		// caller searched by.
		String[] columns = new String[_columns.size()];

		int count = 0;
		for (String key : _columns.keySet()) {
			columns[count++] = key;
		}

		Cursor cursor = db.query(_tableName, columns, " id = ?",
				new String[] { String.valueOf(data.id) }, null, null, null,
				null);

		// When no row matches, the item is left untouched and false is returned.
		if (cursor != null && cursor.moveToFirst()) {
			data.data.clear();
			getValues(cursor, _columns, data);
			result = true;
		}

		if (cursor != null)
			cursor.close();
		db.close();
		return result;
	}

	public boolean get(DataItem data) {
		return get(0, data);
	}

	public boolean getAll(String where, String orderBy, List<DataItem> data) {
		return getAll(0, where, orderBy, data);
	}

	public boolean getAll(int tableIndex, String where, String orderBy,
			List<DataItem> data) {
		_tableName = _tables[tableIndex].getName();
		_columns = _tables[tableIndex].getColumns();

		boolean result = false;
		// where and orderBy are inserted into the SQL text as given, without parameters.
		String sqlStmt = "SELECT  * FROM " + _tableName;

		if (where != null)
			sqlStmt += " WHERE " + where;

		if (orderBy != null)
			sqlStmt += " ORDER BY " + orderBy;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sqlStmt, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				DataItem item = new DataItem();
				getValues(cursor, _columns, item);
				// Items are appended, and the caller's list is never cleared.
				data.add(item);
			} while (cursor.moveToNext());

			result = true;
		}

		if (cursor != null)
			cursor.close();
		db.close();
		return result;
	}

	public boolean getAll(int tableIndex, List<DataItem> data) {
		return getAll(tableIndex, null, null, data);
	}

	public boolean getAll(List<DataItem> data) {
		return getAll(0, data);
	}

	public boolean update(DataItem data) {
		return update(0, data);
	}

	public boolean update(int tableIndex, DataItem data) {
		_tableName = _tables[tableIndex].getName();

		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.update(_tableName, data.data, " id = ?",
				new String[] { String.valueOf(data.id) });

		db.close();
		// Returns true when at least one row matched the id. Only the keys present in data.data
		// are written.
		return (result > 0);
	}

	public boolean delete(long id) {
		return delete(0, id);
	}

	public boolean delete(int tableIndex, long id) {
		_tableName = _tables[tableIndex].getName();

		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.delete(_tableName, " id = ?",
				new String[] { String.valueOf(id) });

		db.close();
		return (result > 0);
	}

	public boolean delete(String where, String[] values) {
		return delete(0, where, values);
	}

	public boolean delete(int tableIndex, String where, String[] values) {
		_tableName = _tables[tableIndex].getName();

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row of the table.
		int result = db.delete(_tableName, where, values);

		db.close();
		return (result > 0);
	}

	public boolean getQuery(BaseTable table, String sqlStmt,
			List<DataItem> data) {
		// The table only decides which result columns are copied and how; the query may read any
		// table. This local map leaves the shared _columns field unchanged.
		Hashtable<String, Integer> _columns = table.getColumns();

		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sqlStmt, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				DataItem item = new DataItem();
				getValues(cursor, _columns, item);
				data.add(item);
			} while (cursor.moveToNext());

			result = true;
		}

		if (cursor != null)
			cursor.close();
		db.close();
		return result;
	}

	public void execQuery(String sqlStmt) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sqlStmt);
		db.close();
	}

	private void getValues(Cursor cursor, Hashtable<String, Integer> columns,
			DataItem data) {
		int columnIndex = 0;
		if ((columnIndex = cursor.getColumnIndex("id")) != -1)
			data.id = cursor.getInt(columnIndex);

		Set<String> keyIter = columns.keySet();

		for (String key : keyIter) {
			columnIndex = cursor.getColumnIndex(key);

			if (columnIndex != -1) {
				switch (columns.get(key)) {
				case DATATYPE_INT:
					data.data.put(key, cursor.getInt(columnIndex));
					break;
				case DATATYPE_REAL:
					// REAL values come back as float, so they are held at single precision.
					data.data.put(key, cursor.getFloat(columnIndex));
					break;
				case DATATYPE_DATETIME:
					data.data.put(key, cursor.getLong(columnIndex));
					break;
				default:
					data.data.put(key, cursor.getString(columnIndex));
					break;
				}
			}
		}
	}

	public Context getContext() {
		return _context;
	}

	public void backup(String backupFile) throws Exception {
		// Copies the raw database file found at the app's database path for this name.
		String dbFileName = _context.getDatabasePath(_dbName).getPath();
		FileStream.copyFile(dbFileName, backupFile);
	}

	public void restore(String backupFile) throws Exception {
		String dbFileName = _context.getDatabasePath(_dbName).getPath();
		// Overwrites the database file directly with the backup copy.
		FileStream.copyFile(backupFile, dbFileName);
	}

	/**
	 * When one is supplied, onUpgrade hands the migration to it instead of dropping tables.
	 */
	public static interface IUpgradeDatabase {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
