/*
 * Fetches article lists, article bodies and video addresses from the news server with HTTP GET and
 * turns the JSON replies into string maps. Each method appends query parameters to a URL from
 * ResolverConstants, passes it to HttpUtils, drops any text before the first '{' and parses the
 * rest. The two list methods differ only in an extra articleid parameter; both return null on an
 * empty reply or any JSON error and skip entries that lack required fields. The content and video
 * methods return a partly filled map or an empty string when parsing fails, instead of null.
 */
package org.drarivel.xnews_es.resolver;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.drarivel.xnews_es.util.HttpUtils;

public class ArticleResolver {
	
	/**
	 * 获得最新文章集合
	 * */
	public static ArrayList<HashMap<String, String>> getAritcleList(
			Context context,int topview, int colcatcode) {
		// Map keys are the same strings as the article column names in NewsSQLiteOpenHelper, so a
		// kept map lines up with those columns.
		ArrayList<HashMap<String, String>> aritcleList = new ArrayList<HashMap<String, String>>();
		JSONArray json = null;
		try {
			String response = HttpUtils.getResponseFromGetUrl(ResolverConstants.GetArticleList_Url
					+ "&topview=" + topview + "&colcatcode=" + colcatcode,6000,context);

			// A null or empty reply returns null, which callers can tell apart from an empty list
			// returned when newslist holds no items.
			if (response == null || response.equals("")) {
				return null;
			}

			// The cut starts at the '{' index found in the trimmed text. Leading non-JSON text
			// has to go before JSONObject can parse the response.
			if (response.indexOf('{') != -1) {
				// 去除无用字符
				response = response.trim().substring(
						response.trim().indexOf('{'));
			} else {
				return null;
			}

			// getJSONArray throws JSONException if newslist is missing or is not an array, and the
			// catch below turns that into a null result.
			json = new JSONObject(response).getJSONArray("newslist");
			if (json == null) {
				return null;
			}
			for (int i = 0; i < json.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = json.getJSONObject(i);
				// colcatcode comes from the request, not the item, so every map carries the code
				// that was asked for.
				map.put("colcatcode", String.valueOf(colcatcode));
				// articleid is read without a has check: an item without it throws, and the whole
				// call returns null instead of skipping that one item.
				map.put("articleid", jsonObject.getString("articleid"));
				// abstract, thumburi and ratio are optional and default to "", "" and "0", so
				// every kept map has all ten keys.
				if (jsonObject.has("abstract")) {
					map.put("abstract", jsonObject.getString("abstract"));
				} else {
					map.put("abstract", "");
				}
				// contenturi, pubtime, ruleid, title and topview are required, and a missing one
				// drops the item. For example, with three items where the second has no title, the
				// list holds two maps.
				if (jsonObject.has("contenturi")) {
					map.put("contenturi", jsonObject.getString("contenturi"));
				} else {
					continue;
				}
				if (jsonObject.has("pubtime")) {
					map.put("pubtime", jsonObject.getString("pubtime"));
				} else {
					continue;
				}
				if (jsonObject.has("ruleid")) {
					map.put("ruleid", jsonObject.getString("ruleid"));
				} else {
					continue;
				}
				if (jsonObject.has("thumburi")) {
					map.put("thumburi", jsonObject.getString("thumburi"));
				} else {
					map.put("thumburi", "");
				}
				if (jsonObject.has("title")) {
					map.put("title", jsonObject.getString("title"));
				} else {
					continue;
				}
				if (jsonObject.has("topview")) {
					map.put("topview", jsonObject.getString("topview"));
				} else {
					continue;
				}
				if (jsonObject.has("ratio")) {
					map.put("ratio", jsonObject.getString("ratio"));
				} else {
					map.put("ratio", String.valueOf(0));
				}
				aritcleList.add(map);
			}
		} catch (JSONException e) {
			// Maps gathered before the failure are discarded, and the caller gets null.
			e.printStackTrace();
			return null;
		}
		return aritcleList;
	}

	/**
	 * 获得往期文章
	 * */
	public static ArrayList<HashMap<String, String>> getAritcleList(
			Context context,int topview, int colcatcode, long articleid) {
		// Parsing is identical to the first overload apart from the added articleid query
		// parameter, so any change to field handling has to be made in both methods.
		ArrayList<HashMap<String, String>> aritcleList = new ArrayList<HashMap<String, String>>();
		JSONArray json = null;
		try {
			// 取往期数据需加上 articleid
			String response = HttpUtils.getResponseFromGetUrl(ResolverConstants.GetArticleList_Url
					+ "&topview=" + topview + "&colcatcode=" + colcatcode + "&articleid="
					+ articleid,5000,context);

			if (response == null || response.equals("")) {
				return null;
			}

			if (response.indexOf('{') != -1) {
				// 去除无用字符
				response = response.trim().substring(
						response.trim().indexOf('{'));
			} else {
				return null;
			}

			json = new JSONObject(response).getJSONArray("newslist");
			if (json == null) {
				return null;
			}
			for (int i = 0; i < json.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = json.getJSONObject(i);
				map.put("colcatcode", String.valueOf(colcatcode));
				map.put("articleid", jsonObject.getString("articleid"));
				if (jsonObject.has("abstract")) {
					map.put("abstract", jsonObject.getString("abstract"));
				} else {
					map.put("abstract", "");
				}
				if (jsonObject.has("contenturi")) {
					map.put("contenturi", jsonObject.getString("contenturi"));
				} else {
					continue;
				}
				if (jsonObject.has("pubtime")) {
					map.put("pubtime", jsonObject.getString("pubtime"));
				} else {
					continue;
				}
				if (jsonObject.has("ruleid")) {
					map.put("ruleid", jsonObject.getString("ruleid"));
				} else {
					continue;
				}
				if (jsonObject.has("thumburi")) {
					map.put("thumburi", jsonObject.getString("thumburi"));
				} else {
					map.put("thumburi", "");
				}
				if (jsonObject.has("title")) {
					map.put("title", jsonObject.getString("title"));
				} else {
					continue;
				}
				if (jsonObject.has("topview")) {
					map.put("topview", jsonObject.getString("topview"));
				} else {
					continue;
				}
				if (jsonObject.has("ratio")) {
					map.put("ratio", jsonObject.getString("ratio"));
				} else {
					map.put("ratio", String.valueOf(0));
				}
				aritcleList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return aritcleList;
	}

	/**
	 * 文章内容接口
	 * */
	public static HashMap<String, String> getArticleContent(Context context,
			String contenturi, int topview, long articleid) {
		HashMap<String, String> aritcleContent = new HashMap<String, String>();
		JSONObject json = null;

		try {
			String response = HttpUtils.getResponseFromGetUrl(ResolverConstants.GetArticleContent_Url+ "&contenturi="+ contenturi
					+ "&topview=" + topview + "&articleid=" +articleid, 5000, context);

			if (response == null || response.equals("")) {
				return null;
			}

			if (response.indexOf('{') != -1) {
				// 去除无用字符
				response = response.trim().substring(
						response.trim().indexOf('{'));
			} else {
				return null;
			}

			json = new JSONObject(response);
			// These six keys are required. getString throws on the first missing one, the catch
			// only prints it, and the map keeps just the keys put before that one.
			aritcleContent.put("ruleid", json.getString("ruleid"));
			aritcleContent.put("title", json.getString("title"));
			aritcleContent.put("contenturi", json.getString("contenturi"));
			aritcleContent.put("content", json.getString("content"));
			aritcleContent.put("author", json.getString("author"));
			aritcleContent.put("pubtime", json.getString("pubtime"));
			// isNull is true both for an absent key and for a JSON null, so in either case
			// photouri is not added; the same holds for thumburi below.
			if (!json.isNull("photouri")) {
				aritcleContent.put("photouri", json.getString("photouri"));
			}
			/**
			 * 缩略图
			 * */
			if (!json.isNull("thumburi")) {
				aritcleContent.put("thumburi", json.getString("thumburi"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is null only for an empty reply or one without '{'. Otherwise it is a map, which is
		// empty if ruleid was the key that failed.
		return aritcleContent;
	}

	/**
	 * 取视频网址
	 * */
	public static String getVideoURL(Context context,String contentURI, int topview,
			long articleid) {
		// Stays "" when parsing fails or videourl is absent.
		String videoURL = "";
		JSONObject json = null;

		try {
			// Calls the same content endpoint as getArticleContent but reads only videourl from
			// the reply.
			String response = HttpUtils.getResponseFromGetUrl(ResolverConstants.GetArticleContent_Url
					+ "&contenturi=" + contentURI + "&topview=" + topview + "&articleid="
					+ articleid,5000,context);
								
			// An empty or brace-less reply gives null, while a reply that fails to parse gives "".
			if (response == null || response.equals("")) {
				return null;
			}

			if (response.indexOf('{') != -1) {
				// 去除无用字符
				response = response.trim().substring(
						response.trim().indexOf('{'));
			} else {
				return null;
			}

			json = new JSONObject(response);
			videoURL = json.getString("videourl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoURL;
	}
}
