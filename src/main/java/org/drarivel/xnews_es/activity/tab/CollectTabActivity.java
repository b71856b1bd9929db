/*
 * Shows saved favourites, with news in a list and photos in a grid, two text tabs to switch
 * between them, and a button that clears the kind on screen. isCollectNewsShowed starts from the
 * layout's initial visibility and decides the bound adapter, the confirmation text and which rows
 * are cleared. Tapping an item opens DetailPage or PhotoDetailPage with the row's data and table
 * "collect_list". On return, a non-zero "articleid" is passed to DBUtils for deletion and
 * RESULT_OK refreshes the matching adapter. Standalone, the result arrives in onActivityResult,
 * and hosted it arrives through MSG_NOTIFY_FAVCHANGE; both paths do the same work.
 */
package org.drarivel.xnews_es.activity.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.activity.PhotoDetailPage;
import org.drarivel.xnews_es.adapter.CollectPageNewsViewAdapter;
import org.drarivel.xnews_es.adapter.CollectPagePhotoViewAdapter;
import org.drarivel.xnews_es.adapter.ViewHolder;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;

public class CollectTabActivity extends XTabActivity {

	private ImageButton imageButton_goback_collect;
	private ImageButton imageButton_remove_collect;
	private ListView listView_collect;
	private GridView gridView_collect;
	/**
	 * True while the news list is the visible view; every switch, clear and confirmation message
	 * reads it.
	 */
	private Boolean isCollectNewsShowed;
	private TextView textView_collect_news;
	private TextView textView_collect_photo;

	private CollectPageNewsViewAdapter collectPageNewsViewAdapter;
	private CollectPagePhotoViewAdapter collectPagePhotoViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getXApplication().registerHandler(getRegID(CollectTabActivity.class), mHandler);
		setContentView(R.layout.tab_collect);
		listView_collect = (ListView)findViewById(R.id.listView_collect);
		gridView_collect = (GridView)findViewById(R.id.gridView_collect);
		textView_collect_news = (TextView)findViewById(R.id.textView_collect_news);
		textView_collect_photo = (TextView)findViewById(R.id.textView_collect_photo);
		imageButton_goback_collect = (ImageButton)findViewById(R.id.imageButton_goback_collect);
		imageButton_remove_collect = (ImageButton)findViewById(R.id.imageButton_remove_collect);

		// The first view shown follows whichever view the layout makes visible.
		isCollectNewsShowed = listView_collect.getVisibility() == View.VISIBLE;

		if(isSub()) {
			onSubChange();
		}

		setAdapters();
		setListeners();

		// Only the visible view gets an adapter here; the other view gets its adapter when its
		// text tab is first tapped.
		if (isCollectNewsShowed) {
			if (listView_collect.getAdapter() != null) {
				collectPageNewsViewAdapter.notifyDataSetChanged();
			} else {
				listView_collect.setAdapter(collectPageNewsViewAdapter);
			}
		} else {
			if (gridView_collect.getAdapter() != null) {
				collectPagePhotoViewAdapter.notifyDataSetChanged();
			} else {
				gridView_collect.setAdapter(collectPagePhotoViewAdapter);
			}
		}

	}

	private void setAdapters() {
		// Both adapters share the activity's database and the inherited image downloader.
		collectPageNewsViewAdapter = new CollectPageNewsViewAdapter(this, db, baseImageDownloader);
		collectPagePhotoViewAdapter = new CollectPagePhotoViewAdapter(this, db, baseImageDownloader);

	}

	private void setListeners() {
		imageButton_goback_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isSub()) {
					finish();
				}
			}
		});

		imageButton_remove_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built on the parent activity, and its message matches the kind
				// currently shown.
				new AlertDialog.Builder(getParent())
				.setTitle(R.string.app_name)
				.setMessage(isCollectNewsShowed ? R.string.clearfav_news_ask : R.string.clearfav_photos_ask)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						clearFavs();
						Toast.makeText(CollectTabActivity.this, R.string.clearfav_success, Toast.LENGTH_SHORT).show();
					}
				}).show();
			}
		});


		listView_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's tag is the ViewHolder set by the news adapter, and its metadata bundle
				// becomes the detail page's extras.
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				Intent intent = new Intent(CollectTabActivity.this, DetailPage.class)
				.putExtras(viewHolder.metadata)
				.putExtra("table", "collect_list");
				// Request code REQCODE_COLLECTNEWSRETURN marks news, REQCODE_COLLECTPHOTORETURN
				// photos. When hosted, the parent starts the request, and its result comes back
				// through mHandler instead of onActivityResult.
				if (!isSub())
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
				else
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTNEWSRETURN);
			}

		});

		gridView_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Photo cells carry their data as a Bundle tag, which is passed whole to
				// PhotoDetailPage.
				Bundle bundle = (Bundle)view.getTag();
				Intent intent = new Intent(CollectTabActivity.this, PhotoDetailPage.class)
				.putExtras(bundle)
				.putExtra("table", "collect_list");
				if (!isSub())
					startActivityForResult(intent, SystemConstants.REQCODE_COLLECTPHOTORETURN);	
				else
					getParent().startActivityForResult(intent, SystemConstants.REQCODE_COLLECTPHOTORETURN);

			}

		});

		textView_collect_news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the tab already shown is ignored; otherwise the backgrounds swap, the
				// list is rebound and the two views swap visibility.
				if (!isCollectNewsShowed) {
					isCollectNewsShowed = true;
					textView_collect_photo.setBackgroundResource(R.drawable.collect_unselected);
					textView_collect_news.setBackgroundResource(R.drawable.collect_selected);
					listView_collect.setAdapter(collectPageNewsViewAdapter);
					gridView_collect.setVisibility(View.GONE);
					listView_collect.setVisibility(View.VISIBLE);
				}
			}
		});

		textView_collect_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCollectNewsShowed) {
					isCollectNewsShowed = false;
					textView_collect_news.setBackgroundResource(R.drawable.collect_unselected);
					textView_collect_photo.setBackgroundResource(R.drawable.collect_selected);
					gridView_collect.setAdapter(collectPagePhotoViewAdapter);
					listView_collect.setVisibility(View.GONE);
					gridView_collect.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * The boolean selects the kind to delete, false for news and true for photos, and only the
	 * adapter on screen is refreshed.
	 */
	private void clearFavs() {
		if (isCollectNewsShowed) {
			DBUtils.deleteDataFromCollectListTable(db, false);
			collectPageNewsViewAdapter.notifyDataSetChanged();
		}else {
			DBUtils.deleteDataFromCollectListTable(db, true);
			collectPagePhotoViewAdapter.notifyDataSetChanged();
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SystemConstants.MSG_NOTIFY_FAVCHANGE:
				// Activity result forwarded from the parent
				int requestCode = msg.getData().getInt("requestCode");
				int resultCode = msg.getData().getInt("resultCode");
				// getLong returns 0 when the key is absent, so 0 means there is no article to
				// delete.
				if(msg.getData().getLong("articleid") != 0) {
					long id = msg.getData().getLong("articleid");
					DBUtils.deleteDataFromCollectListTable(db, id);
				}
				if (requestCode==SystemConstants.REQCODE_COLLECTNEWSRETURN) {
					if (resultCode == Activity.RESULT_OK) {
						collectPageNewsViewAdapter.notifyDataSetChanged();
					}
				} else if (requestCode==SystemConstants.REQCODE_COLLECTPHOTORETURN) {
					if (resultCode == Activity.RESULT_OK) {
						collectPagePhotoViewAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onSubChange() {
		if (isSub()) {
			imageButton_goback_collect.setVisibility(View.VISIBLE);
		} else {
			imageButton_goback_collect.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This mirrors the MSG_NOTIFY_FAVCHANGE branch for the standalone case; a missing extra
		// reads as 0 and deletes nothing.
		if (data != null && data.getLongExtra("articleid", 0)!=0) {
			long id = data.getLongExtra("articleid", 0);
			DBUtils.deleteDataFromCollectListTable(db, id);
		}
		if (requestCode==SystemConstants.REQCODE_COLLECTNEWSRETURN) {
			if (resultCode == Activity.RESULT_OK) {
				collectPageNewsViewAdapter.notifyDataSetChanged();
			}
		} else if (requestCode==SystemConstants.REQCODE_COLLECTPHOTORETURN) {
			if (resultCode == Activity.RESULT_OK) {
				collectPagePhotoViewAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Removes the handler registered in onCreate under the same id.
		getXApplication().unregisterHandler(getRegID(CollectTabActivity.class));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks NewsReader's handler to exit through MSG_ASKEXIT, and the key is consumed
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getXApplication().sendEmptyMessage(NewsReader.class.toString(), SystemConstants.MSG_ASKEXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
