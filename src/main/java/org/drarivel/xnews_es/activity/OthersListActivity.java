/*
 * Lists the tabs beyond the top tabs as rows, and each row opens its tab's activity inside the
 * parent BaseActivityGroup. The tab ids come from a comma-separated sequence, taken first from the
 * "tabSeq" preference, then from saved instance state, then from the launching intent. onRestart
 * rereads the preference after returning from the sort screen and rebuilds the rows only when that
 * sequence changed. The settings button opens TabSortActivity through the parent activity.
 */
package org.drarivel.xnews_es.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.util.Tools;

public class OthersListActivity extends BaseActivity {
	private ImageButton imageButton_settings_others;
	
	private LinearLayout linearLayout_othertabs;
	
	/**
	 * Comma-separated ids of the tabs shown in this list. Null until one of the sources in
	 * onCreate supplies it.
	 */
	private String othersTab;
	
	private final static String  BUNDLE_KEY_OTHERTABSSEQ = "bundle_key_othertabsseq";

	@Override
    protected void onRestart() {
		//当从TabSortActivity activity回到这里的时候
		super.onRestart();
		int topcount = getXApplication().getBuilderParser().getTopCount();
		if(sp.contains("tabSeq")){
			String newSeq = sp.getString("tabSeq", "");
			if(!newSeq.equals("")){
				// The +1 skips the comma found by Tools.ordinalIndexOf for topcount - 1, so only
				// the ids after it are kept for this list.
				newSeq = newSeq.substring(Tools.ordinalIndexOf(newSeq, ",", topcount - 1, false) + 1);
				// Rebuilds only on a real change, so returning without reordering keeps the
				// existing rows.
				if(othersTab == null || !othersTab.equals(newSeq)){
					othersTab = newSeq;
					layoutOtherTabs();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_others);
		
		linearLayout_othertabs = (LinearLayout)findViewById(R.id.linearLayout_othertabs);
		imageButton_settings_others = (ImageButton)findViewById(R.id.imageButton_settings_others);
		
		try{
			//下面的几步先后顺序不要变
			//1,屏幕方向转变时获取此时第一次显示的tab的话，需要取savedInstanceState
			//2,从设置界面调转回来后获取显示的tab，需要读取sharedpreferences
			//3,新开activity显示this时读取intent
			
			if(sp.contains("tabSeq")){
				int topcount = getXApplication().getBuilderParser().getTopCount();
				String newSeq = sp.getString("tabSeq", "");
				if(!newSeq.equals("")){
					newSeq = newSeq.substring(Tools.ordinalIndexOf(newSeq, ",", topcount - 1, false) + 1);
					if(othersTab == null || !othersTab.equals(newSeq)){
						othersTab = newSeq;
					}
				}
			}else if(savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_OTHERTABSSEQ) && savedInstanceState.getString(BUNDLE_KEY_OTHERTABSSEQ) != null){
				othersTab = savedInstanceState.getString(BUNDLE_KEY_OTHERTABSSEQ);
			}else{
				// If the intent is the only source, NewsReader is told to go to page 0 with the
				// default tab sequence, and this activity is finished.
				othersTab = getIntent().getStringExtra("othersTab");
				
				//发一个消息回NewsReader
				//回到第1页并且使用默认的tab顺序
				Message msg = new Message();
				msg.what = SystemConstants.MSG_NOTIFY_TABSEQCHANGE;
				Bundle bundlemsg = new Bundle();
				bundlemsg.putString("returntab", "0");
				bundlemsg.putString("tabSeq", getXApplication().getBuilderParser().getDefaultTabSeq());
				msg.setData(bundlemsg);
				getXApplication().sendMessage(NewsReader.class.toString(), msg);
				finish();
			}
			
			if(othersTab != null){
				layoutOtherTabs();
			}
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		setListeners();
	}

	private void layoutOtherTabs() {
		// Clearing first keeps a rebuild from onRestart from appending duplicate rows.
		if(linearLayout_othertabs.getChildCount() > 0){
			linearLayout_othertabs.removeAllViews();
		}
		String[] otherTabs = othersTab.split(",");
		for(int i = 0; i < otherTabs.length; i ++){
			final Element tab = getXApplication().getBuilderParser().getTabElementById(otherTabs[i]);
			// Ids unknown to the builder parser are skipped without a row.
			if(tab != null){
				View listItem = LayoutInflater.from(this).inflate(R.layout.otherstab_list_item, null);
				ImageView imageView = (ImageView)listItem.findViewById(R.id.imageView);
				TextView textView = (TextView)listItem.findViewById(R.id.textView);

				// The icon and label resources are looked up by name from the tab's "othersIcon"
				// and "id" attributes.
				imageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(tab.getAttribute("othersIcon"), "drawable", getPackageName())));
				
				textView.setText(getResources().getString(getResources().getIdentifier(tab.getAttribute("id"), "string", getPackageName())));
				listItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing unless the parent is a BaseActivityGroup. The child
						// intent carries isSub=true plus the tab's parameters.
						if(getParent() instanceof BaseActivityGroup){
							try {
								((BaseActivityGroup)getParent()).startChildActivity(OthersListActivity.this.getClass().getClassLoader().loadClass(tab.getAttribute("class")).getCanonicalName(), 
										new Intent(OthersListActivity.this, OthersListActivity.this.getClass().getClassLoader().loadClass(tab.getAttribute("class"))).putExtra("isSub", true).putExtras(getXApplication().getBuilderParser().getTabParams(tab.getAttribute("id"))), true);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				});
				linearLayout_othertabs.addView(listItem);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets a rotation restore the sequence when no preference is stored.
		outState.putString(BUNDLE_KEY_OTHERTABSSEQ, othersTab);
		super.onSaveInstanceState(outState);
	}
	
	private void setListeners(){
		imageButton_settings_others.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersListActivity.this, TabSortActivity.class);
				// Passes the others tab's id as "returntab". The sort screen is started through
				// getParent(), so this needs a hosting parent.
				intent.putExtra("returntab", getXApplication().getBuilderParser().getOthersTabElement().getAttribute("id"));
				getParent().startActivity(intent);
			}
		});
	}

}
