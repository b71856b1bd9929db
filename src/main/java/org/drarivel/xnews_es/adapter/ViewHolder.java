/*
 * Holds a per-row Bundle, created by the instance initializer so every holder starts with an
 * empty, non-null bundle.
 */
package org.drarivel.xnews_es.adapter;

import android.os.Bundle;

/**
 * ListView 的每个条目项对应的视图界面的一个视图容器<br/>
 * 当某条目的界面失效时，可以从此处获得关于界面的有关数据以初始化该界面
 *
 */
public class ViewHolder {
	
	/**
	 * 用于存储该视图界面的有关数据。<br/>
	 * 比如：视频条目的视图界面对应的元数据数据集包括
	 * ：articleid,colcatcode,abstract,contenturi,pubtime,ruleid,thumburi,title。<br/>
	 * 获得这些元数据，就可以知道如何更新该条目项对应的界面
	 */
	public Bundle metadata;
	{
		metadata=new Bundle();
	}
}
