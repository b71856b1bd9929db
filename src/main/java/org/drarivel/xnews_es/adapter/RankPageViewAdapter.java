/*
 * Fills a ranking list for one category with three kinds of rows: text only, text with a photo
 * thumbnail, and text with a video thumbnail. getItemViewType picks the kind for each row: video
 * for every row of the COLCATCODE_VIDEORANK category, otherwise image when the row's thumburi is
 * not blank. getView then inflates or reuses the matching layout through a TextTypeViewHolder or
 * ImageTypeViewHolder kept in the view's tag. Each lookup queries DBUtils for a single row and
 * closes the cursor. Bound rows show the title and a ratio line, store the row's fields in the
 * holder's metadata, and image and video rows start a thumbnail download through the supplied
 * BaseImageDownloader.
 */
package org.drarivel.xnews_es.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.BaseImageDownloader;

public class RankPageViewAdapter extends BaseAdapter {
	private Context ctx;
	private SQLiteDatabase db;
	/**
	 * Category used by every query; starts at 17 unless a constructor or setColcatcode supplies
	 * another.
	 */
	private int colcatcode = 17;

	private static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";

	private BaseImageDownloader baseImageDownloader;
	/**
	 * Square size requested for thumbnails; the NEWSPAGE_THUMBNAIL_SIZE resource unless the
	 * six-argument constructor or setPhotosize replaces it.
	 */
	private int photosize;

	/**
	 * Category whose rows are all treated as videos; fixed for the adapter's lifetime.
	 */
	private final int COLCATCODE_VIDEORANK;

	/**
	 * Values returned by getItemViewType; they must stay within 0..2 because getViewTypeCount
	 * returns 3.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;

	public RankPageViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader idown, int colcatcodeVideoRank) {
		this.db = db;
		this.ctx = ctx;
		this.COLCATCODE_VIDEORANK = colcatcodeVideoRank;

		// The downloader is supplied by the caller rather than built here.
		this.baseImageDownloader = idown;
		this.photosize = ctx.getResources().getInteger(
				R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}

	public RankPageViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader idown, int colcatcodeVideoRank,
			int colcatcode) {
		// Chains to the four-argument constructor, then replaces the default category.
		this(ctx, db, idown, colcatcodeVideoRank);
		this.colcatcode = colcatcode;
		this.photosize = ctx.getResources().getInteger(
				R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}

	public RankPageViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader idown, int colcatcodeVideoRank,
			int colcatcode, int photosize) {
		// photosize is assigned last, so it overrides the resource value that both earlier
		// constructors set.
		this(ctx, db, idown, colcatcodeVideoRank, colcatcode);
		this.photosize = photosize;
	}

	@Override
	public int getCount() {
		// No cap is applied; the count comes straight from DBUtils for the current category.
		return DBUtils.getRankCount(db, colcatcode);
	}

	@Override
	public Object getItem(int position) {
		String title = "";
		Cursor cursor = DBUtils.getSpecifiedDataFromRankListTable(db,
				colcatcode, position);
		if (cursor.moveToNext()) {
			title = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
		return title;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromRankListTable(db,
				colcatcode, position);
		if (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex("articleid"));
		}
		cursor.close();
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_TEXT;
		// In the video category every row is TYPE_VIDEO and no query runs.
		if (colcatcode == COLCATCODE_VIDEORANK) {
			type = TYPE_VIDEO;
		} else {
			Cursor cursor = DBUtils.getSpecifiedDataFromRankListTable(db,
					colcatcode, position);
			String thumburi = null;
			if (cursor.moveToNext()) {
				thumburi = cursor
						.getString(cursor.getColumnIndex("thumburi"));
			}
			cursor.close();
			// A null, empty or all-space thumburi gives TYPE_TEXT; for example "  " trims to ""
			// and yields text.
			if (thumburi != null && !thumburi.trim().equals("")) {
				type = TYPE_IMAGE;
			} else {
				type = TYPE_TEXT;
			}
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		if (position >= 0 && colcatcode != 0) {
			TextTypeViewHolder tViewHolder = null;
			ImageTypeViewHolder iViewHolder = null;
			// The type is worked out first so the layout and holder can be matched to it.
			int type = this.getItemViewType(position);

			// Fresh view: inflate the layout for the type and keep its child views in a holder
			// stored as the tag, so later binds skip findViewById.
			if (convertView == null) {
				switch (type) {
				case TYPE_TEXT:
					convertView = LayoutInflater.from(ctx).inflate(
							R.layout.list_item_text, null);
					tViewHolder = new TextTypeViewHolder();
					tViewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					tViewHolder.digest = (TextView) convertView
							.findViewById(R.id.digest);
					convertView.setTag(tViewHolder);
					break;
				case TYPE_IMAGE:
					convertView = LayoutInflater.from(ctx).inflate(
							R.layout.list_item_withimage, null);
					iViewHolder = new ImageTypeViewHolder();
					iViewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					iViewHolder.digest = (TextView) convertView
							.findViewById(R.id.digest);
					iViewHolder.img = (ImageView) convertView
							.findViewById(R.id.img);
					convertView.setTag(iViewHolder);
					break;
				case TYPE_VIDEO:
					convertView = LayoutInflater.from(ctx).inflate(
							R.layout.videolist_item_withimage, null);
					iViewHolder = new ImageTypeViewHolder();
					iViewHolder.title = (TextView) convertView
							.findViewById(R.id.title);
					iViewHolder.digest = (TextView) convertView
							.findViewById(R.id.digest);
					iViewHolder.img = (ImageView) convertView
							.findViewById(R.id.img);
					convertView.setTag(iViewHolder);
					break;
				default:
					break;
				}
			} else {
				// Recycled view: reuse its holder if the holder class fits the type, otherwise
				// inflate a new layout; a text row offered for an image row is rebuilt.
				switch (type) {
				case TYPE_TEXT:
					if (convertView.getTag() instanceof TextTypeViewHolder) {
						tViewHolder = (TextTypeViewHolder) convertView.getTag();
					} else if (convertView.getTag() instanceof ImageTypeViewHolder) {
						convertView = LayoutInflater.from(ctx).inflate(
								R.layout.list_item_text, null);
						tViewHolder = new TextTypeViewHolder();
						tViewHolder.title = (TextView) convertView
								.findViewById(R.id.title);
						tViewHolder.digest = (TextView) convertView
								.findViewById(R.id.digest);
						convertView.setTag(tViewHolder);
					}
					break;
				case TYPE_IMAGE:
					if (convertView.getTag() instanceof ImageTypeViewHolder) {
						iViewHolder = (ImageTypeViewHolder) convertView
								.getTag();
					} else if (convertView.getTag() instanceof TextTypeViewHolder) {
						convertView = LayoutInflater.from(ctx).inflate(
								R.layout.list_item_withimage, null);
						iViewHolder = new ImageTypeViewHolder();
						iViewHolder.title = (TextView) convertView
								.findViewById(R.id.title);
						iViewHolder.digest = (TextView) convertView
								.findViewById(R.id.digest);
						iViewHolder.img = (ImageView) convertView
								.findViewById(R.id.img);
						convertView.setTag(iViewHolder);
					}
					break;
				case TYPE_VIDEO:
					// Video rows share ImageTypeViewHolder with image rows and differ only in the
					// inflated layout.
					if (convertView.getTag() instanceof ImageTypeViewHolder) {
						iViewHolder = (ImageTypeViewHolder) convertView
								.getTag();
					} else if (convertView.getTag() instanceof TextTypeViewHolder) {
						convertView = LayoutInflater.from(ctx).inflate(
								R.layout.videolist_item_withimage, null);
						iViewHolder = new ImageTypeViewHolder();
						iViewHolder.title = (TextView) convertView
								.findViewById(R.id.title);
						iViewHolder.digest = (TextView) convertView
								.findViewById(R.id.digest);
						iViewHolder.img = (ImageView) convertView
								.findViewById(R.id.img);
						convertView.setTag(iViewHolder);
					}
					break;
				default:
					break;
				}
			}

			// The row is queried after the view is ready; if no row exists, the view keeps
			// whatever it showed before.
			Cursor cursor = DBUtils.getSpecifiedDataFromRankListTable(db,
					colcatcode, position);
			if (cursor.moveToNext()) {
				switch (type) {
				case TYPE_TEXT:
					tViewHolder.title
							.setText(cursor.getString(cursor
									.getColumnIndex("title")));
					// Digest joins str_record, ": ", the ratio column and str_count with no extra
					// spaces.
					tViewHolder.digest
							.setText(ctx.getString(R.string.str_record)
									+ ": "
									+ cursor.getString(cursor
											.getColumnIndex("ratio"))
									+ ctx.getString(R.string.str_count));

					// The holder's metadata keys are overwritten on each bind, so a recycled
					// holder carries the current row's values.
					tViewHolder.metadata.putLong("articleid", cursor
							.getLong(cursor.getColumnIndex("articleid")));
					tViewHolder.metadata.putInt("colcatcode", colcatcode);

					tViewHolder.metadata.putString("abstract", cursor
							.getString(cursor
									.getColumnIndex("abstract")));
					tViewHolder.metadata
							.putString(
									"contenturi",
									cursor.getString(cursor
											.getColumnIndex("contenturi")));
					tViewHolder.metadata.putString("pubtime", cursor
							.getString(cursor
									.getColumnIndex("pubtime")));
					tViewHolder.metadata.putString("ruleid", cursor
							.getString(cursor
									.getColumnIndex("ruleid")));
					tViewHolder.metadata.putString("thumburi", cursor
							.getString(cursor
									.getColumnIndex("thumburi")));
					tViewHolder.metadata.putString("title", cursor
							.getString(cursor
									.getColumnIndex("title")));
					tViewHolder.metadata.putInt("topview", cursor
							.getInt(cursor
									.getColumnIndex("topview")));
					// count is the full, uncapped getCount, position is the list position, and
					// type "rank" marks where the data came from.
					tViewHolder.metadata.putInt("count", this.getCount());
					tViewHolder.metadata.putInt("position", position);
					tViewHolder.metadata.putString("type", "rank");
					break;
				case TYPE_IMAGE:
				// Image and video rows bind alike; only the marker stripped from thumburi differs.
				case TYPE_VIDEO:

					iViewHolder.title
							.setText(cursor.getString(cursor
									.getColumnIndex("title")));
					iViewHolder.digest
							.setText(ctx.getString(R.string.str_record)
									+ ": "
									+ cursor.getString(cursor
											.getColumnIndex("ratio"))
									+ ctx.getString(R.string.str_count));

					iViewHolder.metadata.putLong("articleid", cursor
							.getLong(cursor.getColumnIndex("articleid")));
					iViewHolder.metadata.putInt("colcatcode", colcatcode);

					iViewHolder.metadata.putString("abstract", cursor
							.getString(cursor
									.getColumnIndex("abstract")));
					iViewHolder.metadata
							.putString(
									"contenturi",
									cursor.getString(cursor
											.getColumnIndex("contenturi")));
					iViewHolder.metadata.putString("pubtime", cursor
							.getString(cursor
									.getColumnIndex("pubtime")));
					iViewHolder.metadata.putString("ruleid", cursor
							.getString(cursor
									.getColumnIndex("ruleid")));
					iViewHolder.metadata.putString("thumburi", cursor
							.getString(cursor
									.getColumnIndex("thumburi")));
					iViewHolder.metadata.putString("title", cursor
							.getString(cursor
									.getColumnIndex("title")));
					iViewHolder.metadata.putInt("topview", cursor
							.getInt(cursor
									.getColumnIndex("topview")));
					iViewHolder.metadata.putInt("count", this.getCount());
					iViewHolder.metadata.putInt("position", position);
					iViewHolder.metadata.putString("type", "rank");

					String thumburl = cursor
							.getString(cursor
									.getColumnIndex("thumburi"));
					// keep only the path after the "video_cnml"/"photo_cnml" marker
					if (colcatcode == COLCATCODE_VIDEORANK) {
						// In the video category, "v/video_cnml/a.jpg" becomes "/a.jpg"; a path
						// without the marker is used whole.
						if (thumburl.contains("video_cnml")) {
							thumburl = thumburl
									.substring(thumburl.indexOf("video_cnml") + "video_cnml"
											.length());
						}
					} else {
						// Same trimming for photos: text after the first "photo_cnml" is kept.
						if (thumburl.contains("photo_cnml")) {
							thumburl = thumburl
									.substring(thumburl.indexOf("photo_cnml") + "photo_cnml"
											.length());
						}
					}

					String ruleid = cursor
							.getString(cursor
									.getColumnIndex("ruleid"));
					// Requests a photosize-square bitmap before starting the download into the
					// row's img.
					baseImageDownloader.setBitmapWandH(photosize, photosize,
							null);
					baseImageDownloader
							.download(URL_SHOWIMG + ruleid + "&path="
									+ thumburl, iViewHolder.img);
					break;
				default:
					break;
				}
			}
			// Closed whether or not a row was found.
			cursor.close();
			// This may be a newly inflated view rather than the convertView that was passed in.
			row = convertView;
		}

		return row;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0, 1, 2) so ListView recycles views by
		// type.
		return 3;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return this.getCount() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	public int getColcatcode() {
		return colcatcode;
	}

	/**
	 * A new category changes getCount and getItemViewType; call notifyDataSetChanged afterwards so
	 * the list queries again.
	 */
	public void setColcatcode(int colcatcode) {
		this.colcatcode = colcatcode;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}
	
	public int getPhotosize() {
		return photosize;
	}

	/**
	 * Affects only downloads started after the change.
	 */
	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}
}
