/*
 * Keeps a tab screen's "last updated" time: it is read from shared preferences at creation and
 * written back on pause, stop and destroy. Subclasses supply the preference key through
 * initPreferenceKeyUpdatetime, which runs after the parent's creation so it can use state set
 * there. The time shows in a TextView as the updated label followed by the formatted date, and 0
 * stands for "never updated".
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.drarivel.xnews_es.R;

public abstract class UpdatableXTabActivity extends XTabActivity {
	/**
	 * Subclasses add this to an epoch time in milliseconds, so the integer resource is read as
	 * milliseconds.
	 */
	protected long UPDATETIME_INTERVAL;
	
	protected String PREFERENCE_KEY_UPDATETIME = "";
	private SimpleDateFormat sdf;
	protected long updatetime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initPreferenceKeyUpdatetime();
		
		UPDATETIME_INTERVAL = getResources().getInteger(R.integer.UPDATE_INTERVAL);
		sdf = new SimpleDateFormat(getString(R.string.SIMPLEDATEFORMAT), Locale.getDefault());
		
		// A missing key gives 0, which initUpdateTime treats as nothing to show.
		updatetime = sp.getLong(PREFERENCE_KEY_UPDATETIME, 0);
	}
	
	protected abstract void initPreferenceKeyUpdatetime();
	
	public void initUpdateTime(TextView textView_updatetime) {
		// With 0 the label keeps whatever text it already has.
		if (updatetime != 0) {
			textView_updatetime.setText(new StringBuilder().append(getString(R.string.str_updated)).append(sdf.format(new Date(updatetime))));
		}
	}
	
	public void updateUpdateTime(TextView textView_updatetime) {
		updatetime = Calendar.getInstance().getTimeInMillis();
		textView_updatetime.setText(new StringBuilder().append(getString(R.string.str_updated)).append(sdf.format(new Date(updatetime))));
	}
	
	public void updateUpdateTime(TextView textView_updatetime, long _updatetime) {
		updatetime = _updatetime;
		// Zero or negative blanks the label, and the field still takes that value, so the next
		// save stores it.
		if (updatetime > 0) {
			textView_updatetime.setText(new StringBuilder().append(getString(R.string.str_updated)).append(sdf.format(new Date(_updatetime))));
		}
		else {
			textView_updatetime.setText("");
		}
	}
	
	public long getUpdatetime() {
		return updatetime;
	}
	
	public void setUpdatetime(long _updatetime) {
		updatetime = _updatetime;
	}
	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = sp.edit();
    	editor.putLong(PREFERENCE_KEY_UPDATETIME, updatetime);
    	editor.commit();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		SharedPreferences.Editor editor = sp.edit();
    	editor.putLong(PREFERENCE_KEY_UPDATETIME, updatetime);
    	editor.commit();
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SharedPreferences.Editor editor = sp.edit();
    	editor.putLong(PREFERENCE_KEY_UPDATETIME, updatetime);
    	editor.commit();
    	
		super.onDestroy();
	}
	
}
