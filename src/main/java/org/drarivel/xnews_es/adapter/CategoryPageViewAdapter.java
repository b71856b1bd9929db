/*
 * Shows each category row from the database as a text list item, reading everything through
 * DBUtils by position and keeping no copy of the data. The count and every row are queried from
 * `db` on each call, so the list shows the table as it is at the moment of each call. getView
 * reuses a recycled view through the holder kept in its tag. It sets the view id to the category
 * code and picks the label column from a string resource, falling back to `cnname`. It also writes
 * `topview` and `colcatcode` into the holder's metadata, so whoever receives the view can read
 * them without another query.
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
import android.widget.TextView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;

/**
 * 类目分页视图适配器
 * 
 */
public class CategoryPageViewAdapter extends BaseAdapter {

	/**
	 * Shared with DBUtils for every count and row lookup; the adapter never closes it.
	 */
	private SQLiteDatabase db;
	private Context ctx;

	/**
	 * 类目分页视图适配器的构造函数
	 * 
	 * @param ctx
	 *            传入上下文
	 * @param db
	 *            传入数据库
	 */
	public CategoryPageViewAdapter(Context ctx, SQLiteDatabase db) {
		super();
		this.db = db;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		// Re-queried on every call, so a change to the table shows up after notifyDataSetChanged
		// without rebuilding the adapter.
		return DBUtils.getCategoryCount(db); // 获取栏目总数
	}

	@Override
	public Object getItem(int position) {
		// Items carry no object here; the category code is reachable through getItemId and the
		// row's metadata.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Stays 0 when the query returns no row for this position.
		long id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromCategoryListTable(db,
				position); // 获取指定栏目的Cursor
		if (cursor.moveToNext())
			id = cursor.getLong(cursor
					.getColumnIndex("colcatcode")); // 栏目编码
		// Each lookup opens its own cursor and closes it before returning, so no cursor outlives
		// the call.
		cursor.close();

		return id;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		// A negative position skips all binding, and null is returned.
		if (position >= 0) {
			CategoryViewHolder cViewHolder;
			if (convertView == null) {
				// 通过inflate方法获取到view
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.categorylist_item, null);
				cViewHolder = new CategoryViewHolder();
				cViewHolder.text = (TextView) convertView
						.findViewById(R.id.textView_category);
				convertView.setTag(cViewHolder);
			} else {
				cViewHolder = (CategoryViewHolder) convertView.getTag();
			}

			// Narrowed to int because View ids are int; this calls getItemId, which queries the
			// same row a second time.
			convertView.setId((int) getItemId(position)); // 用于标识视图，将栏目编码传给视图id

			Cursor cursor = DBUtils.getSpecifiedDataFromCategoryListTable(db,
					position); // 获取指定栏目的Cursor
			if (cursor.moveToNext()) {
				String COLUMN_NAME = ctx
						.getString(R.string.COLUMN_NAME); // 获取栏目名所在的列名
				// The resource names the preferred label column; an empty string there means that
				// the Chinese name in `cnname` is shown instead.
				if (COLUMN_NAME == null || cursor.getString(
						cursor.getColumnIndex(COLUMN_NAME)).equals(""))
					cViewHolder.text.setText(cursor.getString(cursor
							.getColumnIndex("cnname"))); // 栏目中文名
				else
					cViewHolder.text
							.setText(cursor.getString(cursor
									.getColumnIndex(COLUMN_NAME))); // 栏目名
				// Metadata lives on the holder and so travels with a recycled view; both keys are
				// overwritten on each bind, which keeps them in step with the row now shown.
				cViewHolder.metadata
						.putInt(
								"topview",
								cursor.getInt(cursor
										.getColumnIndex("topview"))); // 是否HOT
				cViewHolder.metadata
						.putInt(
								"colcatcode",
								cursor.getInt(cursor
										.getColumnIndex("colcatcode"))); // 栏目码
			}
			cursor.close();
			v = convertView;
		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are category codes, but they are not declared stable, so the list does not rely on
		// them across data changes.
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

	/**
	 * 当前栏目视图holder
	 * 
	 */
	class CategoryViewHolder extends ViewHolder {
		/**
		 * Label view found once at inflation and reused on every later bind of the same view.
		 */
		TextView text;
	}
}
