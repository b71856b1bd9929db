/*
 * Settings tab whose main action is clearing the cache, after a confirmation dialog. Confirming
 * empties the database tables through DBUtils, deletes the files under the app cache directory and
 * broadcasts MSG_CLEARCACHE to every registered handler so the news tabs can reset. The toast
 * reflects only the database result. The back key is forwarded to NewsReader as MSG_ASKEXIT, as in
 * the other tabs.
 */
package org.drarivel.xnews_es.activity.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;

public class SettingsTabActivity extends XTabActivity {
	private ImageButton imageButton_goback_settings;
	private TextView textView_clearcache;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Registered like the other tabs, so the broadcast it sends itself arrives too; its
		// handler takes no action on MSG_CLEARCACHE.
		getXApplication().registerHandler(getRegID(SettingsTabActivity.class), mHandler);
		
		setContentView(R.layout.tab_settings);
		
		imageButton_goback_settings = (ImageButton) findViewById(R.id.imageButton_goback_settings);
		textView_clearcache = (TextView) findViewById(R.id.textView_clearcache);
		
		if(isSub()){
			onSubChange();
		}
		
		setListeners();
	}
	
	private void setListeners() {
		imageButton_goback_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSub()){
					finish();
				}
			}
		});
		textView_clearcache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is built with the host activity as its context rather than this tab.
				new AlertDialog.Builder(getParent())
				.setTitle(R.string.app_name)
				.setMessage(R.string.clearcache_ask)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
			        	// cancel
					}
				})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){		
					@Override
					public void onClick(DialogInterface dialog, int whichButton){
			        	clearCache();
					}
				})
				.show();
			}
		});
	}
	
	
	/**
	 * Deletes depth-first, since emptying each subdirectory first lets child.delete() remove it.
	 * The count includes directories: a folder holding one file and a subfolder with two files
	 * yields 4. Any exception, including a null listFiles(), stops the loop and returns the count
	 * so far.
	 */
	private int clearCacheFolder(File dir) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child);
					}
					if (child.delete()) {
						deletedFiles++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * The broadcast goes out even if the table clear fails, and the number of deleted cache files
	 * is discarded. The return value and the toast follow deleteOK alone.
	 */
	private synchronized boolean clearCache() {
		boolean result = false;
		boolean deleteOK = DBUtils.clearAllTable(db, getXApplication());
		clearCacheFolder(getCacheDir());
		// tell every registered handler that the cache has been cleared
		getXApplication().sendEmptyMessageToAll(SystemConstants.MSG_CLEARCACHE);
		if(deleteOK){
			Toast.makeText(this, R.string.clearcache_success, Toast.LENGTH_SHORT).show();
			result = true;
		} else{
			Toast.makeText(this, R.string.clearcache_fail, Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	@Override
	protected void onSubChange() {
		if(isSub()){
			imageButton_goback_settings.setVisibility(View.VISIBLE);
		} else{
			imageButton_goback_settings.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Uses the same ID as the registration in onCreate.
		getXApplication().unregisterHandler(getRegID(SettingsTabActivity.class));
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SystemConstants.MSG_CLEARCACHE:
				break;
			}
		}
	};

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is passed on to NewsReader
		if(keyCode == KeyEvent.KEYCODE_BACK){
			getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
			// Returning true stops the default back handling from finishing this tab.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
