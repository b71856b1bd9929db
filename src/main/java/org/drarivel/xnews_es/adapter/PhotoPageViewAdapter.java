/*
 * Feeds photo thumbnails for one category, chosen by colcatcode, into a GridView, running a fresh
 * DBUtils query for each position and closing the cursor each time. The count is capped at eight,
 * and any grid other than gridView_top starts reading after those rows, so one adapter can serve a
 * top grid and a grid below it. getView tags each ImageView with the row's fields as a Bundle and
 * sends a thumbnail URL to this adapter's BaseImageDownloader. colcatcode starts at 0, so
 * setColcatcode must be given a nonzero code before any cell is counted or built.
 */
package org.drarivel.xnews_es.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.BaseImageDownloader;

public class PhotoPageViewAdapter extends BaseAdapter {
	private Context ctx;
	private SQLiteDatabase db;
	/**
	 * Category code for every query; while it is 0, getCount returns 0 and getView builds no cell.
	 */
	private int colcatcode;
	private BaseImageDownloader baseImageDownloader;
	/**
	 * Side length in pixels of each square cell and of the requested bitmap; read from a resource
	 * but replaceable through setPhotosize.
	 */
	private int photosize;
	/**
	 * Compared with the parent in getView to decide whether positions are shifted past the first
	 * getCount rows.
	 */
	private GridView gridView_top;

	/**
	 * getView appends the row's ruleid, then "&path=" and the trimmed thumbnail path.
	 */
	protected static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";

	public PhotoPageViewAdapter(Context ctx, SQLiteDatabase db,
			GridView gridView_top) {
		this.db = db;
		this.ctx = ctx;
		// Placeholder bitmap handed to the downloader, decoded once per adapter.
		Bitmap defaultBm = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.photorefresh);
		baseImageDownloader = new BaseImageDownloader(ctx, defaultBm);
		this.gridView_top = gridView_top;
		photosize = ctx.getResources().getInteger(
				R.integer.PHOTOPAGE_THUMBNAIL_SIZE);
	}

	@Override
	public int getCount() {
		int photoCount = 0;
		// With no category set the count stays 0 and no query runs.
		if (colcatcode != 0) {
			photoCount = DBUtils.getPhotoCount(db, colcatcode);
			// Capped at eight: with 12 stored photos this returns 8, which getView also uses as
			// the offset for other grids.
			if (photoCount > 8) {
				photoCount = 8;
			}
		}
		return photoCount;
	}

	@Override
	public Object getItem(int position) {
		String title = "";
		// One query per call; returns "" when the position has no row.
		Cursor cursor = DBUtils.getSpecifiedDataFromPhotoListTable(db,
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
		// One query per call; returns 0 when the position has no row.
		Cursor cursor = DBUtils.getSpecifiedDataFromPhotoListTable(db,
				colcatcode, position);
		if (cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex("articleid"));
		}
		cursor.close();
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview = null;
		int position_rel = position;
		// views outside the top grid continue after the top grid's items
		if (!parent.equals(gridView_top)) {
			// With 12 photos getCount is 8, so position 2 in a grid other than gridView_top reads
			// row 10.
			position_rel = position + getCount();
		}

		if (position_rel >= 0 && colcatcode != 0) {
			// A new cell is sized photosize square and center-cropped; a recycled one is cast to
			// ImageView and keeps its settings.
			if (convertView == null) {
				imageview = new ImageView(ctx);
				imageview.setLayoutParams(new GridView.LayoutParams(
						this.photosize, this.photosize));
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageview.setPadding(0, 0, 0, 0);
			} else {
				imageview = (ImageView) convertView;
			}
			Cursor cursor = DBUtils.getSpecifiedDataFromPhotoListTable(db,
					colcatcode, position_rel);
			// If no row exists at position_rel, the cell is returned without a new tag or
			// download.
			if (cursor.moveToNext() && cursor.getCount() != 0) {
				// The tag copies the row's fields so code holding only the view can read the
				// article's data.
				Bundle metadata = new Bundle();
				metadata.putLong("articleid",
						cursor.getLong(cursor.getColumnIndex("articleid")));
				metadata.putInt("colcatcode", colcatcode);
				metadata.putString("contenturi", cursor.getString(cursor
						.getColumnIndex("contenturi")));
				metadata.putInt("topview",
						cursor.getInt(cursor.getColumnIndex("topview")));
				metadata.putString("title",
						cursor.getString(cursor.getColumnIndex("title")));
				metadata.putString("abstract",
						cursor.getString(cursor.getColumnIndex("abstract")));
				metadata.putString("ruleid",
						cursor.getString(cursor.getColumnIndex("ruleid")));
				metadata.putString("thumburi",
						cursor.getString(cursor.getColumnIndex("thumburi")));
				metadata.putString("pubtime",
						cursor.getString(cursor.getColumnIndex("pubtime")));
				// This count is capped at 16, not at the 8 that getCount uses; with 20 photos it
				// stores 16.
				metadata.putInt("count", Math.min(DBUtils.getPhotoCount(db, colcatcode), 16));
				metadata.putInt("position", position_rel);
				imageview.setTag(metadata);
				String thumburl = cursor.getString(cursor
						.getColumnIndex("thumburi"));
				// Keeps only what follows the first "photo_cnml": "x/photo_cnml/a/b.jpg" becomes
				// "/a/b.jpg"; a path without the marker is used whole.
				if (thumburl.contains("photo_cnml")) {
					thumburl = thumburl
							.substring(thumburl.indexOf("photo_cnml") + "photo_cnml"
									.length());
				}
				String ruleid = cursor.getString(cursor
						.getColumnIndex("ruleid"));
				// Requests a photosize-square bitmap for the download that follows.
				baseImageDownloader.setBitmapWandH(this.photosize,
						this.photosize, null);
				baseImageDownloader.download(URL_SHOWIMG + ruleid + "&path="
						+ thumburl, imageview);
			}
			// Closed whether or not a row was found.
			cursor.close();
		}

		return imageview;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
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
	 * Cells already built keep their layout size; only cells created and downloads started
	 * afterwards use the new value.
	 */
	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}
}
