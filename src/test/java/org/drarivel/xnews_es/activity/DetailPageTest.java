/*
 * Drives DetailPage the way a user reaches it: NewsReader is built once per test, a row of the
 * news tab's list is clicked, and the intent that click started opens the page. Checks read what
 * the page bound to its WebView's JavaScript interface and what its labels show. Tests that need
 * the card point FileUtils.DetailPageTempDir at a temporary folder and mark external storage
 * mounted. restoreCard puts the path back after each test, because it is a static field shared by
 * all tests.
 */
package org.drarivel.xnews_es.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.util.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailPageTest extends AppTestBase {
	/**
	 * The path as it was before any test changed it, restored by restoreCard.
	 */
	private static final String CARD_DIR = FileUtils.DetailPageTempDir;
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	private ListView news;

	@After
	public void restoreCard() {
		FileUtils.DetailPageTempDir = CARD_DIR;
	}

	/** The page a tap on the news tab's row opens. */
	private DetailPage open(int row) throws Exception {
		// JUnit makes a new instance per test, so NewsReader is built once per test and a second
		// open clicks in the same list.
		if (news == null) {
			NewsReader reader = start(NewsReader.class, null);
			settle(1500);
			news = (ListView) reader.getLocalActivityManager().getActivity("tab_news_sc").findViewById(R.id.listView_news);
		}
		// Adapter positions count the header rows, so row 0 is the first news item after them.
		int position = row + news.getHeaderViewsCount();
		// The row view comes from the HeaderViewListAdapter that wraps the list's adapter once
		// headers are added.
		news.performItemClick(((HeaderViewListAdapter) news.getAdapter()).getView(position, null, news), position, 0);
		// The click only records the started intent, which is consumed here to build the page;
		// settle then lets its content load.
		DetailPage page = start(DetailPage.class, shadowOf(app).getNextStartedActivity());
		settle(600);
		return page;
	}

	private static DetailPage.MetaDataBindedToJS bound(DetailPage page) {
		// Null when the page bound no interface, as when its content could not be loaded.
		return (DetailPage.MetaDataBindedToJS) shadowOf((WebView) page.findViewById(R.id.webView))
				.getJavascriptInterface(DetailPage.JS_INTERFACE_NAME);
	}

	private static String shown(DetailPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void offline() {
		// With no active network, the app's network checks report offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void mountCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.DetailPageTempDir = card.getRoot() + "/detail_page/";
	}

	@Test
	public void contentIsFetchedAndBound() throws Exception {
		DetailPage page = open(0);
		assertEquals(page.getString(R.string.HTML_SHOWNEWS), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Noticia 1 de Titulares", bound(page).getTitle());
		assertTrue(bound(page).getContent(), bound(page).getContent().contains("Texto 1.</p><p>Fin."));
		assertEquals("1/20", shown(page, R.id.textView_pagination));
	}

	@Test
	public void offlineReadsTheCardCache() throws Exception {
		mountCard();
		// The first open, while online, writes article 0 to the card; the second, offline, must
		// read it from there without an error toast.
		open(0);
		offline();
		DetailPage page = open(0);
		assertEquals("Noticia 1 de Titulares", bound(page).getTitle());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Article 1 was never opened, so offline there is nothing to bind: an error toast shows
		// and the blank page loads.
		page = open(1);
		assertNull(bound(page));
		assertEquals(page.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertEquals(page.getString(R.string.HTML_BLANK), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void textSizeChangesAndIsKeptOnBack() throws Exception {
		DetailPage page = open(0);
		page.findViewById(R.id.imageButton_textenlarge).performClick();
		page.findViewById(R.id.imageButton_textenlarge).performClick();
		assertEquals("14pt", bound(page).getStyle_cText_p());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back stores the size as an int, read here with a default of 0.
		assertEquals(14, PreferenceManager.getDefaultSharedPreferences(app).getInt(DetailPage.SP_TEXTSIZE, 0));

		// A newly opened page starts from the stored size.
		page = open(0);
		assertEquals("14pt", bound(page).getStyle_cText_p());
		for (int i = 0; i < 5; i++) {
			page.findViewById(R.id.imageButton_textreduce).performClick();
		}
		assertEquals("8pt", bound(page).getStyle_cText_p());
	}

	@Test
	public void prevAndNextMoveToTheNeighbouringArticle() throws Exception {
		DetailPage page = open(0);
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		settle(600);
		assertEquals("2/20", shown(page, R.id.textView_pagination));
		assertEquals("Noticia 2 de Titulares", bound(page).getTitle());
		// Two steps back from article 2 pass article 1 and wrap round to 20, the last of the 20
		// articles.
		page.findViewById(R.id.imageButton_leftarrow).performClick();
		page.findViewById(R.id.imageButton_leftarrow).performClick();
		settle(600);
		assertEquals("20/20", shown(page, R.id.textView_pagination));
		assertEquals("Noticia 20 de Titulares", bound(page).getTitle());
	}

	@Test
	public void shareSubjectNamesTheArticle() throws Exception {
		DetailPage page = open(0);
		page.findViewById(R.id.imageButton_sharethis).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the label, a colon and the title; the text is the article's paragraphs
		// separated by CRLF instead of paragraph tags.
		assertEquals(page.getString(R.string.sharethis_email_subject) + ":Noticia 1 de Titulares", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Texto 1.\r\nFin.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cardCacheKeepsWhatWasWrittenWhileMounted() throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("title", "T");
		mountCard();
		// The card is removed before the first write, so nothing may reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FileUtils.writeDetailPageData(data, 7);
		assertFalse(new File(FileUtils.DetailPageTempDir + 7).exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		FileUtils.writeDetailPageData(data, 7);
		// An empty map writes no file, so reading position 8 gives null.
		FileUtils.writeDetailPageData(new HashMap<String, String>(), 8);
		assertEquals(data, FileUtils.readDetailPageData(7));
		assertFalse(FileUtils.isLocalFileExisted(8));
		assertNull(FileUtils.readDetailPageData(8));

		// Removing the card leaves the file on disk, but both the check and the read then report
		// it absent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(new File(FileUtils.DetailPageTempDir + 7).exists());
		assertFalse(FileUtils.isLocalFileExisted(7));
		assertNull(FileUtils.readDetailPageData(7));
	}
}
