/*
 * Supplies list rows for videos stored in the local SQLite database, one database row per list
 * position. getCount caps the stored video count at an adjustable capacity. getView queries the
 * row for a position, fills a new or recycled row holder with title, abstract and a metadata
 * bundle, then has the supplied image downloader fetch the thumbnail into the row's image view.
 * Each query cursor is closed before its method returns.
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
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.BaseImageDownloader;

/**
 * 
 * 视频适配器
 *
 */
public class VideoPageViewAdapter extends BaseAdapter {

	/**
	 * Initial row limit that getCount applies until setCapacity changes it.
	 */
	public static final int DEFAULT_CAPACITY = 20;
	public static final int INCREMENT_CAPACITY = 20;
	public static final int MAX_CAPACITY = 200;
	/**
	 * Thumbnail request prefix; getView appends the row's rule id, then "&path=" and the trimmed
	 * thumbnail path.
	 */
	private static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";
	private SQLiteDatabase db;
	private Context ctx;
	private int capacity = DEFAULT_CAPACITY;
	private BaseImageDownloader baseImageDownloader;
	private int photosize;
	public VideoPageViewAdapter(Context ctx,SQLiteDatabase db,BaseImageDownloader baseImageDownloader){
		this.db=db;
		this.ctx=ctx;
		this.baseImageDownloader=baseImageDownloader;
		// The default size comes from an integer resource; the four-argument constructor
		// overwrites it afterwards.
		photosize=ctx.getResources().getInteger(R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}


	public VideoPageViewAdapter(Context ctx,
								SQLiteDatabase db, BaseImageDownloader baseImageDownloader, int photosize) {
		this(ctx,db,baseImageDownloader);
		this.photosize = photosize;
	}

	@Override
	public int getCount() {
		int count = getVideoCount();
		// Smaller of stored count and capacity: 35 videos with capacity 20 give 20, and 12 videos
		// give 12.
		count = capacity >= count ? count : capacity;
		return count;
	}
	
	public int getVideoCount(){
		// Queries the database on every call, so getCount, isEmpty and getView each trigger a
		// count.
		return DBUtils.getVideoCount(db);
	}
	
	public Object getItem(int position) {
		return 0;
	}
	@Override
	public long getItemId(int position) {
		// Returns the article id of the row at this position, or 0 when no row is found.
		Cursor c = DBUtils.getSpecifiedDataFromVideoListTable(db, position);
		long articleid=0;
		if (c.moveToNext()) {
			articleid = c.getLong(c.getColumnIndex(SystemConstants.TAG_ARTICLEID));
		}
		c.close();
		return articleid;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(position<0)
		{
			return v;
		}
		ImageTypeViewHolder h=null;
		// Inflates the layout and caches the holder in the view's tag only for new views; recycled
		// views reuse the cached holder.
		if (convertView == null) {
			convertView=LayoutInflater.from(ctx).inflate(R.layout.videolist_item_withimage, null);
			h=new ImageTypeViewHolder();
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.digest = (TextView) convertView.findViewById(R.id.digest);
			h.img=(ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(h);
		} else {
			h=(ImageTypeViewHolder) convertView.getTag();
		}
		v=convertView;
		Cursor c=DBUtils.getSpecifiedDataFromVideoListTable(db, position);

		// Binds from the first row only, since the break ends the loop after one pass; with no row
		// the view keeps its previous content.
		while(c.moveToNext()){
			h.title.setText(c.getString(c.getColumnIndex(SystemConstants.TAG_TITLE)));
			// Titles over 13 characters leave one line for the abstract and shorter ones leave
			// two, so a 20-character title gives one line.
			if(h.title.getText().length()>13){
				h.digest.setLines(1);
			}else{
				h.digest.setLines(2);
			}
			h.digest.setText(c.getString(c.getColumnIndex(SystemConstants.TAG_ABSTRACT)));
			// Stores the row's columns in the holder's bundle so the item data can be read back
			// from the view's tag without another query.
			h.metadata.putLong(SystemConstants.TAG_ARTICLEID, c.getLong(c.getColumnIndex(SystemConstants.TAG_ARTICLEID)));
			h.metadata.putInt(SystemConstants.TAG_COLCATCODE, c.getInt(c.getColumnIndex(SystemConstants.TAG_COLCATCODE)));
			h.metadata.putString(SystemConstants.TAG_ABSTRACT, c.getString(c.getColumnIndex(SystemConstants.TAG_ABSTRACT)));
			h.metadata.putString(SystemConstants.TAG_CONTENTURI, c.getString(c.getColumnIndex(SystemConstants.TAG_CONTENTURI)));
			h.metadata.putString(SystemConstants.TAG_PUBTIME, c.getString(c.getColumnIndex(SystemConstants.TAG_PUBTIME)));
			h.metadata.putString(SystemConstants.TAG_RULEID, c.getString(c.getColumnIndex(SystemConstants.TAG_RULEID)));
			h.metadata.putString(SystemConstants.TAG_THUMBURI, c.getString(c.getColumnIndex(SystemConstants.TAG_THUMBURI)));
			h.metadata.putString(SystemConstants.TAG_TITLE, c.getString(c.getColumnIndex(SystemConstants.TAG_TITLE)));
			h.metadata.putInt(SystemConstants.TAG_TOPVIEW, c.getInt(c.getColumnIndex(SystemConstants.TAG_TOPVIEW)));
			h.metadata.putInt("count",getCount());
			h.metadata.putInt("position", position);
			
			String thumburl=c.getString(c.getColumnIndex(SystemConstants.TAG_THUMBURI));		
			// Keeps only the text after the marker: "a/video_cnml/b.jpg" becomes "/b.jpg".
			if(thumburl.contains(SystemConstants.TAG_VIDEOCNML)){
				thumburl=thumburl.substring(thumburl.indexOf(SystemConstants.TAG_VIDEOCNML)+SystemConstants.TAG_VIDEOCNML.length());
			}
			
			String ruleid=c.getString(c.getColumnIndex(SystemConstants.TAG_RULEID));
			// The size is held by the downloader itself, so it is set again just before each
			// download.
			baseImageDownloader.setBitmapWandH(photosize, photosize, null);
			
			// For rule id 7 and path "/b.jpg", this requests the prefix followed by
			// "7&path=/b.jpg".
			baseImageDownloader.download(URL_SHOWIMG+ruleid+"&path="+thumburl, h.img);
			
			break;
		}
		c.close();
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
		// True when the database holds no videos or capacity is 0.
		return getCount()==0;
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

	public int getCapacity() {
		return capacity;
	}
	public void setCapacity(int capacity) {
		// Takes effect on the next getCount; notifyDataSetChanged must follow for a list to
		// redraw.
		this.capacity = capacity;
	}
	public int getPhotosize() {
		return photosize;
	}
	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}

	
}
