/*
 * Turns results from the favourite-news and favourite-photo screens into a MSG_NOTIFY_FAVCHANGE
 * message carrying the request code, the result code and, when an intent came back, its article
 * id. The message is routed through XApplication to handlers registered under the
 * CollectTabActivity class string; other request codes are ignored.
 */
package org.drarivel.xnews_es.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import org.drarivel.xnews_es.activity.tab.CollectTabActivity;

/**
 * 处理activity返回结果的处理者
 * 
 *
 */
public class ActivityResultHandler {
	
	/**
	 * 处理activity返回结果。
	 * @param xapp 应用程序对象，用于向收藏页发送消息
	 * @param requestCode 请求码 
	 * @param resultCode 结果码
	 * @param data 结果数据
	 */
	public static void handleActivityResult(XApplication xapp,int requestCode,int resultCode,Intent data){
	
			if(requestCode==SystemConstants.REQCODE_COLLECTNEWSRETURN||requestCode==SystemConstants.REQCODE_COLLECTPHOTORETURN){
				Bundle b = new Bundle();
				b.putInt("requestCode", requestCode);
				b.putInt("resultCode", resultCode);
				if(data!=null){
					// Defaults to 0 when the extra is absent.
					long articleid = data.getLongExtra(SystemConstants.TAG_ARTICLEID, 0);
					b.putLong(SystemConstants.TAG_ARTICLEID, articleid);
				}
				Message msg = new Message();
				msg.what=SystemConstants.MSG_NOTIFY_FAVCHANGE;
				msg.setData(b);
				xapp.sendMessage(CollectTabActivity.class.toString(), msg);		
			}	
	}
	
}
