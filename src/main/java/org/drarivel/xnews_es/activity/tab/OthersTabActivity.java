/*
 * Hosts OthersListActivity as a child of this activity group and passes it isSub=true and any
 * "othersTab" extra. Activity results that reach the group go to the current child's
 * handleActivityResult when that child is a BaseActivity; otherwise they are dropped.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.os.Bundle;

import org.drarivel.xnews_es.activity.BaseActivity;
import org.drarivel.xnews_es.activity.BaseActivityGroup;
import org.drarivel.xnews_es.activity.OthersListActivity;

public class OthersTabActivity extends BaseActivityGroup{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent othersList = new Intent(this, OthersListActivity.class).putExtra("isSub", true);
		String othersTab = getIntent().getStringExtra("othersTab");
		if(othersTab != null) {
			othersList.putExtra("othersTab", othersTab);
		}
		startChildActivity(OthersListActivity.class.getCanonicalName(), othersList, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results land on the group, not the child, so they are handed on here.
		if(getCurrentActivity() instanceof BaseActivity){
			((BaseActivity) getCurrentActivity()).handleActivityResult(requestCode, resultCode, data);
		}
	}

}
