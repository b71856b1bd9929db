/*
 * Lists the columns (栏目) stored in a table whose name the caller picks, each row as a checkable
 * item. The count, the id and each row are all read through DBUtils by position in that table.
 * Each call opens and closes its own cursor. getView shows the Chinese name and ticks the item
 * when the row's `visible` value is 1.
 */
package org.drarivel.xnews_es.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;

/**
 * 栏目设置视图适配器
 * 
 */
public class ColumnSettingsViewAdapter extends BaseAdapter {

	private Context ctx;
	private SQLiteDatabase db;
	/**
	 * Fixed at construction and passed to every count and row query, so one adapter always reads a
	 * single table.
	 */
	private final String TABLE_COLUMN_LIST;

	/**
	 * 
	 * @param ctx
	 *            传入上下文
	 * @param db
	 *            传入数据库
	 * @param TABLE_COLUMN_LIST
	 *            传入栏目表类型
	 */
	public ColumnSettingsViewAdapter(Context ctx, SQLiteDatabase db,
			String TABLE_COLUMN_LIST) {
		super();
		this.ctx = ctx;
		this.db = db;
		this.TABLE_COLUMN_LIST = TABLE_COLUMN_LIST;
	}

	@Override
	public int getCount() {
		// Re-queried on every call, so changes to the table appear after notifyDataSetChanged.
		return DBUtils.getColumnCount(db, TABLE_COLUMN_LIST); // 获取栏目总数
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Holds the `colcatcode` of the row, or 0 when no row exists at this position.
		int id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromColumnListTable(db,
				TABLE_COLUMN_LIST, position); // 获取指定栏目的Cursor
		if (cursor.moveToNext())
			id = cursor.getInt(cursor
					.getColumnIndex("colcatcode")); // 栏目码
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

		if (position >= 0) {
			ColumnViewHolder cViewHolder;
			if (convertView == null) {
				// 通过inflate方法获取到view
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.columnlist_item, null);
				// Full width, with a height in pixels taken from an integer resource; it is set
				// only when the view is first inflated, and recycled views keep it.
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT,
								ctx
										.getResources()
										.getInteger(
												R.integer.COLUMNLIST_ITEM_HEIGHT)));
				cViewHolder = new ColumnViewHolder();
				cViewHolder.checkedTextView = (CheckedTextView) convertView
						.findViewById(R.id.checkedTextView);
				convertView.setTag(cViewHolder);
			} else {
				cViewHolder = (ColumnViewHolder) convertView.getTag();
			}

			Cursor cursor = DBUtils.getSpecifiedDataFromColumnListTable(db,
					TABLE_COLUMN_LIST, position); // 获取指定栏目的Cursor
			if (cursor.moveToNext()) {
				cViewHolder.checkedTextView.setText(cursor.getString(cursor
						.getColumnIndex("cnname"))); // 栏目中文名
				// Only a `visible` value of exactly 1 gives a ticked item; 0 or any other value
				// leaves it unchecked.
				cViewHolder.checkedTextView.setChecked(cursor.getInt(cursor
						.getColumnIndex("visible")) == 1); // 栏目可见 1:
																			// 可见 0:
																			// 不可见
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
	 * 栏目新闻项目视图holder
	 * 
	 */
	public class ColumnViewHolder {
		public CheckedTextView checkedTextView;
	}

}
