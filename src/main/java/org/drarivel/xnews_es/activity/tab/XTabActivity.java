/*
 * Base for tab screens: it reads an isSub flag and an id from the launching intent, and forwards
 * every activity result to ActivityResultHandler before the framework's own handling. It also
 * builds registration ids from a class and that id. Changing the flag through setSub notifies the
 * subclass through onSubChange.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import org.drarivel.xnews_es.activity.BaseActivity;
import org.drarivel.xnews_es.application.ActivityResultHandler;

public abstract class XTabActivity extends BaseActivity {
	
	protected String ID = "";
	private boolean isSub = false;
	
	public boolean isSub() {
		return isSub;
	}
	
	public void setSub(boolean issub) {
		isSub = issub;
		onSubChange();
	}

	protected abstract void onSubChange();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getExtras();
		// Only a true value sets the flag; absent or false keeps false.
		if (params != null&&params.containsKey("isSub")) {
			if(params.getBoolean("isSub")){
				isSub = true;
			}
		}
	}
	
	@Override
	protected void initConstants() {
		super.initConstants();
		ID = getIntent().getStringExtra("id");
		if (ID == null) {
			// The fallback keeps ID non-null, using the creation time in milliseconds.
			ID = String.valueOf(new Date().getTime());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultHandler.handleActivityResult(getXApplication(), requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	public String getRegID(Class<?> cls) {
		// e.g. "class org.drarivel.xnews_es.activity.tab.VideoTabActivity:12", since
		// Class.toString() prefixes "class ".
		return cls + ":" + ID;
	}
	
}
