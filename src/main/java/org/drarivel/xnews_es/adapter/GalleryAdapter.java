/*
 * Feeds a Gallery with rows from a SQLite table and presents them as an endless strip. getCount
 * reports Integer.MAX_VALUE, and each position is folded back into the real count with modulo.
 * getItem, getItemId and getView each run their own per-position query through DBUtils and close
 * the cursor before returning. getView tags each GalleryImageView with a Bundle of the row's
 * fields and hands a thumbnail download to GalleryImageDownloader. When a bitmap is set on a view,
 * the adapter's single OnImageSetListener gets that view's position and article id.
 */
package org.drarivel.xnews_es.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.GalleryImageDownloader;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Base of each image request; getView appends the row's ruleid and then a "&path=" parameter.
     */
    protected  final static String URL_SHOWIMG = ResolverConstants.GetImage_Url + "ruleid=";

    private SQLiteDatabase db;
    private GalleryImageDownloader galleryImageDownloader;
    /**
     * Name of the table that is queried; "photo_list" and "collect_list" decide how getActualCount
     * counts, and any other name counts like "photo_list".
     */
    private String table;
    private Context ctx;
    /**
     * Category code passed to every DBUtils query and copied into each view's tag bundle.
     */
    private int colcatcode;
    public GalleryAdapter(Context ctx,SQLiteDatabase db,String table,int colcatcode) {
        this.ctx=ctx;
        this.db = db;
        this.table = table;

        // Placeholder bitmap given to the downloader, decoded once per adapter.
        Bitmap defaultBm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.photorefresh);
        this.galleryImageDownloader = new GalleryImageDownloader(ctx,defaultBm);
        this.colcatcode = colcatcode;
    }

    // Effectively endless so the gallery wraps around; positions are mapped with getActualCount()
    @Override
    public int getCount() {
    	return Integer.MAX_VALUE;
    }
    
    // Number of real items, limited to 16 for photo tables
    public int getActualCount(){
    	// Example: 20 photos give 16 and 5 photos give 5, while the collect_list count is returned
    	// with no cap.
    	int count = 16;
    	if(table.equals("photo_list")){
    		int photoCount = DBUtils.getPhotoCount(db, colcatcode);
    		count = (photoCount<=count)?photoCount:count;
    	}else if(table.equals("collect_list")){
    		count = DBUtils.getCollectCount(db,true);
    	}else{
    		int photoCount = DBUtils.getPhotoCount(db, colcatcode);
    		count = (photoCount<=count)?photoCount:count;
    	}
    	return count;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
    	// Folds the endless position into range, so position 35 with 16 items becomes 3; with zero
    	// items the modulo is skipped, which avoids division by zero, and the raw position is
    	// queried.
    	if(getActualCount() != 0)
    		position %= getActualCount();
        String title = "";

        Cursor cursor = DBUtils.getSpecifiedDataFromSpecifiedTable(db, table, colcatcode, position, true);

        // An empty cursor leaves the title as the empty string.
        if (cursor.moveToNext()) {
            title = cursor.getString(cursor.getColumnIndex("title"));
        }

        cursor.close();
        return title;
    }

    @Override
    public long getItemId(int position) {
    	if(getActualCount() != 0)
    		position %= getActualCount();
        long id = 0;

        Cursor cursor = DBUtils.getSpecifiedDataFromSpecifiedTable(db, table, colcatcode, position, true);


        if (cursor.moveToNext()) {
            // Id 0 is returned when no row is found.
            id = cursor.getLong(cursor.getColumnIndex("articleid"));
        }
        cursor.close();
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if(getActualCount() != 0)
    		position %= getActualCount();

        GalleryImageView imageview = null;
        // A new view records the folded position when it is created; a recycled view keeps the
        // position it was created with, and only its tag is replaced below.
        if( convertView == null) {
        	
            imageview = new GalleryImageView(ctx,position);
            imageview.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
            imageview.setPadding(0,0,0,0);
        } else {
            imageview = (GalleryImageView)convertView;
        }
        
        Cursor cursor = DBUtils.getSpecifiedDataFromSpecifiedTable(db, table, colcatcode, position, true);
        // The view is re-tagged and a download started only when a row exists; otherwise a
        // recycled view keeps its previous tag and image.
        if(cursor.moveToNext()&&cursor.getCount()!=0){
        	// The bundle carries the row's fields plus the real item count and the folded
        	// position.
        	Bundle bundle = new Bundle();
        	bundle.putLong("articleid", cursor.getLong(cursor.getColumnIndex("articleid")));
        	bundle.putInt("colcatcode", colcatcode);
        	bundle.putString("contenturi", cursor.getString(cursor.getColumnIndex("contenturi")));
        	bundle.putInt("topview", cursor.getInt(cursor.getColumnIndex("topview")));
        	bundle.putString("title", cursor.getString(cursor.getColumnIndex("title")));
        	bundle.putString("abstract", cursor.getString(cursor.getColumnIndex("abstract")));
        	bundle.putString("ruleid", cursor.getString(cursor.getColumnIndex("ruleid")));
        	bundle.putString("thumburi", cursor.getString(cursor.getColumnIndex("thumburi")));
        	bundle.putString("pubtime", cursor.getString(cursor.getColumnIndex("pubtime")));
        	bundle.putInt("count", getActualCount());
        	bundle.putInt("position", position);
        	imageview.setTag(bundle );
	        String thumburl = cursor.getString(cursor.getColumnIndex("thumburi"));
	        // Drops everything up to and including "photo_cnml", so "/a/photo_cnml/x/12s.jpg"
	        // becomes "/x/12s.jpg"; paths without the marker pass through unchanged.
	        thumburl = thumburl.contains("photo_cnml")?thumburl.substring(thumburl.indexOf("photo_cnml")+"photo_cnml".length()):thumburl;
	        String ruleid = cursor.getString(cursor.getColumnIndex("ruleid"));
	        // Marks the view as waiting; setImageBitmap sets the flag back to true when a bitmap
	        // is applied.
	        imageview.setImageSet(false);
	            // The request path goes through genPhotoUrl, while the stripped thumbnail path is
	            // passed unchanged as the third argument.
	            this.galleryImageDownloader.download(URL_SHOWIMG+ruleid+"&path="+genPhotoUrl(thumburl), imageview, thumburl);	
        }
      
        cursor.close();
        
        return imageview;
    }
    
    /**
     * ImageView that remembers its creation position and whether a bitmap has been set, and
     * reports each setImageBitmap call to the adapter's listener.
     */
    public class GalleryImageView extends ImageView{
    	
    	private int position = 0;
    	/**
    	 * Declared volatile so a write on one thread is seen by isImageSet readers on another.
    	 */
    	private volatile boolean isImageSet  = false ;
    	
    	public GalleryImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public GalleryImageView(Context context) {
			super(context);
		}

		/**
		 * Constructor used by getView; the other three leave position at 0.
		 */
		public GalleryImageView(Context context, int position) {
			super(context);
			this.position = position;
		}

		@Override
    	protected void onDetachedFromWindow() {
    		super.onDetachedFromWindow();
    		// Dropping the drawables on detach releases their bitmaps from this view, and
    		// System.gc() then asks the runtime to collect them.
    		setImageDrawable(null);
    		setBackgroundDrawable(null);
    		System.gc();
    	}
		
		@Override
        public void setImageBitmap(Bitmap bm) {
			this.isImageSet  = true;
			// The listener runs before super.setImageBitmap, so at that moment the view still
			// shows its previous drawable.
			if(mOnImageSetListener!=null)
				mOnImageSetListener.onImageSet(getPosition(),getArticleid());
            super.setImageBitmap(bm);
        }

		public int getPosition() {
			return position;
		}

		public boolean isImageSet() {
			return isImageSet;
		}

		
		public void setImageSet(boolean isImageSet) {
			this.isImageSet = isImageSet;
		}

		public long getArticleid() {
			// Reads articleid from the Bundle tag set in getView; a missing tag or a tag that is
			// not a Bundle yields 0.
			return (this.getTag()!=null?(this.getTag() instanceof Bundle?((Bundle)this.getTag()).getLong("articleid"):0):0);
		}
		
    }
    

    /**
     * Single listener shared by all views of this adapter; while it is null, image arrivals are
     * not reported.
     */
    private OnImageSetListener mOnImageSetListener ;
    public void setOnImageSetListener(OnImageSetListener onImageSetListener) {
    	mOnImageSetListener=onImageSetListener;
    }
    public interface OnImageSetListener{
    	void onImageSet(int position,long articleid);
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
		// Uses the real count because getCount never returns zero.
		return getActualCount() == 0;
	}

	public int getColcatcode() {
		return colcatcode;
	}

	public void setColcatcode(int colcatcode) {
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
	
	// Replaces the thumbnail suffix starting at the last "s" with "m.jpg"
	public String genPhotoUrl(String thumburl){
		// Example: "/x/12s.jpg" becomes "/x/12m.jpg". The cut is at the last "s" anywhere in the
		// string, and a path with no "s" makes lastIndexOf return -1, so substring throws
		// StringIndexOutOfBoundsException.
		return thumburl.substring(0,thumburl.lastIndexOf("s"))+"m"+".jpg";
	}
	
}
