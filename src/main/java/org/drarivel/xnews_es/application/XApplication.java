/*
 * Application object that, on creation, parses the builder document, opens a writable database
 * through NewsSQLiteOpenHelper and builds one image downloader with a default placeholder bitmap,
 * exposing all three through getters. It also keeps a map from string ids to Handlers through
 * which registered components receive messages. An exact id reaches one handler; otherwise every
 * id starting with the given text gets a copy. Any setup exception is logged and builderParser is
 * set to null, while the database or downloader may stay unset depending on where it failed.
 */
package org.drarivel.xnews_es.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.db.NewsSQLiteOpenHelper;
import org.drarivel.xnews_es.util.BaseImageDownloader;

/**
 * 
 * 程序中全局唯一的Application<br>
 * ClassName: XApplication<br>
 * 
 *
 */
public class XApplication extends Application {
	private static final String BUILDER="builder.xml";
	private BuilderParser builderParser;
	
	private NewsSQLiteOpenHelper sqlOpenHelper;
	private SQLiteDatabase db;
	private BaseImageDownloader baseImageDownloader;
	
	
	/**
	 * Keyed by registration id; registering an existing id replaces the earlier handler.
	 */
	private HashMap<String,Handler> handlers;
	
	@Override
	public void onCreate() {	
		super.onCreate();	
		try {
			handlers=new HashMap<String,Handler>(10);
			builderParser=new BuilderParser(this);
			initDB();
			initBaseImageDownloader();
		} catch (Exception e) {		
			e.printStackTrace();
			// Callers of getBuilderParser must handle null after a failed start.
			builderParser=null;
		}
	}
	

	private void initDB(){
		sqlOpenHelper = new NewsSQLiteOpenHelper(XApplication.this);
		// Opened once here and shared for the application's lifetime; onTerminate closes it before
		// its helper.
		db=sqlOpenHelper.getWritableDatabase();
	}
	
	private void initBaseImageDownloader(){
		Bitmap defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.celldefaultimg);
		baseImageDownloader=new BaseImageDownloader(this.getApplicationContext(),defaultBitmap);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		if(db!=null){
			db.close();
		}
		if(sqlOpenHelper!=null){
			sqlOpenHelper.close();
		}
	}
	
	/**
	 * 获得数据库辅助帮助者
	 * @return
	 */
	public NewsSQLiteOpenHelper getNewsSQLiteOpenHelper() {
		return sqlOpenHelper;
	}


	public void setSqlOpenHelper(NewsSQLiteOpenHelper sqlOpenHelper) {
		this.sqlOpenHelper = sqlOpenHelper;
	}


	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}


	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	

	public BaseImageDownloader getBaseImageDownloader() {
		return baseImageDownloader;
	}


	public void setBaseImageDownloader(BaseImageDownloader baseImageDownloader) {
		this.baseImageDownloader = baseImageDownloader;
	}


	/**
	 * 注册Handler，以使该Handler能够接收到应用程序中的消息并作出相应处理
	 * @param regId Handler注册的ID
	 * @param handler Handler
	 */
	public void registerHandler(String regId,Handler handler){
		handlers.put(regId, handler);
	}
	/**
	 * 去注册某Handler，以使该Handler不能接收到应用程序中的消息并作出相应处理
	 * @param redId Handler注册的ID
	 */
	public void unregisterHandler(String redId){
		handlers.remove(redId);
	}
	
	/**
	 * 发送消息到所有注册处理者
	 * @param msg 要发送的消息
	 */
	public void sendMessageToAll(Message msg){
		String key;
		Handler value;
		for(Iterator<String> iter=handlers.keySet().iterator(); iter.hasNext(); ){
			if((value=handlers.get((key=iter.next())))!=null){
				// Each handler gets its own copy via Message.obtain, because one Message instance
				// cannot be queued more than once.
				value.sendMessage(Message.obtain(msg));
			}
		}
	}
	/**
	 * 发送消息到指定的某个注册处理者
	 * @param toId 请注意：若没有与toId完全相同的注册id，则按前缀匹配。<br>
	 * 如：若toId="img"，那么所有注册id以"img"开头的注册处理者都将收到消息
	 * @param msg 要发送的消息
	 * @return true 表示发送消息成功
	 */
	public boolean sendMessage(String toId,Message msg){
		// Exact match first: that handler receives the given message itself and true is returned.
		Handler h = handlers.get(toId);
		if(h==null){
			int success=0;
			String[] keys = new String[handlers.keySet().size()];
			keys = handlers.keySet().toArray(keys);
			for(int i=0;i<keys.length;i++){
				// Prefix fallback: toId "img" reaches "img1" and "imgList"; returns false when no
				// id matches.
				if(keys[i].startsWith(toId)){
					h = handlers.get(keys[i]);
					if(h!=null){
						h.sendMessage(Message.obtain(msg));
						success++;
					}
				}
			}
			return success > 0;
		}else{
			h.sendMessage(msg);
			return true;
		}
	}
	
	/**
	 * 发送空消息到所有注册处理者
	 * @param what 要发送的消息的what值
	 */
	public void sendEmptyMessageToAll(int what){
		String key;
		Handler value;
		for(Iterator<String> iter=handlers.keySet().iterator(); iter.hasNext(); ){
			if((value=handlers.get((key=iter.next())))!=null){
				// sendEmptyMessage builds a fresh message per handler, so no copy is needed.
				value.sendEmptyMessage(what);
			}
		}
	}
	/**
	 * 发送空消息到指定的某个注册处理者
	 * @param toId 请注意：若没有与toId完全相同的注册id，则按前缀匹配。<br>
	 * 如：若toId="img"，那么所有注册id以"img"开头的注册处理者都将收到消息
	 * @param what 要发送的消息的what值
	 * @return true 表示发送消息成功
	 */
	public boolean sendEmptyMessage(String toId,int what){
		// Same exact-then-prefix routing as sendMessage, sending only a what code.
		Handler h = handlers.get(toId);
		if(h==null){
			int success=0;
			String[] keys = new String[handlers.keySet().size()];
			keys = handlers.keySet().toArray(keys);
			for(int i=0;i<keys.length;i++){
				if(keys[i].startsWith(toId)){
					h = handlers.get(keys[i]);
					if(h!=null){
						h.sendEmptyMessage(what);
						success++;
					}
				}
			}
			return success > 0;
		}else{
			h.sendEmptyMessage(what);
			return true;
		}
	}

	public static String getBuilder() {
		return BUILDER;
	}

	public BuilderParser getBuilderParser() {
		return builderParser;
	}

	
}
