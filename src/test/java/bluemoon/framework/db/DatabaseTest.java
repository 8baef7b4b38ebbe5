/*
 * Exercises the framework Database over SQLite in the Robolectric application context. Tables are
 * declared as BaseTable subclasses that name their columns and types, and rows travel as DataItem
 * objects holding an id and a data map. The tests cover insert, read by id, filtered reads,
 * update, delete, raw SQL, version upgrades and backup with restore. Each test uses its own
 * database file name, so their tables don't mix.
 */
package bluemoon.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Declares one column of each data type the tests store: string, int, real and datetime.
	 */
	static class People extends BaseTable {
		public String getName() { return "people"; }
		protected void initColumns(Hashtable<String, Integer> columns) {
			columns.put("name", Database.DATATYPE_STRING);
			columns.put("age", Database.DATATYPE_INT);
			columns.put("score", Database.DATATYPE_REAL);
			columns.put("born", Database.DATATYPE_DATETIME);
		}
	}

	/**
	 * A second table, which the calls with a table index reach as index 1.
	 */
	static class Notes extends BaseTable {
		public String getName() { return "notes"; }
		protected void initColumns(Hashtable<String, Integer> columns) {
			columns.put("text", Database.DATATYPE_STRING);
		}
	}

	static DataItem person(String name, int age) {
		DataItem item = new DataItem();
		item.data.put("name", name);
		item.data.put("age", age);
		// 1.5 is exact in float, so reading it back can be compared with a delta of 0.
		item.data.put("score", 1.5f);
		// Age times one day in milliseconds: for 40 that is 3 456 000 000, beyond the int range,
		// which is why the value is a long.
		item.data.put("born", 86400000L * age);
		return item;
	}

	/**
	 * Collects the name column of the rows matching where, ordered by "name"; a null where reads
	 * the whole table.
	 */
	private List<String> names(Database db, String where) {
		List<DataItem> rows = new ArrayList<DataItem>();
		db.getAll(where, "name", rows);
		List<String> names = new ArrayList<String>();
		for (DataItem row : rows)
			names.add(row.data.getAsString("name"));
		return names;
	}

	@Test
	public void storesReadsUpdatesAndDeletesRows() {
		Database db = new Database(context, "people.db", new BaseTable[] { new People(), new Notes() });
		DataItem bob = person("bob", 40);
		db.insert(bob);
		db.insert(person("alice", 30));
		db.insert(person("carol", 50));
		// Inserting writes the new row id back into the item.
		assertTrue(bob.id > 0);

		DataItem read = new DataItem();
		// Only the id is set; get fills in the data from the stored row.
		read.id = bob.id;
		assertTrue(db.get(read));
		assertEquals("bob", read.data.getAsString("name"));
		assertEquals(Integer.valueOf(40), read.data.getAsInteger("age"));
		assertEquals(1.5f, read.data.getAsFloat("score"), 0);
		assertEquals(Long.valueOf(86400000L * 40), read.data.getAsLong("born"));

		// bob (40) and carol (50) pass age > 35, and alice (30) does not.
		assertEquals(List.of("bob", "carol"), names(db, "age > 35"));
		read.data.put("age", 20);
		// The update goes through read.id, so bob's row now holds age 20 and drops out of the
		// filter.
		assertTrue(db.update(read));
		assertEquals(List.of("carol"), names(db, "age > 35"));

		List<DataItem> rows = new ArrayList<DataItem>();
		// bob at 20 is now younger than alice at 30, so ordering by age puts him first.
		assertTrue(db.getQuery(new People(), "SELECT * FROM people WHERE age < 35 ORDER BY age", rows));
		assertEquals("bob", rows.get(0).data.getAsString("name"));

		assertTrue(db.delete(bob.id));
		assertTrue(db.delete("name = ?", new String[] { "carol" }));
		// Once bob's row is gone, deleting the same id finds nothing and returns false.
		assertFalse(db.delete(bob.id));
		assertEquals(List.of("alice"), names(db, null));

		DataItem note = new DataItem();
		note.data.put("text", "e4 e5");
		// The note goes into table index 1, Notes. After DELETE FROM people, the no-index getAll
		// reports no rows while index 1 still has one, so the no-index forms work on the first
		// table.
		db.insert(1, note);
		db.execQuery("DELETE FROM people");
		assertFalse(db.getAll(new ArrayList<DataItem>()));
		assertTrue(db.getAll(1, new ArrayList<DataItem>()));
	}

	@Test
	public void upgradeRecreatesTablesOrCallsTheListener() {
		Database v1 = new Database(context, "up.db", new BaseTable[] { new People() });
		v1.insert(person("bob", 40));
		v1.close();

		// Version 2 with no listener: bob's row is gone afterwards, so the tables were dropped and
		// recreated.
		Database v2 = new Database(context, "up.db", new BaseTable[] { new People() }, 2, null);
		assertFalse(v2.getAll(new ArrayList<DataItem>()));
		v2.insert(person("alice", 30));
		v2.close();

		final int[] versions = new int[2];
		// With a listener, the upgrade from 2 to 3 reaches it with both versions, and alice's row
		// survives.
		Database v3 = new Database(context, "up.db", new BaseTable[] { new People() }, 3,
				new Database.IUpgradeDatabase() {
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						versions[0] = oldVersion;
						versions[1] = newVersion;
					}
				});
		assertEquals(List.of("alice"), names(v3, null));
		assertEquals(2, versions[0]);
		assertEquals(3, versions[1]);
	}

	@Test
	public void restoreBringsBackTheBackup() throws Exception {
		// This constructor takes a single table.
		Database db = new Database(context, "keep.db", new People());
		db.insert(person("bob", 40));
		File backup = new File(context.getFilesDir(), "keep.bak");
		db.backup(backup.getPath());

		db.insert(person("alice", 30));
		// Restore replaces the current contents with the backup, so alice, inserted after it, is
		// gone.
		db.restore(backup.getPath());
		assertEquals(List.of("bob"), names(db, null));
	}
}
