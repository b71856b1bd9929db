/*
 * Holds the URL prefixes that the resolvers extend with '&'-joined query parameters. All of them
 * share one base address, resolved once when the interface is initialised, and the objectnum value
 * tells the endpoints apart.
 */
package org.drarivel.xnews_es.resolver;

public interface ResolverConstants {

	/**
	 * The server, from the system property xnews.server
	 */
	static final String Server = System.getProperty("xnews.server", "http://203.0.113.10");

	/**
	 * 图片URL
	 * */
	static final String GetImage_Url = Server + "/ShowImg?";
	
	/**
	 * 默认栏目URL
	 */
	static final String DefaultColumn_Url = Server + "/ShowMobile?objectnum=1";
	
	/**
	 * 获取稿件URL
	 */
	static final String GetArticleList_Url = Server + "/ShowMobile?objectnum=2"; 
	
	/**
	 * 获取新闻内容
	 * */
	static final String GetArticleContent_Url = Server + "/ShowMobile?objectnum=3";

}
