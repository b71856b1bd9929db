/*
 * Sets up the state every screen shares. onCreate reads the default preferences and takes the
 * application's SQLite database and image downloader. Only then does it call initConstants, so a
 * subclass that overrides that hook can already use sp, db and baseImageDownloader. When the
 * application holds no open database, a new NewsSQLiteOpenHelper opens a writable one, and both
 * are stored on the application for later screens to reuse. handleActivityResult forwards a result
 * to onActivityResult, so a hosting group can pass results on to the child it shows.
 */
package org.drarivel.xnews_es.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.drarivel.xnews_es.application.XApplication;
import org.drarivel.xnews_es.db.NewsSQLiteOpenHelper;
import org.drarivel.xnews_es.util.BaseImageDownloader;

/**
 * Base of the screens: the preferences, the application's database and image downloader. It sets
 * no content view.
 */
public class BaseActivity extends Activity {

	public SharedPreferences sp;
	public SQLiteDatabase db;
	public BaseImageDownloader baseImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		XApplication app = getXApplication();
		db = app.getSQLiteDatabase();
		// Reopens the database if the application's shared one is missing or closed, and stores it
		// back on the application, as BaseTabActivity does.
		if (db == null || !db.isOpen()) {
			NewsSQLiteOpenHelper sqLiteOpenHelper = new NewsSQLiteOpenHelper(app);
			db = sqLiteOpenHelper.getWritableDatabase();
			app.setDb(db);
			app.setSqlOpenHelper(sqLiteOpenHelper);
		}
		baseImageDownloader = app.getBaseImageDownloader();

		initConstants();
	}

	/**
	 * Called at the end of onCreate, once sp, db and baseImageDownloader are set.
	 */
	protected void initConstants() {
	}

	/**
	 * Hands this activity a result that reached the group hosting it.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	public XApplication getXApplication() {
		// Throws ClassCastException if the application object is not an XApplication.
		return (XApplication)getApplication();
	}
}
