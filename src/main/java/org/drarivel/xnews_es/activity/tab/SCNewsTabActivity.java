/*
 * Shows one news column (colcatcode) of a topview as a pull-to-refresh list, and fetches new and
 * older articles into the local database. initConstants chooses the topview, column and title from
 * saved preferences and intent extras. onCreate builds the views, the adapter and the listeners,
 * and onStart/onResume decide whether a RefreshNewsTask should run. RefreshNewsTask and
 * GetMoreNewsTask fetch articles through ArticleResolver off the UI thread and insert them with
 * DBUtils into the same db the adapter was built with, then refresh the adapter. Both tasks
 * disable the footer while running so that loads do not overlap. The chosen column is saved per ID
 * in onStop and onDestroy, and mHandler reacts to the cache-cleared broadcast.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.adapter.NewsPageViewAdapter;
import org.drarivel.xnews_es.adapter.ViewHolder;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ColumnResolver;
import org.drarivel.xnews_es.util.Tools;
import org.drarivel.xnews_es.view.PullToRefreshListView;

public class SCNewsTabActivity extends UpdatableXTabActivity {
	private int TOPVIEW_NEWS; 
	/**
	 * Zero means no column is known yet; init then takes the first column of the topview from
	 * ColumnResolver.
	 */
	private int COLCATCODE_NEWS;
	private String TITLE_NEWS;
	/**
	 * The current refresh is kept so a new pull or lifecycle refresh can cancel it or check its
	 * status first.
	 */
	private RefreshNewsTask refreshNewsTask;
	private GetMoreNewsTask getMoreNewsTask;
	private PullToRefreshListView listView_news;
	private NewsPageViewAdapter newsPageViewAdapter_news;
	private View footerView_news;
	private ProgressBar progressBar_footer_news;
	private ImageButton imageButton_goback_news;
	private TextView textView_updatetime_news;
	private TextView textView_news_column;
	private View loadingbar_news;
	
	private static final String PARAM_TOPVIEW = "topview";
	private static final String PARAM_COLCATCODE = "colcatcode";
	private static final String PARAM_TITLE = "title";
	/**
	 * The key gets "_" + ID appended, so each tab instance stores its own column.
	 */
	private static final String PREFERENCE_KEY_COLCATCODE_NEWS_SC = "colcatcode_news_sc";
	private static final String PREFERENCE_KEY_UPDATETIME_STR = "updatetime_news_sc";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the cache-cleared broadcast (MSG_CLEARCACHE) from the settings tab reaches
		// mHandler; the same ID is unregistered in onDestroy.
		getXApplication().registerHandler(getRegID(SCNewsTabActivity.class), mHandler);
		setContentView(R.layout.tab_news_sc);
				
		imageButton_goback_news = (ImageButton) findViewById(R.id.imageButton_goback_news);
		
		footerView_news = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		progressBar_footer_news = (ProgressBar) footerView_news.findViewById(R.id.footerView_loader);
		
		listView_news = (PullToRefreshListView)findViewById(R.id.listView_news);
		listView_news.addFooterView(footerView_news);
		
		loadingbar_news = findViewById(R.id.loadingbar_news);
		loadingbar_news.setVisibility(View.GONE);
		
		textView_updatetime_news = (TextView)findViewById(R.id.textView_updatetime_news);
		
		textView_news_column = (TextView) findViewById(R.id.textView_news_column);
		textView_news_column.setText(TITLE_NEWS);
		textView_news_column.setTextColor(Color.WHITE);
		textView_news_column.setShadowLayer(0.5f, 1, 1, Color.parseColor("#ff000000"));
		
		if(isSub()){
			onSubChange();
		}
		
		initUpdateTime(textView_updatetime_news);
		// The adapter must exist before onStart and onResume run, since both read its news count.
		setAdapters();
		setListener();
	}
	
	@Override
	protected void initPreferenceKeyUpdatetime() {
		// The "_" + ID suffix keeps a separate stored update time for each tab instance.
		PREFERENCE_KEY_UPDATETIME = PREFERENCE_KEY_UPDATETIME_STR + "_" + ID;
	}
	
	@Override
	protected void initConstants() {
		super.initConstants();
		// Integer.parseInt throws NumberFormatException if the topview extra is absent or not
		// numeric.
		TOPVIEW_NEWS = Integer.parseInt(getIntent().getStringExtra(PARAM_TOPVIEW));
		// The column is chosen in priority order: a nonzero saved preference, then the colcatcode
		// extra, then 0. A missing preference reads as 0 and falls through to the extra.
		if(sp.getInt(PREFERENCE_KEY_COLCATCODE_NEWS_SC + "_" +  ID, 0) != 0){
			COLCATCODE_NEWS = sp.getInt(PREFERENCE_KEY_COLCATCODE_NEWS_SC + "_" +  ID, 0);
		} else if(getIntent().getStringExtra(PARAM_COLCATCODE) != null){
			COLCATCODE_NEWS = Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE));
		} else{
			COLCATCODE_NEWS = 0;
		}
		if(getIntent().getStringExtra(PARAM_TITLE) != null){
			TITLE_NEWS = getIntent().getStringExtra(PARAM_TITLE);
		} else{
			// Without a title extra, the title is the string resource whose name equals ID.
			TITLE_NEWS = getString(getResources().getIdentifier(ID, "string", getPackageName()));
		}
	}
	
	/**
	 * Points the adapter at a column and shows the list only if rows are already stored. With no
	 * column, it queries the column list synchronously when the network is up; when the network is
	 * down it only shows an error toast.
	 */
	private void init() {
		if(COLCATCODE_NEWS != 0){ 
			newsPageViewAdapter_news.setColcatcode(COLCATCODE_NEWS);
			if(newsPageViewAdapter_news.getNewsCount() > 0){
				listView_news.setVisibility(View.VISIBLE);
			} else{
				listView_news.setVisibility(View.GONE);
			} 
		} else if(Tools.CheckNetwork(this)){
			// no column known yet: take the first column of this topview
			ArrayList<HashMap<String, String>> columnlist = ColumnResolver.getColumnList(TOPVIEW_NEWS, this);
			// A null or empty column list leaves COLCATCODE_NEWS at 0, so the adapter stays unset
			// and the next onResume tries init again.
			if(columnlist != null && columnlist.size() > 0){
				HashMap<String, String> hashMap = columnlist.get(0);
				if(hashMap.containsKey("colcatcode") 
				&& hashMap.get("colcatcode") != null){
					COLCATCODE_NEWS = Integer.parseInt(hashMap.get("colcatcode"));
				}
			}
			if(COLCATCODE_NEWS != 0){
				newsPageViewAdapter_news.setColcatcode(COLCATCODE_NEWS);
				if(newsPageViewAdapter_news.getNewsCount() > 0){
					listView_news.setVisibility(View.VISIBLE);
				} else{
					listView_news.setVisibility(View.GONE);
				} 
			}
		} else{
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setAdapters() {
		newsPageViewAdapter_news = new NewsPageViewAdapter(this, db, baseImageDownloader);
		// The list starts at DEFAULT_CAPACITY rows; GetMoreNewsTask raises it by
		// INCREMENT_CAPACITY each time more rows arrive.
		newsPageViewAdapter_news.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
		if(COLCATCODE_NEWS != 0){ 
			newsPageViewAdapter_news.setColcatcode(COLCATCODE_NEWS);
		}
		listView_news.setAdapter(newsPageViewAdapter_news);
	}
	
	private void setListener() {
		imageButton_goback_news.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(isSub()){
					finish();
				}
			}
		});
		listView_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only one refresh runs at a time. A pull refresh passes false, so the full-screen
				// loading bar stays hidden.
				if(refreshNewsTask != null){
					refreshNewsTask.cancel(true);
				}
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, SCNewsTabActivity.this, false);
				refreshNewsTask.execute();				
			}
		});
		listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's ViewHolder tag carries a metadata bundle, which becomes the extras
				// for DetailPage.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				Intent intent = new Intent(SCNewsTabActivity.this, DetailPage.class);
				intent.putExtras(viewHolder.metadata);
				if(!isSub()){
					// Request code REQCODE_COLLECTNEWSRETURN; when hosted as a sub-activity, the
					// parent starts DetailPage so the result goes to the parent.
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				} else{
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				}
			}
		});
		footerView_news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels any earlier load-more task, so only one appends at a time.
				if(getMoreNewsTask != null){
					getMoreNewsTask.cancel(true);
				}
				getMoreNewsTask = new GetMoreNewsTask(TOPVIEW_NEWS, SCNewsTabActivity.this);
				getMoreNewsTask.execute();
			}
		});
	}

	@Override
	protected void onResume() {	
		super.onResume();
		if(COLCATCODE_NEWS != 0){
			// A refresh with the loading bar starts only when nothing is stored for the column and
			// no refresh is still pending or running. For example, a count of 0 with the previous
			// task FINISHED starts a new one.
			if(newsPageViewAdapter_news.getNewsCount() <= 0 && (refreshNewsTask == null || refreshNewsTask.getStatus() == AsyncTask.Status.FINISHED)){
				listView_news.setVisibility(View.GONE);	
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, SCNewsTabActivity.this, true);	
				refreshNewsTask.execute();	
			}
		} else{
			// init may set COLCATCODE_NEWS from the column list; when the adapter is still empty,
			// the old refresh is cancelled and a new one started.
			init();
			if(newsPageViewAdapter_news.getNewsCount() <= 0){	
				listView_news.setVisibility(View.GONE);
				if(refreshNewsTask != null){
					refreshNewsTask.cancel(true);
				}
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, SCNewsTabActivity.this, true);	
				refreshNewsTask.execute();	
			}
		}
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
		if(COLCATCODE_NEWS != 0 && newsPageViewAdapter_news.getNewsCount() > 0){
			listView_news.setVisibility(View.VISIBLE);
			// A stale list is refreshed on start. For example, with updatetime T the refresh fires
			// once the current time passes T + UPDATETIME_INTERVAL, and only while the network is
			// up.
			if(updatetime + UPDATETIME_INTERVAL < Calendar.getInstance().getTimeInMillis()
			&& Tools.CheckNetwork(this)){
				if(refreshNewsTask != null){
					refreshNewsTask.cancel(true);
				}
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, SCNewsTabActivity.this, true);	
				refreshNewsTask.execute();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Saving the column here lets the next initConstants prefer it over the intent extra.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(PREFERENCE_KEY_COLCATCODE_NEWS_SC + "_" +  ID, COLCATCODE_NEWS);
		editor.commit();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(PREFERENCE_KEY_COLCATCODE_NEWS_SC + "_" +  ID, COLCATCODE_NEWS);
		editor.commit();
		// Uses the same ID as the registration in onCreate.
		getXApplication().unregisterHandler(getRegID(SCNewsTabActivity.class));
		super.onDestroy();
	}
	
	/* Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// sent to all handlers after the cache has been cleared
			case SystemConstants.MSG_CLEARCACHE:
				// Passes 0L as the update time. The adapter is re-queried, and the list is hidden
				// when it reports no items.
				updateUpdateTime(textView_updatetime_news, 0L);
				newsPageViewAdapter_news.notifyDataSetChanged();
				if(newsPageViewAdapter_news.getCount() <= 0){
					listView_news.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	
	/* Tasks */
	
	static class RefreshNewsTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * The weak reference keeps a pending task from holding the activity; every callback checks
		 * get() for null first.
		 */
		private WeakReference<SCNewsTabActivity> scNewsTabActivityReference;
		private int topview;
		/**
		 * Holds the column at creation time. onPostExecute refreshes the list only if the adapter
		 * still shows this column.
		 */
		private int colcatcode_ori;
		private boolean loadingBarVisible;

		public RefreshNewsTask(int topview, SCNewsTabActivity scNewsTabActivity, boolean isloadingBarVisible){
			this.topview = topview;
			scNewsTabActivityReference = new WeakReference<SCNewsTabActivity>(scNewsTabActivity);
			// get() is called right after the reference is created, so the activity and its
			// adapter must exist when the task is built.
			this.colcatcode_ori = scNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode();
			this.loadingBarVisible = isloadingBarVisible;
		}

		@Override
		protected void onPreExecute() {
			if(scNewsTabActivityReference.get() != null){
				if(loadingBarVisible){
					scNewsTabActivityReference.get().loadingbar_news.setVisibility(View.VISIBLE);
				}
				// The disabled footer blocks a load-more while the refresh runs; onPostExecute and
				// onCancelled re-enable it.
				scNewsTabActivityReference.get().footerView_news.setEnabled(false);
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// -1 stands for no network, a gone activity or a null article list. Otherwise the
			// result is the number of inserted rows, which is 0 when nothing new arrived.
			Integer result = -1;
			if(scNewsTabActivityReference.get() != null){
				if(Tools.CheckNetwork(scNewsTabActivityReference.get())){
					ArrayList<HashMap<String, String>> articles = ArticleResolver.getAritcleList(scNewsTabActivityReference.get(),
							topview, scNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode());
					if(articles != null){
						// count only articles that were newly inserted
						int netcount = 0;
						for(int i = 0; i < articles.size(); i++){
							HashMap<String, String> hashMap = articles.get(i);
							// A row counts only when its insert returns something other than -1L.
							// For example, if 5 of 20 inserts succeed, the result is 5. A missing
							// numeric field makes parseInt throw.
							if(DBUtils.insertDataToNewsListTable(scNewsTabActivityReference.get().db, 
									Integer.parseInt(hashMap.get("articleid")), 
									Integer.parseInt(hashMap.get("colcatcode")), 
									hashMap.get("abstract"), 
									hashMap.get("contenturi"), 
									hashMap.get("pubtime"), 
									Integer.parseInt(hashMap.get("ruleid")), 
									hashMap.get("thumburi"), 
									hashMap.get("title"), 
									Integer.parseInt(hashMap.get("topview"))) != -1L){
								netcount++;
							}
						}
						result = netcount;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(scNewsTabActivityReference.get() != null){
				// A result of 0 changes nothing and shows no toast; only a negative result reports
				// a network error.
				if(result > 0){
					if(colcatcode_ori == scNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode()){ 
						scNewsTabActivityReference.get().newsPageViewAdapter_news.notifyDataSetChanged();
						if(scNewsTabActivityReference.get().newsPageViewAdapter_news.getCount() > 0){
							scNewsTabActivityReference.get().listView_news.setVisibility(View.VISIBLE);
						} else{
							scNewsTabActivityReference.get().listView_news.setVisibility(View.GONE);
						}
						scNewsTabActivityReference.get().updateUpdateTime(scNewsTabActivityReference.get().textView_updatetime_news);
					}
				} else if(result < 0){
					Toast.makeText(scNewsTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				
				// The header, loading bar and footer are restored whatever the result.
				scNewsTabActivityReference.get().listView_news.onRefreshComplete();
				scNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
				scNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			// Ends the pull-refresh header and re-enables the footer so the UI is not left locked.
			if(scNewsTabActivityReference.get() != null){
				scNewsTabActivityReference.get().listView_news.onRefreshComplete();
				scNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
			super.onCancelled();
		}
	}
	
	static class GetMoreNewsTask extends AsyncTask<Void, Void, Integer>{
		private WeakReference<SCNewsTabActivity> scNewsTabActivityReference;
		private int topview;

		public GetMoreNewsTask(int topview, SCNewsTabActivity scNewsTabActivity){
			this.topview = topview;
			scNewsTabActivityReference = new WeakReference<SCNewsTabActivity>(scNewsTabActivity);
		}

		@Override
		protected void onPreExecute() {
			if(scNewsTabActivityReference.get() != null){
				scNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.VISIBLE);
				scNewsTabActivityReference.get().footerView_news.setEnabled(false);
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = -1;
			if(scNewsTabActivityReference.get() != null){
				if(Tools.CheckNetwork(scNewsTabActivityReference.get())){
					ArrayList<HashMap<String, String>> articles;
					// An empty adapter has no last item id, so the plain query is used instead.
					if(scNewsTabActivityReference.get().newsPageViewAdapter_news.getCount()-1 < 0){
						articles = ArticleResolver.getAritcleList(scNewsTabActivityReference.get(), topview, scNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode());
					} else{
						// load articles older than the last one shown
						articles = ArticleResolver.getAritcleList(scNewsTabActivityReference.get(), topview, scNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode(), scNewsTabActivityReference.get().newsPageViewAdapter_news.getItemId(scNewsTabActivityReference.get().newsPageViewAdapter_news.getCount()-1));
					}
					if(articles == null){
						// -2 separates a failed fetch from -1, which onPostExecute treats as
						// offline or at the end.
						return -2;
					}
					for(int i = 0; i < articles.size(); i++){
						HashMap<String, String> hashMap = articles.get(i);
						// The insert results are ignored here; the gain is measured afterwards
						// from the adapter counts.
						DBUtils.insertDataToNewsListTable(scNewsTabActivityReference.get().db, 
								Integer.parseInt(hashMap.get("articleid")), 
								Integer.parseInt(hashMap.get("colcatcode")), 
								hashMap.get("abstract"), 
								hashMap.get("contenturi"), 
								hashMap.get("pubtime"), 
								Integer.parseInt(hashMap.get("ruleid")), 
								hashMap.get("thumburi"), 
								hashMap.get("title"), 
								Integer.parseInt(hashMap.get("topview")));
					}
				}
				// When getNewsCount exceeds getCount, the result is their difference, otherwise
				// -1. For example, 45 against 40 gives 5, and 40 against 40 gives -1. This also
				// runs when offline.
				result = (scNewsTabActivityReference.get().newsPageViewAdapter_news.getNewsCount() <= scNewsTabActivityReference.get().newsPageViewAdapter_news.getCount() ? -1 : scNewsTabActivityReference.get().newsPageViewAdapter_news.getNewsCount() - scNewsTabActivityReference.get().newsPageViewAdapter_news.getCount());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(scNewsTabActivityReference.get() != null){
				if(result > 0){
					// Raising the capacity lets the adapter show the newly available rows on the
					// next notifyDataSetChanged.
					scNewsTabActivityReference.get().newsPageViewAdapter_news.setCapacity(scNewsTabActivityReference.get().newsPageViewAdapter_news.getCapacity() + NewsPageViewAdapter.INCREMENT_CAPACITY);
					scNewsTabActivityReference.get().newsPageViewAdapter_news.notifyDataSetChanged();
				} else if(result == -1){
					// -1 can mean offline or no more articles, so the network is checked again to
					// pick the message.
					if(Tools.CheckNetwork(scNewsTabActivityReference.get())){
						Toast.makeText(scNewsTabActivityReference.get(), R.string.str_reachtheend, Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(scNewsTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
					}
				} else if(result == -2){
					Toast.makeText(scNewsTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				
				scNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.GONE);
				scNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			if(scNewsTabActivityReference.get() != null){
				// Hides the footer spinner only; the footer itself is not re-enabled here.
				scNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.GONE);
			}
			super.onCancelled();
		}
	}
	 
	@Override
	protected void onSubChange() {
		// The go-back button is visible only when the tab runs as a sub-activity, matching the
		// click handler that finishes only in that case.
		if(isSub()){
			imageButton_goback_news.setVisibility(View.VISIBLE);
		} else{
			imageButton_goback_news.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is passed on to NewsReader
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true keeps the default back handling from finishing this tab; NewsReader
			// handles MSG_ASKEXIT instead.
			getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
