/*
 * Shows a news tab with a horizontal bar of column titles, read from a column table in the local
 * database, above a pull-to-refresh article list for the selected column. When the table is empty,
 * the columns are fetched through ColumnResolver, either directly in onCreate or later by
 * InitColumnTask from onResume. setColumnlist builds one TextView per table row, with the
 * colcatcode as its view id; a click on a title goes through switchColumn and showNewsList, which
 * rebind the single NewsPageViewAdapter and start a RefreshNewsTask when data is stale or missing.
 * The three AsyncTasks reach the activity through weak references, write fetched articles into the
 * database and then refresh the adapter. A ViewSwitcher flips to a column settings list: toggles
 * collect in columnVisibility, save writes them to the table, and back applies them to the bar.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.adapter.ColumnSettingsViewAdapter;
import org.drarivel.xnews_es.adapter.NewsPageViewAdapter;
import org.drarivel.xnews_es.adapter.ViewHolder;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ColumnResolver;
import org.drarivel.xnews_es.util.Tools;
import org.drarivel.xnews_es.view.CustomHSV;
import org.drarivel.xnews_es.view.OnHSVScrollListener;
import org.drarivel.xnews_es.view.PullToRefreshListView;

public class MCNewsTabActivity extends UpdatableXTabActivity {
	/**
	 * Intent extra keys read in initConstants; all three values arrive as strings and are parsed
	 * there.
	 */
	private final static String PARAM_TOPVIEW = "topview";
	private final static String PARAM_COLUMNTABLE = "columntable";
	private final static String PARAM_ISCOLUMNSETTINGBUTTONVISIBLE = "isColumnSettingButtonVisible";
	/**
	 * Prefix of the update-time preference key; initPreferenceKeyUpdatetime appends "_" and ID, so
	 * each instance keeps its own last-update time.
	 */
	private final static String PREFERENCE_KEY_UPDATETIME_STR = "updatetime_news_mc";

	/**
	 * Message sent by InitColumnTask's worker thread once the first visible column's articles are
	 * stored; mHandler then rebinds the list if that column is still selected.
	 */
	private final static int MSG_CHANGENEWSCOLUMN = 0;
	
	/**
	 * Column table name from the intent, "column_list" when absent; package-visible because
	 * InitColumnTask reads it.
	 */
	String TABLE_COLUMN_LIST;

	/**
	 * Parsed from the topview extra and passed to every ColumnResolver and ArticleResolver call.
	 */
	int TOPVIEW_NEWS;
	private boolean ISCOLUMNSETTINGBUTTONVISIBLE;

	/**
	 * One adapter serves every column; setColcatcode switches which column's stored articles it
	 * shows, and RefreshNewsTask compares that value to tell whether a result still belongs to the
	 * shown column.
	 */
	private NewsPageViewAdapter newsPageViewAdapter_news;
	
	/**
	 * Latest task of each kind, kept so that starting a new one can cancel the previous one and so
	 * that onResume can check whether a refresh is still running.
	 */
	private RefreshNewsTask refreshNewsTask;
	private GetMoreNewsTask getMoreNewsTask;
	private InitColumnTask initColumnTask;

	private ImageButton imageButton_goback_news;
	private PullToRefreshListView listView_news;
	private ColumnSettingsViewAdapter columnSettingsViewAdapter;
	
	private View footerView_news;
	private ProgressBar progressBar_footer_news;

	View loadingbar_news;
	private LinearLayout slider_news;
	private ImageView overflowleft_news, overflowright_news;
	private View columnbar_news;
	private CustomHSV hsv_news;
	private TextView textView_updatetime_news;

	/**
	 * Holds the selected column's colcatcode (the title view's id), not its position; mHandler
	 * compares incoming colcatcodes against it.
	 */
	private int currentColumn = 0;
	/**
	 * Selected title view; switchColumn gives it the unselected colour when another title takes
	 * over.
	 */
	private TextView currentColumn_TextView = null;
	private ViewSwitcher viewSwitcher_news;
	private ListView listView_column;
	private Button button_save, button_goback;
	private ImageButton imageButton_settings_news;
	/**
	 * Pending edits on the settings page, keyed by list position. A key exists only for rows
	 * toggled an odd number of times, and its value is the row's new checked state. It is cleared
	 * each time the settings page opens.
	 */
	private HashMap<Integer, Boolean> columnVisibility;

	private int DEFAULT_COLOR_COLUMNBAR_TEXT_UNSELECTED;
	private int DEFAULT_COLOR_COLUMNBAR_TEXT_SELECTED;
	
	/**
	 * Set by save and reset by back; back re-applies visibility to the column bar only after a
	 * save.
	 */
	private boolean isColumnChangeSaved = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers mHandler under this class's registration id so application-wide messages such
		// as MSG_CLEARCACHE reach it; onDestroy unregisters the same id.
		getXApplication().registerHandler(getRegID(MCNewsTabActivity.class), mHandler);
		
		setContentView(R.layout.tab_news_mc);
		columnVisibility = new HashMap<Integer, Boolean>(5);

		imageButton_goback_news = (ImageButton) findViewById(R.id.imageButton_goback_news);
		// The footer is inflated without a parent and added before any adapter is set, which older
		// ListView versions require.
		footerView_news = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		progressBar_footer_news = (ProgressBar) footerView_news.findViewById(R.id.footerView_loader);
		listView_news = (PullToRefreshListView)findViewById(R.id.listView_news);
		listView_news.addFooterView(footerView_news);

		
		loadingbar_news = findViewById(R.id.loadingbar_news);
		loadingbar_news.setVisibility(View.GONE);

		columnbar_news = findViewById(R.id.columnbar_news);
		// INVISIBLE keeps the bar's layout space while it is empty; it becomes VISIBLE only after
		// setColumnlist succeeds.
		columnbar_news.setVisibility(View.INVISIBLE);
		overflowleft_news = (ImageView)columnbar_news.findViewById(R.id.overflowleft);
		overflowright_news = (ImageView)columnbar_news.findViewById(R.id.overflowright);
		slider_news = (LinearLayout)columnbar_news.findViewById(R.id.slider);
		hsv_news = (CustomHSV)columnbar_news.findViewById(R.id.horizontalScrollView);

		textView_updatetime_news = (TextView) findViewById(R.id.textView_updatetime_news);
		imageButton_settings_news = (ImageButton) findViewById(R.id.imageButton_settings_news);
		// Reads the flag set by initConstants, so that must have run before this line.
		if(!ISCOLUMNSETTINGBUTTONVISIBLE)imageButton_settings_news.setVisibility(View.GONE);
		viewSwitcher_news = (ViewSwitcher) this.findViewById(R.id.viewSwitcher_news);
		button_goback = (Button) this.findViewById(R.id.button_goback);
		button_save = (Button) this.findViewById(R.id.button_save);
		
		listView_column = (ListView)findViewById(R.id.listView_column);

		if (isSub())
			onSubChange();

		initUpdateTime(textView_updatetime_news);

		// Adapters must exist before the column bar is built below, because the first-column
		// selection uses newsPageViewAdapter_news.
		setAdapters();
		setListener();

		// 初始化MCNewsTabActity的栏目条儿
		if (DBUtils.getColumnCount(db, TABLE_COLUMN_LIST) <= 0) {
			initColumnlist();
		}
		// 设置栏目条儿
		if (DBUtils.getColumnCount(db, TABLE_COLUMN_LIST) > 0) {
			String[] columns = { "colcatcode" };
			// Visible rows ordered by seqnum; the first row gives the column whose articles are
			// shown first.
			Cursor cursor = db.query(TABLE_COLUMN_LIST, columns, "visible=1", null, null, null, "seqnum");
			if (cursor.getCount() != 0) {
				cursor.moveToNext();
				int firstColcatcode = cursor.getInt(0);
				// setColumnlist returns false only when the table has no rows, in which case it
				// also hides the bar.
				if (setColumnlist()) {
					columnbar_news.setVisibility(View.VISIBLE);
					// 初次设置第一个栏目的新闻列表
					newsPageViewAdapter_news.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
					// 设置新闻Adapter
					newsPageViewAdapter_news.setColcatcode(firstColcatcode);
					listView_news.setAdapter(newsPageViewAdapter_news);
					if (newsPageViewAdapter_news.getCount() > 0) {
						listView_news.setVisibility(View.VISIBLE);
					} else {
						listView_news.setVisibility(View.GONE);
					}
				}
			} else {
				// Rows exist but none is visible, so the table is emptied. onResume then finds no
				// titles and InitColumnTask fetches the column list again.
				DBUtils.deleteDataFromColumnListTable(db, TABLE_COLUMN_LIST);
			}
			cursor.close();
		}
	}
	
	@Override
	protected void initConstants() {
		// Intent extras are read here, so the intent must carry a numeric topview string;
		// Integer.parseInt throws for a missing or non-numeric value.
		super.initConstants();
		DEFAULT_COLOR_COLUMNBAR_TEXT_UNSELECTED = this.getResources().getColor(
				R.color.columbar_text_unselectedcolor);
		DEFAULT_COLOR_COLUMNBAR_TEXT_SELECTED = this.getResources().getColor(R.color.columbar_text_selectedcolor);
		// A missing extra counts as "true"; Boolean.parseBoolean accepts only "true" (any case),
		// so any other string hides the settings button.
		ISCOLUMNSETTINGBUTTONVISIBLE = Boolean.parseBoolean((getIntent().getStringExtra(
				PARAM_ISCOLUMNSETTINGBUTTONVISIBLE) == null) ? "true" : getIntent().getStringExtra(
				PARAM_ISCOLUMNSETTINGBUTTONVISIBLE));
		TABLE_COLUMN_LIST = getIntent().getStringExtra(
				PARAM_COLUMNTABLE);
		if(TABLE_COLUMN_LIST == null)TABLE_COLUMN_LIST = "column_list";
		
		TOPVIEW_NEWS = Integer.parseInt(getIntent().getStringExtra(PARAM_TOPVIEW));
		
	}
	
	@Override
	protected void initPreferenceKeyUpdatetime() {
		// For example, ID 3 gives the key "updatetime_news_mc_3".
		PREFERENCE_KEY_UPDATETIME = PREFERENCE_KEY_UPDATETIME_STR + "_" + ID;
	}
	
	private void setAdapters() {
		newsPageViewAdapter_news = new NewsPageViewAdapter(this, db, baseImageDownloader);
		columnSettingsViewAdapter = new ColumnSettingsViewAdapter(this, db, TABLE_COLUMN_LIST);
	}

	/**
	 * Wires every listener; the closures read fields when clicked, so they always see the current
	 * tasks, adapter and selection.
	 */
	private void setListener() {
		imageButton_goback_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back arrow closes the activity only when it is embedded as a sub activity;
				// onSubChange shows the arrow only in that case.
				if (isSub())
					finish();
			}
		});
		listView_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh passes false, so the full-screen loading bar stays hidden while
				// the pull header shows progress; both onPostExecute and onCancelled call
				// onRefreshComplete.
				if (refreshNewsTask != null)
					refreshNewsTask.cancel(true);
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, MCNewsTabActivity.this, false);
				refreshNewsTask.execute();
			}
		});
		
		listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row tag is the adapter's ViewHolder, whose metadata bundle becomes the
				// detail page's extras.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				Intent intent = new Intent(MCNewsTabActivity.this, DetailPage.class);
				intent.putExtras(viewHolder.metadata);
				// When embedded, the parent starts the detail page, so the result with request
				// code REQCODE_COLLECTNEWSRETURN goes to the parent.
				if (!isSub()) {
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				} else {
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				}
			}
		});
		
		footerView_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the next page; GetMoreNewsTask disables the footer until it ends, so
				// repeated taps are ignored meanwhile.
				if (getMoreNewsTask != null)
					getMoreNewsTask.cancel(true);
				getMoreNewsTask = new GetMoreNewsTask(TOPVIEW_NEWS, MCNewsTabActivity.this);
				getMoreNewsTask.execute();
			}
		});
		
		overflowleft_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls 200 px per tap; smoothScrollTo clamps the position to the scrollable
				// range.
				hsv_news.smoothScrollTo(hsv_news.getScrollX() - 200, hsv_news.getScrollY());
			}
		});

		overflowright_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hsv_news.smoothScrollTo(hsv_news.getScrollX() + 200, hsv_news.getScrollY());
			}
		});
		
		hsv_news.setOnScrollListener( new OnHSVScrollListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Left arrow is shown whenever the bar is scrolled away from its start.
				if (hsv_news.getScrollX() > 0) {
					overflowleft_news.setVisibility(View.VISIBLE);
				} else {
					overflowleft_news.setVisibility(View.INVISIBLE);
				}
				// Right arrow shows while the slider's right edge lies past the visible width. For
				// example, with slider right 900, scrollX 0, width 480 and padding 20+20, 900 >
				// 440, so it shows.
				if (slider_news.getRight() > hsv_news.getScrollX() + hsv_news.getWidth()
						- (hsv_news.getPaddingLeft() + hsv_news.getPaddingRight())) {
					overflowright_news.setVisibility(View.VISIBLE);
				} else {
					overflowright_news.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		
		imageButton_settings_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending toggles start empty each time, and setting the adapter again rebuilds
				// the settings rows.
				columnVisibility.clear();
				listView_column.setAdapter(columnSettingsViewAdapter);
				viewSwitcher_news.setInAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_up_in));
				viewSwitcher_news.setOutAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_up_out));
				// Child 1 of the switcher is the settings page; child 0 is the news page.
				viewSwitcher_news.setDisplayedChild(1);
			}
		});

		
		button_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same spacing resources as setColumnlist, so rebuilt titles get identical gaps.
				int columnspacing = MCNewsTabActivity.this.getResources().getInteger(R.integer.COLUMN_SPACING);
				int verticalspacing = MCNewsTabActivity.this.getResources().getInteger(R.integer.COLUMN_VERTICAL_SPACING);
				if (isColumnChangeSaved) {
					int firstVisibleColcatcode = -1;
					// Settings-list positions are used directly as slider child indices, so both
					// lists must show the columns in the same order.
					if(!columnVisibility.isEmpty()){
						for (int i = 0; i < slider_news.getChildCount(); i++) {
							if (columnVisibility.containsKey(i)) {
								if (columnVisibility.get(i)) {
									slider_news.getChildAt(i).setVisibility(View.VISIBLE);
								} else {
									slider_news.getChildAt(i).setVisibility(View.GONE);
								}
							}
						}
	
						// 更新栏目条的栏目个数
						int sum = 0, visibleNum = 0, lastvisible = -1;
						for (int i = 0; i < slider_news.getChildCount(); i++) {
							if (slider_news.getChildAt(i).getVisibility() == View.VISIBLE) {
								++visibleNum;
								View v1 = slider_news.getChildAt(i);
								TextPaint paint = ((TextView) v1).getPaint();
								float width = paint.measureText(((TextView) v1).getText().toString());
								sum += (int) width;
								v1.setPadding(0, verticalspacing, columnspacing, verticalspacing);
								lastvisible = i;
							}
						}
						// The last visible title gets no right gap, so the bar does not end with
						// trailing space.
						if (lastvisible != -1) {
							slider_news.getChildAt(lastvisible).setPadding(0, verticalspacing, 0, verticalspacing);
						}
						// Scrolling back to the start first lets the overflow test below use
						// scrollX 0.
						hsv_news.scrollTo(0, hsv_news.getScrollY());
						int viewpaddingright = (slider_news.getChildCount() == 0) ? columnspacing : slider_news
								.getChildAt(0).getPaddingRight();
						// Text widths plus one gap between each pair of visible titles plus both
						// paddings. For example, widths 60+80+70=210 with a gap of 20 give
						// 210+2*20=250 before padding; the right arrow shows if that exceeds the
						// view width.
						sum += viewpaddingright * ((visibleNum == 0) ? 0 : (visibleNum - 1)) + slider_news.getPaddingLeft()
								+ slider_news.getPaddingRight() + hsv_news.getPaddingLeft() + hsv_news.getPaddingRight();
						if (sum > hsv_news.getScrollX() + hsv_news.getWidth()) {
							overflowright_news.setVisibility(View.VISIBLE);
						} else {
							overflowright_news.setVisibility(View.GONE);
						}
	
						// 更新新闻列表
						if (visibleNum == 0) {
							loadingbar_news.setVisibility(View.GONE);
							listView_news.setAdapter(null);
							listView_news.setVisibility(View.GONE);
						} else {
							// The first visible title becomes selected, and its id is loaded after
							// the page switch below.
							for (int j = 0; j < slider_news.getChildCount(); j++) {
								if (slider_news.getChildAt(j).getVisibility() == View.VISIBLE) {
									TextView v1 = (TextView) slider_news.getChildAt(j);
									firstVisibleColcatcode = v1.getId();
									switchColumn(v1, currentColumn_TextView);
									break;
								}
							}
						}
					}
					viewSwitcher_news.setInAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_down_in));
					viewSwitcher_news.setOutAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_down_out));
					viewSwitcher_news.setDisplayedChild(0);
					if(firstVisibleColcatcode != -1)showNewsList(firstVisibleColcatcode);
					// Reset, so a later back without a new save only flips the page.
					isColumnChangeSaved = false;
				} else {
					viewSwitcher_news.setInAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_down_in));
					viewSwitcher_news.setOutAnimation(AnimationUtils.loadAnimation(MCNewsTabActivity.this, R.anim.push_down_out));
					viewSwitcher_news.setDisplayedChild(0);
				}
			}
		});

		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only toggled rows are written; the adapter's item id identifies the row and the
				// map value gives visible 1 or 0.
				for (int i = 0; i < listView_column.getCount(); i++) {
					if (columnVisibility.containsKey(i)) {
						DBUtils.updateDateToColumnListTable(db, TABLE_COLUMN_LIST,
								(int) columnSettingsViewAdapter.getItemId(i), columnVisibility.get(i) ? 1
										: 0);
					}
				}
				// Save changes only the table; the bar and news list update when back is pressed.
				isColumnChangeSaved = true;
				Toast.makeText(MCNewsTabActivity.this, R.string.msg_saveok, Toast.LENGTH_SHORT).show();
			}
		});
		
		listView_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColumnSettingsViewAdapter.ColumnViewHolder cViewHolder = (ColumnSettingsViewAdapter.ColumnViewHolder)view.getTag();
				// The first toggle of a row records its new state, and a second toggle removes the
				// entry because the row is back to its stored state. For example, checked, tap →
				// put(false), tap → removed.
				cViewHolder.checkedTextView.setChecked(!cViewHolder.checkedTextView.isChecked());
				if(!columnVisibility.containsKey(position))columnVisibility.put(position, cViewHolder.checkedTextView.isChecked() );
				else {
					columnVisibility.remove(position);
				}
			}
		});
	}

	/**
	 * Rebuilds the bar from every table row. Each TextView gets the colcatcode as id, the seqnum
	 * string as tag and visibility from the visible column, and the first visible title becomes
	 * selected. With an empty table it hides the bar and returns false.
	 */
	private boolean setColumnlist() {
		int sum = 0, visibleNum = 0;
		boolean firstVisibleSelected = false;
		
		int columnspacing = MCNewsTabActivity.this.getResources().getInteger(R.integer.COLUMN_SPACING);
		int verticalspacing = MCNewsTabActivity.this.getResources().getInteger(R.integer.COLUMN_VERTICAL_SPACING);
		
		slider_news.removeAllViews();
		Cursor cursor = DBUtils.getDataFromColumnListTable(db, TABLE_COLUMN_LIST);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				final TextView textView = new TextView(this);
				// The name column is chosen through the COLUMN_NAME string resource, falling back
				// to DEFAULT_COLUMN_NAME when that value is null or empty.
				String columntitle = cursor.getString(cursor.getColumnIndex(this
						.getString(R.string.COLUMN_NAME)));
				if (columntitle == null || columntitle.equals(""))
					columntitle = cursor.getString(cursor.getColumnIndex(this
							.getString(R.string.DEFAULT_COLUMN_NAME)));
				textView.setText(columntitle);
				textView.setTextAppearance(this, R.style.columnbar_text_style);
				textView.setShadowLayer(0.5f, 1, 1, Color.parseColor("#ff000000"));
				textView.setTag(cursor.getString(cursor
						.getColumnIndex("seqnum")));
				// The id carries the colcatcode that showNewsList, the settings back button and
				// mHandler all use.
				textView.setId(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("colcatcode"))));
				textView.setVisibility(cursor.getInt(cursor.getColumnIndex("visible")) == 1 ? View.VISIBLE : View.GONE);

				// 重新计算padding值，得到实际的栏目条长度，决定溢出溢右按钮是否需要显现
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				// Every title except the cursor's last row gets columnspacing as right padding,
				// which forms the gap to its neighbour.
				if(!cursor.isLast())textView.setPadding(0, verticalspacing, columnspacing, verticalspacing);
				else textView.setPadding(0, verticalspacing, 0, verticalspacing);

				// 为每个栏目控件设定点击监听器
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the already selected title does nothing, which avoids reloading
						// its list.
						if (currentColumn_TextView != v) {
							switchColumn(textView, currentColumn_TextView);
							showNewsList(v.getId());
						}
					}
				});
				slider_news.addView(textView);
			}

			// 计算每个栏目所占像素，最后得到栏目所占总像素
			cursor.close();
			for (int i = 0; i < slider_news.getChildCount(); i++) {
				if (slider_news.getChildAt(i).getVisibility() == View.VISIBLE) {
					++visibleNum;
					View v = slider_news.getChildAt(i);
					TextPaint paint = ((TextView) v).getPaint();
					float width = paint.measureText(((TextView) v).getText().toString());
					sum += (int) width;
					// The first visible title is selected with no previous title, so only it is
					// recoloured.
					if (!firstVisibleSelected){
						currentColumn_TextView = (TextView) slider_news.getChildAt(i);
						switchColumn(currentColumn_TextView, null);
						firstVisibleSelected = true;
					}
				}
			}
			// The gap is taken from child 0's right padding, or columnspacing when there are no
			// children; the total is then compared with the visible width as in the back button.
			int viewpaddingright = (slider_news.getChildCount() == 0) ? columnspacing : slider_news
					.getChildAt(0).getPaddingRight();
			sum += viewpaddingright * ((visibleNum == 0) ? 0 : (visibleNum - 1)) + slider_news.getPaddingLeft()
					+ slider_news.getPaddingRight() + hsv_news.getPaddingLeft() + hsv_news.getPaddingRight();
			if (sum > hsv_news.getScrollX() + hsv_news.getWidth()) {
				overflowright_news.setVisibility(View.VISIBLE);
			} else {
				overflowright_news.setVisibility(View.GONE);
			}
			// When no title is visible, child 0 is selected anyway so currentColumn still holds a
			// colcatcode.
			if(!firstVisibleSelected){
				currentColumn_TextView = (TextView) slider_news.getChildAt(0);
				switchColumn(currentColumn_TextView, null);
			}
		} else {
			cursor.close();
			slider_news.removeAllViews();
			columnbar_news.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * Colours the new title as selected and the old one, if any, as unselected, then records the
	 * new title and its colcatcode. A null newColumn changes nothing.
	 */
	private void switchColumn(TextView newColumn, TextView oldColumn) {
		if (newColumn != null) {
			if (oldColumn != null) {
				oldColumn.setTextColor(DEFAULT_COLOR_COLUMNBAR_TEXT_UNSELECTED);
				newColumn.setTextColor(DEFAULT_COLOR_COLUMNBAR_TEXT_SELECTED);
			} else {
				newColumn.setTextColor(DEFAULT_COLOR_COLUMNBAR_TEXT_SELECTED);				
			}
			this.currentColumn = newColumn.getId();
			this.currentColumn_TextView = newColumn;
		}
	}

	private void showNewsList(int colcatcode) {
		// The list is hidden and detached first, so the previous column's rows never show while
		// the new one loads.
		listView_news.setVisibility(View.GONE);
		listView_news.setAdapter(null);
		// A running refresh is cancelled because it targets the adapter's colcatcode, which
		// changes on the next line.
		if(refreshNewsTask != null)refreshNewsTask.cancel(true);
		newsPageViewAdapter_news.setColcatcode(colcatcode);
		if (Tools.CheckNetwork(this)) {
			newsPageViewAdapter_news.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
			listView_news.setAdapter(newsPageViewAdapter_news);
			// Refreshes when updatetime + UPDATETIME_INTERVAL is earlier than now, or when the
			// column has no stored articles; otherwise the stored articles are shown as they are.
			if (updatetime + UPDATETIME_INTERVAL < Calendar.getInstance().getTimeInMillis()
					|| newsPageViewAdapter_news.getNewsCount() <= 0) {
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, this, true);
				refreshNewsTask.execute();
			} else {
				loadingbar_news.setVisibility(View.GONE);
				if (newsPageViewAdapter_news.getNewsCount() > 0) {
					listView_news.setVisibility(View.VISIBLE);
				} else {
					listView_news.setVisibility(View.GONE);
				}
			}
		} else {
			// Offline, stored articles are still shown; with none, a network error toast appears.
			if (newsPageViewAdapter_news.getNewsCount() > 0) {
				newsPageViewAdapter_news.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
				listView_news.setAdapter(newsPageViewAdapter_news);
				listView_news.setVisibility(View.VISIBLE);
				loadingbar_news.setVisibility(View.GONE);
			} else {
				listView_news.setVisibility(View.GONE);
				loadingbar_news.setVisibility(View.GONE);
				Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches columns on the calling thread. The table is replaced only when the fetched list is
	 * non-empty, so an empty reply leaves old rows in place and returns false. Without a network
	 * it returns true and changes nothing.
	 */
	private boolean initColumnlist() {
		if (Tools.CheckNetwork(this)) {
			ArrayList<HashMap<String, String>> arrayList = ColumnResolver
					.getColumnList(TOPVIEW_NEWS, this);
			if (arrayList.size() != 0) {
				// All old rows are removed before inserting, so the fetched list fully replaces
				// the table.
				db.execSQL("delete from " + TABLE_COLUMN_LIST);
				for (int i = 0; i < arrayList.size(); i++) {
					HashMap<String, String> hashMap = arrayList.get(i);
					DBUtils.insertDataToColumnListTable(db, TABLE_COLUMN_LIST, Integer
							.parseInt(hashMap.get("colcatcode")), hashMap.get("cnname"), hashMap
							.get("enname"), hashMap.get("esname"), hashMap.get("frname"), hashMap
							.get("runame"), Integer.parseInt(hashMap.get("seqnum")), Integer
							.parseInt(hashMap.get("topview")));
				}
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Created with the default constructor on the main thread, so messages posted from
	 * InitColumnTask's worker thread are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHANGENEWSCOLUMN:{
					// A message for a column the user has already left is dropped.
					if (msg.getData().getInt("colcatcode") == currentColumn) {
						newsPageViewAdapter_news.setCapacity(NewsPageViewAdapter.DEFAULT_CAPACITY);
						newsPageViewAdapter_news.setColcatcode(msg.getData().getInt("colcatcode"));
						listView_news.setAdapter(newsPageViewAdapter_news);
						loadingbar_news.setVisibility(View.GONE);
						if(newsPageViewAdapter_news.getNewsCount()>0){
							listView_news.setVisibility(View.VISIBLE);
						}else{
							listView_news.setVisibility(View.GONE);
						}
						updateUpdateTime(textView_updatetime_news);
					}
					break;
				}
				case SystemConstants.MSG_CLEARCACHE:{
					// Resetting the update time to 0 makes the next staleness check in
					// showNewsList or onStart trigger a refresh; the bar is rebuilt from the
					// table.
					updateUpdateTime(textView_updatetime_news, 0L);
					newsPageViewAdapter_news.notifyDataSetChanged();
					setColumnlist();
					if(newsPageViewAdapter_news.getCount() <=0)listView_news.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// With titles present and no stored articles, a refresh starts only if none is running;
		// otherwise the column list is loaded in the background.
		if (slider_news.getChildCount() != 0) {
			if (newsPageViewAdapter_news.getNewsCount() <= 0
					&& (refreshNewsTask == null || refreshNewsTask.getStatus() == AsyncTask.Status.FINISHED)) {
				listView_news.setVisibility(View.GONE);
				refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, this, true);
				refreshNewsTask.execute();
			}
		} else {
			if (initColumnTask != null)
				initColumnTask.cancel(true);
			initColumnTask = new InitColumnTask(this);
			initColumnTask.execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs only when titles exist and articles are stored; it refreshes when the update time
		// is stale and a network is available.
		if (slider_news.getChildCount() != 0) {
			if (newsPageViewAdapter_news.getNewsCount() > 0) {
				listView_news.setVisibility(View.VISIBLE);
				if (updatetime + UPDATETIME_INTERVAL < Calendar.getInstance().getTimeInMillis()
						&& Tools.CheckNetwork(MCNewsTabActivity.this)) {
					if (refreshNewsTask != null)
						refreshNewsTask.cancel(true);
					refreshNewsTask = new RefreshNewsTask(TOPVIEW_NEWS, MCNewsTabActivity.this, true);
					refreshNewsTask.execute();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy with the same id used in onCreate.
		getXApplication().unregisterHandler(getRegID(MCNewsTabActivity.class));
		super.onDestroy();
	}

	@Override
	protected void onSubChange() {
		if (isSub()) {
			imageButton_goback_news.setVisibility(View.VISIBLE);
		} else {
			imageButton_goback_news.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here and forwarded to NewsReader as message MSG_ASKEXIT. This activity
		// does not finish itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
			ret = true;
		} else ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Loads the column list off the UI thread, builds the bar, then fetches the first visible
	 * column's articles on a separate thread and hands over to mHandler. Optional views are hidden
	 * while loading and shown again once the bar exists.
	 */
	static class InitColumnTask extends AsyncTask<Void, Void, Boolean> {
		WeakReference<MCNewsTabActivity> mcNewsTabActivityReference;
		private WeakReference<View>[] optviewsReferences;
		int firstColcatcode;
		
		public InitColumnTask(MCNewsTabActivity mcNewsTabActivity, View... optviews) {
			mcNewsTabActivityReference = new WeakReference<MCNewsTabActivity>(mcNewsTabActivity);
			// Generic arrays cannot be created directly, so a raw WeakReference array is used;
			// with no optviews it has length 0.
			optviewsReferences = new WeakReference[optviews.length];
			int i = 0;
			for (View view : optviews) {
				optviewsReferences[i] = new WeakReference<View>(view);
				++i;
			}
		}

		@Override
		protected void onPreExecute() {
			if (mcNewsTabActivityReference.get() != null) {
				mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.VISIBLE);
				if(optviewsReferences != null){
					for(WeakReference<View> viewReference : optviewsReferences){
						viewReference.get().setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (mcNewsTabActivityReference.get() != null) {
				if (Tools.CheckNetwork(mcNewsTabActivityReference.get())) {
					
					int cnt = DBUtils.getColumnCount(mcNewsTabActivityReference.get().db,
							mcNewsTabActivityReference.get().TABLE_COLUMN_LIST);
					
					// Existing rows are reused; the network fetch happens only for an empty table.
					if(cnt != 0) return true;
					
					ArrayList<HashMap<String, String>> arrayList = ColumnResolver
							.getColumnList(mcNewsTabActivityReference.get().TOPVIEW_NEWS, mcNewsTabActivityReference.get());
					if (arrayList.size() != 0) {
						mcNewsTabActivityReference.get().db.execSQL("delete from "
								+ mcNewsTabActivityReference.get().TABLE_COLUMN_LIST);
						for (int i = 0; i < arrayList.size(); i++) {
							HashMap<String, String> hashMap = arrayList.get(i);
							DBUtils.insertDataToColumnListTable(mcNewsTabActivityReference.get().db,
									mcNewsTabActivityReference.get().TABLE_COLUMN_LIST, Integer
											.parseInt(hashMap.get("colcatcode")), hashMap
											.get("cnname"), hashMap.get("enname"), hashMap
											.get("esname"), hashMap.get("frname"), hashMap
											.get("runame"), Integer.parseInt(hashMap.get("seqnum")),
											Integer.parseInt(hashMap.get("topview")));
						}
					} else
						return false;
					// True only if the table holds rows after the inserts.
					return
					(DBUtils.getColumnCount(mcNewsTabActivityReference.get().db,
							mcNewsTabActivityReference.get().TABLE_COLUMN_LIST) > 0) ? true : false;
				} else
					return false;
			} else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (mcNewsTabActivityReference.get() != null) {
				
				if (ok) {
					// onPostExecute runs on the UI thread, which setColumnlist needs because it
					// creates and adds views.
					if (mcNewsTabActivityReference.get().setColumnlist()) {
						mcNewsTabActivityReference.get().columnbar_news.setVisibility(View.VISIBLE);
						if(optviewsReferences != null){
							for(WeakReference<View> viewReference : optviewsReferences){
								viewReference.get().setVisibility(View.VISIBLE);
							}
						}
						// Database reads and article downloads run on a plain thread. The loading
						// bar stays visible until mHandler hides it after MSG_CHANGENEWSCOLUMN, or
						// until the else branch hides it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String[] columns = { "colcatcode" };
								Cursor cursor = mcNewsTabActivityReference.get().db.query(
										mcNewsTabActivityReference.get().TABLE_COLUMN_LIST,
										columns, "visible=1", null, null, null, "seqnum");
								if (cursor.getCount() != 0) {
									cursor.moveToNext();
									firstColcatcode = cursor.getInt(0);
									// Articles are fetched only when none are stored for that
									// column; the message is sent either way so the list gets
									// bound.
									if(DBUtils.getNewsCount(mcNewsTabActivityReference.get().db, firstColcatcode) == 0){
										ArrayList<HashMap<String, String>> arrayList =
										ArticleResolver.getAritcleList(
												mcNewsTabActivityReference.get(),
												mcNewsTabActivityReference.get().TOPVIEW_NEWS,
												firstColcatcode);
										if(arrayList != null){
											for (int i = 0; i < arrayList.size(); i++) {
												HashMap<String, String> hashMap = arrayList.get(i);
												DBUtils.insertDataToNewsListTable(
														mcNewsTabActivityReference.get().db, 
														Integer.parseInt(hashMap.get("articleid")), 
														Integer.parseInt(hashMap.get("colcatcode")), hashMap.get("abstract"),
														hashMap.get("contenturi"), hashMap.get("pubtime"),
														Integer.parseInt(hashMap.get("ruleid")), hashMap.get("thumburi"),
														hashMap.get("title"), Integer.parseInt(hashMap.get("topview")));
											}
										}
									}
									Message msg = Message.obtain(mcNewsTabActivityReference.get().mHandler, MSG_CHANGENEWSCOLUMN);
									Bundle bundle = new Bundle();
									bundle.putInt("colcatcode", firstColcatcode);
									msg.setData(bundle);
									msg.sendToTarget();
								}else{
									// No visible column: the loading bar is hidden on the UI
									// thread because this code runs on the worker thread.
									mcNewsTabActivityReference.get().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
										}
									});
								}
								cursor.close();
							}
						}).start();
					} else {
						mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
						Toast.makeText(mcNewsTabActivityReference.get(), R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
					Toast.makeText(mcNewsTabActivityReference.get(), R.string.error_network,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mcNewsTabActivityReference.get() != null)
				mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
			super.onCancelled();
		}
	}

	/**
	 * Fetches the adapter's current column and inserts the articles. colcatcode_ori is captured at
	 * construction, so a result that arrives after the user switched columns does not touch the
	 * list.
	 */
	static class RefreshNewsTask extends AsyncTask<Void, Void, Integer> {
		private WeakReference<MCNewsTabActivity> mcNewsTabActivityReference;
		private int topview, colcatcode_ori;
		private boolean loadingBarVisible = false;
		
		public RefreshNewsTask(int topview, MCNewsTabActivity mcNewsTabActivity, boolean isloadingBarVisible) {
			this.topview = topview;
			mcNewsTabActivityReference = new WeakReference<MCNewsTabActivity>(mcNewsTabActivity);
			// Reads through the reference right away; the constructor is always given a live
			// activity.
			this.colcatcode_ori = mcNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode();
			this.loadingBarVisible = isloadingBarVisible;
		}
		@Override
		protected void onPreExecute() {
			if (mcNewsTabActivityReference.get() != null){
				if(loadingBarVisible)mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.VISIBLE);
				// The footer is disabled so paging cannot run alongside the refresh; both
				// onPostExecute and onCancelled re-enable it.
				mcNewsTabActivityReference.get().footerView_news.setEnabled(false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The result is -1 without an activity, network or list; otherwise it counts the
			// inserts that did not return -1.
			int ret = -1;
			if (mcNewsTabActivityReference.get() != null) {
				if (Tools.CheckNetwork(mcNewsTabActivityReference.get())) {
					ArrayList<HashMap<String, String>> arrayList = ArticleResolver
							.getAritcleList(mcNewsTabActivityReference.get(), topview, mcNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode());
					if (arrayList != null) {
						int netcount = 0;
						for (int i = 0; i < arrayList.size(); i++) {
							HashMap<String, String> hashMap = arrayList.get(i);
							if(DBUtils.insertDataToNewsListTable(mcNewsTabActivityReference.get().db, 
									Integer.parseInt(hashMap.get("articleid")), 
									Integer.parseInt(hashMap.get("colcatcode")), hashMap.get("abstract"),
									hashMap.get("contenturi"), hashMap.get("pubtime"),
									Integer.parseInt(hashMap.get("ruleid")), hashMap.get("thumburi"),
									hashMap.get("title"), Integer.parseInt(hashMap.get("topview"))) != -1)++netcount;
							
						}
						ret = netcount;
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mcNewsTabActivityReference.get() != null) {
				// Positive: new rows, so the list is updated if the column is unchanged. Zero:
				// nothing new and no toast. Negative: network error toast.
				if (result > 0) {
					if(colcatcode_ori == mcNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode()){
						mcNewsTabActivityReference.get().newsPageViewAdapter_news.notifyDataSetChanged();
						if(mcNewsTabActivityReference.get().newsPageViewAdapter_news.getCount() > 0){
							mcNewsTabActivityReference.get().listView_news.setVisibility(View.VISIBLE);
						} else{
							mcNewsTabActivityReference.get().listView_news.setVisibility(View.GONE);
						}
						mcNewsTabActivityReference.get()
						.updateUpdateTime(mcNewsTabActivityReference.get().textView_updatetime_news);
					}
				} else if (result < 0) {
					Toast.makeText(mcNewsTabActivityReference.get(), R.string.error_network,
							Toast.LENGTH_SHORT).show();
				}
				// These run for every result, so the pull header, loading bar and footer always
				// return to idle.
				mcNewsTabActivityReference.get().listView_news.onRefreshComplete();
				mcNewsTabActivityReference.get().loadingbar_news.setVisibility(View.GONE);
				mcNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
		}


		@Override
		protected void onCancelled() {
			if (mcNewsTabActivityReference.get() != null) {
				mcNewsTabActivityReference.get().listView_news.onRefreshComplete();
				mcNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
			super.onCancelled();
		}
	}
	
	/**
	 * Pages older articles using the last displayed item's id as the anchor, then grows the
	 * adapter's capacity by as many rows as became available.
	 */
	static class GetMoreNewsTask extends AsyncTask<Void, Void, Integer> {
		private WeakReference<MCNewsTabActivity> mcNewsTabActivityReference;
		private int topview;

		public GetMoreNewsTask(int topview, MCNewsTabActivity mcNewsTabActivity) {
			this.topview = topview;
			mcNewsTabActivityReference = new WeakReference<MCNewsTabActivity>(mcNewsTabActivity);
		}
		@Override
		protected void onPreExecute() {
			if (mcNewsTabActivityReference.get() != null) {
				mcNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.VISIBLE);
				mcNewsTabActivityReference.get().footerView_news.setEnabled(false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = -1;
			if (mcNewsTabActivityReference.get() != null) {
				if (Tools.CheckNetwork(mcNewsTabActivityReference.get())) {
					ArrayList<HashMap<String, String>> arrayList;
					// An empty adapter has no last item, so the first page is fetched without an
					// anchor.
					if ((mcNewsTabActivityReference.get().newsPageViewAdapter_news.getCount() - 1) < 0) {
						arrayList = ArticleResolver.getAritcleList(mcNewsTabActivityReference.get(), topview, mcNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode());
					} else {
						arrayList = ArticleResolver.getAritcleList(mcNewsTabActivityReference.get(), topview,
								mcNewsTabActivityReference.get().newsPageViewAdapter_news.getColcatcode(), mcNewsTabActivityReference.get().newsPageViewAdapter_news
										.getItemId(mcNewsTabActivityReference.get().newsPageViewAdapter_news.getCount() - 1));
					}
					if (arrayList == null) {
						// -2 means the fetch returned no list; onPostExecute reports a network
						// error.
						return -2;
					}

					for (int i = 0; i < arrayList.size(); i++) {
						HashMap<String, String> hashMap = arrayList.get(i);
						DBUtils.insertDataToNewsListTable(mcNewsTabActivityReference.get().db,
								Integer.parseInt(hashMap.get("articleid")), Integer.parseInt(hashMap.get("colcatcode")),
								hashMap.get("abstract"), hashMap.get("contenturi"), hashMap.get("pubtime"),
								Integer.parseInt(hashMap.get("ruleid")), hashMap.get("thumburi"),
								hashMap.get("title"), Integer.parseInt(hashMap.get("topview")));
					}
				}
				// Runs even offline: if stored articles exceed the displayed rows, the difference
				// is returned. For example, 25 stored and 20 shown gives 5; otherwise -1.
				ret = (mcNewsTabActivityReference.get().newsPageViewAdapter_news.getNewsCount() <= mcNewsTabActivityReference.get().newsPageViewAdapter_news.getCount()) ? -1
						: (mcNewsTabActivityReference.get().newsPageViewAdapter_news.getNewsCount() - mcNewsTabActivityReference.get().newsPageViewAdapter_news
								.getCount());
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mcNewsTabActivityReference.get() != null) {
				if (result > 0) {
					// Capacity grows by INCREMENT_CAPACITY so the newly stored rows fit on screen.
					mcNewsTabActivityReference.get().newsPageViewAdapter_news.setCapacity(mcNewsTabActivityReference.get().newsPageViewAdapter_news.getCapacity() + NewsPageViewAdapter.INCREMENT_CAPACITY);
					mcNewsTabActivityReference.get().newsPageViewAdapter_news.notifyDataSetChanged();
				} else if (result == -1) {
					// For -1, a live network means the end was reached; without one, the empty
					// result is reported as a network error.
					if (Tools.CheckNetwork(mcNewsTabActivityReference.get())) {
						Toast.makeText(mcNewsTabActivityReference.get(), R.string.str_reachtheend, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mcNewsTabActivityReference.get(), R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				} else if (result == -2) {
					Toast.makeText(mcNewsTabActivityReference.get(), R.string.error_network,
							Toast.LENGTH_SHORT).show();
				}

				mcNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.GONE);
				mcNewsTabActivityReference.get().footerView_news.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			// Only the footer spinner is hidden here; the footer itself stays disabled after a
			// cancel.
			if (mcNewsTabActivityReference.get() != null)
				mcNewsTabActivityReference.get().progressBar_footer_news.setVisibility(View.GONE);
			super.onCancelled();
		}
	}
}
