/*
 * Builds the main tab screen from tab definitions that the application's BuilderParser supplies,
 * and shows at most that parser's top count of tabs. When there are more definitions than slots,
 * the surplus tabs are folded into one final "others" tab, which receives their ids as a
 * comma-separated extra. The tab order is kept as a comma-separated id list under the "tabSeq"
 * preference: onCreate uses it when it is valid and otherwise uses the parser's order, while
 * resetTabs rebuilds from a sequence passed in and stores it. A Handler registered with the
 * application under this class's name triggers those rebuilds and the exit prompt. Each build
 * fills two Drawable arrays with every slot's normal and selected icons, and the tab-change
 * listener swaps between them through onTabSelect.
 */
package org.drarivel.xnews_es.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.VMRuntime;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.tab.BaseTabActivity;
import org.drarivel.xnews_es.application.BuilderParser;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;

/**
 * Hosts the tabs and reacts to application-wide messages; sp, db and getXApplication come from
 * BaseTabActivity.
 */
public class NewsReader extends BaseTabActivity{
	private static final String TAG = NewsReader.class.getSimpleName();
	private static final String PREFERENCE_KEY_LASTVERSION = "lastversion";
	/**
	 * Minimum heap size, in bytes, that init passes to VMRuntime.
	 */
	private static final int CWJ_HEAP_SIZE = 6291456;

	public static final int REQCODE_COLLECTNEWSRETURN = 0x16;
	public static final int REQCODE_COLLECTPHOTORETURN = 0x17;
	
	/**
	 * Set in onCreate and reused by every later rebuild; onTabSelect expects each child of its tab
	 * widget to be a view built by getTitleView.
	 */
	private TabHost tabHost;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set: it may clear the database on a version change, and it
        // registers mHandler so later messages can rebuild these tabs.
        init();
        
        setContentView(R.layout.main);
        try {
        	BuilderParser builderParser=getXApplication().getBuilderParser();
        	// A missing parser is turned into an exception so that it reaches the catch block,
        	// which shows error_init and finishes the activity.
        	if (null==builderParser) {
        		throw new Exception();
			}
        	ArrayList<Element> tabList=builderParser.getTabElementList();
        	tabHost = getTabHost();
        	int tabIndex=0;
        	int topCount = builderParser.getTopCount();
        	int tabCount = tabList.size();
        	// Both arrays hold one entry per visible slot, and topCount bounds every loop below,
        	// so the "others" slot also fits within topCount.
        	final Drawable[] defaultD = new Drawable[topCount];
        	final Drawable[] currentD = new Drawable[topCount];
        	
        	StringBuilder tabSeq = new StringBuilder(sp.getString("tabSeq", ""));
			// An empty stored string is treated as having no saved order at all.
			boolean isTabSeqExisted = (!tabSeq.toString().equals(""));	
        	// With more definitions than slots, topCount-1 slots take real tabs and the last slot
        	// is the "others" tab.
        	if(tabCount > topCount){
        		
        		// Builds from the parser's list order, for example with tabCount 7 and topCount 5:
        		// list items 0 to 3 become tabs and the loop stops with tabIndex at 4.
        		if(!isTabSeqExisted || !builderParser.isTabSeqValid(tabSeq.toString())){
        			for(int i=0; i< tabCount && tabIndex < topCount-1; tabIndex++, i++){
        				
        				// The loop index i and the slot index tabIndex advance together, so slot n
        				// holds list item n.
        				Element tab=tabList.get(i);
                    	defaultD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("defaultIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
                    	currentD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("currentIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
						tabHost.addTab(tabHost.newTabSpec(
								tab.getAttribute("id")).setIndicator(getTitleView(
								tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
										getPackageName()) : getResources() .getIdentifier(tab
										.getAttribute("defaultIcon"),
										"drawable", getPackageName()),
										getResources().getIdentifier(tab.getAttribute("id"), "string",
														getPackageName()),
										tabIndex+1)).setContent(
												new Intent(	this, getClass()
														.getClassLoader().loadClass(tab.getAttribute("class")))
														.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
						// Records the ids of the directly shown tabs so that the full order can be
						// saved as the new tabSeq.
						if(tabSeq.toString().equals("")) tabSeq.append(tab.getAttribute("id"));
						else tabSeq.append("," + tab.getAttribute("id"));
        			}
        			
        			Element othersTab = builderParser.getOthersTabElement();
					StringBuffer sb = new StringBuffer();
					// The separator between the shown ids and the overflow ids, so that tabSeq
					// ends up listing every tab in order.
					tabSeq.append(",");
					// Continues from where the first loop stopped: with tabCount 7 and tabIndex 4,
					// items 4, 5 and 6 go into both sb and tabSeq, with no comma after the last
					// one.
					for (int j=tabIndex; j < tabCount ; j++) {
						Element tab = tabList.get(j);
						sb.append(tab.getAttribute("id"));
						tabSeq.append(tab.getAttribute("id"));
						if(j+1 < tabCount){
							sb.append(",");
							tabSeq.append(",");
						}
					}
					// The "others" tab takes slot tabIndex, which is topCount-1 after the loop, so
					// its icons sit in the last array entries.
					defaultD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
							othersTab.getAttribute("defaultIcon"), "drawable", getPackageName()));
					currentD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
							othersTab.getAttribute("currentIcon"), "drawable",
							getPackageName()));

					tabHost.addTab(tabHost.newTabSpec(othersTab.getAttribute("id"))
									.setIndicator(
											getTitleView(getResources().getIdentifier(
													othersTab.getAttribute("defaultIcon"), "drawable",
													getPackageName()), getResources().getIdentifier(
															othersTab.getAttribute("id"), "string",
															getPackageName()),
											tabIndex+1))
									.setContent(new Intent(this, getClass().getClassLoader().loadClass(
											othersTab.getAttribute("class"))).putExtra("othersTab", sb.toString())
											.putExtras(builderParser.getOthersTabParams())));
					
        		}else{
        			// The saved order passed isTabSeqExisted and isTabSeqValid, so each id is
        			// resolved with getTabElementById instead of by list position.
        			String[] tabs = tabSeq.toString().split(",");
        			for(int i=0; i < tabs.length && tabIndex < topCount - 1; tabIndex++, i++){
        				
        				Element tab=builderParser.getTabElementById(tabs[i]);
                    	defaultD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("defaultIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
                    	currentD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("currentIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
						tabHost.addTab(tabHost.newTabSpec(
								tab.getAttribute("id")).setIndicator(getTitleView(
								tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
										getPackageName()) : getResources() .getIdentifier(tab
										.getAttribute("defaultIcon"),
										"drawable", getPackageName()),
										getResources().getIdentifier(tab.getAttribute("id"), "string",
														getPackageName()),
										tabIndex+1)).setContent(
												new Intent(	this, getClass()
														.getClassLoader().loadClass(tab.getAttribute("class")))
														.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
						
        			}
        			
        			Element othersTab = builderParser.getOthersTabElement();
					StringBuffer sb = new StringBuffer();
					// Overflow ids are taken from the saved order starting at the first unshown
					// position, and collection stops at the "tab_others" entry, so any id after
					// that entry is left out.
					for (int j = tabIndex ; j < tabs.length && !tabs[j].equals("tab_others"); j++) {
						sb.append(tabs[j]);
						if(j + 1 < tabs.length){
							sb.append(",");
						}
					}
					defaultD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
							othersTab.getAttribute("defaultIcon"), "drawable", getPackageName()));
					currentD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
							othersTab.getAttribute("currentIcon"), "drawable",
							getPackageName()));

					tabHost.addTab(tabHost.newTabSpec(othersTab.getAttribute("id"))
									.setIndicator(
											getTitleView(getResources().getIdentifier(
													othersTab.getAttribute("defaultIcon"), "drawable",
													getPackageName()), getResources().getIdentifier(
															othersTab.getAttribute("id"), "string",
															getPackageName()),
											tabIndex+1))
									.setContent(new Intent(this, getClass().getClassLoader().loadClass(
											othersTab.getAttribute("class"))).putExtra("othersTab", sb.toString())
											.putExtras(builderParser.getOthersTabParams())));
        		}
			}else {
				// When every definition fits, there is no "others" tab: a valid saved order is
				// used, and otherwise the parser's order.
				if(isTabSeqExisted && builderParser.isTabSeqValid(tabSeq.toString())){
					String[] tabs = tabSeq.toString().split(",");
        			// Here the loop may fill all topCount slots, because no slot is reserved for
        			// an "others" tab.
        			for(int i=0; i< tabs.length && tabIndex < topCount ; tabIndex++, i++){
        				
        				Element tab = builderParser.getTabElementById(tabs[i]);
                    	defaultD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("defaultIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
                    	currentD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("currentIcon"),
								 "drawable", 
                    			getPackageName()));
						tabHost.addTab(tabHost.newTabSpec(
								tab.getAttribute("id")).setIndicator(getTitleView(
								tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
										getPackageName()) : getResources() .getIdentifier(tab
										.getAttribute("defaultIcon"),
										"drawable", getPackageName()),
										getResources().getIdentifier(tab.getAttribute("id"), "string",
														getPackageName()),
										tabIndex+1)).setContent(
												new Intent(	this, getClass()
														.getClassLoader().loadClass(tab.getAttribute("class")))
														.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
					}
				}else{
					for(int i=0; i < tabCount && tabIndex < topCount; tabIndex++, i++){
						Element tab=tabList.get(i);
                    	defaultD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("defaultIcon"),
								 "drawable", 
                    			getPackageName()));
                    	
                    	currentD[tabIndex] = getResources().getDrawable(
                    			getResources().getIdentifier(
                    			tab.getAttribute("currentIcon"),
								 "drawable", 
                    			getPackageName()));
						tabHost.addTab(tabHost.newTabSpec(
								tab.getAttribute("id")).setIndicator(getTitleView(
								tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
										getPackageName()) : getResources() .getIdentifier(tab
										.getAttribute("defaultIcon"),
										"drawable", getPackageName()),
										getResources().getIdentifier(tab.getAttribute("id"), "string",
														getPackageName()),
										tabIndex+1)).setContent(
												new Intent(	this, getClass()
														.getClassLoader().loadClass(tab.getAttribute("class")))
														.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
						// The derived order is recorded only in this branch and in the overflow
						// branch above; the saved-order branches leave tabSeq as it was read.
						if(tabSeq.toString().equals("")) tabSeq.append(tab.getAttribute("id"));
						else tabSeq.append("," + tab.getAttribute("id"));
					}
				}
			}
			
			// The sequence is written only when nothing was stored before, so a stored value that
			// failed validation stays in the preferences unchanged.
			if(!isTabSeqExisted){
				SharedPreferences.Editor editor = sp.edit();
		    	editor.putString("tabSeq", tabSeq.toString());
		    	editor.commit();
			}
        	
			// The first tab is selected before the listener is attached, so the initial icons come
			// from the branches above rather than from onTabSelect.
			tabHost.setCurrentTab(0);
			// The listener's closure captures this build's defaultD and currentD arrays.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String tabId) {
					// Finds the index of the current tab; onTabSelect then restyles every tab, not
					// just the one that changed.
					for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
						if (i == tabHost.getCurrentTab()) {
							onTabSelect(defaultD,currentD,i);
						}
					}
				}
			});
			// Any failure above, including a bad class name or a missing resource, skips this line
			// and goes to the toast and finish below.
			tabHost.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        	e.printStackTrace();
        	Toast.makeText(NewsReader.this, R.string.error_init, Toast.LENGTH_SHORT).show();
			finish();
		}
    }
    
	/**
	 * Runs once from onCreate, before any tab is built.
	 */
	private void init() {
	        PackageInfo pi = null;
	        try {
	            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        // If the package info cannot be read, the version counts as 0.
	        final int version = null!=pi?pi.versionCode:0;
	        final int lastversion = sp.getInt(PREFERENCE_KEY_LASTVERSION, 0);        
	        // 版本更新清空数据库
	        if (version!=lastversion) {
				// The new version is stored before the tables are cleared, so the clear runs once
				// per change: on first install, for example, the stored value is 0, and any other
				// versionCode triggers a clear.
				sp.edit().putInt(PREFERENCE_KEY_LASTVERSION, version).commit();
				DBUtils.clearAllTable(db, getXApplication());
			}
	        // 初始化静态变量
	        initConstants();
	        // 注册全局Handler
	        getXApplication().registerHandler(NewsReader.class.toString(), mHandler);
	        // 设置VM堆内存最小大小
	        VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
	}

	/**
	 * Empty here and called from init; being protected, it can be overridden by a subclass.
	 */
	protected void initConstants() {
	}

	/**
	 * Builds a tab indicator as a vertical LinearLayout holding one TextView with the icon as its
	 * background and the label text on top; onTabSelect relies on this layout by casting child 0
	 * to a TextView.
	 */
	private View getTitleView(int iconId, int textId, int position) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setPadding(0, 2, 0, 0);		
		
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		
		// Position 1, the first tab, gets the selected text colour and every other position gets
		// the unselected colour; the two cases differ only in that colour.
		switch (position){			
			case 1:		
				
				textView.setBackgroundDrawable(getResources().getDrawable(iconId));				
				textView.setText(textId);
				textView.setTextAppearance(this, R.style.tab_text_style);
				textView.setTextColor(getResources().getColor(R.color.tab_text_selected));
				textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);
				
				break;
			default:
				
				textView.setBackgroundDrawable(getResources().getDrawable(iconId));				
				textView.setText(textId);
				textView.setTextAppearance(this, R.style.tab_text_style);
				textView.setTextColor(getResources().getColor(R.color.tab_text_unselected));
				textView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);
						
									
				break;
					
			}
		 
		 // The indicator fills the tab's width, and its height comes from the TAB_ICON_HEIGHT
		 // integer resource.
		 linearLayout.addView(textView,new LinearLayout.LayoutParams(	ViewGroup.LayoutParams.FILL_PARENT,
				getResources().getInteger(R.integer.TAB_ICON_HEIGHT)));
		return linearLayout;
	}
	
	/**
	 * Restyles every tab: the selected index gets its current icon and selected colour, and all
	 * others get their default icon and unselected colour.
	 */
	private void onTabSelect(Drawable[] defaultD, Drawable[] currentD, int selectedIndex) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i == selectedIndex) {
				TextView tmpTextView = (TextView) ((LinearLayout) tabHost
						.getTabWidget().getChildAt(i)).getChildAt(0);
				// The arrays are indexed by tab position, so they must have been filled in the
				// same order in which the tabs were added.
				tmpTextView.setBackgroundDrawable(currentD[i]);
				tmpTextView.setTextColor(getResources().getColor(
						R.color.tab_text_selected));
			} else {
				TextView tmpTextView = (TextView) ((LinearLayout) tabHost
						.getTabWidget().getChildAt(i)).getChildAt(0);
				tmpTextView.setBackgroundDrawable(defaultD[i]);
				tmpTextView.setTextColor(getResources().getColor(
						R.color.tab_text_unselected));
			}
		}
	}
	
	/**
	 * Rebuilds all tabs from a given comma-separated order without validating it, then stores that
	 * order; the tab host stays hidden until one of the two overloads below makes it visible
	 * again.
	 */
	private void resetTabs(String tabSeq) {
    	tabHost.setVisibility(View.GONE);
    	// The first tab is selected before clearAllTabs empties the host.
    	tabHost.setCurrentTab(0);
    	tabHost.clearAllTabs();
    	
    	BuilderParser builderParser=getXApplication().getBuilderParser();
    	ArrayList<Element> tabList=builderParser.getTabElementList();
    	
    	int tabIndex=0;
    	int topCount = builderParser.getTopCount();
        int tabCount = tabList.size();
        
        final Drawable[] defaultD = new Drawable[topCount];
        final Drawable[] currentD = new Drawable[topCount];
    	try{
    		
    		
    		// The same slot rule as in onCreate: overflow reserves the last slot for the "others"
    		// tab, built from the remaining ids of the given order.
    		if(tabCount > topCount){
        		String[] tabs = tabSeq.split(",");
    			for(int i=0; i< tabs.length && tabIndex < topCount - 1; tabIndex++, i++){
    				Element tab=builderParser.getTabElementById(tabs[i]);
                	defaultD[tabIndex] = getResources().getDrawable(
                			getResources().getIdentifier(
                			tab.getAttribute("defaultIcon"),
							 "drawable", 
                			getPackageName()));
                	
                	currentD[tabIndex] = getResources().getDrawable(
                			getResources().getIdentifier(
                			tab.getAttribute("currentIcon"),
							 "drawable", 
                			getPackageName()));
					tabHost.addTab(tabHost.newTabSpec(
							tab.getAttribute("id")).setIndicator(getTitleView(
							tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
									getPackageName()) : getResources() .getIdentifier(tab
									.getAttribute("defaultIcon"),
									"drawable", getPackageName()),
									getResources().getIdentifier(tab.getAttribute("id"), "string",
													getPackageName()),
									tabIndex+1)).setContent(
											new Intent(	this, getClass()
													.getClassLoader().loadClass(tab.getAttribute("class")))
													.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
				}
    			
    			Element othersTab = builderParser.getOthersTabElement();
				StringBuffer sb = new StringBuffer();
				// As in onCreate, collecting overflow ids stops at "tab_others".
				for (int j = tabIndex ; j < tabs.length && !tabs[j].equals("tab_others"); j++) {
					sb.append(tabs[j]);
					if(j + 1 < tabs.length){
						sb.append(",");
					}
				}
				defaultD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
						othersTab.getAttribute("defaultIcon"), "drawable", getPackageName()));
				currentD[tabIndex] = getResources().getDrawable(getResources().getIdentifier(
						othersTab.getAttribute("currentIcon"), "drawable",
						getPackageName()));

				tabHost.addTab(tabHost.newTabSpec(othersTab.getAttribute("id"))
								.setIndicator(
										getTitleView(getResources().getIdentifier(
												othersTab.getAttribute("defaultIcon"), "drawable",
												getPackageName()), getResources().getIdentifier(
														othersTab.getAttribute("id"), "string",
														getPackageName()),
										tabIndex+1))
								.setContent(new Intent(this, getClass().getClassLoader().loadClass(
										othersTab.getAttribute("class"))).putExtra("othersTab", sb.toString())
										.putExtras(builderParser.getOthersTabParams())));
				
    		}else {
    			String[] tabs = tabSeq.split(",");
    			for(int i=0; i< tabs.length && tabIndex < topCount ; tabIndex++, i++){
    				
    				Element tab = builderParser.getTabElementById(tabs[i]);
                	defaultD[tabIndex] = getResources().getDrawable(
                			getResources().getIdentifier(
                			tab.getAttribute("defaultIcon"),
							 "drawable", 
                			getPackageName()));
                	
                	currentD[tabIndex] = getResources().getDrawable(
                			getResources().getIdentifier(
                			tab.getAttribute("currentIcon"),
							 "drawable", 
                			getPackageName()));
					tabHost.addTab(tabHost.newTabSpec(
							tab.getAttribute("id")).setIndicator(getTitleView(
							tabIndex == 0 ? getResources().getIdentifier(tab.getAttribute("currentIcon"), "drawable",
									getPackageName()) : getResources() .getIdentifier(tab
									.getAttribute("defaultIcon"),
									"drawable", getPackageName()),
									getResources().getIdentifier(tab.getAttribute("id"), "string",
													getPackageName()),
									tabIndex+1)).setContent(
											new Intent(	this, getClass()
													.getClassLoader().loadClass(tab.getAttribute("class")))
													.putExtras(	builderParser.getTabParams(tab.getAttribute("id")))));
				}
			}
    		
			// Replaces the listener so that it uses this build's fresh icon arrays.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
						if (i == tabHost.getCurrentTab()) {
							onTabSelect(defaultD,currentD,i);
						}
					}
				}
			});
    		
    		// Stored only when the whole rebuild succeeded; an exception earlier in the try block
    		// jumps past this save and is only printed.
    		SharedPreferences.Editor editor = sp.edit();
	    	editor.putString("tabSeq", tabSeq);
	    	editor.commit();
	    	
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * After the rebuild, the tab whose tag is returntab is selected; with no tag and more than
	 * five definitions, index 4 is selected instead.
	 */
	private void resetTabs(String tabSeq, String returntab) {
		resetTabs(tabSeq);
		BuilderParser builderParser = getXApplication().getBuilderParser();
		ArrayList<Element> tabList = builderParser.getTabElementList();
		int tabCount = tabList.size();
		if(returntab!=null&&!returntab.equals("")){
			tabHost.setCurrentTabByTag(returntab);
		} else if(tabCount > 5) {
			tabHost.setCurrentTab(4);
		}
    	tabHost.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Index variant: returntab is used only if the tab widget has a child at that index, for
	 * example index 9 with five tabs has none, so selection falls back to 4 when there are more
	 * than five definitions and to 0 otherwise.
	 */
	private void resetTabs(String tabSeq, int returntab) {
		resetTabs(tabSeq);
		BuilderParser builderParser = getXApplication().getBuilderParser();
		ArrayList<Element> tabList = builderParser.getTabElementList();
		int tabCount = tabList.size();
		if(tabHost.getTabWidget().getChildAt(returntab)!=null){
			tabHost.setCurrentTab(returntab);
		} else if (tabCount > 5) {
			tabHost.setCurrentTab(4);
		} else {
			tabHost.setCurrentTab(0);
		}
	    	
    	tabHost.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The back key returns false without reaching the superclass, so the default back
		// behaviour of the superclass never runs here; exit goes through the MSG_ASKEXIT dialog
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Registered with the application in init under NewsReader.class.toString(), so other screens
	 * send it the tab-order and exit messages.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SystemConstants.MSG_NOTIFY_TABSEQCHANGE:
				String tabSeq = msg.getData().getString("tabSeq");
				try{
					// returntab is tried first as an index; a non-numeric or missing value throws
					// NumberFormatException and is then used as a tab tag.
					int returntab=Integer.parseInt(msg.getData().getString("returntab"));
					resetTabs(tabSeq,returntab);
				}catch(NumberFormatException e){
					String returntab=msg.getData().getString("returntab");
					resetTabs(tabSeq,returntab);
				}
				break;
			case SystemConstants.MSG_ASKEXIT:
				// 退出程序
					new AlertDialog.Builder(NewsReader.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.quit_ask)
					.setNegativeButton(R.string.cancel,
			            new DialogInterface.OnClickListener() {
							// Cancel only dismisses the dialog.
							@Override
							public void onClick(DialogInterface dialog, int which) {
									
							}
			            })
			           .setPositiveButton(R.string.confirm,
		            			new DialogInterface.OnClickListener() {
		            				@Override
		            				public void onClick(DialogInterface dialog, int whichButton) {
		            					// Confirm ends this activity.
		            					NewsReader.this.finish();
				            		}
				        	   }).show();
				
				break;
			default:
				break;
			}
		}
		
	};
}
