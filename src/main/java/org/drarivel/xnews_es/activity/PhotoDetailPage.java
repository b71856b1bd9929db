/*
 * Shows one photo article at a time in a looping gallery, with its title, digest, favorite state
 * and an "n/count" page label. The current item's Bundle in `metadata` is the shared state: the
 * arrows and gallery selection replace it with rows read from the database by getMetadata, then
 * displayInfo refreshes the screen. Detail text comes from a cached file when one exists;
 * otherwise a GetContentTask fetches it in the background, tracked by position in
 * contentDownloaderTasks and cancelled in onDestroy. LoadingStateListener hides the loading bar
 * once both the gallery image and the detail text for the current position are ready.
 */
package org.drarivel.xnews_es.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.adapter.GalleryAdapter;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.util.BaseImageDownloader;
import org.drarivel.xnews_es.util.FileUtils;
import org.drarivel.xnews_es.util.PicUtil;
import org.drarivel.xnews_es.util.Tools;

public class PhotoDetailPage extends BaseActivity {
	/**
	 * Marker inside thumbnail paths; getMetadata keeps only the text after it.
	 */
	private static final String TAG_PHOTOCNML = "photo_cnml";
	private BaseImageDownloader baseImageDownloader;
	private Bundle metadata;
	/**
	 * Running content tasks keyed by item position. A task adds itself in its constructor and
	 * removes itself in onPostExecute or onCancelled, so displayInfo starts at most one task per
	 * position while one is registered.
	 */
	private HashMap<Integer, GetContentTask> contentDownloaderTasks;
	private ImageButton gobackButton;
	private Gallery gallery_photo;
	private ImageView imageView_photobig;
	private TextView textView_phototitle, textView_photodigest;
	private ScrollView scrollView_photoinfo;
	private View loadingbar;
	private ImageButton imageButton_sharethis, imageButton_photoinfo,
			imageButton_leftarrow, imageButton_rightarrow, imageButton_favorite;
	private TextView textView_pagination;
	private GalleryAdapter galleryAdapter;
	private LoadingStateListener loadingStateListener;
	private String table;
	/**
	 * Set once the favorite button is pressed, so leaving by back key or back button reports
	 * RESULT_OK to the caller.
	 */
	private boolean favoriteChange = false;
	/**
	 * Whether the user has opened the info panel; displayInfo and GetContentTask reapply it when
	 * moving to another item.
	 */
	private boolean isInfoNeedShowed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_photo);

		Intent intent = getIntent();
		// Falls back to "photo_list" when the caller names no table.
		table = intent.getStringExtra("table");

		if (table == null) {
			table = "photo_list";
		}

		metadata = intent.getExtras();

		gobackButton = (ImageButton) findViewById(R.id.gobackButton);
		gallery_photo = (Gallery) findViewById(R.id.gallery_photo);
		imageView_photobig = (ImageView) findViewById(R.id.imageView_photobig);
		textView_phototitle = ((TextView) findViewById(R.id.textView_phototitle));
		textView_photodigest = (TextView) findViewById(R.id.textView_photoabstract);
		scrollView_photoinfo = (ScrollView) findViewById(R.id.scrollView_photoinfo);
		loadingbar = findViewById(R.id.loadingbar_detailphoto);
		loadingbar.setVisibility(View.GONE);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.photorefresh);
		// The decoded bitmap is handed to the downloader as its placeholder image.
		baseImageDownloader = new BaseImageDownloader(this, bitmap);
		baseImageDownloader
				.setMode(BaseImageDownloader.Mode.NO_DOWNLOADED_DRAWABLE);
		imageButton_sharethis = (ImageButton) findViewById(R.id.imageButton_sharethis);
		imageButton_favorite = (ImageButton) findViewById(R.id.imageButton_favorite);
		imageButton_leftarrow = (ImageButton) findViewById(R.id.imageButton_leftarrow);
		imageButton_rightarrow = (ImageButton) findViewById(R.id.imageButton_rightarrow);
		imageButton_photoinfo = (ImageButton) findViewById(R.id.imageButton_photoinfo);
		textView_pagination = (TextView) findViewById(R.id.textView_pagination);
		contentDownloaderTasks = new HashMap<Integer, GetContentTask>();

		// The adapter reads the same table and category that getMetadata queries, so gallery
		// positions and row indexes line up.
		galleryAdapter = new GalleryAdapter(this, db, table,
				metadata.getInt("colcatcode"));

		gallery_photo.setAdapter(galleryAdapter);
		// The start position is shifted far into the looped range and set without animation, e.g.
		// count 5 and position 2 select 5000002.
		gallery_photo.setSelection(toLoopablePostion(metadata.getInt("position")), false);
		loadingStateListener = new LoadingStateListener();
		setListeners();
		displayInfo(metadata);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Only the back key is handled; it reports RESULT_OK when favorites changed and otherwise
		// leaves the result untouched before the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (favoriteChange) {
				setResult(RESULT_OK);
			}
			result = super.onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void setListeners() {
		gobackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (favoriteChange) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});

		imageButton_favorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The result is set to RESULT_OK on any press, whether the article is added or
				// removed.
				favoriteChange = true;
				setResult(RESULT_OK);
				long articleid = metadata.getLong("articleid");
				int topview = metadata.getInt("topview");
				// Toggles: an article that is not yet a favorite is inserted from the current
				// metadata, with the ruleid string parsed to an int.
				if (!DBUtils.isFavorite(db, articleid, topview)) {
					DBUtils.insertDataToCollectListTable(db, articleid,
							metadata.getInt("colcatcode"),
							metadata.getString("abstract"),
							metadata.getString("contenturi"),
							metadata.getString("pubtime"),
							Integer.parseInt(metadata.getString("ruleid")),
							metadata.getString("thumburi"),
							metadata.getString("title"),
							metadata.getInt("topview"), true);
					imageButton_favorite
							.setImageResource(R.drawable.favoritesdone);
					Toast.makeText(PhotoDetailPage.this,R.string.msg_favorite_added, Toast.LENGTH_SHORT).show();
				} else {
					imageButton_favorite
							.setImageResource(R.drawable.favorites);
					Toast.makeText(PhotoDetailPage.this,R.string.msg_favorite_removed, Toast.LENGTH_SHORT).show();
					// When the page was opened from the favorites table, the row is not deleted
					// here; the article id is returned in the result intent and the page closes.
					if (table.equals("collect_list")) {
						Intent intent=new Intent();
						intent.putExtra("articleid", articleid);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						DBUtils.deleteDataFromCollectListTable(db, articleid);
					}
				}
			}
		});
		imageButton_photoinfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Toggles the panel only when detail text for the current article is already
				// cached on file.
				if (isInfoAvailable(getPosition())) {
					if (scrollView_photoinfo.getVisibility() == View.GONE
							|| scrollView_photoinfo.getVisibility() == View.INVISIBLE) {
						scrollView_photoinfo.setVisibility(View.VISIBLE);
						isInfoNeedShowed = true;

					} else {
						scrollView_photoinfo.setVisibility(View.GONE);
						isInfoNeedShowed = false;
					}
				}
			}
		});

		imageButton_sharethis.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The digest is attached only when it has text; the subject is always the app
				// name, ":" and the title.
				if (textView_photodigest.getText().length() > 0) {
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							textView_photodigest.getText());
				}
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+":"
						+ metadata.getString("title"));
				startActivity(Intent.createChooser(sendIntent,
						getText(R.string.sharethis_text)));
			}
		});

		imageButton_leftarrow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Wraps backwards: with count 5, position 0 moves to 4.
				int position = (getPosition() - 1 < 0) ? getCount() - 1
						: getPosition() - 1;
				Bundle next = getMetadata(position);
				// The move happens only when the row exists and has a content URI; otherwise the
				// gallery stays put.
				if (next != null&&next.getString("contenturi") != null) {
					metadata = next;
					gallery_photo.setSelection(toLoopablePostion(position), true);
					displayInfo(metadata);
				}
			}
		});

		imageButton_rightarrow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Wraps forwards: position + 2 > count means the last item, so with count 5,
				// position 4 gives 6 > 5 and moves to 0.
				int position = ((getPosition() + 2 > getCount()) ? 0
						: getPosition() + 1);
				Bundle next = getMetadata(position);
				if (next != null&&next.getString("contenturi") != null) {
					metadata = next;
					gallery_photo.setSelection(toLoopablePostion(position), true);
					displayInfo(metadata);
				}
			}
		});

		gallery_photo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Gallery positions are the looped values, so modulo count maps them back to a row
				// index, e.g. 5000002 % 5 = 2.
				Bundle next = getMetadata(position % getCount());
				if(next!=null){
					if (next.getString("contenturi") != null) {
						metadata = next;
						displayInfo(metadata);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		gallery_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Enlarges the selected thumbnail by reusing its drawable; a tap on the enlarged
				// view hides it again.
				if (gallery_photo.getSelectedView() instanceof ImageView) {
					imageView_photobig.setImageDrawable(((ImageView) gallery_photo
							.getSelectedView()).getDrawable());
					imageView_photobig.setVisibility(View.VISIBLE);
				}
			}
		});

		galleryAdapter.setOnImageSetListener(loadingStateListener);

		imageView_photobig.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				imageView_photobig.setVisibility(View.GONE);
			}
		});
	}

	protected void onDestroy() {
		// Cancelling with interruption makes each unfinished task end in onCancelled instead of
		// onPostExecute.
		for(int position:contentDownloaderTasks.keySet()){
			GetContentTask getContentTask=contentDownloaderTasks.get(position);
			if(getContentTask!=null&&!getContentTask.isCancelled()){
				getContentTask.cancel(true);
			}
		}
		super.onDestroy();
	}
	private void displayInfo(Bundle metadata) {
		boolean isInfoOK = false;
		String thumburl = metadata.getString("thumburi");
		// The label is 1-based: position 2 of 5 shows "3/5".
		textView_pagination.setText((getPosition() + 1) + "/" + getCount());
		if (!DBUtils.isFavorite(db, metadata.getLong("articleid"),
				metadata.getInt("topview"))) {
			imageButton_favorite.setImageResource(R.drawable.favorites);
		} else {
			imageButton_favorite.setImageResource(R.drawable.favoritesdone);
		}
		// The large picture's filename is the last path segment of the thumbnail with "s."
		// replaced by "m.", e.g. "dir/12s.jpg" gives "12m.jpg"; the bar is shown only when that
		// file is absent and the network is up.
		String bigPicFilename = thumburl.substring(thumburl.lastIndexOf("/")+1).replace("s.", "m.");
		if(!PicUtil.isLocalPicExisted(bigPicFilename)){
			if(Tools.CheckNetwork(this))loadingbar.setVisibility(View.VISIBLE);
		}

		// The cached file is tried first; on a hit the text is shown at once and the listener may
		// hide the loading bar.
		HashMap<String, String> hashMap = FileUtils.readDetailPageData(metadata
				.getLong("articleid"));
		if (hashMap != null) {
			String content = hashMap.get("content");
			String title = hashMap.get("title");
			textView_phototitle.setText(title);
			textView_photodigest.setText(content);
			if (isInfoNeedShowed){
				scrollView_photoinfo.setVisibility(View.VISIBLE);
			}else{
				scrollView_photoinfo.setVisibility(View.GONE);
			}
			isInfoOK = true;
			loadingStateListener.onInfoSet(getPosition());
		}else{
			scrollView_photoinfo.setVisibility(View.GONE);
		}
		// On a miss a new task is started unless one for this position is still registered, in
		// which case only the bar is shown when online.
		if (!isInfoOK) {
			GetContentTask getContentDownloaderTask = getContentDownloaderTask(getPosition());
			if(getContentDownloaderTask==null){
				getContentDownloaderTask = new GetContentTask(this, metadata);
				getContentDownloaderTask.execute();
			}else if(Tools.CheckNetwork(this)){
				loadingbar.setVisibility(View.VISIBLE);
			}
		}
	}

	private GetContentTask getContentDownloaderTask(int position) {
		return contentDownloaderTasks.get(position);
	}
	/**
	 * Holds the activity through a WeakReference; its own Bundle fixes the position it belongs to,
	 * even after the user moves on.
	 */
	private static class GetContentTask extends AsyncTask<Void, Integer, Integer> {
		private WeakReference<PhotoDetailPage> photoDetailPageReference;
		private Bundle bundle;
		private String title = "";
		private String content = "";
		private HashMap<String, String> hashMap = null;

		public GetContentTask(PhotoDetailPage photoDetailPage, Bundle metadata) {
			photoDetailPageReference=new WeakReference<PhotoDetailPage>(photoDetailPage);
			bundle = metadata;
			// Registers itself before execute, so a later displayInfo for the same position finds
			// it and starts no second task.
			photoDetailPageReference.get().contentDownloaderTasks.put(getPosition(), this);
		}

		/**
		 * The panel is hidden while loading; the bar appears only when online.
		 */
		protected void onPreExecute() {
			if (Tools.CheckNetwork(photoDetailPageReference.get())) {
				photoDetailPageReference.get().loadingbar.setVisibility(View.VISIBLE);
			}
				photoDetailPageReference.get().scrollView_photoinfo.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(Void... nothing) {
			// -1 covers offline, cancelled or empty results; 1 means title and content were
			// obtained.
			int errorCode = -1;
			if (!isCancelled()) {
				if (Tools.CheckNetwork(photoDetailPageReference.get())) {
					hashMap = ArticleResolver.getArticleContent(
							photoDetailPageReference.get(), bundle.getString("contenturi"),
							bundle.getInt("topview"),
							bundle.getLong("articleid"));
					// The result is written to the per-article cache file so displayInfo can read
					// it next time; fields are copied only when not cancelled and the map is
					// non-null.
					if (hashMap != null && !hashMap.isEmpty()||isCancelled()) {
						FileUtils.writeDetailPageData(
								hashMap,
								bundle.getLong("articleid"));
							if (!isCancelled()&&hashMap!=null) {
								content = hashMap.get("content");
								title = hashMap.get("title");
								errorCode = 1;
							}

					}
				}
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// The screen is updated only if the user is still on this task's position; otherwise
			// the cached file serves that item later.
			if (result == 1) {
				if (getPosition() == photoDetailPageReference.get().getPosition()) {
					photoDetailPageReference.get().textView_phototitle.setText(title);
					photoDetailPageReference.get().textView_photodigest.setText(content);
					photoDetailPageReference.get().loadingStateListener.onInfoSet(photoDetailPageReference.get().getPosition());
					if (photoDetailPageReference.get().isInfoNeedShowed){
						photoDetailPageReference.get().scrollView_photoinfo.setVisibility(View.VISIBLE);
					}else{
						photoDetailPageReference.get().scrollView_photoinfo.setVisibility(View.GONE);
					}
				}
			} else if (result == -1) {
				// The network error is shown only for the item still on screen.
				if (getPosition() == photoDetailPageReference.get().getPosition()) {
					Toast.makeText(photoDetailPageReference.get(),R.string.error_network, Toast.LENGTH_SHORT).show();
				}
			}
			// Always deregisters, so a later displayInfo for this position may start a fresh task.
			photoDetailPageReference.get().contentDownloaderTasks.remove(getPosition());
		}

		@Override
		protected void onCancelled() {
			// Hides the panel only if this task's item is still on screen, then deregisters like
			// onPostExecute.
			if (getPosition() == photoDetailPageReference.get().getPosition()) {
				photoDetailPageReference.get().scrollView_photoinfo.setVisibility(View.GONE);
			}
			photoDetailPageReference.get().contentDownloaderTasks.remove(getPosition());
			super.onCancelled();
		}

		/**
		 * Position from the task's own Bundle, which can differ from the activity's current one.
		 */
		public int getPosition() {
			return bundle.getInt("position");
		}
	}

	/**
	 * The loading bar is hidden only when image and detail text are both ready; each callback
	 * checks the other half.
	 */
	class LoadingStateListener implements GalleryAdapter.OnImageSetListener {
		
		@Override
		public void onImageSet(int position, long articleid) {
			// An image arrived: the bar hides only if detail text is cached and the image is for
			// the current item.
			if (FileUtils.isDetailPageDataExisted(articleid)) {
				if (position == getPosition()) {
					loadingbar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Detail text arrived: the bar hides only if the matching gallery view already shows its
		 * image.
		 */
		public void onInfoSet(int position) {
			if (getGalleryChildAt(position) != null) {
				GalleryAdapter.GalleryImageView galleryImageView = getGalleryChildAt(position);
				if (galleryImageView.getPosition() == position) {
					if (galleryImageView.isImageSet()) {
						loadingbar.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Scans only the attached child views, matching on the position each view reports; returns
	 * null when none matches.
	 */
	private GalleryAdapter.GalleryImageView getGalleryChildAt(int position) {
		if (gallery_photo != null) {
			for (int i = 0; i < gallery_photo.getChildCount(); i++) {
				if (gallery_photo.getChildAt(i) instanceof GalleryAdapter.GalleryImageView) {
					if (((GalleryAdapter.GalleryImageView) gallery_photo.getChildAt(i))
							.getPosition() == position) {
						return (GalleryAdapter.GalleryImageView) gallery_photo.getChildAt(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Total item count carried in each metadata Bundle; getMetadata copies it forward.
	 */
	private int getCount() {
		return metadata.getInt("count");
	}

	// Offsets the position so the gallery can be scrolled in both directions
	private int toLoopablePostion(int position){
		// With count 5, position 2 gives 5000002, and onItemSelected recovers 2 with 5000002 % 5.
		return getCount() * 1000000 + position;
	}

	private int getPosition() {
		return metadata.getInt("position");
	}

	
	private boolean isInfoAvailable(int position) {
		return FileUtils.isDetailPageDataExisted(metadata.getLong("articleid"));
	}

	/**
	 * Reads the row at index `expected` for the current category into a new Bundle with the same
	 * keys as the intent extras, so it can replace `metadata` whole; returns null when no row
	 * exists.
	 */
	private Bundle getMetadata(int expected) {
		Bundle metadata = new Bundle();
		Cursor cursor = DBUtils.getSpecifiedDataFromSpecifiedTable(db, table,
				this.metadata.getInt("colcatcode"), expected, true);

		if (cursor.moveToNext()) {
			metadata.putLong("articleid", cursor.getLong(cursor
					.getColumnIndex("articleid")));
			metadata.putInt("colcatcode", cursor.getInt(cursor
					.getColumnIndex("colcatcode")));
			metadata.putString("abstract", cursor.getString(cursor
					.getColumnIndex("abstract")));// 摘要
			metadata.putString("contenturi", cursor.getString(cursor
					.getColumnIndex("contenturi")));
			metadata.putString("ruleid", cursor.getString(cursor
					.getColumnIndex("ruleid")));
			metadata.putString("title", cursor.getString(cursor
					.getColumnIndex("title")));
			metadata.putInt("topview", cursor.getInt(cursor
					.getColumnIndex("topview")));
			metadata.putString("pubtime", cursor.getString(cursor
					.getColumnIndex("pubtime")));
			 String thumburl=cursor.getString(cursor.getColumnIndex("thumburi"));
			 // Keeps only the part after "photo_cnml"; without the tag the path is kept whole.
			 if (thumburl.contains(TAG_PHOTOCNML))
				 thumburl=thumburl.substring(thumburl.indexOf(TAG_PHOTOCNML)+TAG_PHOTOCNML.length());
			 metadata.putString("thumburi",thumburl);
			// Copying count and the requested position keeps getCount and getPosition working
			// after the swap.
			metadata.putInt("count", getCount());
			metadata.putInt("position", expected);

			// The cursor is closed on both branches.
			cursor.close();
		} else {
			cursor.close();
			metadata = null;
		}

		return metadata;
	}
	
}
