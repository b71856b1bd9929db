/*
 * Tests the builder parser's tab configuration (sequence checks, default order, top count and
 * per-tab parameter bundles), the application's handler registry that sends messages by id, and
 * Tools.ordinalIndexOf. Handlers are posted on the main looper, so each send is followed by settle
 * before the recorded list is read.
 */
package org.drarivel.xnews_es.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.util.Tools;
import org.junit.Test;

public class BuilderParserTest extends AppTestBase {
	/**
	 * Comma-separated tab ids in the order that getDefaultTabSeq returns; it is also a valid
	 * sequence.
	 */
	private static final String DEFAULT_SEQ = "tab_news_sc,tab_news_china,tab_news_intl,tab_photos,"
			+ "tab_videos,tab_rank,tab_collect,tab_settings,tab_about";

	@Test
	public void aTabSeqIsValidOnlyWhenEachIdIsAConfiguredTabOnce() {
		BuilderParser parser = app.getBuilderParser();
		assertTrue(parser.isTabSeqValid(DEFAULT_SEQ));
		assertTrue(parser.isTabSeqValid("tab_about,tab_news_sc"));
		assertFalse(parser.isTabSeqValid("tab_news_sc,tab_gone"));
		assertFalse(parser.isTabSeqValid("tab_news_sc,tab_news_sc"));
		assertFalse(parser.isTabSeqValid(","));
	}

	@Test
	public void theBuilderGivesTheDefaultOrderAndTopCount() {
		assertEquals(DEFAULT_SEQ, app.getBuilderParser().getDefaultTabSeq());
		assertEquals(5, app.getBuilderParser().getTopCount());
	}

	@Test
	public void tabParamsHoldTheIdAndEveryParam() {
		BuilderParser parser = app.getBuilderParser();
		Bundle rank = parser.getTabParams("tab_rank");
		assertEquals("tab_rank", rank.getString("id"));
		assertEquals("9", rank.getString("TOPVIEW_OTHERS"));
		assertEquals("6", rank.getString("TOPVIEW_CATEGORYRANK"));
		// Eight entries: the id plus seven parameters, all kept as strings.
		assertEquals(8, rank.size());
		// An unknown tab gives an empty bundle rather than null, and a key the tab lacks gives
		// null.
		assertTrue(parser.getTabParams("tab_gone").isEmpty());
		assertEquals("905", parser.getTabParamValue("tab_rank", "COLCATCODE_SHARERANK"));
		assertNull(parser.getTabParamValue("tab_photos", "colcatcode"));
	}

	@Test
	public void messagesGoToTheExactIdElseToEveryIdWithThatPrefix() throws Exception {
		List<String> got = new ArrayList<String>();
		for (String id : new String[] { "img1", "img10", "imgList", "news" }) {
			app.registerHandler(id, recorder(id, got));
		}
		// An exact id reaches only that handler: "img1" does not also reach "img10".
		assertTrue(app.sendMessage("img1", Message.obtain(null, 1)));
		assertTrue(app.sendEmptyMessage("img1", 2));
		settle(0);
		assertEquals("[img1:1, img1:2]", got.toString());
		got.clear();
		// When no id matches exactly, the id acts as a prefix: "img" and "im" both reach img1,
		// img10 and imgList, but not news.
		assertTrue(app.sendMessage("img", Message.obtain(null, 3)));
		assertTrue(app.sendEmptyMessage("im", 4));
		settle(0);
		assertEquals(6, got.size());
		// The size check and containsAll are used together because the order in which prefix
		// matches are reached is not asserted.
		assertTrue(got.containsAll(List.of("img1:3", "img10:3", "imgList:3", "img1:4", "img10:4", "imgList:4")));
		// An id that neither matches nor prefixes any handler makes both senders return false.
		assertFalse(app.sendMessage("gone", Message.obtain(null, 6)));
		assertFalse(app.sendEmptyMessage("gone", 6));
		got.clear();
		app.sendMessageToAll(Message.obtain(null, 7));
		settle(0);
		assertEquals(4, got.size());
		assertTrue(got.containsAll(List.of("img1:7", "img10:7", "imgList:7", "news:7")));
	}

	@Test
	public void ordinalIndexOfCountsFromEitherEnd() {
		// The commas in "a,b,c,d,e,f" sit at 1, 3, 5 and 7, so the fourth from the start is at 7;
		// in "a,b,c,d", counting from the end, the first is at 5 and the second at 3.
		assertEquals(7, Tools.ordinalIndexOf("a,b,c,d,e,f", ",", 4, false));
		assertEquals(5, Tools.ordinalIndexOf("a,b,c,d", ",", 1, true));
		assertEquals(3, Tools.ordinalIndexOf("a,b,c,d", ",", 2, true));
		// "a,b" has one comma, so asking for the second from either end gives -1.
		assertEquals(-1, Tools.ordinalIndexOf("a,b", ",", 2, false));
		assertEquals(-1, Tools.ordinalIndexOf("a,b", ",", 2, true));
	}

	private static Handler recorder(final String id, final List<String> got) {
		// Each handler records "id:what", so the tests can tell which registered id got which
		// message.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(id + ":" + msg.what);
			}
		};
	}
}
