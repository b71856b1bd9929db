/*
 * Shadows HttpUtils.getResponseFromGetUrl so that it returns the body each test sets, letting
 * ArticleResolver and ColumnResolver parse chosen answers with no network. The tests fix what
 * counts as a bad answer (null, empty, non-JSON, wrong key, truncated), which missing fields drop
 * an item and which fail the whole list, the default values, and that text before the JSON is
 * skipped.
 */
package org.drarivel.xnews_es.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.drarivel.xnews_es.util.HttpUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The resolvers' rules for what the server answers; the answer is given by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResolverTest.Answer.class)
public class ResolverTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Implements(HttpUtils.class)
	public static class Answer {
		/**
		 * Static and shared by all calls; each test sets it before calling a resolver.
		 */
		static String body;

		@Implementation
		protected static String getResponseFromGetUrl(String url, int timeout, Context ctx) {
			return body;
		}
	}

	private static String article(int articleid, String without) throws Exception {
		JSONObject o = new JSONObject().put("articleid", articleid).put("contenturi", "/content/" + articleid + ".htm")
				.put("pubtime", "2024-05-20 07:00:00").put("ruleid", 7).put("title", "T" + articleid).put("topview", 2);
		// No key is named by the empty string, so article(n, "") keeps all six fields.
		o.remove(without);
		return o.toString();
	}

	@Test
	public void articleListDropsItemsLackingAMandatoryFieldAndDefaultsTheOthers() throws Exception {
		// The text before the brace is skipped; item 1 is complete, and items 2 to 6 each lack one
		// field and are dropped.
		Answer.body = "junk{\"newslist\":[" + article(1, "") + "," + article(2, "contenturi") + "," + article(3, "pubtime")
				+ "," + article(4, "ruleid") + "," + article(5, "title") + "," + article(6, "topview") + "]}";
		for (ArrayList<HashMap<String, String>> list : new ArrayList[] {
				ArticleResolver.getAritcleList(ctx, 2, 202), ArticleResolver.getAritcleList(ctx, 2, 202, 9L) }) {
			assertEquals(1, list.size());
			HashMap<String, String> a = list.get(0);
			// colcatcode comes from the call's argument, 202, not from the JSON; abstract and
			// thumburi default to empty and ratio to 0.
			assertEquals("1|202|T1|/content/1.htm|||0", a.get("articleid") + "|" + a.get("colcatcode") + "|" + a.get("title")
					+ "|" + a.get("contenturi") + "|" + a.get("abstract") + "|" + a.get("thumburi") + "|" + a.get("ratio"));
		}
	}

	@Test
	public void articleListIsNullOnABadAnswerAndEmptyOnAnEmptyOne() throws Exception {
		// A missing articleid fails the whole list with null, whereas any other missing field only
		// drops that item.
		for (String bad : new String[] { null, "", "no json here", "{\"columns\":[]}", "{\"newslist\":[",
				"{\"newslist\":[" + article(1, "articleid") + "]}" }) {
			Answer.body = bad;
			assertNull(bad, ArticleResolver.getAritcleList(ctx, 2, 202));
			assertNull(bad, ArticleResolver.getAritcleList(ctx, 2, 202, 9L));
		}
		// An empty newslist gives an empty list, not null, also after leading spaces.
		Answer.body = "{\"newslist\":[]}";
		assertEquals(0, ArticleResolver.getAritcleList(ctx, 2, 202).size());
		Answer.body = "  {\"newslist\":[]}";
		assertEquals(0, ArticleResolver.getAritcleList(ctx, 2, 202).size());
		assertEquals(0, ArticleResolver.getAritcleList(ctx, 2, 202, 9L).size());
	}

	@Test
	public void columnListIsNeverNullAndKeepsTheColumnsReadBeforeAFault() throws Exception {
		// Bad answers give an empty list, never null.
		for (String bad : new String[] { null, " ", "no json here", "{\"newslist\":[]}" }) {
			Answer.body = bad;
			assertEquals(bad, 0, ColumnResolver.getColumnList(2, ctx).size());
		}
		Answer.body = "junk{\"columns\":[{\"colcatcode\":201,\"cnname\":\"A\",\"esname\":\"Ae\",\"seqnum\":1,\"topview\":2},"
				+ "{\"colcatcode\":202,\"seqnum\":2,\"topview\":2},{\"colcatcode\":203,\"cnname\":\"C\",\"seqnum\":3,\"topview\":2}]}";
		ArrayList<HashMap<String, String>> columns = ColumnResolver.getColumnList(2, ctx);
		assertEquals(1, columns.size());
		HashMap<String, String> c = columns.get(0);
		assertEquals("201|A|Ae|1|2", c.get("colcatcode") + "|" + c.get("cnname") + "|" + c.get("esname") + "|"
				+ c.get("seqnum") + "|" + c.get("topview"));
		// The map holds esname and no enname key.
		assertFalse(c.containsKey("enname"));
		Answer.body = "  {\"columns\":[{\"colcatcode\":201,\"cnname\":\"A\",\"seqnum\":1,\"topview\":2}]}";
		assertEquals(1, ColumnResolver.getColumnList(2, ctx).size());
	}

	@Test
	public void contentAndVideoUrlAreReadPastLeadingSpaces() throws Exception {
		Answer.body = "  {\"ruleid\":7,\"title\":\"T\",\"contenturi\":\"/c.htm\",\"content\":\"C\",\"author\":\"A\","
				+ "\"pubtime\":\"P\",\"photouri\":null,\"videourl\":\"/video/v.mp4\"}";
		assertEquals("C", ArticleResolver.getArticleContent(ctx, "/c.htm", 1, 1L).get("content"));
		assertEquals("/video/v.mp4", ArticleResolver.getVideoURL(ctx, "/c.htm", 1, 1L));
	}
}
