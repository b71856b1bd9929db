/*
 * Static helpers wrap an Android SQLiteDatabase for the app's list tables: a column table whose
 * name the caller passes, plus category_list, news_list, photo_list, video_list, collect_list and
 * rank_list. Insert helpers build one ContentValues row, turn null names, abstracts and thumbnails
 * into empty strings, and where they return a value it is the new row id. Readers either return a
 * whole-table Cursor or fetch one row by its zero-based position in a fixed order (seqnum, newest
 * pubtime, or highest ratio), so a list can pair a count method with a per-position fetch. No
 * method opens or closes the database. Returned cursors belong to the caller, while count and
 * existence checks close their own.
 */
package org.drarivel.xnews_es.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.drarivel.xnews_es.application.XApplication;

/**
 * Holds no state and every member is static, so calls share nothing except the class-level lock
 * taken by the synchronized delete.
 */
public class DBUtils {

	/**
	 * Writes one row into the caller-named column table; visible always starts at 1, so a new
	 * column shows until updateDateToColumnListTable changes it.
	 */
	public static void insertDataToColumnListTable(SQLiteDatabase db, String tablename, int colcatcode, String cnname,
			String enname, String esname, String frname, String runame, int seqnum, int topview) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("cnname", cnname == null? "" : cnname);
		cv.put("enname", enname == null? "" : enname);
		cv.put("esname", esname == null? "" : esname);
		cv.put("frname", frname == null? "" : frname);
		cv.put("runame", runame == null? "" : runame);
		cv.put("seqnum", seqnum);
		cv.put("topview", topview);
		cv.put("visible", 1);
		
		db.insert(tablename, null, cv);
	}
	
	/**
	 * Changes only the visible flag, on every row whose colcatcode matches; other columns keep
	 * their values, and no match changes nothing.
	 */
	public static void updateDateToColumnListTable(SQLiteDatabase db, String tablename, int colcatcode, int visible) {
		ContentValues cv = new ContentValues();
		cv.put("visible", visible);
		
		db.update(tablename, cv, "colcatcode=" + colcatcode, null);
	}
	
	/**
	 * Orders by seqnum ascending, the same order getSpecifiedDataFromColumnListTable pages
	 * through, so with distinct seqnum values row n here is the row fetched for position n.
	 */
	public static Cursor getDataFromColumnListTable(SQLiteDatabase db, String tablename) {
		String[] arr = {
			"colcatcode", "cnname", "enname", "esname", "frname",
			"runame", "seqnum", "topview", "visible"
		};
		return db.query(tablename, arr, null, null, null, null, "seqnum", null); 
	}
		
	/**
	 * LIMIT ?,1 skips position rows and returns the next one: position 0 gives the lowest seqnum,
	 * position 2 the third; a position past the end yields an empty cursor.
	 */
	public static Cursor getSpecifiedDataFromColumnListTable(SQLiteDatabase db, String tablename, int position) {
		String[] arr = {String.valueOf(position)};
		return db.rawQuery("SELECT * FROM " + tablename + " ORDER BY seqnum LIMIT ?,1", arr);
	}
		
	/**
	 * Removes only the rows for one colcatcode; the overload below passes a null where clause,
	 * which deletes every row.
	 */
	public static void deleteDataFromColumnListTable(SQLiteDatabase db, String tablename, int colcatcode) {
		String conditon = "colcatcode=" + colcatcode;
		db.delete(tablename, conditon, null);
	}
		
	public static void deleteDataFromColumnListTable(SQLiteDatabase db, String tablename) {
		db.delete(tablename, null, null);
	}
	
	/**
	 * COUNT(*) always yields exactly one row, so moving to it before getInt(0) reads the total;
	 * the cursor is closed here, not by the caller.
	 */
	public static int getColumnCount(SQLiteDatabase db, String tablename) {
		int count = 0;
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tablename, null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		
		return count;
	}
	
	
	/**
	 * Same row shape as the column table, but fixed to category_list and with no visible column.
	 */
	public static void insertDataToCategoryListTable(SQLiteDatabase db, int colcatcode, String cnname,
			String enname, String esname, String frname, String runame, int seqnum, int topview) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("cnname", cnname == null? "" : cnname);
		cv.put("enname", enname == null? "" : enname);
		cv.put("esname", esname == null? "" : esname);
		cv.put("frname", frname == null? "" : frname);
		cv.put("runame", runame == null? "" : runame);
		cv.put("seqnum", seqnum);
		cv.put("topview", topview);
		
		db.insert("category_list", null, cv);
	}
	
	public static Cursor getDataFromCategoryListTable(SQLiteDatabase db) {
		String[] arr = {"colcatcode", "cnname", "enname", "esname", "frname", "runame", "seqnum", "topview"};
		return db.query("category_list", arr, null, null, null, null, null, null); 
	}
	
	/**
	 * Position indexes category_list in seqnum order, just as for the column table.
	 */
	public static Cursor getSpecifiedDataFromCategoryListTable(SQLiteDatabase db, int position) {
		String[] arr = {String.valueOf(position)};
		return db.rawQuery("SELECT * FROM category_list ORDER BY seqnum LIMIT ?,1", arr);
	}
	
	public static int getCategoryCount(SQLiteDatabase db) {
		int count = 0;
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM category_list", null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		
		return count;
	}
	
	public static void deleteDataFromCategoryListTable(SQLiteDatabase db) {
		db.delete("category_list", null, null);
	}
	
	/**
	 * Counts every photo; the overload below counts one colcatcode and pairs with
	 * getSpecifiedDataFromPhotoListTable for that same colcatcode.
	 */
	public static int getPhotoCount(SQLiteDatabase db) {
		int count = 0;
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM photo_list", null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		
		return count;
	}
	
	public static int getPhotoCount(SQLiteDatabase db, int colcatcode) {
		int count = 0;
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM photo_list "
				+ "WHERE colcatcode=" + colcatcode, null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	/**
	 * Newest first within one colcatcode: position 0 is the row with the greatest pubtime,
	 * position 1 the next.
	 */
	public static Cursor getSpecifiedDataFromPhotoListTable(SQLiteDatabase db, int colcatcode, int position) {
		String[] arr = {String.valueOf(colcatcode), String.valueOf(position)};
		return db.rawQuery("SELECT * FROM photo_list WHERE colcatcode=? ORDER BY pubtime DESC LIMIT ?,1", arr);
	}
	
	/**
	 * url, pubtime and title are put as given, unlike the abstract and thumbnail, so a null there
	 * is stored as NULL; the result is the new row id, or -1 if the insert fails.
	 */
	public static long insertDataToNewsListTable(SQLiteDatabase db, long articleid, int colcatcode,
			String abs, String url, String pubtime, int ruleid, String thumbnail, String title, int topview) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("abstract", abs == null? "" : abs);
		cv.put("articleid", articleid);
		cv.put("contenturi", url);
		cv.put("pubtime", pubtime);
		cv.put("ruleid", ruleid);
		cv.put("thumburi", thumbnail == null? "" : thumbnail);
		cv.put("title", title);
		cv.put("topview", topview);
		
		return db.insert("news_list", null, cv);
	}
	
	public static Cursor getDataFromNewsListTable(SQLiteDatabase db) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", 
			"contenturi", "pubtime","ruleid", "thumburi", 
			"title", "topview"
		};
		return db.query("news_list", arr, null, null, null, null, "pubtime DESC", null); 
	}
	
	/**
	 * Same projection as the overload above, limited to one colcatcode and still sorted newest
	 * first.
	 */
	public static Cursor getDataFromNewsListTable(SQLiteDatabase db, int colcatcode) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", 
			"contenturi", "pubtime","ruleid", "thumburi", 
			"title", "topview"
		};
		return db.query("news_list", arr, "colcatcode=" + colcatcode, null, null, null, "pubtime DESC", null); 
	}
	
	/**
	 * Pairs with getNewsCount for the same colcatcode: positions 0 up to count minus 1 each return
	 * one row.
	 */
	public static Cursor getSpecifiedDataFromNewsListTable(SQLiteDatabase db, int colcatcode, int position) {
		String[] arr = {String.valueOf(colcatcode), String.valueOf(position)};
		return db.rawQuery("SELECT * FROM news_list WHERE colcatcode=? ORDER BY pubtime DESC LIMIT ?,1", arr);
	}
	
	/**
	 * Dispatches on the table name to choose both the SQL and the argument array that binds it.
	 * news_list and photo_list filter by colcatcode, video_list ignores colcatcode, collect_list
	 * filters by the isphoto flag, and rank_list sorts by ratio instead of pubtime. For example,
	 * collect_list with isphoto true and position 0 binds {"1","0"} and returns the newest
	 * favorite stored with isphoto 1.
	 */
	public static Cursor getSpecifiedDataFromSpecifiedTable(SQLiteDatabase db, 
			String specified_table, int colcatcode, int position, boolean isphoto) {
		String[] params0 = {String.valueOf(colcatcode), String.valueOf(position)};
		String[] params1 = {String.valueOf(position)};
		String flag_isphoto = isphoto? String.valueOf(1) : String.valueOf(0);
		String[] params2 = {flag_isphoto, String.valueOf(position)};
		
		// Any name not matched below reaches the last branch, which needs that table to have
		// colcatcode and pubtime columns.
		return specified_table.equals("news_list")? 
					db.rawQuery("SELECT * FROM news_list "
						+ "WHERE colcatcode=? "
						+ "ORDER BY pubtime DESC LIMIT ?,1", params0) :
				specified_table.equals("photo_list")? 
					db.rawQuery("SELECT * FROM photo_list "
						+ "WHERE colcatcode=? "
						+ "ORDER BY pubtime DESC LIMIT ?,1", params0) :
				specified_table.equals("video_list")? 
					db.rawQuery("SELECT * FROM video_list "
						+ "ORDER BY pubtime DESC LIMIT ?,1", params1) :
				specified_table.equals("collect_list")? 
					db.rawQuery("SELECT * FROM collect_list "
						+ "WHERE isphoto=? "
						+ "ORDER BY pubtime DESC LIMIT ?,1", params2) :
				specified_table.equals("rank_list")? 
					db.rawQuery("SELECT * FROM rank_list "
							+ "ORDER BY ratio DESC LIMIT ?,1", params1) :
				// table names cannot be bound as query parameters
				db.rawQuery("SELECT * FROM " + specified_table + " WHERE colcatcode=? "
						+ "ORDER BY pubtime DESC LIMIT ?,1", params0);
	}
	
	/**
	 * Unlike the other counters, this one checks moveToNext, falls back to 0, and closes the
	 * cursor on both paths.
	 */
	public static int getNewsCount(SQLiteDatabase db, int colcatcode) {
		int count = 0;
		
		String[] args = {String.valueOf(colcatcode)};
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM news_list WHERE colcatcode=?", args);
		if(c.moveToNext()) {
			count = c.getInt(0);
			c.close();
		}
		else {
			c.close();
		}
		
		return count;
	}
	
	public static void deleteDataFromNewsListTable(SQLiteDatabase db, int colcatcode) {
		String conditon = "colcatcode=" + colcatcode;
		db.delete("news_list", conditon, null);
	}
	
	public static void deleteDataFromNewsListTable(SQLiteDatabase db) {
		db.delete("news_list", null, null);
	}
	
	/**
	 * Same columns and null handling as a news row, written to photo_list.
	 */
	public static long insertDataToPhotoListTable(SQLiteDatabase db, long articleid, int colcatcode,
			String abs, String url, String pubtime, int ruleid, String thumbnail, String title, int topview) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("abstract", abs == null? "" : abs);
		cv.put("articleid", articleid);
		cv.put("contenturi", url);
		cv.put("pubtime", pubtime);
		cv.put("ruleid", ruleid);
		cv.put("thumburi", thumbnail == null? "" : thumbnail);
		cv.put("title", title);
		cv.put("topview", topview);
		
		return db.insert("photo_list", null, cv);
	}
	
	public static Cursor getDataFromPhotoListTable(SQLiteDatabase db) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", 
			"contenturi", "pubtime", "ruleid", "thumburi", 
			"title", "topview"
		};
		return db.query("photo_list", arr, null, null, null, null, "pubtime DESC", null); 
	}
	
	/**
	 * Deletes one colcatcode's photos; the overload below empties photo_list.
	 */
	public static void deleteDataFromPhotoListTable(SQLiteDatabase db, int colcatcode) {
		String conditon = "colcatcode=" + colcatcode;
		db.delete("photo_list", conditon, null);
	}
	
	public static void deleteDataFromPhotoListTable(SQLiteDatabase db) {
		db.delete("photo_list", null, null);
	}
	
	/**
	 * Same columns and null handling as a news row, written to video_list.
	 */
	public static long insertDataToVideoListTable(SQLiteDatabase db, long articleid, int colcatcode,
			String abs, String uri, String pubtime, int ruleid, String thumbnail, String title, int topview) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("abstract", abs == null? "" : abs);
		cv.put("articleid", articleid);
		cv.put("contenturi", uri);
		cv.put("pubtime", pubtime);
		cv.put("ruleid", ruleid);
		cv.put("thumburi", thumbnail == null? "" : thumbnail);
		cv.put("title", title);
		cv.put("topview", topview);
		
		return db.insert("video_list", null, cv);
	}
	
	public static Cursor getDataFromVideoListTable(SQLiteDatabase db) {
		String[] arr = {
			"articleid", "colcatcode", "abstract",
			"contenturi", "pubtime", "ruleid", "thumburi", 
			"title", "topview"
		};
		return db.query("video_list", arr, null, null, null, null, "pubtime DESC", null); 
	}
	
	/**
	 * video_list takes no colcatcode filter here, so position runs over every video newest first,
	 * and getVideoCount gives the matching total.
	 */
	public static Cursor getSpecifiedDataFromVideoListTable(SQLiteDatabase db, int position) {
		String[] arr = {String.valueOf(position)};
		return db.rawQuery("SELECT * FROM video_list ORDER BY pubtime DESC LIMIT ?,1", arr);
	}
	
	public static int getVideoCount(SQLiteDatabase db) {
		int count = 0;
		
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM video_list", null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	public static void deleteDataFromVideoListTable(SQLiteDatabase db) {
		db.delete("video_list", null, null);
	}
	
	/**
	 * Favorites of both kinds share one table and are told apart by isphoto, stored as 1 or 0; the
	 * counts, per-position fetches and bulk deletes all split on that flag.
	 */
	public static long insertDataToCollectListTable(SQLiteDatabase db, long articleid, int colcatcode,
			String abs, String uri, String pubtime, int ruleid, String thumbnail,
			String title, int topview, boolean isphoto) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("abstract", abs == null? "" : abs);
		cv.put("articleid", articleid);
		cv.put("contenturi", uri);
		cv.put("pubtime", pubtime);
		cv.put("ruleid", ruleid);
		cv.put("thumburi", thumbnail == null? "" : thumbnail);
		cv.put("title", title);
		cv.put("topview", topview);
		cv.put("isphoto", isphoto? 1 : 0);
		
		return db.insert("collect_list", null, cv);
	}
	
	public static Cursor getDataFromCollectListTable(SQLiteDatabase db) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", "contenturi", 
			"pubtime","ruleid", "thumburi", "title", "topview", "isphoto"
		};
		return db.query("collect_list", arr, null, null, null, null, "pubtime DESC", null); 
	}
	
	/**
	 * The flag is bound as 1 or 0 to select the rows stored with that isphoto value.
	 */
	public static Cursor getSpecifiedDataFromCollectListTable(SQLiteDatabase db, int position, boolean isphoto) {
		String flag_isphoto = isphoto? 
				String.valueOf(1) : String.valueOf(0);
		String[] arr = {flag_isphoto, String.valueOf(position)};
		return db.rawQuery("SELECT * FROM collect_list WHERE isphoto=? "
				+ "ORDER BY pubtime DESC LIMIT ?,1", arr);
	}
	
	/**
	 * The literal 1 or 0 in each statement matches the value insertDataToCollectListTable writes
	 * for the flag.
	 */
	public static int getCollectCount(SQLiteDatabase db, boolean isphoto) {
		int count = 0;
		
		String statement;
		if(isphoto) statement = "SELECT COUNT(*) FROM collect_list WHERE isphoto=1";
		else statement = "SELECT COUNT(*) FROM collect_list WHERE isphoto=0";
		
		Cursor c = db.rawQuery(statement, null);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	public static void deleteDataFromCollectListTable(SQLiteDatabase db) {
		db.delete("collect_list", null, null);
	}

	/**
	 * Removes every favorite with this articleid, whatever its topview or isphoto.
	 */
	public static void deleteDataFromCollectListTable(SQLiteDatabase db, long articleid) {
		db.delete("collect_list", "articleid='" + articleid + "'", null);
	}
	
	/**
	 * static synchronized locks the DBUtils class, so concurrent calls to this method run one at a
	 * time; no other helper here takes that lock.
	 */
	public synchronized static void deleteDataFromCollectListTable(SQLiteDatabase db, boolean targetisphoto) {
		if(targetisphoto == true) {
			db.delete("collect_list", "isphoto=1", null);
		}
		else{
			db.delete("collect_list", "isphoto=0", null);
		}
	}
	
	/**
	 * ratio is written so the rank readers can sort by it, highest first.
	 */
	public static long insertDataToRankListTable(SQLiteDatabase db, long articleid, int colcatcode,
			String abs, String url, String pubtime, int ruleid, String thumbnail,
			String title, int topview, int ratio) {
		ContentValues cv = new ContentValues();
		cv.put("colcatcode", colcatcode);
		cv.put("abstract", abs == null? "" : abs);
		cv.put("articleid", articleid);
		cv.put("contenturi", url);
		cv.put("pubtime", pubtime);
		cv.put("ruleid", ruleid);
		cv.put("thumburi", thumbnail == null? "" : thumbnail);
		cv.put("title", title);
		cv.put("topview", topview);
		cv.put("ratio", ratio);
		
		return db.insert("rank_list", null, cv);
	}
	
	/**
	 * The projection leaves out ratio, so callers get rows in rank order but not the ratio values.
	 */
	public static Cursor getDataFromRankListTable(SQLiteDatabase db) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", "contenturi", 
			"pubtime","ruleid", "thumburi", "title", "topview"
		};
		return db.query("rank_list", arr, null, null, null, null, "ratio DESC", null);
	}
	
	public static Cursor getDataFromRankListTable(SQLiteDatabase db, int colcatcode) {
		String[] arr = {
			"articleid", "colcatcode", "abstract", "contenturi", 
			"pubtime","ruleid", "thumburi", "title", "topview"
		};
		return db.query("rank_list", arr, "colcatcode=" + colcatcode, null, null, null, "ratio DESC", null); 
	}
	
	/**
	 * Pairs with getRankCount for the same colcatcode: position 0 is the highest ratio.
	 */
	public static Cursor getSpecifiedDataFromRankListTable(SQLiteDatabase db, int colcatcode, int position) {
		String[] arr = {String.valueOf(colcatcode), String.valueOf(position)};
		return db.rawQuery("SELECT * FROM rank_list WHERE colcatcode=? ORDER BY ratio DESC LIMIT ?,1", arr);
	}
	
	public static int getRankCount(SQLiteDatabase db, int colcatcode) {
		int count = 0;
		
		String[] args = {String.valueOf(colcatcode)};
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM rank_list WHERE colcatcode=?", args);
		c.moveToNext();
		count = c.getInt(0);
		c.close();
		return count;
	}
	
	/**
	 * Deletes one colcatcode's rank rows; the overload below empties rank_list.
	 */
	public static void deleteDataFromRankListTable(SQLiteDatabase db, int colcatcode) {
		String conditon = "colcatcode=" + colcatcode;
		db.delete("rank_list", conditon, null);

	}
	
	public static void deleteDataFromRankListTable(SQLiteDatabase db) {
		db.delete("rank_list", null, null);
	}

	/**
	 * Both articleid and topview must match, so the same article saved under another topview does
	 * not count; one or more matching rows give true.
	 */
	public static boolean isFavorite(SQLiteDatabase db, long articleid, int topview) {
		Cursor qlist = db.rawQuery("SELECT * FROM collect_list WHERE articleid='" 
				+ articleid + "' AND topview=" + topview, null);
		int count = qlist.getCount();
		qlist.close();
		return count > 0;
	}

	/**
	 * Loads every row only to count them; returns true when the table has no rows.
	 */
	public static boolean isEmpty(SQLiteDatabase db, String tablename) {
		Cursor qlist = db.rawQuery("SELECT * FROM " + tablename, null);
		int count = qlist.getCount();
		qlist.close();
		return count <= 0;
	}
	
	/**
	 * 清空数据库中所有表，type="collect"的表不清空
	 * **/
	public static boolean clearAllTable(SQLiteDatabase db, XApplication app){
		
		// Walks the table nodes from the app's builder parser; nodes that aren't elements, such as
		// text, are skipped, and getAttribute returns an empty string when name is missing, so
		// unnamed entries are skipped too.
		NodeList dbTablesNodeList = app.getBuilderParser().getDBTableNodeList();
		for(int i =0;i<dbTablesNodeList.getLength();i++){
			org.w3c.dom.Node node = dbTablesNodeList.item(i);
			if(node instanceof Element){
				Element element = (Element)node;
				String tablename = element.getAttribute("name");
				String type = element.getAttribute("type");
				if(tablename.equals("") || type.equals("collect")){
					continue;
				}else{
					db.delete(tablename, null, null);
				}
			}
		}
		// The result is true on every path that returns.
		return true;
	}
	
}
