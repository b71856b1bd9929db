/*
 * Tests DBUtils against the application's own database: rows go into news_list, the column tables,
 * collect_list and rank_list, and are read back through counts and cursors that the first helper
 * reads and closes. The tests fix the table rules: one row per key, with the later insert winning
 * or being ignored, the sort order of each read, how null columns read back, and which deletes
 * match which rows.
 */
package org.drarivel.xnews_es.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.drarivel.xnews_es.application.XApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
	private final SQLiteDatabase db = ((XApplication) RuntimeEnvironment.getApplication()).getSQLiteDatabase();

	/** The given column of the cursor's first row, or "none"; the cursor is closed. */
	private static String first(Cursor c, String column) {
		try {
			return c.moveToNext() ? c.getString(c.getColumnIndex(column)) : "none";
		} finally {
			c.close();
		}
	}

	private long news(long articleid, int colcatcode, String pubtime, String title) {
		// Fixed contenturi, ruleid 7 and null abstract and thumbnail; returns what the insert
		// returns.
		return DBUtils.insertDataToNewsListTable(db, articleid, colcatcode, null, "/c.htm", pubtime, 7, null, title, 2);
	}

	@Test
	public void newsRowsAreOnePerArticleAndColumnNewestFirst() {
		news(1, 201, "2024-05-20 07:00", "old");
		// Article 1 in column 201 again: the later row replaces the earlier one, so column 201
		// keeps two rows and "new" is read back.
		news(1, 201, "2024-05-20 07:00", "new");
		news(1, 202, "2024-05-20 07:00", "other column");
		news(2, 201, "2024-05-20 08:00", "newer");
		// A null title is refused with -1 and adds no row.
		assertEquals(-1, news(3, 201, "2024-05-20 09:00", null));
		assertEquals(2, DBUtils.getNewsCount(db, 201));
		assertEquals(1, DBUtils.getNewsCount(db, 202));
		// The reads sort newest pubtime first: index 0 gives "newer" (08:00), index 1 gives "new"
		// (07:00), and index 2 is past the two rows.
		assertEquals("newer", first(DBUtils.getSpecifiedDataFromNewsListTable(db, 201, 0), "title"));
		assertEquals("new", first(DBUtils.getSpecifiedDataFromNewsListTable(db, 201, 1), "title"));
		assertEquals("none", first(DBUtils.getSpecifiedDataFromNewsListTable(db, 201, 2), "title"));
		assertEquals("other column", first(DBUtils.getSpecifiedDataFromSpecifiedTable(db, "news_list", 202, 0, false), "title"));
		// A null thumburi is read back as an empty string.
		assertEquals("", first(DBUtils.getSpecifiedDataFromNewsListTable(db, 201, 0), "thumburi"));
	}

	@Test
	public void anUpgradeInANewProcessRebuildsTheTablesEmpty() {
		news(1, 201, "2024-05-20 07:00", "old");
		// The upgrade rebuilds the tables, so the row inserted before it is gone.
		new NewsSQLiteOpenHelper((XApplication) RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 2);
		assertEquals(0, DBUtils.getNewsCount(db, 201));
	}

	@Test
	public void columnRowsStartVisibleFollowSeqnumAndHideOneByOne() {
		DBUtils.insertDataToColumnListTable(db, "column_china", 203, "C", null, null, null, null, 3, 2);
		DBUtils.insertDataToColumnListTable(db, "column_china", 201, "A", null, null, null, null, 1, 2);
		DBUtils.insertDataToColumnListTable(db, "column_china", 202, "B", null, null, null, null, 2, 2);
		// A second insert for colcatcode 201 is ignored: the count stays at 3 and "A" is still
		// read back.
		DBUtils.insertDataToColumnListTable(db, "column_china", 201, "again", null, null, null, null, 4, 2);
		DBUtils.updateDateToColumnListTable(db, "column_china", 202, 0);
		assertEquals(3, DBUtils.getColumnCount(db, "column_china"));
		assertEquals(0, DBUtils.getColumnCount(db, "column_intl"));
		// Rows sort by seqnum, not by insert order; index 2 gives C even though B is hidden, so
		// these reads include hidden rows.
		assertEquals("A", first(DBUtils.getSpecifiedDataFromColumnListTable(db, "column_china", 0), "cnname"));
		assertEquals("C", first(DBUtils.getSpecifiedDataFromColumnListTable(db, "column_china", 2), "cnname"));
		assertEquals("", first(DBUtils.getSpecifiedDataFromColumnListTable(db, "column_china", 2), "esname"));
		// New rows start visible; only 202 was set to 0, leaving 201 and 203 visible.
		assertEquals("201,203", DatabaseUtils.stringForQuery(db,
				"SELECT group_concat(colcatcode) FROM column_china WHERE visible=1", null));
	}

	@Test
	public void favouritesAreSplitByIsphoto() {
		DBUtils.insertDataToCollectListTable(db, 1, 101, null, "/1.htm", "2024-05-20 07:00", 7, null, "news 1", 1, false);
		DBUtils.insertDataToCollectListTable(db, 2, 401, null, "/2.htm", "2024-05-20 08:00", 7, null, "photo 2", 4, true);
		DBUtils.insertDataToCollectListTable(db, 3, 101, null, "/3.htm", "2024-05-20 09:00", 7, null, "news 3", 1, false);
		assertEquals(2, DBUtils.getCollectCount(db, false));
		assertEquals(1, DBUtils.getCollectCount(db, true));
		assertEquals("photo 2", first(DBUtils.getSpecifiedDataFromCollectListTable(db, 0, true), "title"));
		assertEquals("news 1", first(DBUtils.getSpecifiedDataFromSpecifiedTable(db, "collect_list", 0, 1, false), "title"));
		// isFavorite matches the last insert argument as well: article 1 was stored with 1, so
		// asking with 4 is false.
		assertTrue(DBUtils.isFavorite(db, 1, 1));
		assertFalse(DBUtils.isFavorite(db, 1, 4));

		// The boolean delete removes every photo row, and the long delete removes article 3,
		// leaving only news 1.
		DBUtils.deleteDataFromCollectListTable(db, true);
		DBUtils.deleteDataFromCollectListTable(db, 3L);
		assertEquals(0, DBUtils.getCollectCount(db, true));
		assertEquals(1, DBUtils.getCollectCount(db, false));
	}

	@Test
	public void rankRowsAreCountedPerColumnAndOrderedByRatio() {
		DBUtils.insertDataToRankListTable(db, 1, 901, null, "/1.htm", "2024-05-20 07:00", 7, null, "one", 9, 5);
		DBUtils.insertDataToRankListTable(db, 2, 901, null, "/2.htm", "2024-05-20 07:00", 7, null, "two", 9, 8);
		// Re-inserting article 1 in column 901 replaces it, so the count is 2; with ratio 9 it now
		// sorts before "two" (8), where the old ratio 5 would have put it after.
		DBUtils.insertDataToRankListTable(db, 1, 901, null, "/1.htm", "2024-05-20 07:00", 7, null, "one", 9, 9);
		DBUtils.insertDataToRankListTable(db, 3, 902, null, "/3.htm", "2024-05-20 07:00", 7, null, "three", 9, 99);
		assertEquals(2, DBUtils.getRankCount(db, 901));
		assertEquals(1, DBUtils.getRankCount(db, 902));
		assertEquals("one", first(DBUtils.getSpecifiedDataFromRankListTable(db, 901, 0), "title"));
		assertEquals("two", first(DBUtils.getSpecifiedDataFromRankListTable(db, 901, 1), "title"));
	}
}
