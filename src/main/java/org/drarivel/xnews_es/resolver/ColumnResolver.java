/*
 * Downloads the column list for one topview value and turns each JSON entry into a map keyed by
 * NewsSQLiteOpenHelper's column-table names. Unlike ArticleResolver it never returns null: an
 * empty reply or a JSON error returns the list built so far, which is often empty.
 */
package org.drarivel.xnews_es.resolver;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.drarivel.xnews_es.db.NewsSQLiteOpenHelper;
import org.drarivel.xnews_es.util.HttpUtils;

public class ColumnResolver {

	public static ArrayList<HashMap<String, String>> getColumnList(int topview, Context context) {
		JSONObject jsonObject = null;
		JSONArray jsonColumns = null;
		ArrayList<HashMap<String, String>> columnList = new ArrayList<HashMap<String, String>>();
		try {
			String response = HttpUtils.getResponseFromGetUrl(ResolverConstants.DefaultColumn_Url
					+ "&topview=" + topview, 5000,context);
			
			// The reply is trimmed before the emptiness check, so a whitespace-only reply also
			// gives an empty list.
			if (response == null || response.trim().equals("")) {
				return columnList;
			}

			// With no '{' the reply is parsed as it is, which throws and returns an empty list.
			if (response.indexOf('{') != -1) {
				// 去除无用字符
				response = response.trim().substring(
						response.trim().indexOf('{'));
			}

			jsonObject = new JSONObject(response);

			// 遍历
			jsonColumns = jsonObject.getJSONArray("columns");

			if (jsonColumns != null) {
				for (int i = 0; i < jsonColumns.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject cj = jsonColumns.getJSONObject(i);

					// colcatcode, cnname, seqnum and topview are required. A missing one throws
					// and ends the loop, so only the entries before it are kept. The maps have no
					// visible key.
					map.put(NewsSQLiteOpenHelper.COLUMN_COLCATCODE,
							cj.getString("colcatcode"));
					map.put(NewsSQLiteOpenHelper.COLUMN_CNNAME,
							cj.getString("cnname"));
					// The language names are optional and are left out of the map when absent.
					if (cj.has("enname")) {
						map.put(NewsSQLiteOpenHelper.COLUMN_ENNAME,
								cj.getString("enname"));
					}
					if (cj.has("esname")) {
						map.put(NewsSQLiteOpenHelper.COLUMN_ESNAME,
								cj.getString("esname"));
					}
					if (cj.has("runame")) {
						map.put(NewsSQLiteOpenHelper.COLUMN_RUNAME,
								cj.getString("runame"));
					}
					if (cj.has("frname")) {
						map.put(NewsSQLiteOpenHelper.COLUMN_FRNAME,
								cj.getString("frname"));
					}

					map.put(NewsSQLiteOpenHelper.COLUMN_SEQNUM,
							cj.getString("seqnum"));
					map.put(NewsSQLiteOpenHelper.COLUMN_TOPVIEW,
							cj.getString("topview"));
					columnList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return columnList;
	}
}
