/*
 * Creates the app's SQLite tables from a list of table elements that the application's parser
 * supplies, rather than from a fixed list. onCreate walks that node list and picks a CREATE TABLE
 * statement by each element's type attribute. It uses the element's name attribute as the table
 * name, so several tables can share one schema. onUpgrade drops every listed table and calls
 * onCreate again. The public string constants are the column names; the schemas here are built
 * from them, and ColumnResolver uses the column-table ones as map keys.
 */
package org.drarivel.xnews_es.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.drarivel.xnews_es.application.XApplication;

public class NewsSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name handed to SQLiteOpenHelper, which opens this database file or creates it on first
	 * use; the schema version passed alongside it is 1.
	 */
	public static final String DATABASE_NAME = "xnews.db";
	/**
	 * 新闻表
	 */
	public static final String TABLE_NEWS_LIST = "news_list";
	/**
	 * 照片新闻表
	 */
	public static final String TABLE_PHOTO_LIST = "photo_list";
	/**
	 * 视频新闻表
	 */
	public static final String TABLE_VIDEO_LIST = "video_list";
	/**
	 * 栏目表
	 */
	public static final String TABLE_COLUMN_LIST = "column_list";
	/**
	 * 类别表
	 */
	public static final String TABLE_CATEGORY_LIST = "category_list";
	/**
	 * 收藏表
	 */
	public static final String TABLE_COLLECT_LIST = "collect_list";
	/**
	 * 排行表
	 */
	public static final String TABLE_RANK_LIST = "rank_list";
	/**
	 * Names of the tables created by this instance's onCreate. It starts empty in the constructor.
	 */
	private ArrayList<String> tableList;

	/**
	 * 表类型接口
	 */
	public static interface TableType {
		/**
		 * Values compared with each table element's type attribute in onCreate. The comparison is
		 * exact and case-sensitive, so a type written as News matches no branch and that element
		 * is skipped.
		 */
		String NEWS = "news";
		String PHOTO = "photo";
		String VIDEO = "video";
		String COLUMN = "column";
		String CATEGORY = "category";
		String COLLECT = "collect";
		String RANK = "rank";
	}

	/**
	 * News, photo, video, collect and rank all use these same nine column-name strings, so code
	 * built for one of these tables matches the columns of the others; the per-table constants
	 * only repeat identical values.
	 */
	public static final String NEWS_ARTICLEID = "articleid";
	public static final String NEWS_COLCATCODE = "colcatcode";
	public static final String NEWS_ABSTRACT = "abstract";
	public static final String NEWS_CONTENTURI = "contenturi";
	public static final String NEWS_PUBTIME = "pubtime";
	public static final String NEWS_RULEID = "ruleid";
	public static final String NEWS_THUMBURI = "thumburi";
	public static final String NEWS_TITLE = "title";
	public static final String NEWS_TOPVIEW = "topview";
	
	public static final String PHOTO_ARTICLEID = "articleid";
	public static final String PHOTO_COLCATCODE = "colcatcode";
	public static final String PHOTO_ABSTRACT = "abstract";
	public static final String PHOTO_CONTENTURI = "contenturi";
	public static final String PHOTO_PUBTIME = "pubtime";
	public static final String PHOTO_RULEID = "ruleid";
	public static final String PHOTO_THUMBURI = "thumburi";
	public static final String PHOTO_TITLE = "title";
	public static final String PHOTO_TOPVIEW = "topview";
	
	public static final String VIDEO_ARTICLEID = "articleid";
	public static final String VIDEO_COLCATCODE = "colcatcode";
	public static final String VIDEO_ABSTRACT = "abstract";
	public static final String VIDEO_CONTENTURI = "contenturi";
	public static final String VIDEO_PUBTIME = "pubtime";
	public static final String VIDEO_RULEID = "ruleid";
	public static final String VIDEO_THUMBURI = "thumburi";
	public static final String VIDEO_TITLE = "title";
	public static final String VIDEO_TOPVIEW = "topview";

	/**
	 * Column and category tables share these names as well; only the column table has the visible
	 * flag.
	 */
	public static final String COLUMN_COLCATCODE = "colcatcode";
	public static final String COLUMN_CNNAME = "cnname";
	public static final String COLUMN_ENNAME = "enname";
	public static final String COLUMN_ESNAME = "esname";
	public static final String COLUMN_RUNAME = "runame";
	public static final String COLUMN_FRNAME = "frname";
	public static final String COLUMN_SEQNUM = "seqnum";
	public static final String COLUMN_TOPVIEW = "topview";
	public static final String COLUMN_VISIBLE = "visible";

	public static final String CATEGORY_COLCATCODE = "colcatcode";
	public static final String CATEGORY_CNNAME = "cnname";
	public static final String CATEGORY_ENNAME = "enname";
	public static final String CATEGORY_ESNAME = "esname";
	public static final String CATEGORY_RUNAME = "runame";
	public static final String CATEGORY_FRNAME = "frname";
	public static final String CATEGORY_SEQNUM = "seqnum";
	public static final String CATEGORY_TOPVIEW = "topview";

	/**
	 * Collect tables have the shared article columns plus isphoto.
	 */
	public static final String COLLECT_ARTICLEID = "articleid";
	public static final String COLLECT_COLCATCODE = "colcatcode";
	public static final String COLLECT_ABSTRACT = "abstract";
	public static final String COLLECT_CONTENTURI = "contenturi";
	public static final String COLLECT_PUBTIME = "pubtime";
	public static final String COLLECT_RULEID = "ruleid";
	public static final String COLLECT_THUMBURI = "thumburi";
	public static final String COLLECT_TITLE = "title";
	public static final String COLLECT_TOPVIEW = "topview";
	public static final String COLLECT_ISPHOTO = "isphoto";

	/**
	 * Rank tables have the shared article columns plus ratio; ArticleResolver puts a ratio key in
	 * every map it keeps, defaulting to "0".
	 */
	public static final String RANK_ARTICLEID = "articleid";
	public static final String RANK_COLCATCODE = "colcatcode";
	public static final String RANK_ABSTRACT = "abstract";
	public static final String RANK_CONTENTURI = "contenturi";
	public static final String RANK_PUBTIME = "pubtime";
	public static final String RANK_RULEID = "ruleid";
	public static final String RANK_THUMBURI = "thumburi";
	public static final String RANK_TITLE = "title";
	public static final String RANK_TOPVIEW = "topview";
	public static final String RANK_RATIO = "ratio";
	
	/**
	 * Supplies the table node list that both onCreate and onUpgrade read, so both see the same set
	 * of table elements.
	 */
	private XApplication context;

	/**
	 * Version 1 is passed to the framework; raising it makes the framework call onUpgrade on an
	 * existing database, which drops and rebuilds every listed table.
	 */
	public NewsSQLiteOpenHelper(XApplication context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		tableList = new ArrayList<String>();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Element table;
		String type;
		// The framework calls onCreate only when the database has no schema yet; every table comes
		// from this node list, so an empty list produces a database with no tables.
		NodeList tables = context.getBuilderParser().getDBTableNodeList();
		for (int i = 0; i < tables.getLength(); i++) {
			// Only element nodes describe tables; text nodes such as whitespace between elements
			// fail this test and are skipped.
			if (tables.item(i) instanceof Element) {
				table = (Element) tables.item(i);
				// DOM getAttribute returns an empty string for a missing attribute, so an element
				// without a type reaches the final else and no table is created for it.
				type = table.getAttribute("type");
				// Column tables are keyed by colcatcode itself, so a second plain insert with an
				// existing colcatcode fails the primary key.
				if (type.equals(TableType.COLUMN)) {
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "("
							+ NewsSQLiteOpenHelper.COLUMN_COLCATCODE
							+ " INTEGER PRIMARY KEY,"
							+ NewsSQLiteOpenHelper.COLUMN_CNNAME
							+ " VARCHAR(40),"
							+ NewsSQLiteOpenHelper.COLUMN_ENNAME
							+ " VARCHAR(20),"
							+ NewsSQLiteOpenHelper.COLUMN_ESNAME
							+ " VARCHAR(20),"
							+ NewsSQLiteOpenHelper.COLUMN_FRNAME
							+ " VARCHAR(20),"
							+ NewsSQLiteOpenHelper.COLUMN_RUNAME
							+ " VARCHAR(20),"
							+ NewsSQLiteOpenHelper.COLUMN_SEQNUM
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLUMN_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLUMN_VISIBLE
							+ " INTEGER(1) NOT NULL);");
				} else if (type.equals(TableType.NEWS)) {
					// Article-style tables get an AUTOINCREMENT ID plus a unique (articleid,
					// colcatcode) pair with ON CONFLICT REPLACE. Inserting article 42 under
					// colcatcode 7 twice deletes the first row and stores the second under a new
					// ID, so reloading a list does not duplicate rows. The constraint spells the
					// column names literally, so it has to match the constant values.
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ NewsSQLiteOpenHelper.NEWS_ARTICLEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_COLCATCODE
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_ABSTRACT
							+ " VARCHAR(300),"
							+ NewsSQLiteOpenHelper.NEWS_CONTENTURI
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_PUBTIME
							+ " VARCHAR(20) NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_RULEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_THUMBURI
							+ " VARCHAR(100),"
							+ NewsSQLiteOpenHelper.NEWS_TITLE
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.NEWS_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ " CONSTRAINT id_col UNIQUE (articleid,colcatcode)"
							+ " ON CONFLICT REPLACE);");
				}else if(type.equals(TableType.PHOTO)){
					// Same schema as the news table; the PHOTO_ constants hold the same strings as
					// the NEWS_ ones.
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ NewsSQLiteOpenHelper.PHOTO_ARTICLEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_COLCATCODE
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_ABSTRACT
							+ " VARCHAR(300),"
							+ NewsSQLiteOpenHelper.PHOTO_CONTENTURI
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_PUBTIME
							+ " VARCHAR(20) NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_RULEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_THUMBURI
							+ " VARCHAR(100),"
							+ NewsSQLiteOpenHelper.PHOTO_TITLE
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.PHOTO_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ " CONSTRAINT id_col UNIQUE (articleid,colcatcode)"
							+ " ON CONFLICT REPLACE);");
				}else if(type.equals(TableType.VIDEO)){
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ NewsSQLiteOpenHelper.VIDEO_ARTICLEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_COLCATCODE
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_ABSTRACT
							+ " VARCHAR(300),"
							+ NewsSQLiteOpenHelper.VIDEO_CONTENTURI
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_PUBTIME
							+ " VARCHAR(20) NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_RULEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_THUMBURI
							+ " VARCHAR(100),"
							+ NewsSQLiteOpenHelper.VIDEO_TITLE
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.VIDEO_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ " CONSTRAINT id_col UNIQUE (articleid,colcatcode)"
							+ " ON CONFLICT REPLACE);");
				} else if (type.equals(TableType.CATEGORY)) {
					// Same as the column-table schema without the visible column.
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(" + NewsSQLiteOpenHelper.CATEGORY_COLCATCODE
							+ " INTEGER PRIMARY KEY,"
							+ NewsSQLiteOpenHelper.CATEGORY_CNNAME
							+ " VARCHAR(40)," + NewsSQLiteOpenHelper.CATEGORY_ENNAME
							+ " VARCHAR(20)," + NewsSQLiteOpenHelper.CATEGORY_ESNAME
							+ " VARCHAR(20)," + NewsSQLiteOpenHelper.CATEGORY_FRNAME
							+ " VARCHAR(20)," + NewsSQLiteOpenHelper.CATEGORY_RUNAME
							+ " VARCHAR(20)," + NewsSQLiteOpenHelper.CATEGORY_SEQNUM
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.CATEGORY_TOPVIEW
							+ " INTEGER NOT NULL);");
				} else if (type.equals(TableType.COLLECT)) {
					// The news schema plus isphoto, declared NOT NULL, so every insert into a
					// collect table must supply it.
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ NewsSQLiteOpenHelper.COLLECT_ARTICLEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_COLCATCODE
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_ABSTRACT
							+ " VARCHAR(300),"
							+ NewsSQLiteOpenHelper.COLLECT_CONTENTURI
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_PUBTIME
							+ " VARCHAR(20) NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_RULEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_THUMBURI
							+ " VARCHAR(100),"
							+ NewsSQLiteOpenHelper.COLLECT_TITLE
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.COLLECT_ISPHOTO
							+ " INTEGER NOT NULL,"
							+ " CONSTRAINT id_col UNIQUE (articleid,colcatcode)"
							+ " ON CONFLICT REPLACE);");
				} else if (type.equals(TableType.RANK)) {
					// The news schema plus ratio, declared NOT NULL, so every insert into a rank
					// table must supply it.
					db.execSQL("CREATE TABLE " + table.getAttribute("name")
							+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ NewsSQLiteOpenHelper.RANK_ARTICLEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_COLCATCODE
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_ABSTRACT
							+ " VARCHAR(300),"
							+ NewsSQLiteOpenHelper.RANK_CONTENTURI
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_PUBTIME
							+ " VARCHAR(20) NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_RULEID
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_THUMBURI
							+ " VARCHAR(100),"
							+ NewsSQLiteOpenHelper.RANK_TITLE
							+ " VARCHAR(100) NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_TOPVIEW
							+ " INTEGER NOT NULL,"
							+ NewsSQLiteOpenHelper.RANK_RATIO
							+ " INTEGER NOT NULL,"
							+ " CONSTRAINT id_col UNIQUE (articleid,colcatcode)"
							+ " ON CONFLICT REPLACE);");
				}else{
					// An unrecognised type skips the name bookkeeping below.
					continue;
				}
				// Reached only after CREATE TABLE succeeded. A name repeated in the node list
				// makes execSQL throw an SQLException before this line, and onCreate stops there.
				tableList.add(table.getAttribute("name"));
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers only go into the log; they do not change which tables are dropped.
		String str = "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data";
		Log.w("newsDB", str);
		// Drops every table the node list names, as tableList is empty in a new process, then
		// rebuilds from the node list. All rows in dropped tables are lost.
		NodeList tables = context.getBuilderParser().getDBTableNodeList();
		for (int i = 0; i < tables.getLength(); i++) {
			if (tables.item(i) instanceof Element) {
				db.execSQL("DROP TABLE IF EXISTS " + ((Element) tables.item(i)).getAttribute("name"));
			}
		}
		// Rebuilds with the current schemas and appends the recreated names to tableList.
		onCreate(db);
	}

}
