/*
 * Builds the rows of the saved-news list from the collect table, which is read through DBUtils
 * with the flag `false` on every call. Each row is either text-only or with a thumbnail, chosen by
 * whether `thumburi` is blank. getView first works out the type and then gets a matching layout:
 * it inflates a new one, reuses a recycled one whose holder matches, or replaces a recycled one
 * built for the other type. It then queries the row again, fills the title and digest, and copies
 * the whole record plus `count`, `position` and `type` into the holder's metadata. For image rows
 * it shortens the stored thumbnail path and starts an asynchronous download into the ImageView
 * through the shared BaseImageDownloader, sized to `photosize`.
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

/**
 * 收藏下的新闻项目列表视图适配器
 * 
 */
public class CollectPageNewsViewAdapter extends BaseAdapter {

	private SQLiteDatabase db;
	private Context ctx;
	/**
	 * Both type values must stay within 0..getViewTypeCount()-1, as the list requires.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;
	/**
	 * The rule id is appended right after this prefix, and `&path=` plus the thumbnail path follow
	 * it.
	 */
	private static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";
	/**
	 * Edge length passed to the downloader for both width and height; it is read at each bind, so
	 * a change through the setter affects only rows bound afterwards.
	 */
	private int photosize;
	private BaseImageDownloader baseImageDownloader;

	/**
	 * 
	 * @param ctx
	 *            传入上下文
	 * @param db
	 *            传入数据库
	 * @param baseImageDownloader
	 *            异步加载图片
	 */
	public CollectPageNewsViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader baseImageDownloader) {
		super();
		this.db = db;
		this.ctx = ctx;
		this.baseImageDownloader = baseImageDownloader;
		// Default edge comes from an integer resource; the four-argument constructor overrides it
		// afterwards.
		this.photosize = ctx.getResources().getInteger(
				R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}

	public CollectPageNewsViewAdapter(Context ctx, SQLiteDatabase db,
			BaseImageDownloader baseImageDownloader, int photosize) {
		// Runs the three-argument constructor first, so the resource is still read before
		// `photosize` is replaced.
		this(ctx, db, baseImageDownloader);
		this.photosize = photosize;
	}

	@Override
	public int getCount() {
		// Every collect query in this class passes `false`, so the count and the per-position rows
		// come from the same set; the photo adapter passes `true`.
		return DBUtils.getCollectCount(db, false); // 获取项目总数
	}

	@Override
	public Object getItem(int position) {
		// Falls back to an empty title when no row exists at this position.
		String title = "";
		Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
				position, false); // 获取指定项目的Cursor
		if (cursor.moveToNext())
			title = cursor.getString(cursor
					.getColumnIndex("title")); // 新闻题目

		cursor.close();
		return title;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when no row exists at this position.
		long id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
				position, false); // 获取指定项目的Cursor
		if (cursor.moveToNext())
			id = cursor.getLong(cursor
					.getColumnIndex("articleid")); // 新闻唯一标识

		cursor.close();
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: a `thumburi` of null or "   " (blank once trimmed) leaves TYPE_TEXT, and any
		// non-blank path gives TYPE_IMAGE.
		int type = TYPE_TEXT; // 视图类型，初值为 0
		String thumburi = null;
		Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
				position, false); // 获取指定项目的Cursor
		if (cursor.moveToNext())
			thumburi = cursor.getString(cursor
					.getColumnIndex("thumburi")); // 检查新闻项目的缩略图地址字段是否为空

		cursor.close();
		// 如果缩略图地址不为空，则将视图类型设为 1
		if (thumburi != null && !thumburi.trim().equals(""))
			type = TYPE_IMAGE;

		return type;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View v = null;

		if (position >= 0) {
			// 声明每个项目中图片 ,标题,描述的引用
			ImageTypeViewHolder iViewHolder = null;
			TextTypeViewHolder tViewHolder = null;

			// 我们还是按照视图类型进行判断
			int type = getItemViewType(position);
			// 第一次绑定数据的时候，我们的convertView通常为空，所以创建一个新的视图
			if (convertView == null) {
				// 通过inflate方法获取到view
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
				}
				// 如果缓存池中有对应的缓存，则直接通过tag找到缓存的视图
			} else {
				switch (type) {
				case TYPE_TEXT:
					// The list may hand back a view of either layout; a holder of the other type
					// means the view cannot be reused and is replaced by a new text layout.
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
					// Same swap as for text rows: a view that holds a text holder lacks the
					// ImageView, so the image layout is inflated afresh.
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
				}
			}

			// A third query for the same position (after getItemViewType); the binding below reads
			// only from this cursor.
			Cursor cursor = DBUtils.getSpecifiedDataFromCollectListTable(db,
					position, false); // 获取指定项目的Cursor
			if (cursor.moveToNext()) {
				switch (type) {
				case TYPE_TEXT:
					tViewHolder.title.setText(cursor.getString(cursor
							.getColumnIndex("title"))); // 新闻题目
					tViewHolder.digest
							.setText(cursor
									.getString(cursor
											.getColumnIndex("abstract"))); // 新闻摘要

					// The metadata copies the full stored record, so the receiver of this view can
					// open the article without querying again.
					tViewHolder.metadata
							.putLong(
									"articleid",
									cursor.getLong(cursor
											.getColumnIndex("articleid"))); // 新闻唯一标识
					tViewHolder.metadata
							.putInt(
									"colcatcode",
									cursor.getInt(cursor
											.getColumnIndex("colcatcode"))); // 所属栏目码
					tViewHolder
							.metadata
							.putString(
									"abstract",
									cursor.getString(cursor
											.getColumnIndex("abstract"))); // 新闻摘要
					tViewHolder
							.metadata
							.putString(
									"contenturi",
									cursor.getString(cursor
											.getColumnIndex("contenturi"))); // 新闻正文地址
					tViewHolder.metadata.putString("pubtime",
							cursor.getString(cursor
									.getColumnIndex("pubtime"))); // 发布时间
					tViewHolder.metadata
							.putString(
									"ruleid",
									cursor.getString(cursor
											.getColumnIndex("ruleid"))); // 新闻类型ID
					tViewHolder
							.metadata
							.putString(
									"thumburi",
									cursor.getString(cursor
											.getColumnIndex("thumburi"))); // 图片地址
					tViewHolder.metadata
							.putString(
									"title",
									cursor.getString(cursor
											.getColumnIndex("title"))); // 新闻题目
					tViewHolder
							.metadata
							.putInt(
									"topview",
									cursor.getInt(cursor
											.getColumnIndex("topview"))); // 是否HOT
					// Another query runs here; together with `position` it tells the receiver
					// where the item sits among all saved items.
					tViewHolder.metadata.putInt("count", getCount()); // 项目总数
					tViewHolder.metadata.putInt("position", position); // 传入当前位置
					// Marks the metadata as coming from the saved-news list.
					tViewHolder.metadata.putString("type", "collect"); // 视图类型
					break;

				case TYPE_IMAGE:
					iViewHolder.title.setText(cursor.getString(cursor
							.getColumnIndex("title"))); // 新闻题目
					iViewHolder.digest.setText(cursor.getString(cursor
							.getColumnIndex("abstract"))); // 新闻摘要

					iViewHolder
							.metadata
							.putLong(
									"articleid",
									cursor.getLong(cursor
											.getColumnIndex("articleid"))); // 新闻唯一标识
					iViewHolder
							.metadata
							.putInt(
									"colcatcode",
									cursor.getInt(cursor
											.getColumnIndex("colcatcode"))); // 所属栏目码
					iViewHolder
							.metadata
							.putString(
									"abstract",
									cursor.getString(cursor
											.getColumnIndex("abstract"))); // 新闻摘要
					iViewHolder
							.metadata
							.putString(
									"contenturi",
									cursor.getString(cursor
											.getColumnIndex("contenturi"))); // 新闻正文地址
					iViewHolder.metadata
							.putString("pubtime",
									cursor.getString(cursor
											.getColumnIndex("pubtime"))); // 发布时间
					iViewHolder
							.metadata
							.putString(
									"ruleid",
									cursor.getString(cursor
											.getColumnIndex("ruleid"))); // 新闻类型ID
					iViewHolder
							.metadata
							.putString(
									"thumburi",
									cursor.getString(cursor
											.getColumnIndex("thumburi"))); // 图片地址
					iViewHolder.metadata
							.putString(
									"title",
									cursor.getString(cursor
											.getColumnIndex("title"))); // 新闻题目
					iViewHolder
							.metadata
							.putInt(
									"topview",
									cursor.getInt(cursor
											.getColumnIndex("topview"))); // 是否HOT
					iViewHolder.metadata.putInt("count", getCount()); // 项目总数
					iViewHolder.metadata.putInt("position", position); // 传入当前位置
					iViewHolder.metadata.putString("type", "collect"); // 视图类型

					String thumburl = cursor.getString(cursor
							.getColumnIndex("thumburi")); // 缩略图地址
					// Keeps only what follows the first `photo_cnml`. Example:
					// "abc/photo_cnml/2.jpg" has indexOf 4, plus 10 gives 14, and the result is
					// "/2.jpg". A path without the marker is sent unchanged.
					if (thumburl.contains("photo_cnml"))
						thumburl = thumburl.substring(thumburl
								.indexOf("photo_cnml")
								+ "photo_cnml".length());

					String ruleid = cursor.getString(cursor
							.getColumnIndex("ruleid")); // 新闻类型ID
					// The downloader is shared, so its size is set just before each download; the
					// call order matters.
					baseImageDownloader.setBitmapWandH(photosize, photosize,
							null);
					// The request has the form prefix + ruleid + "&path=" + path, and the
					// downloader later fills `iViewHolder.img` with the result.
					baseImageDownloader.download(URL_SHOWIMG + ruleid + "&path="
							+ thumburl, iViewHolder.img);
					break;
				}
			}

			cursor.close();
			v = convertView;
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (TEXT and IMAGE).
		return 2;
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

	/**
	 * Affects only rows bound afterwards; views already shown keep the size they were loaded with.
	 */
	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}

}
