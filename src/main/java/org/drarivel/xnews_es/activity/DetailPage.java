/*
 * Shows one article in a WebView and lets the user toggle it as a favorite, share it, resize its
 * text and page through the rows of the list it was opened from. onCreate reads the table, binding
 * class name and article bundle from the intent, then starts GetContentTask. That task reads the
 * article from the local file cache, or fetches and caches it, then registers an instance of the
 * chosen MetaDataBindedToJS subclass as a JavaScript interface before loading the show-news page.
 * The arrow buttons swap metadata for a neighbouring row and restart the task, and the text size
 * is shared with the page getters and saved to preferences on every exit path.
 */
package org.drarivel.xnews_es.activity;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.resolver.ArticleResolver;
import org.drarivel.xnews_es.resolver.ResolverConstants;
import org.drarivel.xnews_es.util.FileUtils;
import org.drarivel.xnews_es.util.Tools;

public class DetailPage extends BaseActivity {
	
	/**
	 * Only message code mHandler handles; VideoMetaDataBindedToJS.onThumbnailClick sends it.
	 */
	private static final int MSG_PLAYVIDEO = 0;
	/**
	 * Sizes are in points and change in steps of 2, so from the default of 10 the user can go down
	 * to 8 or up to 40.
	 */
	private static final int DEFAULT_TEXTSIZE = 10;
	private static final int DEFAULT_TEXTSIZE_MIN = 8;
	private static final int DEFAULT_TEXTSIZE_MAX = 40;
	public static final String SP_TEXTSIZE = "textsize";
	
    /**
     * Current article's extras; besides the article fields it carries "count" and "position",
     * which paging and the pagination label read, and it is replaced whole by getMetadata when
     * paging.
     */
    private Bundle metadata;
    private GetContentTask getContentTask;
    private PlayVideoTask playVideoTask;
    
    private String table;
    private String classname;
    
    private ImageButton gobackButton;
    private WebView webView;
    private ImageButton imageButton_sharethis;
    private ImageButton imageButton_favorite;
    private String content = ""; // 分享时需用的新闻内容
    private ProgressBar progressBar;
    private View mask;
    
    private ImageButton imageButton_leftarrow;
    private ImageButton imageButton_rightarrow;
    private ImageButton imageButton_textreduce;
    private ImageButton imageButton_textenlarge;
    private TextView textView_pagination;
    private int textsize = DEFAULT_TEXTSIZE;
    
    /**
     * Set once the favorite button is pressed, so that closing by back key or the go-back button
     * returns RESULT_OK to the caller.
     */
    private boolean favoriteChange = false;
    
    /**
     * Page script reaches the binding object under this name once onPostExecute has registered it.
     */
    public static final String JS_INTERFACE_NAME = "metaDataBindedToJS";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.detail_news);
        
        Intent intent = getIntent();
        
        table = intent.getStringExtra("table");
        classname = intent.getStringExtra("classname");
        metadata = intent.getExtras();
        
        gobackButton = (ImageButton)findViewById(R.id.gobackButton);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_detail);
        mask = findViewById(R.id.linearLayout_mask);
        
        webView = (WebView)findViewById(R.id.webView);
        webView.setBackgroundColor(0); // 设置webview背景透明
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	// Only the show-news page hides the spinner, at 15% progress; the blank page
            	// loaded while fetching never matches this URL, so the spinner stays up until the
            	// article page starts rendering.
            	if (progress>=15 && view.getUrl()!=null && view.getUrl().equals(getString(R.string.HTML_SHOWNEWS))) {
            		progressBar.setVisibility(View.GONE);
            	}
            }
        });
        
        imageButton_sharethis = (ImageButton) findViewById(R.id.imageButton_sharethis);
        imageButton_favorite = (ImageButton) findViewById(R.id.imageButton_favorite);
        
        // Compared against the dotted canonical name before the rewrite below; video articles get
        // no favorite button.
        if (classname!=null && classname.equals(VideoMetaDataBindedToJS.class.getCanonicalName())) {
        	imageButton_favorite.setVisibility(View.GONE);
        }
        
        imageButton_leftarrow = (ImageButton)findViewById(R.id.imageButton_leftarrow);
        imageButton_rightarrow = (ImageButton)findViewById(R.id.imageButton_rightarrow);
        imageButton_textreduce = (ImageButton)findViewById(R.id.imageButton_textreduce);
        imageButton_textenlarge = (ImageButton)findViewById(R.id.imageButton_textenlarge);
        textView_pagination = (TextView)findViewById(R.id.textView_pagination);
        
        // An intent without extras falls back to the news list and the news binding; the class
        // name is then rewritten so that, for example, "pkg.DetailPage.NewsMetaDataBindedToJS"
        // becomes "pkg.DetailPage$NewsMetaDataBindedToJS", the form bindingClass compares against.
        if (table==null)
        	table = "news_list";
        
        if (classname==null)
        	classname = NewsMetaDataBindedToJS.class.getCanonicalName().substring(0, NewsMetaDataBindedToJS.class.getCanonicalName().lastIndexOf(".")) +
        		"$" + NewsMetaDataBindedToJS.class.getCanonicalName().substring(NewsMetaDataBindedToJS.class.getCanonicalName().lastIndexOf(".") + 1);
        else if (!classname.contains("$")) // Class.forName needs the binary name of the inner class, with '$' before the simple name
        	classname = classname.substring(0, classname.lastIndexOf(".")) +
        		"$" + classname.substring(classname.lastIndexOf(".") + 1);
        
        setListeners();
        
        // Restores the size saved on the last exit, or 10 if none was saved; the page reads it
        // through the getStyle getters.
        textsize = sp.getInt(SP_TEXTSIZE, DEFAULT_TEXTSIZE);
        
        // execute task
	    getContentTask = new GetContentTask(this, metadata);
	    getContentTask.execute();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	
        // Back key does what the go-back button does: report a favorite change and persist the
        // text size before the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (favoriteChange)
            	setResult(RESULT_OK);
            
        	Editor editor = sp.edit();
        	editor.putInt(SP_TEXTSIZE, textsize);
        	editor.commit();
        	
        	result = super.onKeyDown( keyCode, event );
        } else
        	result = super.onKeyDown( keyCode, event );
        
        return result;
    }
    
    private void setListeners() {
    	
        gobackButton.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if (favoriteChange)
        			setResult(RESULT_OK);
        		
        		// save font size to sharedpreferences
        		Editor editor = sp.edit();
        		editor.putInt(SP_TEXTSIZE, textsize);
        		editor.commit();
        		
        		finish();
        	}
        });
        
        imageButton_favorite.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		favoriteChange = true;
        		// RESULT_OK is set on every toggle, whether the article was added or removed.
        		setResult(RESULT_OK);
        		
        		long articleid = metadata.getLong("articleid");
        		int topview = metadata.getInt("topview");
        		
        		// Membership is checked by article id and topview, while removal below uses the
        		// article id alone.
        		if (!DBUtils.isFavorite(db, articleid, topview)) {
        			DBUtils.insertDataToCollectListTable(db, articleid, metadata.getInt("colcatcode"), metadata.getString("abstract"),
        					metadata.getString("contenturi"), metadata.getString("pubtime"), Integer.parseInt(metadata.getString("ruleid")), metadata.getString("thumburi"),
        					metadata.getString("title"), metadata.getInt("topview"), false);
        			imageButton_favorite.setImageResource(R.drawable.favoritesdone);
        			Toast.makeText(DetailPage.this, R.string.msg_favorite_added, Toast.LENGTH_SHORT).show();
        		} else {
        			DBUtils.deleteDataFromCollectListTable(db, articleid);
        			imageButton_favorite.setImageResource(R.drawable.favorites);
        			Toast.makeText(DetailPage.this, R.string.msg_favorite_removed, Toast.LENGTH_SHORT).show();
        			
        			// When the list being paged is the favorites table itself, the removed article
        			// is no longer part of it, so the page closes, saving the text size first as
        			// the other exits do.
        			if (table.equals("collect_list")) {
        				Editor editor = sp.edit();
                		editor.putInt(SP_TEXTSIZE, textsize);
                		editor.commit();
                		
	        			finish();
        			}
        		}
        	}
        });
        
        imageButton_sharethis.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (content!="")
					intent.putExtra(Intent.EXTRA_TEXT, content);
				// The subject is always set, but the body is only added once the content task has
				// stored the article text in content.
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharethis_email_subject) + ":" + metadata.getString("title"));
				startActivity(Intent.createChooser(intent, getText(R.string.sharethis_text)));
        	}
        });
        
        imageButton_textreduce.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Shrinks by 2 only while above 8: from 10 one press gives 8 and further presses
        		// do nothing, leaving paragraphs at 8pt, h1 at 11pt and h2 at 6pt.
        		if (textsize>DEFAULT_TEXTSIZE_MIN) {
        			textsize -= 2;
        			// Three script URLs call the page's getstyle function to resize paragraphs and
        			// headings live, using the same +3 and -2 offsets as the getStyle getters.
        			webView.loadUrl("javascript:getstyle('.cText p').fontSize = '" + textsize + "pt'");
        			webView.loadUrl("javascript:getstyle('.cText h1').fontSize = '" + (textsize+3) + "pt'");
        			webView.loadUrl("javascript:getstyle('.cText h2').fontSize = '" + (textsize-2) + "pt'");
        		}
        	}
        });
        
        imageButton_textenlarge.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Grows by 2 while below 40, so the largest reachable size from the default is
        		// 40pt for paragraphs.
        		if (textsize<DEFAULT_TEXTSIZE_MAX) {
        			textsize += 2;
        			webView.loadUrl("javascript:getstyle('.cText p').fontSize = '" + textsize + "pt'");
        			webView.loadUrl("javascript:getstyle('.cText h1').fontSize = '" + (textsize+3) + "pt'");
        			webView.loadUrl("javascript:getstyle('.cText h2').fontSize = '" + (textsize-2) + "pt'");
        		}
        	}
        });
        
        imageButton_leftarrow.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Wraps backwards: at position 0 with a count of 5 the target is position 4.
        		int position = ((getPosition()-1)< 0)?(getCount()-1):(getPosition()-1);
        		
        		Bundle next = getMetadata(position);
        		
        		if (next.getString("contenturi")!=null) { // an empty bundle means no record was found
        			metadata = next; // the task reads the position and count from it
	        		// cancel(false) does not interrupt the running work, but a cancelled AsyncTask
	        		// gets onCancelled instead of onPostExecute, so the old task cannot load its
	        		// page over the new one.
	        		getContentTask.cancel(false);
	        		getContentTask = new GetContentTask(DetailPage.this, metadata);
	        		getContentTask.execute();
        		}
        	}
        });
        
        imageButton_rightarrow.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Wraps forwards: at position 4 with a count of 5, 4+2 > 5 so the target is 0; at
        		// position 3 it is 4.
        		int position = ((getPosition()+2) > getCount())?0:(getPosition()+1);
        		
        		Bundle next = getMetadata(position);
        		
        		if (next.getString("contenturi")!=null) { // an empty bundle means no record was found
        			metadata = next;
	        		getContentTask.cancel(false);
	        		getContentTask = new GetContentTask(DetailPage.this, metadata);
	        		getContentTask.execute();
        		}
        	}
        });
        
    }
    
    /**
     * Builds the extras for the row at the given position of the current table, filtered by the
     * current article's colcatcode; when the cursor is empty the bundle stays empty, which the
     * arrow handlers detect through the missing contenturi.
     */
    private Bundle getMetadata(int position) {
    	Bundle metadata = new Bundle();
    	
    	Cursor cursor = DBUtils.getSpecifiedDataFromSpecifiedTable(db, table, this.metadata.getInt("colcatcode"), position, false);
    	
    	if (cursor.moveToNext()) {
    		metadata.putLong("articleid", cursor.getLong(cursor.getColumnIndex("articleid")));
    		metadata.putInt("colcatcode", cursor.getInt(cursor.getColumnIndex("colcatcode")));
    		metadata.putString("abstract", cursor.getString(cursor.getColumnIndex("abstract")));
    		metadata.putString("contenturi", cursor.getString(cursor.getColumnIndex("contenturi")));
    		metadata.putString("pubtime", cursor.getString(cursor.getColumnIndex("pubtime")));
    		metadata.putString("ruleid", cursor.getString(cursor.getColumnIndex("ruleid")));
    		metadata.putString("thumburi", cursor.getString(cursor.getColumnIndex("thumburi")));
    		metadata.putString("title", cursor.getString(cursor.getColumnIndex("title")));
    		metadata.putInt("topview", cursor.getInt(cursor.getColumnIndex("topview")));
    		
    		// The query yields one row, so the total is carried over from the current bundle
    		// rather than counted again.
    		metadata.putInt("count", getCount());
    		metadata.putInt("position", position);
    	}
    	cursor.close();
    	
    	return metadata;
    }
    
    /**
     * Bundle.getInt returns 0 when the key is absent, so an intent without "count" or "position"
     * shows 1/0 and wraps as if the list were empty.
     */
    private int getCount() {
    	return metadata.getInt("count");
    }
    
    private int getPosition() {
		return metadata.getInt("position");
	}
    
    /**
     * Accepts only the two binding classes, matched by their binary name with '$'; any other name
     * throws, and onPostExecute only logs it, leaving the blank page shown.
     */
    private static Class<?> bindingClass(String name) throws ClassNotFoundException {
    	if (NewsMetaDataBindedToJS.class.getName().equals(name))
    		return NewsMetaDataBindedToJS.class;
    	if (VideoMetaDataBindedToJS.class.getName().equals(name))
    		return VideoMetaDataBindedToJS.class;
    	throw new ClassNotFoundException(name);
    }
    
	/**
	 * Loads one article's data and binds it to the page; it holds the activity only weakly, and
	 * every step checks the reference so that a destroyed activity is left untouched.
	 */
	private static class GetContentTask extends AsyncTask<Void, Void, Boolean> {
		
		private WeakReference<DetailPage> detailPageReference;
	    private HashMap<String, String> hashMap;
	    private Bundle bundle;
	    /**
	     * Decided on the UI thread in onPreExecute and read later by doInBackground, so both use
	     * the same answer.
	     */
	    private boolean isLocalFileExisted = false;
	    
	    public GetContentTask(DetailPage detailPage, Bundle metadata) {
	    	detailPageReference = new WeakReference<DetailPage>(detailPage);
	    	bundle = metadata;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	if (detailPageReference.get()!=null) {
		    	isLocalFileExisted = FileUtils.isLocalFileExisted(bundle.getLong("articleid"));
		    	
		    	// Only a network fetch shows the blank page and spinner; a cached article goes
		    	// straight to the show-news page in onPostExecute.
		    	if (!isLocalFileExisted) {
		    		detailPageReference.get().webView.loadUrl(detailPageReference.get().getString(R.string.HTML_BLANK)); // 先加载空白页，内容取回后再加载新闻页
		    		detailPageReference.get().progressBar.setVisibility(View.VISIBLE);
		    	}
		    	
		    	if (!DBUtils.isFavorite(detailPageReference.get().db, bundle.getLong("articleid"), bundle.getInt("topview")))
		    		detailPageReference.get().imageButton_favorite.setImageResource(R.drawable.favorites);
		    	else
		    		detailPageReference.get().imageButton_favorite.setImageResource(R.drawable.favoritesdone);
		    	
		    	// Positions are zero-based in the bundle, so position 2 of 10 shows "3/10".
		    	detailPageReference.get().textView_pagination.setText((detailPageReference.get().getPosition() + 1) + "/" + detailPageReference.get().getCount());
	    	}
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	Boolean result = false;
	    	
	    	if (detailPageReference.get()!=null) {
		    	if (isLocalFileExisted) {
		    		hashMap = FileUtils.readDetailPageData(bundle.getLong("articleid"));
		    	} else {
			    	// Skips the network entirely if the task was cancelled before the fetch began.
			    	if (isCancelled()) return false;
			        // check if network is available
			    	if (!Tools.CheckNetwork(detailPageReference.get()))
			    		return false;
		    		hashMap = ArticleResolver.getArticleContent(detailPageReference.get(), bundle.getString("contenturi"), bundle.getInt("topview"), bundle.getLong("articleid"));
		    		
		    		// A null or empty result is a failure, and nothing is written to the cache.
		    		if (hashMap==null || hashMap.isEmpty()) return false;
		    		
		    		// Caches the fetched data under the article id, so the next visit takes the
		    		// local-file branch.
		    		FileUtils.writeDetailPageData(hashMap, bundle.getLong("articleid"));
		    	}
		    	
		    	// Written from the background thread; the share button uses it as the message
		    	// body.
		    	detailPageReference.get().content = hashMap.get("content");
		    	
		    	result = true;
	    	}
	    	
	    	return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {	    	
	    	if (detailPageReference.get()!=null) {
		    	if (result) {
		    		if (!isCancelled()) {
		    			try {
		    				Class<?> cls = bindingClass(detailPageReference.get().classname);
		    				// An inner class constructor takes the enclosing DetailPage as its
		    				// first parameter, so the lookup must list DetailPage.class before
		    				// HashMap.class.
		    				Object object = cls.getDeclaredConstructor(DetailPage.class, HashMap.class).newInstance(detailPageReference.get(), hashMap);
		    				// The interface has to be registered before the page loads, since
		    				// WebView exposes added interfaces to pages loaded after the call.
		    				detailPageReference.get().webView.addJavascriptInterface(object, JS_INTERFACE_NAME);
		    				detailPageReference.get().webView.loadUrl(detailPageReference.get().getString(R.string.HTML_SHOWNEWS));
		    			} catch (ClassNotFoundException e) {
		    				e.printStackTrace();
		    			} catch (IllegalArgumentException e) {
		    				e.printStackTrace();
		    			} catch (SecurityException e) {
		    				e.printStackTrace();
		    			} catch (InstantiationException e) {
		    				e.printStackTrace();
		    			} catch (IllegalAccessException e) {
		    				e.printStackTrace();
		    			} catch (InvocationTargetException e) {
		    				e.printStackTrace();
		    			} catch (NoSuchMethodException e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	} else {
		    		// On failure the spinner goes away and the blank page replaces any previous
		    		// article before the error toast.
		    		detailPageReference.get().progressBar.setVisibility(View.GONE);
		    		detailPageReference.get().webView.loadUrl(detailPageReference.get().getString(R.string.HTML_BLANK)); 
		    		if (!isCancelled())
		    			Toast.makeText(detailPageReference.get(), R.string.error_network, Toast.LENGTH_SHORT).show();
		    	}
	    	}
	    }
	    
	}
	
	/**
	 * Resolves a playable video address for the current article and hands it to XMediaPlayer; mask
	 * and spinner cover the page while it runs.
	 */
	private static class PlayVideoTask extends AsyncTask<Void, Void, Boolean> {
		
		private WeakReference<DetailPage> detailPageReference;
		private String uri = null;
		
		public PlayVideoTask(DetailPage detailPage) {
			detailPageReference = new WeakReference<DetailPage>(detailPage);
		}
		
		@Override
		protected void onPreExecute() {
			if (detailPageReference.get()!=null) {
				detailPageReference.get().mask.setVisibility(View.VISIBLE);
				detailPageReference.get().progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			
			if (detailPageReference.get()!=null) {
				// Reads metadata at run time, so the article shown when the thumbnail was clicked
				// is the one resolved.
				uri = ArticleResolver.getVideoURL(detailPageReference.get(), detailPageReference.get().metadata.getString("contenturi"), detailPageReference.get().metadata.getInt("topview"), detailPageReference.get().metadata.getLong("articleid"));
				// A null or empty address counts as failure and leads to the error_video toast.
				result = (uri!=null && !uri.equals(""))?true:false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (detailPageReference.get()!=null) {
				detailPageReference.get().mask.setVisibility(View.GONE);
				detailPageReference.get().progressBar.setVisibility(View.GONE);
				
				if (result) {
					// Every ".m3u8" in the address is replaced by "A001.mp4" before it is passed
					// to the player.
					uri = uri.replace(".m3u8", "A001.mp4");
					
					Intent intent = new Intent(detailPageReference.get(), XMediaPlayer.class);
					intent.putExtra("title", detailPageReference.get().metadata.getString("title"));
					intent.putExtra("uri", uri);
					detailPageReference.get().startActivity(intent);
				} else
					Toast.makeText(detailPageReference.get(), R.string.error_video, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			if (detailPageReference.get()!=null) {
				detailPageReference.get().mask.setVisibility(View.GONE);
				detailPageReference.get().progressBar.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from page script callbacks
	 * are handled on that thread, where AsyncTask must be started.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_PLAYVIDEO:
					// A play request still in progress is interrupted and replaced, so only the
					// latest click opens a player.
					if (playVideoTask!=null && !playVideoTask.isCancelled())
						playVideoTask.cancel(true);
					playVideoTask = new PlayVideoTask(DetailPage.this);
					playVideoTask.execute();
				break;
			}
		}
	};
    
    /**
     * Getters read by the show-news page script: the article fields come from the fetched map and
     * the text styles from the activity's current textsize.
     */
    abstract class MetaDataBindedToJS {
    	protected HashMap<String, String> hashMap;
    	
    	public MetaDataBindedToJS(HashMap<String, String> hashMap) {
    		this.hashMap = hashMap;
    	}
    	
    	public String getTitle() {
    		return hashMap.get("title");
    	}
    	
    	/**
    	 * Without pubtime only the author line is returned; "year-month-day time" is reordered to
    	 * "month/day/year time" followed by two non-breaking spaces and the author line.
    	 */
    	public String getDate() {
    		String result;
    		
    		String date = hashMap.get("pubtime");
    		if (date == null || date.equals("")) {
    			result = getString(R.string.author) + " " + hashMap.get("author");
    			return result;
    		}
    		
    		String[] dt = date.split(" ");
    		// String.split always returns at least one element, so any non-empty date reaches the
    		// three-part check and falls back to the author line when it has fewer than three
    		// dash-separated parts.
    		if (dt.length>=1) {
    			String[] factor = dt[0].split("-");
    			if (factor.length>=3)
    				result = factor[1]+"/"+factor[2]+"/"+factor[0] + (dt.length>1?" "+dt[1]:"") + "&nbsp;&nbsp;" + getString(R.string.author) + " " + hashMap.get("author");
    			else
    				result = getString(R.string.author) + " " + hashMap.get("author");
    		} else
    			result = getString(R.string.author) + " " + hashMap.get("author");
    		
    		return result;
    	}
    	
    	public String getImgSrc() {
    		// Returns null without photouri; otherwise the path after "photo_cnml" (or the whole
    		// value if it is absent) and the ruleid are appended to the image service address.
    		return (hashMap.get("photouri")!=null)?ResolverConstants.GetImage_Url + "path=" + hashMap.get("photouri").substring(hashMap.get("photouri").contains("photo_cnml") ? hashMap.get("photouri").indexOf("photo_cnml") + "photo_cnml".length() : 0) + "&ruleid=" + hashMap.get("ruleid"):null;
    	}
    	
    	public String getContent() {
    		// The lazy \s*? matches nothing, so the first replacement only prepends four spaces
    		// and the second turns each "\r\n" into a paragraph break: "A\r\nB" becomes "<p>
    		// A</p><p>B</p>".
    		return "<p>" + hashMap.get("content").replaceFirst("\\s*?", "    ").replaceAll("\\r\\n\\s*?", "</p><p>") + "</p>"; // 段前空两格，使段落样式更易读
    	}
    	
    	public String getStyle_cText_p() {
    		// Read when the page asks, so a page loaded after paging starts at the size the
    		// buttons last set.
    		return textsize + "pt";
    	}
    	
    	public String getStyle_cText_h1() {
    		return (textsize+3) + "pt";
    	}
    	
    	public String getStyle_cText_h2() {
    		return (textsize-2) + "pt";
    	}
    	
    	public abstract void adjustFuncImg();
    	public abstract String getFuncImgSrc();
    	public abstract String getFuncImgStyle_left();
    	public abstract void onThumbnailClick();
    }
    
    public class NewsMetaDataBindedToJS extends MetaDataBindedToJS {
    	
    	public NewsMetaDataBindedToJS(HashMap<String, String> hashMap) {
    		super(hashMap);
    	}
    	
    	/**
    	 * News articles take the news icon and no left offset; a thumbnail click shows the page's
    	 * "light" and "fade" elements.
    	 */
    	public String getFuncImgSrc() {
    		return getString(R.string.DETAILPAGE_NEWS_FUNCIMG_SRC);
    	}
    	
    	public void onThumbnailClick() {
    		webView.loadUrl("javascript:document.getElementById('light').style.display='block';");
	    	webView.loadUrl("javascript:document.getElementById('fade').style.display='block';");
    	}
    	
    	public void adjustFuncImg() {
    	}
    	
    	public String getFuncImgStyle_left() {
    		return null;
    	}
    	
    }
    
    public class VideoMetaDataBindedToJS extends MetaDataBindedToJS {
    	
    	public VideoMetaDataBindedToJS(HashMap<String, String> hashMap) {
    		super(hashMap);
    	}
    	
    	/**
    	 * Overrides the base version to build the image address from thumburi, cutting the path
    	 * after "video_cnml" when present, instead of photouri.
    	 */
    	public String getImgSrc() {
    		String imgsrc = null;
    		
    		if (hashMap.get("thumburi") != null) {
    			String thumburl = hashMap.get("thumburi");
    			if (thumburl.contains("video_cnml"))
    				thumburl = thumburl.substring(thumburl.indexOf("video_cnml")+"video_cnml".length());

    			imgsrc = ResolverConstants.GetImage_Url + "path=" + thumburl + "&ruleid=" + hashMap.get("ruleid");
    		}
    		
    		return imgsrc;
    	}
    	
    	public String getFuncImgSrc() {
    		return getString(R.string.DETAILPAGE_VIDEO_FUNCIMG_SRC);
    	}
    	
    	public String getFuncImgStyle_left() {
    		return "45px";
    	}
    	
    	public void adjustFuncImg() {
    		// Places the play icon vertically at half the thumbnail's rendered height minus 4
    		// pixels.
    		webView.loadUrl("javascript:document.getElementById('funcimg').style.top=(document.getElementById('img_thumb').height/2-4)+'px'");
    	}
    	
    	public void onThumbnailClick() {
    		// Goes through mHandler rather than starting PlayVideoTask here, so that the task is
    		// created and executed on the main thread.
    		Message m = Message.obtain(mHandler, MSG_PLAYVIDEO);
    		m.sendToTarget();
    	}
    	
    }
    
}
