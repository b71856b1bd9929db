package org.drarivel.xnews_es.resolver;

/**
 * The ShowMobile URLs already hold a query with objectnum, so callers append parameters beginning
 * with "&".
 */
public interface ResolverConstants {

	/**
	 * 图片URL
	 * */
	static final String GetImage_Url = "http://203.0.113.10/ShowImg?";
	
	/**
	 * 默认栏目URL
	 */
	static final String DefaultColumn_Url = "http://203.0.113.10/ShowMobile?objectnum=1";
	
	/**
	 * 获取稿件URL
	 */
	static final String GetArticleList_Url = "http://203.0.113.10/ShowMobile?objectnum=2"; 
	
	/**
	 * 获取新闻内容
	 * */
	static final String GetArticleContent_Url = "http://203.0.113.10/ShowMobile?objectnum=3";

}
