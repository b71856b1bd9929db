/*
 * Backs a news list for one category with rows from the news list table, showing at most capacity
 * items. Every adapter call runs its own single-row query through DBUtils and closes the cursor
 * before returning, so each getView costs two queries: one in getItemViewType and one for the
 * data. Each row is classed as text, image or video from its thumbnail URI, inflated into the
 * matching layout with a holder, filled with title and abstract, and given metadata copied from
 * the row. Image and video rows also start a thumbnail download through the shared
 * BaseImageDownloader, sized to photosize.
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

public class NewsPageViewAdapter extends BaseAdapter{
	
	
	/**
	 * Same image service base as the gallery; getView appends the ruleid and a "&path=" parameter.
	 */
	private static final String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";
	private SQLiteDatabase db;
	private BaseImageDownloader baseImageDownloader;
	public static final int TYPE_TEXT=0;
	public static final int TYPE_IMAGE=1;
	public static final int     TYPE_VIDEO=2;

	/**
	 * Starting value of capacity; callers can change it with setCapacity.
	 */
	public static final int DEFAULT_CAPACITY = 20;
	public static final int INCREMENT_CAPACITY = 20;
	public static final int MAX_CAPACITY =  200;
	
	private Context ctx;
	private int colcatcode;
	/**
	 * Upper bound on getCount: with 57 stored news and capacity 20, 20 rows are shown, and
	 * setCapacity(40) would show 40.
	 */
	private int capacity = DEFAULT_CAPACITY;
	/**
	 * Edge length given to the downloader as both width and height; it comes from resources unless
	 * the five-argument constructor supplies it.
	 */
	private int photosize;

	/**
	 * This constructor leaves colcatcode at 0, and getView returns null for category 0 until
	 * setColcatcode is called.
	 */
	public NewsPageViewAdapter(Context ctx,SQLiteDatabase db,BaseImageDownloader idown) {
		
		this.db = db;
		this.ctx = ctx;
		this.baseImageDownloader= idown;
		photosize = ctx.getResources().getInteger(R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}
	
	public NewsPageViewAdapter(Context ctx,SQLiteDatabase db,BaseImageDownloader idown,int colcode) {
		this(ctx,db, idown);
		this.colcatcode = colcode;
		// Re-reads the same resource value that the delegated constructor already set.
		photosize = ctx.getResources().getInteger(R.integer.NEWSPAGE_THUMBNAIL_SIZE);
	}

	public NewsPageViewAdapter(Context ctx,SQLiteDatabase db,BaseImageDownloader idown,int colcode,int photosize) {
		this(ctx,db,idown ,colcode);
		// Replaces the resource-based size read by the chained constructors.
		this.photosize = photosize;
	}

	@Override
	public int getCount() {
		int count = getNewsCount();
		count = (capacity<count)?capacity:count;
		return count;
	}
	
	public int getNewsCount(){
		return DBUtils.getNewsCount(db, colcatcode);
	}

	@Override
	public Object getItem(int position) {
		// Returns the empty string when the position has no row.
		String title = "";
		Cursor cursor = DBUtils.getSpecifiedDataFromNewsListTable(db, colcatcode, position);

		if(cursor.moveToNext()) {
			title = cursor.getString(cursor.getColumnIndex("title"));
		}

		cursor.close();
		return title;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when no row exists at the position.
		long id = 0;
		Cursor cursor = DBUtils.getSpecifiedDataFromNewsListTable(db, colcatcode, position);

		if(cursor.moveToNext()) {
			id = cursor.getLong(cursor.getColumnIndex("articleid"));
		}

		cursor.close();
		return id;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays null when no row exists, which classes the position as TYPE_TEXT. For example, ""
		// or "  " give TYPE_TEXT, ".../video_cnml/v.jpg" gives TYPE_VIDEO and
		// ".../photo_cnml/p.jpg" gives TYPE_IMAGE.
		String thumburi = null;
		Cursor cursor = DBUtils.getSpecifiedDataFromNewsListTable(db, colcatcode, position);

		if(cursor.moveToNext()) {
			thumburi = cursor.getString(cursor.getColumnIndex("thumburi"));
		}

		cursor.close();
		// No thumbnail means text; a "video_cnml" thumbnail means video, any other means image
		return (thumburi!=null&&!thumburi.trim().equals(""))?((!thumburi.contains("video_cnml"))?TYPE_IMAGE:TYPE_VIDEO):TYPE_TEXT;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A negative position or category 0 yields no view.
		if(position<0||colcatcode==0) return null;
		
		TextTypeViewHolder tViewHolder = null;
		ImageTypeViewHolder iViewHolder = null;
		
		// The type is worked out before inflating so that layout and holder match the row, which
		// costs one extra query per call.
		int type = getItemViewType(position);
		
		if(convertView == null) {
			
			// Text rows get a TextTypeViewHolder; image and video rows share ImageTypeViewHolder
			// but use different layouts.
			switch(type) {
			
			case TYPE_TEXT:
				convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_text, null);
				tViewHolder = new TextTypeViewHolder();
				tViewHolder.title = (TextView)convertView.findViewById(R.id.title);
				tViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
				convertView.setTag(tViewHolder);
				break;
			case TYPE_IMAGE:
				convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_withimage, null);
				iViewHolder = new ImageTypeViewHolder();
				iViewHolder.title = (TextView)convertView.findViewById(R.id.title);
				iViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
				iViewHolder.img = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(iViewHolder);
				break;
			case TYPE_VIDEO:
				convertView = LayoutInflater.from(ctx).inflate(R.layout.videolist_item_withimage, null);
				iViewHolder = new ImageTypeViewHolder();
				iViewHolder.title = (TextView)convertView.findViewById(R.id.title);
				iViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
				iViewHolder.img = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(iViewHolder);
				break;
			
			}
			
			
		} else {
			
			// Reuse the recycled view only if its holder fits the item type, otherwise inflate a new one
			switch(type) {
			case TYPE_TEXT:
				if(convertView.getTag() instanceof TextTypeViewHolder) {
					tViewHolder = (TextTypeViewHolder)convertView.getTag();
				} else if(convertView.getTag() instanceof ImageTypeViewHolder) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_text, null);
					tViewHolder = new TextTypeViewHolder();
					tViewHolder.title = (TextView)convertView.findViewById(R.id.title);
					tViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
					convertView.setTag(tViewHolder);
				}
				break;
			case TYPE_IMAGE:
				if(convertView.getTag() instanceof ImageTypeViewHolder) {
					iViewHolder = (ImageTypeViewHolder)convertView.getTag();
				} else if(convertView.getTag() instanceof TextTypeViewHolder) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_withimage, null);
					iViewHolder = new ImageTypeViewHolder();
					iViewHolder.title = (TextView)convertView.findViewById(R.id.title);
					iViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
					iViewHolder.img = (ImageView)convertView.findViewById(R.id.img);
					convertView.setTag(iViewHolder);
				}
				break;
			case TYPE_VIDEO:
				// Only the holder class is checked, so a recycled image-row layout is kept for a
				// video row and the other way round, because both carry ImageTypeViewHolder.
				if(convertView.getTag() instanceof ImageTypeViewHolder) {
					iViewHolder = (ImageTypeViewHolder)convertView.getTag();
				} else if(convertView.getTag() instanceof TextTypeViewHolder) {
					convertView = LayoutInflater.from(ctx).inflate(R.layout.videolist_item_withimage, null);
					iViewHolder = new ImageTypeViewHolder();
					iViewHolder.title = (TextView)convertView.findViewById(R.id.title);
					iViewHolder.digest = (TextView)convertView.findViewById(R.id.digest);
					iViewHolder.img = (ImageView)convertView.findViewById(R.id.img);
					convertView.setTag(iViewHolder);
				}
				break;

			}
			
		}
		

		// Second query for the same position, this time to fill the views.
		Cursor cursor = DBUtils.getSpecifiedDataFromNewsListTable(db, colcatcode, position);
		// With no row, the view is returned with its previous texts and metadata.
		if(cursor.moveToNext()) {
			
			switch(type) {
			
			case TYPE_TEXT:
				tViewHolder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
				// Fixes the digest at two lines tall whatever the abstract's length.
				tViewHolder.digest.setLines(2);
				tViewHolder.digest.setText(cursor.getString(cursor.getColumnIndex("abstract")));
				// The metadata mirrors the row's columns; count is the capped getCount result, not
				// the stored total, and position is the list position.
				tViewHolder.metadata.putLong("articleid", cursor.getLong(cursor.getColumnIndex("articleid")));
				tViewHolder.metadata.putInt("colcatcode", colcatcode);
				tViewHolder.metadata.putString("abstract", cursor.getString(cursor.getColumnIndex("abstract")));
				tViewHolder.metadata.putString("contenturi", cursor.getString(cursor.getColumnIndex("contenturi")));
				tViewHolder.metadata.putString("pubtime", cursor.getString(cursor.getColumnIndex("pubtime")));
				tViewHolder.metadata.putString("ruleid", cursor.getString(cursor.getColumnIndex("ruleid")));
				tViewHolder.metadata.putString("thumburi", cursor.getString(cursor.getColumnIndex("thumburi")));
				tViewHolder.metadata.putString("title", cursor.getString(cursor.getColumnIndex("title")));
				tViewHolder.metadata.putInt("topview", cursor.getInt(cursor.getColumnIndex("topview")));
				tViewHolder.metadata.putInt("count", getCount());
				tViewHolder.metadata.putInt("position", position);
				break;
			case TYPE_IMAGE:
			// Image and video rows fill the same fields and differ only in layout and in the
			// thumbnail marker.
			case TYPE_VIDEO:
				iViewHolder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
				iViewHolder.digest.setLines(2);
				iViewHolder.digest.setText(cursor.getString(cursor.getColumnIndex("abstract")));
				iViewHolder.metadata.putLong("articleid", cursor.getLong(cursor.getColumnIndex("articleid")));
				iViewHolder.metadata.putInt("colcatcode", colcatcode);
				iViewHolder.metadata.putString("abstract", cursor.getString(cursor.getColumnIndex("abstract")));
				iViewHolder.metadata.putString("contenturi", cursor.getString(cursor.getColumnIndex("contenturi")));
				iViewHolder.metadata.putString("pubtime", cursor.getString(cursor.getColumnIndex("pubtime")));
				iViewHolder.metadata.putString("ruleid", cursor.getString(cursor.getColumnIndex("ruleid")));
				iViewHolder.metadata.putString("thumburi", cursor.getString(cursor.getColumnIndex("thumburi")));
				iViewHolder.metadata.putString("title", cursor.getString(cursor.getColumnIndex("title")));
				iViewHolder.metadata.putInt("topview", cursor.getInt(cursor.getColumnIndex("topview")));
				iViewHolder.metadata.putInt("count", getCount());
				iViewHolder.metadata.putInt("position", position);
				// Example: ".../video_cnml/v/3.jpg" becomes "/v/3.jpg". Unlike the gallery, the
				// path is requested as it is, without the rewrite from "s" to "m".
				String thumburl = cursor.getString(cursor.getColumnIndex("thumburi"));
				// Keep only the path after the "video_cnml" or "photo_cnml" marker
				thumburl = thumburl.contains("video_cnml")?
						(thumburl.length()>=thumburl.indexOf("video_cnml")+"video_cnml".length()?
								thumburl.substring(thumburl.indexOf("video_cnml")+"video_cnml".length()):thumburl)
						:thumburl.contains("photo_cnml")?
								thumburl.substring(thumburl.indexOf("photo_cnml")+"photo_cnml".length()):thumburl;
				String ruleid = cursor.getString(cursor.getColumnIndex("ruleid"));
				// The downloader is passed in from outside, so the target size is set to this
				// adapter's photosize before each request.
				baseImageDownloader.setBitmapWandH(photosize,photosize,null);
                this.baseImageDownloader.download(URL_SHOWIMG+ruleid+"&path="+thumburl, iViewHolder.img);
				break;
			}
			
		}
		
		cursor.close();
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Matches TYPE_TEXT, TYPE_IMAGE and TYPE_VIDEO, the values 0 to 2 that getItemViewType
		// returns.
		return 3 ;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// True when the category has no news or capacity is 0.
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

	public int getColcatcode() {
		return colcatcode;
	}

	public void setColcatcode(int colcatcode) {
		// Changing the category does not requery by itself; the list reloads through
		// notifyDataSetChanged.
		this.colcatcode = colcatcode;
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
		// No bound is applied here; getCount uses the value as given.
		this.capacity = capacity;
	}

	public int getPhotosize() {
		return photosize;
	}

	public void setPhotosize(int photosize) {
		this.photosize = photosize;
	}

}
