/*
 * Shows a photo tab in which four column buttons each choose a category code, and one adapter
 * feeds both the top and the bottom grid. The codes are read from SharedPreferences per tab ID.
 * When any of them is zero, they are fetched from the remote column list, and all four are saved
 * again on stop and destroy. RefreshPhotoTask downloads the current category's articles into the
 * local photo table and then refreshes the adapter. The refresh button, onResume, onStart and
 * fireRefreshPhotoTask all start it, and every path except onResume cancels the previous task
 * first. Switching column rebinds the grids and runs a 3D flip, and the flip's listener then swaps
 * the button backgrounds.
 */
package org.drarivel.xnews_es.activity.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.activity.PhotoDetailPage;
import org.drarivel.xnews_es.adapter.PhotoPageViewAdapter;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ColumnResolver;
import org.drarivel.xnews_es.util.Rotate3dAnimation;
import org.drarivel.xnews_es.util.Tools;
import org.drarivel.xnews_es.view.FlipperRL;

/*
 * 图片
 */
public class PhotoTabActivity extends UpdatableXTabActivity {
	/**
	 * Intent extra read by initConstants with Integer.parseInt, so it must be present and numeric;
	 * a missing extra makes parseInt throw NumberFormatException.
	 */
	private static final String PARAM_TOPVIEW = "topview";
	private int TOPVIEW_PHOTOS;
	private static final int COLUMN_NUM = 4;
	/**
	 * Prefix of the saved category keys; the full key is prefix_ID_index, e.g. with ID 5 the third
	 * column is "colcatcode_photo_5_2".
	 */
	private String PREFERENCE_KEY_COLCATCODE_PHOTO = "colcatcode_photo";
	/**
	 * One category code per column button, in the same index order as columnButtons; 0 means the
	 * code is not known yet.
	 */
	private int[] COLCATCODES_PHOTO;
	private GridView gridview_top;
	private GridView gridview_bottom;
	private FlipperRL flipperRL;
	private Button[] columnButtons;
	private ImageButton imageButton_goback_photos;
	private ImageButton imageButton_refresh_photos;
	private View loadingbar_photos;
	private TextView textView_updatetime_photos;
	/**
	 * The button that currently has the chosen background; it is replaced only when a flip
	 * animation ends.
	 */
	private View lastFocusview;
	/**
	 * The adapter's colcatcode is the category being shown; the code below treats 0 as "no
	 * category yet".
	 */
	private PhotoPageViewAdapter photoPageViewAdapter;
	final private static String PREFERENCE_KEY_UPDATETIME_STR = "updatetime_photos";
	/**
	 * Only the latest task is tracked; starting a new one overwrites this field, so older tasks
	 * are cancelled first.
	 */
	private RefreshPhotoTask refreshPhotoTask;
	private Map<Integer, int[]> drawableIds = new HashMap<Integer, int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mHandler is a field initializer and already exists here; the matching unregister is in
		// onDestroy.
		getXApplication().registerHandler(getRegID(PhotoTabActivity.class), mHandler);

		this.setContentView(R.layout.tab_photos);

		gridview_top = (GridView) this.findViewById(R.id.gridview_top);
		gridview_bottom = (GridView) this.findViewById(R.id.gridview_bottom);
		flipperRL = (FlipperRL) this.findViewById(R.id.relativeLayout_flipper);
		flipperRL.setPhotoTabActivity(this);
		flipperRL.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		columnButtons = new Button[COLUMN_NUM];
		for (int i = 0; i < COLUMN_NUM; i++) {
			// Views are found by resource name p_1 to p_4; getIdentifier returns 0 when a name is
			// missing, and findViewById then gives null.
			columnButtons[i] = (Button) findViewById(getResources().getIdentifier("p_"
					+ (i + 1), "id", this.getPackageName()));
		}
		imageButton_refresh_photos = (ImageButton) this
				.findViewById(R.id.imageButton_refresh_photos);
		imageButton_goback_photos = (ImageButton) findViewById(R.id.imageButton_goback_photos);
		loadingbar_photos = this.findViewById(R.id.loadingbar_photos);
		// Stays hidden until a RefreshPhotoTask shows it in onPreExecute.
		loadingbar_photos.setVisibility(View.GONE);
		textView_updatetime_photos = (TextView) this
				.findViewById(R.id.textView_updatetime_photos);
		// Keyed by the ids of columnButtons, so RotateAnimListener can look up a button by
		// its view id. Index 0 is the normal background, 1 the chosen one.
		for (int i = 0; i < COLUMN_NUM; i++) {
			drawableIds.put(getResources().getIdentifier("p_" + (i + 1), "id", this.getPackageName()),
					new int[]{R.drawable.photo_none,R.drawable.photo_chosen});
		}
		// Column 0 starts as the chosen one, matching setAdapters, which selects
		// COLCATCODES_PHOTO[0].
		lastFocusview = columnButtons[0];
		// Only sub mode changes the layout here; otherwise the layout file's placement stands.
		if(isSub()) {
			onSubChange();
		}
		initUpdateTime(textView_updatetime_photos);
		// Must run before setAdapters, which reads COLCATCODES_PHOTO[0]; the adapter must exist
		// before the grids are bound below.
		initColcatcode();
		setAdapters();
		setListeners();
		gridview_top.setAdapter(photoPageViewAdapter);
		gridview_bottom.setAdapter(photoPageViewAdapter);
	}

	@Override
	protected void initConstants() {
		super.initConstants();
		final Intent intent = this.getIntent();
		TOPVIEW_PHOTOS = Integer.parseInt(intent.getStringExtra(PARAM_TOPVIEW));
	}

	// 初始化栏目分类
	private void initColcatcode() {
		COLCATCODES_PHOTO = new int[COLUMN_NUM];
		int count = 0;
		for (int j = 0; j < COLUMN_NUM; j++) {
			if (sp.getInt(
					PREFERENCE_KEY_COLCATCODE_PHOTO + "_" + ID + "_" + j,
					0) != 0) {
				COLCATCODES_PHOTO[j] = sp.getInt(PREFERENCE_KEY_COLCATCODE_PHOTO
						+ "_" + ID + "_" + j, 0);
				count++;
			}
		}
		if (count != COLUMN_NUM) {
			ArrayList<HashMap<String, String>> columnlist = ColumnResolver
					.getColumnList(TOPVIEW_PHOTOS, this);
			if (columnlist != null && columnlist.size() > 0) {
				for (int i = 0; i < COLUMN_NUM && i < columnlist.size(); i++) {
					HashMap<String, String> column = columnlist.get(i);
					COLCATCODES_PHOTO[i] = Integer.parseInt(column
							.get("colcatcode"));
				}
			}else{
				Toast.makeText(this, R.string.error_network,Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void initPreferenceKeyUpdatetime() {
		// Adding ID keeps a separate update time for each instance of this tab.
		PREFERENCE_KEY_UPDATETIME = PREFERENCE_KEY_UPDATETIME_STR + "_" + ID;
	}

	private void setAdapters() {
		photoPageViewAdapter = new PhotoPageViewAdapter(this, db,gridview_top);
		// If the first code is still 0, no category is set, and later paths retry initColcatcode.
		if (COLCATCODES_PHOTO != null && COLCATCODES_PHOTO[0] != 0) {
			photoPageViewAdapter.setColcatcode(COLCATCODES_PHOTO[0]);
		}
	}

	private void setListeners() {
		imageButton_goback_photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is only visible in sub mode, set by onSubChange.
				if (isSub()) {
					// 关闭子Activity
					finish();
				}
			}
		});
		/**
		 * 刷新
		 */
		imageButton_refresh_photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a known category, the download restarts. Otherwise the codes are reloaded,
				// and a task starts only if column 0 now has a code.
				if (photoPageViewAdapter.getColcatcode() != 0) {
					if (refreshPhotoTask != null) {
						refreshPhotoTask.cancel(true);
					}
					refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
					refreshPhotoTask.execute();
				} else {// 栏目为零的时候
					PhotoTabActivity.this.initColcatcode();
					if (COLCATCODES_PHOTO != null
							&& COLCATCODES_PHOTO[0] != 0) {
						photoPageViewAdapter.setColcatcode(COLCATCODES_PHOTO[0]);
						if (refreshPhotoTask != null) {
							refreshPhotoTask.cancel(true);
						}
						refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
						refreshPhotoTask.execute();
					}
				}
			}
		});
		/**
		 * 图片列表点击翻看
		 */
		gridview_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items without a Bundle tag are ignored, so there is nothing to open.
				if (view.getTag() != null) {
					Bundle metadata = (Bundle) view.getTag();// 获得传值信息
					Intent newIntent = new Intent(PhotoTabActivity.this,
							PhotoDetailPage.class);
					newIntent.putExtras(metadata);
					final int REQCODE_PHOTO_DETAIL = SystemConstants.REQCODE_COLLECTPHOTORETURN;// 请求码，供startActivityForResult使用
					// In sub mode the parent starts the detail page, so the result for
					// REQCODE_COLLECTPHOTORETURN goes to the parent activity.
					if (!PhotoTabActivity.this.isSub()) {
						PhotoTabActivity.this.startActivityForResult(newIntent,
								REQCODE_PHOTO_DETAIL);
					} else {
						PhotoTabActivity.this.getParent()
								.startActivityForResult(newIntent,
										REQCODE_PHOTO_DETAIL);
					}
				}
			}
		});
		// Same handling as the top grid, so a tap on either grid opens the same detail page.
		gridview_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (view.getTag() != null) {
					Bundle metadata = (Bundle) view.getTag();// 获得传值信息
					Intent newIntent = new Intent(PhotoTabActivity.this,
							PhotoDetailPage.class);
					newIntent.putExtras(metadata);
					final int REQCODE_PHOTO_DETAIL = SystemConstants.REQCODE_COLLECTPHOTORETURN;// 请求码，供startActivityForResult使用
					if (!PhotoTabActivity.this.isSub()) {
						PhotoTabActivity.this.startActivityForResult(newIntent,
								REQCODE_PHOTO_DETAIL);
					} else {
						PhotoTabActivity.this.getParent()
								.startActivityForResult(newIntent,
										REQCODE_PHOTO_DETAIL);
					}
				}
			}
		});
		// 栏目
		for (int i = 0; i < COLUMN_NUM; i++) {
			// A final copy of the loop index, which the anonymous listener can capture.
			final int columnIndex = i;
			columnButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels any download, switches the adapter, rebinds both grids and flips
					// flipperRL from -90 to 0 degrees; no new download is started here.
					if (COLCATCODES_PHOTO[columnIndex] != 0) {
						if (refreshPhotoTask != null) {
							refreshPhotoTask.cancel(true);
						}
						photoPageViewAdapter
								.setColcatcode(COLCATCODES_PHOTO[columnIndex]);
						photoPageViewAdapter.notifyDataSetChanged();
						gridview_top.setAdapter(photoPageViewAdapter);
						gridview_bottom.setAdapter(photoPageViewAdapter);
						applyRotation(flipperRL, -90, 0, new RotateAnimListener(v));
					} else {// 栏目为零的时候
						// Only reloads the codes; the column is not switched by this click.
						PhotoTabActivity.this.initColcatcode();
					}
				}
			});
		}
	}

	/**
	 * The pivot is the view's current centre, so a view not yet laid out (size 0) turns about 0,0.
	 * setFillAfter keeps the final 0-degree state after the 200 ms run.
	 */
	private void applyRotation(View view,float angleStart, float angleEnd,RotateAnimListener listener) {
		// Find the center of the container
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		final Rotate3dAnimation rotation = new Rotate3dAnimation(angleStart,
				angleEnd, centerX, centerY, 0.0f, true);
		rotation.setDuration(200);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator()); // 设置插入器
		rotation.setAnimationListener(listener);
		view.startAnimation(rotation);
	}
	
	/**
	 * 收到消息时,对消息进行处理 在这里我们让消息在主线程(UI线程)中处理
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message arg0) {
			// 暂无需要处理的消息
		}
	};

	/**
	 * A non-empty adapter is refreshed only when stale. Example: updatetime 1,000,000 ms, interval
	 * 600,000 and now 1,500,000 gives 1,600,000 < 1,500,000, which is false, so no task starts. An
	 * empty adapter always starts one. The network is not checked here; the task reports -1
	 * instead.
	 */
	public void fireRefreshPhotoTask() {
		if (photoPageViewAdapter.getCount() > 0) {
			if (updatetime + UPDATETIME_INTERVAL < java.util.Calendar
					.getInstance().getTimeInMillis()) {
				if (refreshPhotoTask != null) {
					refreshPhotoTask.cancel(true);
				}
				refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
				refreshPhotoTask.execute();
			}
		} else {
			if (refreshPhotoTask != null) {
				refreshPhotoTask.cancel(true);
			}
			refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
			refreshPhotoTask.execute();
		}
	}

	@Override
	protected void onSubChange() {
		if (isSub()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageButton_refresh_photos
			.getLayoutParams();
			// TRUE sets the rule, and 0 removes the rule again, so these two branches undo
			// each other.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imageButton_refresh_photos.setLayoutParams(params);
			imageButton_goback_photos.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageButton_refresh_photos
			.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			imageButton_refresh_photos.setLayoutParams(params);
			imageButton_goback_photos.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts only when the list is empty and no task is running, so a download already in
		// progress is not restarted.
		if (photoPageViewAdapter.getColcatcode() != 0) {
			if (photoPageViewAdapter.getCount() <= 0) {
				if (refreshPhotoTask == null
						|| refreshPhotoTask.getStatus() == AsyncTask.Status.FINISHED) {
					refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
					refreshPhotoTask.execute();
				}
			}
		} else {// 栏目为零的时候
			initColcatcode();
			if (COLCATCODES_PHOTO != null && COLCATCODES_PHOTO[0] != 0) {
				photoPageViewAdapter.setColcatcode(COLCATCODES_PHOTO[0]);
				if (refreshPhotoTask != null) {
					refreshPhotoTask.cancel(true);
				}
				refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
				refreshPhotoTask.execute();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only refreshes data that is already shown and stale, with a network; an empty list is
		// left to onResume, which follows onStart.
		if (photoPageViewAdapter.getColcatcode() != 0) {
			if (photoPageViewAdapter.getCount() > 0) {
				if (updatetime + UPDATETIME_INTERVAL < java.util.Calendar
						.getInstance().getTimeInMillis()) {
					if (Tools
							.CheckNetwork(this)) {
						if (refreshPhotoTask != null) {
							refreshPhotoTask.cancel(true);
						}
						refreshPhotoTask = new RefreshPhotoTask(PhotoTabActivity.this);
						refreshPhotoTask.execute();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Saves the codes so the next onCreate can use them without the remote column list.
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < COLUMN_NUM; i++) {
			editor.putInt(PREFERENCE_KEY_COLCATCODE_PHOTO
					+ "_" + ID + "_" + i,
					COLCATCODES_PHOTO[i]);
		}
		editor.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Saved again here as well, before the handler from onCreate is released.
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < COLUMN_NUM; i++) {
			editor.putInt(PREFERENCE_KEY_COLCATCODE_PHOTO
					+ "_" + ID + "_" + i,
					COLCATCODES_PHOTO[i]);
		}
		editor.commit();
		getXApplication().unregisterHandler(getRegID(PhotoTabActivity.class));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// The key is consumed (true is returned), so the activity is not finished; NewsReader's
		// handler receives MSG_ASKEXIT instead.
		case KeyEvent.KEYCODE_BACK:
			// 发送消息给NewsReader(handlerID为NewsReader.class.toString())
			getXApplication().sendEmptyMessage(
					NewsReader.class.toString(),
					SystemConstants.MSG_ASKEXIT);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Static task that holds the activity through a WeakReference, so a closed tab can be
	 * collected once the download and inserts are done; doInBackground keeps it while they run.
	 * Every other callback re-reads get() and does nothing once it has been cleared.
	 */
	static class RefreshPhotoTask extends AsyncTask<Void, Void, Integer> {
		private WeakReference<PhotoTabActivity> photoTabActivityReference;
		/**
		 * Category captured on the UI thread at creation; onPostExecute compares it so that
		 * results for a column the user has left do not refresh the view.
		 */
		private int colcatcode_ori;

		public RefreshPhotoTask(PhotoTabActivity photoTabActivity) {
			photoTabActivityReference = new WeakReference<PhotoTabActivity>(photoTabActivity);
			colcatcode_ori = photoTabActivity.photoPageViewAdapter.getColcatcode();
		}

		@Override
		protected void onPreExecute() {
			if(photoTabActivityReference.get() != null) {
				photoTabActivityReference.get().loadingbar_photos.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// -1 means the activity is gone, there is no network, or the list is null. Otherwise
			// it counts the rows whose insert did not return -1; e.g. 10 articles with 3 returning
			// -1 gives 7.
			int netcount = -1;
			PhotoTabActivity photoTabActivity = photoTabActivityReference.get();
			if(photoTabActivity != null) {
				if (Tools.CheckNetwork(photoTabActivity)) {
					int topview = photoTabActivity.TOPVIEW_PHOTOS;
					// Read again on the worker thread, so it can differ from colcatcode_ori if the
					// column changed in the meantime.
					int colcatcode = photoTabActivity.photoPageViewAdapter.getColcatcode();
					ArrayList<HashMap<String, String>> articles = ArticleResolver.getAritcleList(photoTabActivity,topview, colcatcode);
					if (articles != null) {
						netcount = 0;
						for (int i = 0; i < articles.size(); i++) {
							HashMap<String,String> article = articles.get(i);
							// articleid, colcatcode, ruleid and topview must be numeric text,
							// because Integer.parseInt throws on null or any other text.
							long result = DBUtils.insertDataToPhotoListTable(
									photoTabActivity.db,
									Integer.parseInt(article.get("articleid")),
									Integer.parseInt(article.get("colcatcode")),
									article.get("abstract"),
									article.get("contenturi"),
									article.get("pubtime"),
									Integer.parseInt(article.get("ruleid")), 
									article.get("thumburi"),
									article.get("title"),
									Integer.parseInt(article.get("topview")));
							if(result != -1) {
								netcount++;
							}
						}
					}
				}
			}
			return netcount;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(photoTabActivityReference.get() != null) {
				// 0 means the list was fetched but no row was added, so only the loading bar is
				// hidden; only a negative result shows the network toast.
				if (result > 0) {
					if (colcatcode_ori == photoTabActivityReference.get().photoPageViewAdapter.getColcatcode()) {
						photoTabActivityReference.get().photoPageViewAdapter.notifyDataSetChanged();
						photoTabActivityReference.get().updateUpdateTime(photoTabActivityReference.get().textView_updatetime_photos);
					}
				} else {
					if (result < 0) {
						Toast.makeText(photoTabActivityReference.get(), R.string.error_network,
								Toast.LENGTH_SHORT).show();
					}
				}
				// Runs in every branch, so the loading bar never stays visible after the task
				// completes.
				photoTabActivityReference.get().loadingbar_photos.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onCancelled() {
			if(photoTabActivityReference.get() != null) {
				photoTabActivityReference.get().loadingbar_photos.setVisibility(View.GONE);
			}
			super.onCancelled();
		}
	}

	/**
	 * 3D翻转动画监听器
	 */
	private final class RotateAnimListener implements
			Animation.AnimationListener {
		
		/**
		 * The clicked column button, which is marked as chosen once the flip ends.
		 */
		private final View view;
		
		private RotateAnimListener(View view) {
			this.view = view;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Resets the previous button and marks the new one, looking both up by view id. When
			// the same button is clicked again, both calls hit one view and it ends up chosen.
			lastFocusview.setBackgroundResource(drawableIds.get(lastFocusview.getId())[0]);
			view.setBackgroundResource(drawableIds.get(view.getId())[1]);
			lastFocusview = view;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
