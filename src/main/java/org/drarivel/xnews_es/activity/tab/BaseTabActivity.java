/*
 * Sets up tab-host activities: onCreate loads the default shared preferences, the application
 * object and its shared database. If no database is open, it opens a writable one through
 * NewsSQLiteOpenHelper and stores both on the application. Subclasses must call super.onCreate
 * before they use sp, app or db.
 */
package org.drarivel.xnews_es.activity.tab;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.drarivel.xnews_es.application.XApplication;
import org.drarivel.xnews_es.db.NewsSQLiteOpenHelper;
import org.drarivel.xnews_es.util.Tools;

public class BaseTabActivity extends TabActivity{

	public SharedPreferences sp;
	public XApplication app;
	public SQLiteDatabase db;
	/**
	 * Holds 3 until onCreate replaces it with the result of Tools.getScreenMetrics.
	 */
	public int screentype = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		app = (XApplication)this.getApplicationContext();
		db = app.getSQLiteDatabase();
		// A closed database is reopened in the same way as a missing one.
		if (db == null || !db.isOpen()) {
			NewsSQLiteOpenHelper sqLiteOpenHelper = new NewsSQLiteOpenHelper(getXApplication());
			db = sqLiteOpenHelper.getWritableDatabase();
			app.setDb(db);
			app.setSqlOpenHelper(sqLiteOpenHelper);
		}

		this.screentype = Tools.getScreenMetrics(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public XApplication getXApplication() {
		return (XApplication)getApplication();
	}
}
