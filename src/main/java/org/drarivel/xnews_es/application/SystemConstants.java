/*
 * Shared constants: message what codes for XApplication's handler registry, request codes for the
 * favourites screens handled by ActivityResultHandler, preference and bundle keys, and column and
 * bundle key names for news, photo and video rows.
 */
package org.drarivel.xnews_es.application;

/**
 * 描述系统常量数据的接口
 * 
 *
 */
public interface SystemConstants {
	/**消息的what值 : 清理消息的what值*/
	public static final int MSG_CLEARCACHE=0xff01;
	/**消息的what值 : 询问是否退出程序的what值*/
	public static final int MSG_ASKEXIT=0xff02;
	/**消息的what值 : 通知收藏发生变化的what值*/
	public static final int MSG_NOTIFY_FAVCHANGE=0xff03;
	/**消息的what值 : 通知需要更改新闻标签序列的what值*/
	public static final int MSG_NOTIFY_TABSEQCHANGE=0xff04;
	
	/**请求码：收藏新闻活动返回码*/
	public static final int REQCODE_COLLECTNEWSRETURN=22;
	/**请求码：收藏图片活动返回码*/
	public static final int REQCODE_COLLECTPHOTORETURN=23;
	
	
	/*********SharedPreferences常量******************************/
	public static final String PREFERENCE_KEY_TABSEQ="tabSeq";
	public static final String PREFERENCE_DELIMITER="_";
	
	/*****Bundle常量****************************************/
	public static final String BUNDLE_KEY_TABSEQ="tabSeq";
	public static final String BUNDLE_KEY_RETURNTAB="returntab";
	
	/**
	 * Column names that VideoPageViewAdapter reads from video list cursors and reuses as keys in
	 * each row's metadata bundle.
	 */
	public static final String TAG_ARTICLEID= "articleid";
	public static final String TAG_COLCATCODE="colcatcode";
	public static final String TAG_ABSTRACT="abstract";
	public static final String TAG_CONTENTURI="contenturi";
	public static final String TAG_PUBTIME="pubtime";
	public static final String TAG_RULEID="ruleid";
	public static final String TAG_THUMBURI="thumburi";
	public static final String TAG_TITLE="title";
	/**
	 * Same text as the Param name that BuilderParser.getVideoTopviews matches.
	 */
	public static final String TAG_TOPVIEW="topview";
	public static final String TAG_AUTHOR="author";
	public static final String TAG_CONTENT="content";
	public static final String TAG_PHOTOURI="photouri";
	public static final String TAG_COLUMNS="columns";
	public static final String TAG_NEWSLIST="newslist";
	public static final String TAG_CNNAME="cnname";
	public static final String TAG_ENNAME="enname";
	public static final String TAG_RUNAME="runame";
	public static final String TAG_ESNAME="esname";
	public static final String TAG_FRNAME="frname";
	public static final String TAG_RATIO="ratio";
	public static final String TAG_PHOTOCNML="photo_cnml";
	/**
	 * Marker searched for in thumbnail paths; VideoPageViewAdapter keeps only the text after it
	 * when building the image request.
	 */
	public static final String TAG_VIDEOCNML="video_cnml";
	public static final String TAG_VIDEOURL="videourl";
	public static final String TAG_SEQNUM="seqnum";
}
