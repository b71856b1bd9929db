/*
 * Shows a pull-to-refresh list of videos for one column, inserted into a local table and read back
 * through VideoPageViewAdapter. The column comes from the launching intent or, when absent, from
 * the first entry of the column list fetched for the top view; -1 in COLCATCODE_VIDEO means it
 * isn't known yet and blocks loading. RefreshVideoTask fetches the newest articles, and
 * GetMoreVideosTask fetches older ones and widens the adapter's capacity; both hold the activity
 * weakly and check it before touching views. Lifecycle callbacks start loads when the list is
 * empty or stale, and a registered handler reacts to cache clearing.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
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
import org.drarivel.xnews_es.adapter.VideoPageViewAdapter;
import org.drarivel.xnews_es.adapter.ViewHolder;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ColumnResolver;
import org.drarivel.xnews_es.util.Tools;
import org.drarivel.xnews_es.view.PullToRefreshListView;

public class VideoTabActivity extends UpdatableXTabActivity {
	
	private static final String PARAM_TOPVIEW = "topview";
	private static final String PARAM_COLCATCODE = "colcatcode";
	/**
	 * Joined with ID to form the preference key, so each instance id keeps its own time.
	 */
	private static final String PREFERENCE_KEY_UPDATETIME_STR = "updatetime_videos";
	
	private View loadingbar_videos;
	private PullToRefreshListView listView_videos;
	private TextView textView_updatetime_videos;
	private ImageButton imageButton_goback_videos;
	private VideoPageViewAdapter videoPageViewAdapter;
	private View footerView_videos;
	private ProgressBar progressBar_footer_videos;
	private int COLCATCODE_VIDEO;
	private int TOPVIEW_VIDEO;
	
	private RefreshVideoTask refreshVideoTask;
	private GetMoreVideosTask getMoreVideosTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mHandler is a field initializer, so it already exists here; onDestroy must unregister
		// under the same getRegID value.
		getXApplication().registerHandler(getRegID(VideoTabActivity.class), mHandler);
		
		setContentView(R.layout.tab_videos);
		
		listView_videos = (PullToRefreshListView) findViewById(R.id.listView_videos);
		textView_updatetime_videos = (TextView) findViewById(R.id.textView_updatetime_videos);
		loadingbar_videos = findViewById(R.id.loadingbar_videos);
		loadingbar_videos.setVisibility(View.GONE);
		imageButton_goback_videos = (ImageButton) findViewById(R.id.imageButton_goback_videos);
		
		footerView_videos = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		progressBar_footer_videos = (ProgressBar) footerView_videos.findViewById(R.id.footerView_loader);
		listView_videos.addFooterView(footerView_videos);
		
		// Must run after the go-back button is found, since onSubChange changes its visibility.
		if (isSub()) {
			onSubChange();
		}
		
		initUpdateTime(textView_updatetime_videos);
		
		// setAdapters must come before init, which attaches the adapter and reads its count.
		setAdapters();
		setListeners();
		
		init();
	}
	
	@Override
	protected void initConstants() {
		super.initConstants();
		
		// The topview extra must be present and numeric, or Integer.parseInt throws.
		TOPVIEW_VIDEO = Integer.parseInt(getIntent().getStringExtra(PARAM_TOPVIEW));
		if (getIntent().getStringExtra(PARAM_COLCATCODE) != null) {
			COLCATCODE_VIDEO = Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE));
		}
		else {
			COLCATCODE_VIDEO = -1;
		}
	}
	
	@Override
	protected void initPreferenceKeyUpdatetime() {
		// Uses ID, so ID must already be set when this runs; for ID "12" the key is
		// "updatetime_videos_12".
		PREFERENCE_KEY_UPDATETIME = PREFERENCE_KEY_UPDATETIME_STR + "_" + ID;
	}

	private void init() {
		// With a known column the adapter is attached, and the list shows only if it already has
		// rows.
		if (COLCATCODE_VIDEO != -1) {
			listView_videos.setAdapter(videoPageViewAdapter);
			if (videoPageViewAdapter.getCount() > 0) {
		    	listView_videos.setVisibility(View.VISIBLE);
		    }
		    else {
		    	listView_videos.setVisibility(View.GONE);
		    }
		}
		else {
			if (Tools.CheckNetwork(VideoTabActivity.this)) {
				// Takes the colcatcode of the first column for the top view; if the list is null
				// or empty, or that entry lacks the code, the code stays -1, no adapter is
				// attached, and onResume tries again.
				ArrayList<HashMap<String, String>> columnlist = ColumnResolver.getColumnList(TOPVIEW_VIDEO, VideoTabActivity.this);
				if (columnlist != null && columnlist.size() > 0) {
					HashMap<String, String> hashMap = columnlist.get(0);
					if (hashMap.containsKey("colcatcode") && hashMap.get("colcatcode") != null) {
						COLCATCODE_VIDEO = Integer.parseInt(hashMap.get("colcatcode"));
					}
				}
				if (COLCATCODE_VIDEO != -1) {
					listView_videos.setAdapter(videoPageViewAdapter);
					if (videoPageViewAdapter.getCount() > 0) {
				    	listView_videos.setVisibility(View.VISIBLE);
				    }
				    else {
				    	listView_videos.setVisibility(View.GONE);
				    }
				}
			}
			else {
				Toast.makeText(VideoTabActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void setAdapters() {
		videoPageViewAdapter = new VideoPageViewAdapter(this, db, baseImageDownloader);
	}
	
	private void setListeners() {
		imageButton_goback_videos.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (isSub()) {
					finish();
				}
			}
		});
		
		listView_videos.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				// A new pull cancels a refresh still running, so only the latest one delivers its
				// result; false keeps the full-screen loading bar hidden.
				if (refreshVideoTask != null) {
					refreshVideoTask.cancel(true);
		        }
				refreshVideoTask = new RefreshVideoTask(VideoTabActivity.this, false);
				refreshVideoTask.execute();
			}
		});
		
		listView_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Each row view carries a ViewHolder tag whose metadata bundle becomes the detail
    			// page's extras, plus the table name and the canonical name of
    			// DetailPage.VideoMetaDataBindedToJS.
    			ViewHolder viewHolder = (ViewHolder) view.getTag();
    			
    			Intent detailIntent = new Intent(VideoTabActivity.this, DetailPage.class);
				detailIntent.putExtras(viewHolder.metadata);
				detailIntent.putExtra("table", "video_list");
				detailIntent.putExtra("classname", DetailPage.VideoMetaDataBindedToJS.class.getCanonicalName());
				
				startActivity(detailIntent);
    		}
    	});
		
		footerView_videos.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same cancel-then-restart rule as refresh, here for loading older items.
				if (getMoreVideosTask != null) {
					getMoreVideosTask.cancel(true);
		        }
				getMoreVideosTask = new GetMoreVideosTask(VideoTabActivity.this);
				getMoreVideosTask.execute();
			}
		});
	}
	
	@Override
	protected void onSubChange() {
		if (isSub()) {
			imageButton_goback_videos.setVisibility(View.VISIBLE);
		}
		else {
			imageButton_goback_videos.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (COLCATCODE_VIDEO != -1) {
			// First load: the list is empty and no refresh is pending or running (null or
			// FINISHED), so no second task is stacked on a running one; the list stays hidden
			// while the loading bar shows.
			if (videoPageViewAdapter.getCount() <= 0 && (refreshVideoTask == null || refreshVideoTask.getStatus() == AsyncTask.Status.FINISHED)) {
				listView_videos.setVisibility(View.GONE);
				
				refreshVideoTask = new RefreshVideoTask(VideoTabActivity.this, true);
				refreshVideoTask.execute();
			}
		}
		else {
			// Retries resolving the column, for example when the network was missing at creation.
			init();
			// A column code that init has just resolved gets its first load here.
			if (COLCATCODE_VIDEO != -1 && videoPageViewAdapter.getCount() <= 0) {
				refreshVideoTask = new RefreshVideoTask(VideoTabActivity.this, true);
				refreshVideoTask.execute();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stale refresh needs a known column, rows already shown, a network, and a time older than
		// the interval. For example, updatetime 1,000,000 with interval 600,000 refreshes once now
		// passes 1,600,000, and an updatetime of 0 with rows always counts as stale. onStart runs
		// before onResume, so an empty list is left to onResume's first load.
		if (COLCATCODE_VIDEO != -1 && videoPageViewAdapter.getCount() > 0 && (updatetime + UPDATETIME_INTERVAL) < Calendar.getInstance().getTimeInMillis() &&  Tools.CheckNetwork(VideoTabActivity.this)) {
			if (refreshVideoTask != null) {
				refreshVideoTask.cancel(true);
	        }
			refreshVideoTask = new RefreshVideoTask(VideoTabActivity.this, true);
			refreshVideoTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Uses the same id as the registration; super then runs the parent's save of the update
		// time.
		getXApplication().unregisterHandler(getRegID(VideoTabActivity.class));
		
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SystemConstants.MSG_CLEARCACHE:
    			// Passing 0 blanks the label and makes the next save store 0; the list is then
    			// redrawn from the adapter's current data.
    			updateUpdateTime(textView_updatetime_videos, 0);
    			
    			videoPageViewAdapter.notifyDataSetChanged();
    			
    			if (videoPageViewAdapter.getCount() <= 0) {
    				listView_videos.setVisibility(View.GONE);
    			}
    			break;
    		}
    	};
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back is always consumed here and never finishes the activity; MSG_ASKEXIT goes to the
    		// handler registered under NewsReader's class string.
    		getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
    		result = true;
    	}
    	else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }
	
	/**
	 * Loads older videos into the table and returns how many stored rows lie beyond what the
	 * adapter shows. The result is a positive count, -1 when none do (also when the fetch is
	 * skipped for lack of network), or -2 when the fetch returned null. Only a positive count
	 * widens the adapter's capacity.
	 */
	private static class GetMoreVideosTask extends AsyncTask<Void, Void, Integer> {
		private WeakReference<VideoTabActivity> videoTabActivityReference;
    	
    	public GetMoreVideosTask(VideoTabActivity videoTabActivity) {
    		videoTabActivityReference = new WeakReference<VideoTabActivity>(videoTabActivity);
		}
    	
    	@Override
    	protected void onPreExecute() {
    		if (videoTabActivityReference.get() != null) {
    			// Disabling the footer blocks further taps until onPostExecute re-enables it.
    			videoTabActivityReference.get().progressBar_footer_videos.setVisibility(View.VISIBLE);
                videoTabActivityReference.get().footerView_videos.setEnabled(false);
    		}
    	};

    	@Override
    	protected Integer doInBackground(Void... params) {
    		Integer result = -1;
    		
    		if (videoTabActivityReference.get() != null) {
    			if (Tools.CheckNetwork(videoTabActivityReference.get())) {
					ArrayList<HashMap<String, String>> articlelist = null;
					// An empty adapter fetches the first page; otherwise the fetch continues from
					// the id of the last shown item, at position getCount()-1.
					if (videoTabActivityReference.get().videoPageViewAdapter.getCount()-1 < 0) {
						articlelist = ArticleResolver.getAritcleList(videoTabActivityReference.get(), videoTabActivityReference.get().TOPVIEW_VIDEO, videoTabActivityReference.get().COLCATCODE_VIDEO);
					}
					else {
						articlelist = ArticleResolver.getAritcleList(videoTabActivityReference.get(), videoTabActivityReference.get().TOPVIEW_VIDEO, videoTabActivityReference.get().COLCATCODE_VIDEO, videoTabActivityReference.get().videoPageViewAdapter.getItemId(videoTabActivityReference.get().videoPageViewAdapter.getCount()-1));
					}
					
					if (articlelist == null) {
						result = -2;
						return result;
					}
					
					for (int i = 0; i < articlelist.size(); i++) {
						HashMap<String, String> hashMap = articlelist.get(i);
						// Each field parsed as an int must be present and numeric, or parseInt
						// throws inside the background task.
						DBUtils.insertDataToVideoListTable(videoTabActivityReference.get().db, Integer.parseInt(hashMap.get("articleid")), Integer.parseInt(hashMap.get("colcatcode")), hashMap.get("abstract"), hashMap.get("contenturi"), hashMap.get("pubtime"), Integer.parseInt(hashMap.get("ruleid")), hashMap.get("thumburi"), hashMap.get("title"), Integer.parseInt(hashMap.get("topview")));
					}
    			}
    			
    			// Computed even without network, so rows already stored beyond the capacity can
    			// still be revealed; getVideoCount 30 with getCount 20 returns 10, while 20 and 20
    			// return -1.
    			if (videoTabActivityReference.get().videoPageViewAdapter.getVideoCount() <= videoTabActivityReference.get().videoPageViewAdapter.getCount()) {
					result = -1;
				}
				else {
					result = videoTabActivityReference.get().videoPageViewAdapter.getVideoCount() - videoTabActivityReference.get().videoPageViewAdapter.getCount();
				}
    		}
    		
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		if (videoTabActivityReference.get() != null) {
    			if (result > 0) {
	                // The visible window grows by INCREMENT_CAPACITY, whatever the positive count
	                // was.
	                videoTabActivityReference.get().videoPageViewAdapter.setCapacity(videoTabActivityReference.get().videoPageViewAdapter.getCapacity() + VideoPageViewAdapter.INCREMENT_CAPACITY);
	                videoTabActivityReference.get().videoPageViewAdapter.notifyDataSetChanged();
	            }
	            else if (result == -1) {
	            	// -1 covers two cases, so the network is checked again to choose between the
	            	// end-reached and network-error messages.
	            	if (Tools.CheckNetwork(videoTabActivityReference.get())) {
	            		Toast.makeText(videoTabActivityReference.get(), R.string.str_reachtheend, Toast.LENGTH_SHORT).show();
	            	}
					else {
						Toast.makeText(videoTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
					}
	            }
	            else if (result == -2) {
	            	Toast.makeText(videoTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
	            }
    			// Runs after every result, restoring the footer for the next tap.
    			videoTabActivityReference.get().progressBar_footer_videos.setVisibility(View.GONE);
    	        videoTabActivityReference.get().footerView_videos.setEnabled(true);
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		if (videoTabActivityReference.get() != null) {
    			videoTabActivityReference.get().progressBar_footer_videos.setVisibility(View.GONE);
    		}
    		
    		super.onCancelled();
    	}
	}
	
	/**
	 * Fetches the newest videos for the column and returns how many inserts returned something
	 * other than -1. It returns 0 when every insert was rejected, and -1 when the activity is
	 * gone, the network is down or the fetch returned null. isloadingBarVisible says whether this
	 * task shows and hides the full-screen loading bar.
	 */
	private static class RefreshVideoTask extends AsyncTask<Void, Void, Integer> {
		private WeakReference<VideoTabActivity> videoTabActivityReference;
		private boolean isloadingBarVisible;
	    	
	    public RefreshVideoTask(VideoTabActivity videoTabActivity, boolean isloadingBarVisible) {
	    	videoTabActivityReference = new WeakReference<VideoTabActivity>(videoTabActivity);
	        this.isloadingBarVisible = isloadingBarVisible;
	    }
	    	
	    @Override
	    protected void onPreExecute() {
	    	if (videoTabActivityReference.get() != null && isloadingBarVisible) {
	    		videoTabActivityReference.get().loadingbar_videos.setVisibility(View.VISIBLE);
	    	}
	    };

	    @Override
	    protected Integer doInBackground(Void... params) {
	    	Integer result = -1;
	    	
	    	if (videoTabActivityReference.get() != null) {
	    		if (Tools.CheckNetwork(videoTabActivityReference.get())) {
					ArrayList<HashMap<String, String>> articlelist = ArticleResolver.getAritcleList(videoTabActivityReference.get(), videoTabActivityReference.get().TOPVIEW_VIDEO, videoTabActivityReference.get().COLCATCODE_VIDEO);
					
					if (articlelist != null) {
						result = 0;
						
						for (int i = 0; i < articlelist.size(); i++) {
							HashMap<String, String> hashMap = articlelist.get(i);
							long resultinsert = DBUtils.insertDataToVideoListTable(videoTabActivityReference.get().db, Integer.parseInt(hashMap.get("articleid")), Integer.parseInt(hashMap.get("colcatcode")), hashMap.get("abstract"), hashMap.get("contenturi"), hashMap.get("pubtime"), Integer.parseInt(hashMap.get("ruleid")), hashMap.get("thumburi"), hashMap.get("title"), Integer.parseInt(hashMap.get("topview")));
							// For example, 10 articles with 3 inserts returning -1 give 7.
							if (resultinsert != -1) {
								result++;
							}
						}
					}
	    		}
	    	}
	    	
	    	return result;
	    }
	    	
	    @Override
	    protected void onPostExecute(Integer result) {
	    	if (videoTabActivityReference.get() != null) {
	    		// Only new rows redraw the list and restamp the time; 0 changes neither and shows
	    		// no message.
	    		if (result > 0) {
		    		videoTabActivityReference.get().videoPageViewAdapter.notifyDataSetChanged();
		    		videoTabActivityReference.get().updateUpdateTime(videoTabActivityReference.get().textView_updatetime_videos);
		    	}
		    	else if (result < 0) {
					Toast.makeText(videoTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
		    	
		    	if (videoTabActivityReference.get().videoPageViewAdapter.getCount() > 0) {
		    		videoTabActivityReference.get().listView_videos.setVisibility(View.VISIBLE);
		        }
		        else {
		        	videoTabActivityReference.get().listView_videos.setVisibility(View.GONE);
		        }
		    	
		    	// Only a task that showed the bar hides it, so a pull refresh leaves the bar
		    	// alone.
		    	if (isloadingBarVisible) {
		    		videoTabActivityReference.get().loadingbar_videos.setVisibility(View.GONE);
		    	}	    		
		    	// Ends the list's refresh state whatever the result.
		    	videoTabActivityReference.get().listView_videos.onRefreshComplete();	    		
	    	}
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	// Cancellation does the same cleanup as completion, so a cancelled pull does not leave
	    	// the list refreshing or the loading bar showing.
	    	if (videoTabActivityReference.get() != null) {
	    		if (isloadingBarVisible) {
		    		videoTabActivityReference.get().loadingbar_videos.setVisibility(View.GONE);
		    	}	    		
		    	videoTabActivityReference.get().listView_videos.onRefreshComplete();
	    	}
	    	
	    	super.onCancelled();
	    }
	}
	
}
