/*
 * Shows a tab of ranked article lists: a home view of buttons, one per rank column plus a category
 * rank, each leading to a list held in a ViewFlipper, and for the category rank a ViewSwitcher
 * that goes from a list of columns to one column's news. Column codes come from intent string
 * extras. Background threads or AsyncTasks fetch rows through ArticleResolver or ColumnResolver
 * and store them with DBUtils in the shared database, and the adapters built on that database are
 * then refreshed on the main thread. Threads report back through mHandler, which is registered
 * with the application under this class's id so outside code can post to it too, while the tasks
 * hold the activity only weakly. The flags isRankListShowed and isRankNewsListShowed track which
 * view is showing and drive both the back button and the back key.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.BaseActivityGroup;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.adapter.CategoryPageViewAdapter;
import org.drarivel.xnews_es.adapter.NewsPageViewAdapter;
import org.drarivel.xnews_es.adapter.RankPageViewAdapter;
import org.drarivel.xnews_es.adapter.ViewHolder;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ColumnResolver;
import org.drarivel.xnews_es.util.Tools;

public class RankTabActivity extends XTabActivity {
	/**
	 * Message codes handled by mHandler; the worker threads in this class post them after storing
	 * fetched rows.
	 */
	private static final int MSG_RANKLIST = 0;
	private static final int MSG_INITRANKCATEGORY = 1;
	/**
	 * Bundle key whose presence alone marks a failed category fetch; only containsKey is checked
	 * and its value is never read.
	 */
	private static final String BUNDLE_KEY_INITRANKCATEGORY_FAIL = "bundle_key_initrankcategory_fail";
	/**
	 * Intent extra keys; each value is a decimal string that initConstants parses into the
	 * matching int field.
	 */
	private static final String PARAM_TOPVIEW_OTHERS = "TOPVIEW_OTHERS";
	private static final String PARAM_COLCATCODE_NEWSRANK = "COLCATCODE_NEWSRANK";
	private static final String PARAM_COLCATCODE_PHOTORANK = "COLCATCODE_PHOTORANK";
	private static final String PARAM_COLCATCODE_VIDEORANK = "COLCATCODE_VIDEORANK";
	private static final String PARAM_COLCATCODE_FAVRANK = "COLCATCODE_FAVRANK";
	private static final String PARAM_COLCATCODE_SHARERANK = "COLCATCODE_SHARERANK";
	private static final String PARAM_TOPVIEW_CATEGORYRANK = "TOPVIEW_CATEGORYRANK";

	/**
	 * Codes read from the intent, 0 when the extra is absent. A code of 0 or less hides its button
	 * in onCreate. TOPVIEW_OTHERS is the topview passed with every rank column fetch, and
	 * TOPVIEW_CATEGORYRANK is the one used for the category list fetch.
	 */
	private int TOPVIEW_OTHERS;
	private int COLCATCODE_NEWSRANK;
	private int COLCATCODE_PHOTORANK;
	private int COLCATCODE_VIDEORANK;
	private int COLCATCODE_FAVRANK;
	private int COLCATCODE_SHARERANK;
	private int TOPVIEW_CATEGORYRANK;
	private ImageButton imageButton_goback_rank;
	private TextView textView_newsrank;
	private TextView textView_photorank;
	private TextView textView_videorank;
	private TextView textView_categoryrank;
	private TextView textView_favrank;
	private TextView textView_sharerank;
	private View loadingbar_rank;
	/**
	 * Footer row of the category news list; tapping it loads more news, and the tasks disable it
	 * while they run.
	 */
	private View footerView_rank;
	private ProgressBar progressBar_footer_rank;

	/**
	 * listView_rank shows one rank column when the flipper is on child 1; listView_rank_category
	 * lists the categories and listView_rank_category_newslist shows one category's news, as
	 * switcher children 0 and 1.
	 */
	private ListView listView_rank;
	private ListView listView_rank_category;
	private ListView listView_rank_category_newslist;

	private ViewFlipper viewFlipper_rank;
	private ViewSwitcher viewSwitcher_rank_category;
	private TextView textView_rank_category_column;

	private RankPageViewAdapter rankPageViewAdapter;
	private CategoryPageViewAdapter categoryPageViewAdapter_rank;
	private NewsPageViewAdapter newsPageViewAdapter_rank;

	/**
	 * The latest task of each kind; a new request cancels the one held here before replacing it.
	 */
	private RefreshNewsTask refreshNewsTask;
	private GetMoreNewsTask getMoreNewsTask;

	/**
	 * isRankListShowed is true while a rank list or the category list replaces the home view;
	 * isRankNewsListShowed is true while a category's news list is showing.
	 */
	private boolean isRankListShowed;
	private boolean isRankNewsListShowed;
	/**
	 * currentRankColumn is the rank column last requested and is used to drop stale replies;
	 * currentTopview is the topview of the opened category, reused by the footer's load-more task.
	 */
	private int currentRankColumn;
	private int currentTopview;

	/**
	 * Bound to the looper of the thread that builds the activity, so every UI change from the
	 * worker threads happens here. It is registered in onCreate before the adapters exist, but
	 * onCreate runs on that same thread, so no message is handled until onCreate returns.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RANKLIST:
				// A reply for a column other than the one last requested is dropped, so a slow
				// fetch from an earlier tap cannot replace the list now asked for; the loading bar
				// stays up until the current column's reply arrives.
				if (msg.getData().getInt("colcatcode") == currentRankColumn) {
					loadingbar_rank.setVisibility(View.GONE);
					rankPageViewAdapter.setColcatcode(msg.getData().getInt("colcatcode"));
					rankPageViewAdapter.notifyDataSetChanged();
					// The adapter was detached when the button was tapped, so it is attached again
					// here with its new column.
					listView_rank.setAdapter(rankPageViewAdapter);
					listView_rank.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_INITRANKCATEGORY:
				// The worker thread has already stored the fetched columns; attaching the adapter
				// shows them, and an empty adapter hides the list.
				listView_rank_category.setAdapter(categoryPageViewAdapter_rank);
				if (categoryPageViewAdapter_rank.getCount() > 0) {
					listView_rank_category.setVisibility(View.VISIBLE);
				} else {
					listView_rank_category.setVisibility(View.GONE);
				}
				loadingbar_rank.setVisibility(View.GONE);
				// The worker adds this key only when the fetch returned no columns.
				if (msg.getData().containsKey(BUNDLE_KEY_INITRANKCATEGORY_FAIL)) {
					Toast.makeText(RankTabActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				break;
			case SystemConstants.MSG_CLEARCACHE:
				// status changed from outside: refresh all lists
				newsPageViewAdapter_rank.notifyDataSetChanged();
				categoryPageViewAdapter_rank.notifyDataSetChanged();
				rankPageViewAdapter.notifyDataSetChanged();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under the same id that onDestroy later unregisters.
		getXApplication().registerHandler(getRegID(RankTabActivity.class), mHandler);

		setContentView(R.layout.tab_rank);

		loadingbar_rank = findViewById(R.id.loadingbar_rank);
		loadingbar_rank.setVisibility(View.GONE);

		imageButton_goback_rank = (ImageButton) findViewById(R.id.imageButton_goback_rank);
		textView_newsrank = (TextView) findViewById(R.id.textView_newsrank);
		// Any rank button whose code is 0 or less, including one whose extra was missing, is
		// hidden, so only configured columns can be opened.
		if (COLCATCODE_NEWSRANK <= 0) {
			textView_newsrank.setVisibility(View.GONE);
		}
		textView_photorank = (TextView) findViewById(R.id.textView_photorank);
		if (COLCATCODE_PHOTORANK <= 0) {
			textView_photorank.setVisibility(View.GONE);
		}
		textView_videorank = (TextView) findViewById(R.id.textView_videorank);
		if (COLCATCODE_VIDEORANK <= 0) {
			textView_videorank.setVisibility(View.GONE);
		}
		textView_categoryrank = (TextView) findViewById(R.id.textView_categoryrank);
		if (TOPVIEW_CATEGORYRANK <= 0) {
			textView_categoryrank.setVisibility(View.GONE);
		}
		textView_favrank = (TextView) findViewById(R.id.textView_favrank);
		if (COLCATCODE_FAVRANK <= 0) {
			textView_favrank.setVisibility(View.GONE);
		}
		textView_sharerank = (TextView) findViewById(R.id.textView_sharerank);
		if (COLCATCODE_SHARERANK <= 0) {
			textView_sharerank.setVisibility(View.GONE);
		}

		// Inflated without a parent and added as a footer before any adapter is set on the news
		// list, an order that older ListView versions require.
		footerView_rank = LayoutInflater.from(RankTabActivity.this).inflate(R.layout.list_footer, null);
		progressBar_footer_rank = (ProgressBar) footerView_rank.findViewById(R.id.footerView_loader);
		listView_rank = (ListView) findViewById(R.id.listView_rank);
		listView_rank_category = (ListView) findViewById(R.id.listView_rank_category);
		listView_rank_category.setDividerHeight(0);
		listView_rank_category_newslist = (ListView) findViewById(R.id.listView_rank_category_newslist);
		listView_rank_category_newslist.addFooterView(footerView_rank);

		viewFlipper_rank = (ViewFlipper) findViewById(R.id.viewFlipper_rank);
		viewSwitcher_rank_category = (ViewSwitcher) findViewById(R.id.viewSwitcher_rank_category);
		textView_rank_category_column = (TextView) findViewById(R.id.textView_rank_category_column);

		// Starts on the home view with neither list marked as showing.
		isRankListShowed = false;
		isRankNewsListShowed = false;
		// Sets the back button's visibility for the current hosting mode, as onSubChange does
		// later.
		if (isSub()) {
			onSubChange();
		}
		// Adapters are built after the views are found, and before the listeners and the handler
		// use them.
		setAdapters();
		setListeners();
	}

	@Override
	protected void initConstants() {
		super.initConstants();
		// Integer.parseInt throws NumberFormatException if an extra is present but is not a
		// decimal integer. For example, an extra of "12" gives 12, while a missing extra gives 0
		// and hides that button.
		TOPVIEW_OTHERS = getIntent().getStringExtra(PARAM_TOPVIEW_OTHERS) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_TOPVIEW_OTHERS)) : 0;
		COLCATCODE_NEWSRANK = getIntent().getStringExtra(PARAM_COLCATCODE_NEWSRANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE_NEWSRANK)) : 0;
		COLCATCODE_PHOTORANK = getIntent().getStringExtra(PARAM_COLCATCODE_PHOTORANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE_PHOTORANK)) : 0;
		COLCATCODE_VIDEORANK = getIntent().getStringExtra(PARAM_COLCATCODE_VIDEORANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE_VIDEORANK)) : 0;
		COLCATCODE_FAVRANK = getIntent().getStringExtra(PARAM_COLCATCODE_FAVRANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE_FAVRANK)) : 0;
		COLCATCODE_SHARERANK = getIntent().getStringExtra(PARAM_COLCATCODE_SHARERANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_COLCATCODE_SHARERANK)) : 0;
		TOPVIEW_CATEGORYRANK = getIntent().getStringExtra(PARAM_TOPVIEW_CATEGORYRANK) != null ? Integer.parseInt(getIntent().getStringExtra(PARAM_TOPVIEW_CATEGORYRANK)) : 0;
	}

	private void setAdapters() {
		// All three adapters share the activity's database and image downloader; the rank adapter
		// also receives the video rank code.
		newsPageViewAdapter_rank = new NewsPageViewAdapter(RankTabActivity.this, db, baseImageDownloader);
		categoryPageViewAdapter_rank = new CategoryPageViewAdapter(RankTabActivity.this, db);
		rankPageViewAdapter = new RankPageViewAdapter(this, db, baseImageDownloader, COLCATCODE_VIDEORANK);
	}

	private void setListeners() {
		imageButton_goback_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks up one level: from a category's news list to the category list, and
				// from any list to the home view. From the home view it closes the activity only
				// when isSub() is true.
				loadingbar_rank.setVisibility(View.GONE);
				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_out));

				if (isRankNewsListShowed) {
					viewSwitcher_rank_category.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_in));
					viewSwitcher_rank_category.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_out));
					viewSwitcher_rank_category.setDisplayedChild(0);
					isRankNewsListShowed = false;
					// The flipper stays on the category view, so marking a list as showing lets
					// the next back return to the home view.
					isRankListShowed = true;
				} else {
					if (!isRankListShowed) {
						if (isSub()) {
							finish();
						}
					} else {
						isRankListShowed = false;
						viewFlipper_rank.setDisplayedChild(0);
						if (isSub()) {
							imageButton_goback_rank.setVisibility(View.VISIBLE);
						} else {
							imageButton_goback_rank.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		// Each tap cancels a running load-more task and starts another for the open category,
		// using the topview saved when that category was opened.
		footerView_rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMoreNewsTask != null) {
					getMoreNewsTask.cancel(true);
				}
				getMoreNewsTask = new GetMoreNewsTask(currentTopview, RankTabActivity.this);
				getMoreNewsTask.execute();
			}
		});

		listView_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ViewHolder carries the article metadata bundle that becomes the detail
				// page's extras.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Rows of view type TYPE_VIDEO open the detail page with the video metadata class
				// name and start it without waiting for a result. The other rows request result
				// code REQCODE_COLLECTNEWSRETURN.
				if(rankPageViewAdapter.getItemViewType(position)==RankPageViewAdapter.TYPE_VIDEO){
					Intent intent = new Intent(RankTabActivity.this,DetailPage.class);
					
					intent.putExtras(viewHolder.metadata);
					// Tells DetailPage the article came from the rank table; the category news
					// list below does not set this extra.
					intent.putExtra("table", "rank_list");
					intent.putExtra("classname", DetailPage.VideoMetaDataBindedToJS.class.getCanonicalName());
					startActivity(intent);
				}else{
					Intent intent = new Intent(RankTabActivity.this,DetailPage.class);
					intent.putExtras(viewHolder.metadata);
					intent.putExtra("table", "rank_list");
				if (!isSub()) {
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				} else {
					// When isSub() is true the parent starts the detail page, so the parent
					// receives the result.
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				}
				}
			}
		});

		textView_newsrank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same steps repeat for every rank button and differ only in the column code
				// passed to showRankList.
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				// Detaches the previous column's rows so they are not seen while the new column
				// loads.
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewFlipper_rank.setDisplayedChild(1);

				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				showRankList(COLCATCODE_NEWSRANK);
			}
		});
		textView_photorank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewFlipper_rank.setDisplayedChild(1);

				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				showRankList(COLCATCODE_PHOTORANK);
			}
		});
		textView_videorank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewFlipper_rank.setDisplayedChild(1);

				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				showRankList(COLCATCODE_VIDEORANK);
			}
		});
		textView_categoryrank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				// The category rank uses flipper child 2 instead of the rank list, and it loads
				// columns rather than articles.
				viewFlipper_rank.setDisplayedChild(2);
				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				// Columns load only once. If the list already has rows nothing happens, and if the
				// adapter already holds stored columns they are attached without a fetch.
				if (listView_rank_category.getCount() == 0) {
					if (categoryPageViewAdapter_rank.getCount() <= 0) { // no data
						if (Tools.CheckNetwork(RankTabActivity.this)) {
							loadingbar_rank.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Runs off the main thread and stores each returned column,
									// then the handler attaches the adapter. parseInt throws if
									// colcatcode, seqnum or topview is missing or not numeric.
									ArrayList<HashMap<String, String>> jsonArray = ColumnResolver.getColumnList(TOPVIEW_CATEGORYRANK,RankTabActivity.this);
									for (int i = 0; i < jsonArray.size(); i++) {
										HashMap<String, String> hashMap = jsonArray.get(i);
										DBUtils.insertDataToCategoryListTable(db, Integer.parseInt(hashMap.get("colcatcode")), hashMap.get("cnname"), hashMap.get("enname"),hashMap.get("esname"), hashMap.get("frname"),hashMap.get("runame"),
												Integer.parseInt(hashMap.get("seqnum")),
												Integer.parseInt(hashMap.get("topview")));
									}
									Message msg = Message.obtain(mHandler, MSG_INITRANKCATEGORY);
									// An empty result is marked as a failure so the handler shows
									// the network error.
									if (jsonArray.size() <= 0) {
										Bundle data = new Bundle();
										data.putString(BUNDLE_KEY_INITRANKCATEGORY_FAIL, "");
										msg.setData(data);
									}
									msg.sendToTarget();
								}
							}).start();
						} else {
							Toast.makeText(RankTabActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						}
					} else {
						listView_rank_category.setAdapter(categoryPageViewAdapter_rank);
					}
				}
			}
		});
		listView_rank_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides and clears the previous category's news before switching, so old rows do
				// not show under the new title.
				listView_rank_category_newslist.setVisibility(View.GONE);
				listView_rank_category_newslist.setAdapter(null);
				TextView textView_category = ((TextView) view.findViewById(R.id.textView_category));
				textView_rank_category_column.setText(textView_category.getText());

				viewSwitcher_rank_category.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewSwitcher_rank_category.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewSwitcher_rank_category.setDisplayedChild(1);
				isRankListShowed = false;
				isRankNewsListShowed = true;

				loadingbar_rank.setVisibility(View.VISIBLE);
				// The row view's id is used as the column code of the tapped category.
				final int colcatcode = view.getId();
				// A refresh still running for an earlier category is cancelled.
				if (refreshNewsTask != null) {
					refreshNewsTask.cancel(true);
				}
				// Set before the task is built, because RefreshNewsTask records the adapter's
				// column when it is constructed in order to detect a later switch.
				newsPageViewAdapter_rank.setColcatcode(colcatcode);
				if (Tools.CheckNetwork(RankTabActivity.this)) {
					// Resets the number of rows the adapter shows to the default page size for the
					// new column.
					newsPageViewAdapter_rank.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
					listView_rank_category_newslist.setAdapter(newsPageViewAdapter_rank);

					ViewHolder viewHolder = (ViewHolder) view.getTag();
					// A topview of 0 cannot be fetched, so a general error is shown and nothing
					// loads.
					if (viewHolder.metadata.getInt("topview") == 0) {
						Toast.makeText(RankTabActivity.this, R.string.error_normal, Toast.LENGTH_SHORT).show();
						loadingbar_rank.setVisibility(View.GONE);
					} else {
						// Saved for the footer's load-more task.
						currentTopview = viewHolder.metadata.getInt("topview");
						refreshNewsTask = new RefreshNewsTask(viewHolder.metadata.getInt("topview"),RankTabActivity.this);
						refreshNewsTask.execute();
					}
				} else {
					loadingbar_rank.setVisibility(View.GONE);
					// Offline, any stored news for this column is shown; with none stored, a
					// network error is shown instead.
					if (newsPageViewAdapter_rank.getNewsCount() > 0) {
						newsPageViewAdapter_rank.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
						listView_rank_category_newslist.setAdapter(newsPageViewAdapter_rank);
						listView_rank_category_newslist.setVisibility(View.VISIBLE);
					} else {
						listView_rank_category_newslist.setVisibility(View.GONE);
						loadingbar_rank.setVisibility(View.GONE);
						Toast.makeText(RankTabActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		listView_rank_category_newslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Same split as the rank list: video rows start DetailPage directly, and other
				// rows request REQCODE_COLLECTNEWSRETURN, through the parent when isSub() is true.
				// No table extra is added here.
				if(newsPageViewAdapter_rank.getItemViewType(position)==NewsPageViewAdapter.TYPE_VIDEO){
					Intent intent = new Intent(RankTabActivity.this,DetailPage.class);
					
					intent.putExtras(viewHolder.metadata);
					intent.putExtra("classname", DetailPage.VideoMetaDataBindedToJS.class.getCanonicalName());
					startActivity(intent);
				}else{
					Intent intent = new Intent(RankTabActivity.this,DetailPage.class);
					intent.putExtras(viewHolder.metadata);
				if (!isSub()) {
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				} else {
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				}
				}
			}
		});

		// The favourite and share rank buttons follow the same steps as the other rank buttons.
		textView_favrank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewFlipper_rank.setDisplayedChild(1);

				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				showRankList(COLCATCODE_FAVRANK);
			}
		});
		textView_sharerank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSub() && getParent() instanceof BaseActivityGroup) {
					((BaseActivityGroup) getParent()).requestKeyUpEvent();
				}
				listView_rank.setAdapter(null);

				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_left_out));
				viewFlipper_rank.setDisplayedChild(1);

				isRankListShowed = true;
				imageButton_goback_rank.setVisibility(View.VISIBLE);
				showRankList(COLCATCODE_SHARERANK);
			}
		});
	}

	/**
	 * Records the chosen column first, so the handler can discard replies for other columns.
	 * Online, fetched rows are stored in the rank table and MSG_RANKLIST is posted, also when the
	 * fetch returns null, so the stored rows are shown and the loading bar hidden.
	 */
	private void showRankList(final int colcatcode) {
		currentRankColumn = colcatcode;

		loadingbar_rank.setVisibility(View.VISIBLE);
		if (Tools.CheckNetwork(RankTabActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Every rank column is fetched with TOPVIEW_OTHERS as its topview.
					ArrayList<HashMap<String, String>> jsonArray = ArticleResolver.getAritcleList(RankTabActivity.this, TOPVIEW_OTHERS, colcatcode);
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.size(); i++) {
							HashMap<String, String> hashMap = jsonArray.get(i);
							// Each article is stored in the rank table; parseInt throws if
							// articleid, colcatcode, ruleid, topview or ratio is missing or not
							// numeric.
							DBUtils.insertDataToRankListTable(db,
							// articleid,
									Integer.parseInt(hashMap.get("articleid")),
									// colcatcode,
									Integer.parseInt(hashMap.get("colcatcode")),
									// abstracted,
									hashMap.get("abstract"),
									// contenturi,
									hashMap.get("contenturi"),
									// pubtime,
									hashMap.get("pubtime"),
									// ruleid,
									Integer.parseInt(hashMap.get("ruleid")),
									// thumburi,
									hashMap.get("thumburi"),
									// title,
									hashMap.get("title"),
									// topview,
									Integer.parseInt(hashMap.get("topview")),
									// ratio
									Integer.parseInt(hashMap.get("ratio")));
						}
					}
					Message msg = Message.obtain(mHandler, MSG_RANKLIST);
					Bundle data = new Bundle();
					// The handler compares this code with currentRankColumn to drop stale replies.
					data.putInt("colcatcode", colcatcode);
					msg.setData(data);
					msg.sendToTarget();
				}
			}).start();
		} else {
			// Offline, nothing is fetched. Stored rows for the column are shown if the table has
			// any; otherwise a network error is shown.
			loadingbar_rank.setVisibility(View.GONE);
			int count = DBUtils.getRankCount(db, colcatcode);
			if (count > 0) {
				rankPageViewAdapter.setColcatcode(colcatcode);
				listView_rank.setAdapter(rankPageViewAdapter);
				listView_rank.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(RankTabActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keeps the back button in step with the hosting mode: visible when isSub() is true, hidden
	 * otherwise.
	 */
	@Override
	protected void onSubChange() {
		if (isSub()) {
			imageButton_goback_rank.setVisibility(View.VISIBLE);
		} else {
			imageButton_goback_rank.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate before the activity is torn down, so the
		// application stops routing messages to this handler.
		getXApplication().unregisterHandler(getRegID(RankTabActivity.class));
		super.onDestroy();
	}

	/**
	 * Back key: from a rank or category list it returns to the home view and consumes the key. On
	 * the home view, a top-level tab asks NewsReader's handler for the exit dialog, while a sub
	 * activity returns false so the key is not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRankListShowed) {
				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_out));
				viewFlipper_rank.setDisplayedChild(0);
				isRankListShowed = false;
				if (!isSub()) {
					imageButton_goback_rank.setVisibility(View.GONE);
				} else {
					imageButton_goback_rank.setVisibility(View.VISIBLE);
				}
				return true;
			} else {
				if (!isSub()) {
					// ask the main reader to show its exit dialog
					getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
					return true;
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the same back-key handling as onKeyDown, on the key-up event.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRankListShowed) {
				viewFlipper_rank.setInAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_in));
				viewFlipper_rank.setOutAnimation(AnimationUtils.loadAnimation(RankTabActivity.this, R.anim.push_right_out));
				viewFlipper_rank.setDisplayedChild(0);
				isRankListShowed = false;
				if (!isSub()) {
					imageButton_goback_rank.setVisibility(View.GONE);
				} else {
					imageButton_goback_rank.setVisibility(View.VISIBLE);
				}
				return true;
			} else {
				if (!isSub()) {
					// ask the main reader to show its exit dialog
					getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
					return true;
				}
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Loads more of a category's news when the footer is tapped. It returns the count of newly
	 * available rows, -1 when there are none, or -2 when it is online and the fetch returned null.
	 */
	private static class GetMoreNewsTask extends AsyncTask<Void, Void, Integer> {
		private int topview;
		/**
		 * Weak so a running task does not keep a closed activity alive; each step reads it again
		 * and does nothing once it has been cleared.
		 */
		private WeakReference<RankTabActivity> rankTabActivityReference;

		public GetMoreNewsTask(int topview, RankTabActivity rankTabActivity) {
			this.topview = topview;
			this.rankTabActivityReference=new WeakReference<RankTabActivity>(rankTabActivity);
		}

		@Override
		protected void onPreExecute() {
			// Shows the footer spinner and disables the footer so that a tap cannot start another
			// load before onPostExecute.
			if (rankTabActivityReference.get() != null) {
				rankTabActivityReference.get().progressBar_footer_rank.setVisibility(View.VISIBLE);
				rankTabActivityReference.get().footerView_rank.setEnabled(false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (rankTabActivityReference.get() != null) {
				if (Tools.CheckNetwork(rankTabActivityReference.get())) {
					ArrayList<HashMap<String, String>> jsonArray = null;
					// With an empty adapter the first page is fetched; otherwise the request also
					// carries the id of the last shown row.
					if ((rankTabActivityReference.get().newsPageViewAdapter_rank.getCount() - 1) < 0) {
						jsonArray = ArticleResolver.getAritcleList(rankTabActivityReference.get(),
								topview, rankTabActivityReference.get().newsPageViewAdapter_rank.getColcatcode());
					} else {
						jsonArray = ArticleResolver.getAritcleList(rankTabActivityReference.get(),
								topview, rankTabActivityReference.get().newsPageViewAdapter_rank.getColcatcode(),
								rankTabActivityReference.get().newsPageViewAdapter_rank.getItemId(rankTabActivityReference.get().newsPageViewAdapter_rank.getCount() - 1));
					}

					// A null fetch is reported as -2 before any counts are compared.
					if (jsonArray == null) {
						return -2;
					} else {
						for (int i = 0; i < jsonArray.size(); i++) {
							HashMap<String, String> hashMap = jsonArray.get(i);
							// insert data
							DBUtils.insertDataToNewsListTable(
									rankTabActivityReference.get().db,
									// articleid,
									Integer.parseInt(hashMap.get("articleid")),
									// colcatcode,
									Integer.parseInt(hashMap.get("colcatcode")),
									// abstract,
									hashMap.get("abstract"),
									// contenturi,
									hashMap.get("contenturi"),
									// pubtime,
									hashMap.get("pubtime"),
									// ruleid,
									Integer.parseInt(hashMap.get("ruleid")),
									// thumburi,
									hashMap.get("thumburi"),
									// title,
									hashMap.get("title"),
									// topview
									Integer.parseInt(hashMap.get("topview")));
						}
					}
				}
				// Offline the fetch is skipped, but stored rows beyond those shown can still be
				// revealed. The result is stored rows minus shown rows: for example, 35 stored and
				// 20 shown give 15, while 20 and 20 give -1.
				if (rankTabActivityReference.get().newsPageViewAdapter_rank.getNewsCount() <= rankTabActivityReference.get().newsPageViewAdapter_rank.getCount()) {
					return -1;
				} else {
					return rankTabActivityReference.get().newsPageViewAdapter_rank.getNewsCount() - rankTabActivityReference.get().newsPageViewAdapter_rank.getCount();
				}
			} else {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (rankTabActivityReference.get() != null) {
				// Any positive result grows the adapter's capacity by INCREMENT_CAPACITY, whatever
				// the count.
				if (result > 0) {
					rankTabActivityReference.get().newsPageViewAdapter_rank.setCapacity(rankTabActivityReference.get().newsPageViewAdapter_rank.getCapacity() + NewsPageViewAdapter.INCREMENT_CAPACITY);
					rankTabActivityReference.get().newsPageViewAdapter_rank.notifyDataSetChanged();
				} else if (result == -1) {
					// -1 means nothing more is stored: when online that is the end of the list,
					// and when offline it is a network error.
					if (Tools.CheckNetwork(rankTabActivityReference.get())) {
						Toast.makeText(rankTabActivityReference.get(), R.string.str_reachtheend, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(rankTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
					}
				} else if (result == -2) {
					Toast.makeText(rankTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				// Re-enables the footer that onPreExecute disabled.
				rankTabActivityReference.get().progressBar_footer_rank.setVisibility(View.GONE);
				rankTabActivityReference.get().footerView_rank.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			// Only the spinner is hidden here.
			if (rankTabActivityReference.get() != null) {
				rankTabActivityReference.get().progressBar_footer_rank.setVisibility(View.GONE);
			}
			super.onCancelled();
		}
	}

	/**
	 * Reloads the first page of a category news list. Returns the number of rows inserted, or -1
	 * when offline, when the fetch returned null, or when the activity is gone. A result of 0
	 * shows the stored rows and no message.
	 */
	private static class RefreshNewsTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * The adapter's column when the task was built; onPostExecute compares it with the current
		 * column to ignore results after another category is opened.
		 */
		private int colcatcode_ori;
		private int topview;
		private WeakReference<RankTabActivity> rankTabActivityReference;

		public RefreshNewsTask(int topview, RankTabActivity rankTabActivity) {
			this.topview = topview;
			this.rankTabActivityReference=new WeakReference<RankTabActivity>(rankTabActivity);
			// The task is built from the live activity, so the reference is still set at this
			// point.
			colcatcode_ori = rankTabActivityReference.get().newsPageViewAdapter_rank.getColcatcode();
		}

		@Override
		protected void onPreExecute() {
			if (rankTabActivityReference.get() != null) {
				rankTabActivityReference.get().loadingbar_rank.setVisibility(View.VISIBLE);
				// Disables the footer so load-more cannot start during a refresh.
				rankTabActivityReference.get().footerView_rank.setEnabled(false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result;
			if (rankTabActivityReference.get() != null) {
				if (Tools.CheckNetwork(rankTabActivityReference.get())) {
					// Fetches the first page for the adapter's current column, using the
					// category's topview.
					ArrayList<HashMap<String, String>> jsonArray = ArticleResolver.getAritcleList(rankTabActivityReference.get(), topview, rankTabActivityReference.get().newsPageViewAdapter_rank.getColcatcode());
					if (jsonArray != null) {
						int netcount = 0;
						for (int i = 0; i < jsonArray.size(); i++) {
							HashMap<String, String> hashMap = jsonArray.get(i);
							// insert data
							long index = DBUtils.insertDataToNewsListTable(rankTabActivityReference.get().db,
							// articleid,
									Integer.parseInt(hashMap.get("articleid")),
									// colcatcode,
									Integer.parseInt(hashMap.get("colcatcode")),
									// abstract,
									hashMap.get("abstract"),
									// contenturi,
									hashMap.get("contenturi"),
									// pubtime,
									hashMap.get("pubtime"),
									// ruleid,
									Integer.parseInt(hashMap.get("ruleid")),
									// thumburi,
									hashMap.get("thumburi"),
									// title,
									hashMap.get("title"),
									// topview
									Integer.parseInt(hashMap.get("topview")));
							// Only inserts that did not return -1 are counted.
							if (index != -1) {
								netcount++;
							}
						}
						result = netcount;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			} else {
				result = -1;

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (rankTabActivityReference.get() != null) {
				if (result >= 0) {
					// If another category was opened in the meantime, its list is left alone,
					// although the fetched rows are already stored.
					if (colcatcode_ori == rankTabActivityReference.get().newsPageViewAdapter_rank.getColcatcode()) {
						rankTabActivityReference.get().newsPageViewAdapter_rank.notifyDataSetChanged();
						// The list is shown only when the adapter has rows, since it was hidden
						// when the category was tapped.
						if (rankTabActivityReference.get().newsPageViewAdapter_rank.getCount() > 0) {
							rankTabActivityReference.get().listView_rank_category_newslist.setVisibility(View.VISIBLE);
						} else {
							rankTabActivityReference.get().listView_rank_category_newslist.setVisibility(View.GONE);
						}
					}
				} else if (result < 0) {
					// Offline or a null fetch gives the network error, even if another category is
					// open by now.
					Toast.makeText(rankTabActivityReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				// The loading bar is hidden and the footer re-enabled for every result.
				rankTabActivityReference.get().loadingbar_rank.setVisibility(View.GONE);
				rankTabActivityReference.get().footerView_rank.setEnabled(true);
			}
		}
	}
}
