/*
 * Shows saved photo items as square image cells, reading the collect table through DBUtils with
 * the flag `true` on every call. Each cell is a plain ImageView made in code, with a placeholder
 * image, sized `photosize` by `photosize`. On each bind the row at that position is queried, and
 * its full record plus `count` and `position` goes into a new Bundle set as the view's tag. The
 * thumbnail path is shortened after the `photo_cnml` marker and loaded asynchronously into the
 * cell by the shared BaseImageDownloader.
 */
package org.drarivel.xnews_es.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.BaseImageDownloader;

public class CollectPagePhotoViewAdapter extends BaseAdapter {

	private SQLiteDatabase db;
	private Context ctx;
	private static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";
	private BaseImageDownloader baseImageDownloader;
	/**
	 * Used both as the cell's layout size and as the size handed to the downloader, so the cell
	 * and the loaded image match.
	 */
	private int photosize;

	/**
	 * 
	 * @param ctx
	 *            传入上下文
	 * @param db
	 *            传入数据库
	 * @param baseImageDownloader
	 *            传入异步图片加载器
	 */
	public CollectPagePhotoViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader baseImageDownloader) {
		super();
		this.db = db;
		this.ctx = ctx;
		this.baseImageDownloader = baseImageDownloader;
		// Default edge comes from an integer resource; the four-argument constructor replaces it
		// afterwards.
		this.photosize = ctx.getResources().getInteger(
				R.integer.PHOTOPAGE_THUMBNAIL_SIZE);
	}

	public CollectPagePhotoViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader baseImageDownloader, int photosize) {
		this(ctx, db, baseImageDownloader);
		this.photosize = photosize;
	}

	@Override
	public int getCount() {
		// `true` here and in every row query keeps the count and the rows on the same set of saved
		// items.
		return DBUtils.getCollectCount(db, true); // 获取项目总数
	}

	@Override
	public Object getItem(int position) {
		String title = "";
		Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
				position, true); // 获取指定项目的Cursor
		if (cursor.moveToNext())
			title = cursor.getString(cursor
					.getColumnIndex("title")); // 新闻题目

		cursor.close();
		return title;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
				position, true); // 获取指定项目的Cursor
		if (cursor.moveToNext())
			id = cursor.getLong(cursor
					.getColumnIndex("articleid")); // 新闻唯一标识

		cursor.close();
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView v = null;

		if (position >= 0) {
			if (convertView == null) {
				// The cell is built in code with no layout file; the placeholder stays visible
				// until the download replaces it.
				v = new ImageView(ctx);
				// AbsListView.LayoutParams makes the cell exactly `photosize` square inside the
				// grid or list; CENTER_CROP fills that square without distortion.
				v.setLayoutParams(new AbsListView.LayoutParams(photosize,
						photosize));
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setPadding(0, 0, 0, 0);
				v.setImageResource(R.drawable.celldefaultimg);
			} else {
				v = (ImageView) convertView;
			}
			Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
					position, true); // 获取指定项目的Cursor
			// Cursor不为空
			if (cursor.moveToNext() && cursor.getCount() != 0) {
				// A new Bundle is made on each bind and set as the tag, so a recycled cell never
				// keeps the metadata of its former row.
				Bundle metadata = new Bundle();
				metadata.putLong("articleid",
						cursor.getLong(cursor
								.getColumnIndex("articleid"))); // 新闻唯一标识
				metadata.putInt("colcatcode",
						cursor.getInt(cursor
								.getColumnIndex("colcatcode"))); // 所属栏目码
				metadata.putString("abstract",
						cursor.getString(cursor
								.getColumnIndex("abstract"))); // 新闻摘要
				metadata.putString("contenturi",
						cursor.getString(cursor
								.getColumnIndex("contenturi"))); // 新闻正文地址
				metadata.putString("pubtime",
						cursor.getString(cursor
								.getColumnIndex("pubtime"))); // 发布时间
				metadata.putString("ruleid",
						cursor.getString(cursor
								.getColumnIndex("ruleid"))); // 新闻类型ID
				metadata.putString("thumburi",
						cursor.getString(cursor
								.getColumnIndex("thumburi"))); // 图片地址
				metadata.putString("title",
						cursor.getString(cursor
								.getColumnIndex("title"))); // 新闻题目
				metadata.putInt("topview",
						cursor.getInt(cursor
								.getColumnIndex("topview"))); // 是否HOT

				// Costs another query; with `position` it locates the item among all saved photos.
				metadata.putInt("count", getCount()); // 项目总数
				metadata.putInt("position", position); // 传入位置
				v.setTag(metadata); // 将新闻项目存入视图的tag中
				String thumburl = cursor.getString(cursor
						.getColumnIndex("thumburi")); // 缩略图地址
				// Same shortening as in the news adapter: "abc/photo_cnml/2.jpg" becomes "/2.jpg",
				// and a path without the marker is kept as it is.
				if (thumburl.contains("photo_cnml"))
					thumburl = thumburl.substring(thumburl
							.indexOf("photo_cnml") + "photo_cnml".length());

				String ruleid = cursor.getString(cursor
						.getColumnIndex("ruleid")); // 新闻类型ID
				// The downloader is shared, so its target size is set right before each download.
				baseImageDownloader.setBitmapWandH(photosize, photosize, null);
				baseImageDownloader.download(URL_SHOWIMG + ruleid + "&path="
						+ thumburl, v);
			}
			cursor.close();
		}
		// Returns null for a negative position.
		return v;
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
		return getCount() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	public int getPhotosize() {
		return photosize;
	}

	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}
}
