/*
 * Robolectric tests that drive the rank tab, the favourites screen, the settings screen and the
 * about screen through their views, then check list contents, started intents, dialogs and
 * database rows. The private helpers do the common steps: start an activity, click a view by id,
 * read text from an adapter row, tap a list cell and capture the intent it starts, cut the
 * network, and walk into the others tab's activity group. settle, from the base class, runs
 * between an action and any assertion that reads its result. All tests share the app object's
 * database and image downloader.
 */
package org.drarivel.xnews_es.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.activity.PhotoDetailPage;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.util.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RankCollectTest extends AppTestBase {

	/**
	 * Starts the rank screen with the extras that the builder parser gives for the tab id
	 * tab_rank.
	 */
	private RankTabActivity rank() {
		return start(RankTabActivity.class, new Intent(app, RankTabActivity.class)
				.putExtras(app.getBuilderParser().getTabParams("tab_rank")));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row view that the list's adapter gives at position; headers count as rows. */
	private static View row(AbsListView list, int position) {
		// A null recycled view makes the adapter build a fresh row, so reading it does not depend
		// on what the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private Intent tap(AbsListView list, int position) {
		// Calls the item click listener as a tap would, then reads the next activity started on
		// the application, which is null if the tap started none.
		list.performItemClick(row(list, position), position, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	private void offline() {
		// With no active network info, the connectivity manager reports no connection, and the
		// screens treat the app as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Opens the others tab and, inside it, the entry with the given name. */
	private static Activity openOther(NewsReader reader, int name) throws Exception {
		reader.getTabHost().setCurrentTabByTag("tab_others");
		// The others tab hosts an ActivityGroup, so its entry list lives in the group's own local
		// activity manager, not in the reader's.
		ActivityGroup group = (ActivityGroup) reader.getLocalActivityManager().getActivity("tab_others");
		ViewGroup entries = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.linearLayout_othertabs);
		// Every entry whose label matches is clicked; if none matches, nothing is clicked and the
		// entry list itself is returned.
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (text(entries.getChildAt(i), R.id.textView).equals(reader.getString(name))) {
				entries.getChildAt(i).performClick();
			}
		}
		settle(100);
		// After the click the group's current activity is the screen that the entry opened.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the page that a tap on the list's cell starts, and marks it a favourite there. */
	private Activity favourite(Class<? extends Activity> page, AbsListView list, int position) throws Exception {
		// The detail page is started by hand from the captured intent and given time to load
		// before the favourite button is pressed.
		Activity detail = start(page, tap(list, position));
		settle(300);
		click(detail, R.id.imageButton_favorite);
		return detail;
	}

	private static AlertDialog answer(int button) throws InterruptedException {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is the most recent one shown; after the button's click has run, it is
		// returned so that callers can check its message.
		ask.getButton(button).performClick();
		settle(0);
		return ask;
	}

	@Test
	public void rankListsAreFetchedAndShown() throws Exception {
		RankTabActivity rank = rank();
		ListView list = rank.findViewById(R.id.listView_rank);
		// The three arrays run in parallel: entry i should list counts[i] rows with tops[i] as the
		// first title.
		int[] entries = { R.id.textView_newsrank, R.id.textView_photorank, R.id.textView_videorank, R.id.textView_favrank, R.id.textView_sharerank };
		int[] counts = { 5, 4, 3, 4, 4 };
		String[] tops = { "Noticia 1 de Titulares", "Foto 1 de Noticias", "Vídeo 1 de Vídeos", "Noticia 1 de Política", "Noticia 1 de Asia" };
		for (int i = 0; i < entries.length; i++) {
			click(rank, entries[i]);
			settle(400);
			assertEquals(counts[i], list.getCount());
			assertEquals(tops[i], text(row(list, 0), R.id.title));
			// Going back shows the entry list again, so the next entry can be clicked.
			click(rank, R.id.imageButton_goback_rank);
		}
		click(rank, R.id.textView_newsrank);
		settle(400);
		// The digest of a news rank row joins str_record, ": 95" and str_count with no added
		// spaces.
		assertEquals(rank.getString(R.string.str_record) + ": 95" + rank.getString(R.string.str_count), text(row(list, 0), R.id.digest));
		list.performItemClick(row(list, 0), 0, 0);
		// Rows are opened for a result, with request code REQCODE_COLLECTNEWSRETURN, and the
		// intent names the article and the rank_list table it came from.
		ShadowActivity.IntentForResult started = shadowOf(rank).getNextStartedActivityForResult();
		assertEquals(SystemConstants.REQCODE_COLLECTNEWSRETURN, started.requestCode);
		Intent opened = started.intent;
		assertEquals(10101, opened.getLongExtra("articleid", 0));
		assertEquals("rank_list", opened.getStringExtra("table"));
	}

	@Test
	public void categoryRankOpensTheCategoryNews() throws Exception {
		RankTabActivity rank = rank();
		click(rank, R.id.textView_categoryrank);
		settle(400);
		ListView categories = rank.findViewById(R.id.listView_rank_category);
		assertEquals(3, categories.getCount());
		View science = row(categories, 0);
		assertEquals("Ciencia", text(science, R.id.textView_category));
		// Clicking a category fills a second list and sets the column title to the category's
		// name.
		categories.performItemClick(science, 0, science.getId());
		settle(400);
		ListView news = rank.findViewById(R.id.listView_rank_category_newslist);
		assertEquals("Ciencia", ((TextView) rank.findViewById(R.id.textView_rank_category_column)).getText().toString());
		// The news list is wrapped in a HeaderViewListAdapter, so the article count is read from
		// the wrapped adapter, which excludes the added views.
		assertEquals(3, ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount());
		// Row 0 already holds the first article, so nothing the wrapper adds comes before it.
		assertEquals("Noticia 1 de Ciencia", text(row(news, 0), R.id.title));
	}

	@Test
	public void offlineRankShowsTheStoredList() throws Exception {
		RankTabActivity rank = rank();
		ListView list = rank.findViewById(R.id.listView_rank);
		click(rank, R.id.textView_newsrank);
		// The first fetch, made online, stores the news rank list.
		settle(400);
		click(rank, R.id.imageButton_goback_rank);
		offline();
		click(rank, R.id.textView_newsrank);
		// With no settle, the stored list is already shown and no toast appears, while the photo
		// rank, never fetched, shows error_network instead.
		assertEquals(5, list.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		click(rank, R.id.imageButton_goback_rank);
		click(rank, R.id.textView_photorank);
		assertEquals(rank.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesAreListedAndCleared() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		settle(1500);
		// Marks position 1 of the news list as a favourite, and then cell 0 of the photo grid.
		favourite(DetailPage.class, (ListView) reader.getLocalActivityManager().getActivity("tab_news_sc").findViewById(R.id.listView_news), 1);
		favourite(PhotoDetailPage.class, (GridView) openTab(reader, "tab_photos").findViewById(R.id.gridview_top), 0);
		// Ordering by isphoto puts the news favourite first: ruleid 1 is expected for the news row
		// and 2 for the photo row.
		try (Cursor c = app.getSQLiteDatabase().rawQuery("SELECT ruleid FROM collect_list ORDER BY isphoto", null)) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			c.moveToNext();
			assertEquals(2, c.getInt(0));
		}

		Activity collect = openOther(reader, R.string.tab_collect);
		ListView news = collect.findViewById(R.id.listView_collect);
		assertEquals(1, news.getCount());
		assertEquals("Noticia 1 de Titulares", text(row(news, 0), R.id.title));
		// Opening the favourites list sets the shared downloader's bitmapW to
		// NEWSPAGE_THUMBNAIL_SIZE; the field is read by reflection.
		assertEquals(collect.getResources().getInteger(R.integer.NEWSPAGE_THUMBNAIL_SIZE),
				(int) ReflectionHelpers.getField(app.getBaseImageDownloader(), "bitmapW"));

		click(collect, R.id.imageButton_remove_collect);
		// Cancelling the clear dialog leaves the one news favourite in the table.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, DBUtils.getCollectCount(app.getSQLiteDatabase(), false));
		click(collect, R.id.imageButton_remove_collect);
		assertEquals(collect.getString(R.string.clearfav_news_ask), shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		// Confirming empties the news list that is already on screen, with no reopening.
		assertEquals(0, news.getCount());

		click(collect, R.id.textView_collect_photo);
		GridView photos = collect.findViewById(R.id.gridView_collect);
		assertEquals(1, photos.getCount());
		// Grid cells carry a Bundle tag whose title names the favourite photo.
		assertEquals("Foto 1 de Noticias", ((Bundle) row(photos, 0).getTag()).getString("title"));
		click(collect, R.id.imageButton_remove_collect);
		assertEquals(collect.getString(R.string.clearfav_photos_ask), shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		assertEquals(0, photos.getCount());
		assertEquals(0, DBUtils.getCollectCount(app.getSQLiteDatabase(), true));
	}

	@Test
	public void favouriteThumbnailsWithoutTheMarkerAreAskedByTheirWholePath() throws Exception {
		// Two favourites go straight into collect_list, a news row (last argument false) and a
		// photo row (true), each with a thumbnail path.
		DBUtils.insertDataToCollectListTable(app.getSQLiteDatabase(), 10101, 101, "", "/content/10101.htm", "2024-05-20 07:19:00", 1, "/blue_s.jpg", "T", 1, false);
		DBUtils.insertDataToCollectListTable(app.getSQLiteDatabase(), 40101, 401, "", "/content/40101.htm", "2024-05-20 07:19:00", 2, "/green_s.jpg", "F", 4, true);
		Activity collect = openOther(start(NewsReader.class, null), R.string.tab_collect);
		// The rows are built before settle, so images that arrive later must land in these same
		// view objects.
		View news = row((ListView) collect.findViewById(R.id.listView_collect), 0);
		click(collect, R.id.textView_collect_photo);
		GridView photos = collect.findViewById(R.id.gridView_collect);
		View photo = row(photos, 0);
		settle(500);
		assertShows("blue_s.jpg", news.findViewById(R.id.img));
		assertShows("green_s.jpg", photo);
		PhotoDetailPage page = start(PhotoDetailPage.class, tap(photos, 0));
		settle(800);
		// The photo page's gallery shows green_m.jpg, a file other than the green_s.jpg thumbnail,
		// told apart by its centre colour.
		assertShows("green_m.jpg", ((Gallery) page.findViewById(R.id.gallery_photo)).getSelectedView());
	}

	/** The view shows the served image: their centres are of one colour. */
	private static void assertShows(String image, View view) {
		// Comparing centre pixels holds whatever size the shown bitmap was scaled to; a 40 by 30
		// bitmap, for example, is sampled at (20, 15).
		Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeFile("stubs/data/img/" + image);
		assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void detailPageResultRefreshesTheOpenCollectTab() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		settle(1500);
		ListView collected = openOther(reader, R.string.tab_collect).findViewById(R.id.listView_collect);
		assertEquals(0, collected.getCount());

		reader.getTabHost().setCurrentTabByTag("tab_news_sc");
		Activity tab = reader.getLocalActivityManager().getActivity("tab_news_sc");
		Activity detail = favourite(DetailPage.class, (ListView) tab.findViewById(R.id.listView_news), 1);
		click(detail, R.id.gobackButton);
		// Hands the detail page's result code and intent to the news tab, as onActivityResult
		// would, and then the favourites list, opened earlier, must have grown to one row.
		shadowOf(tab).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		settle(100);
		assertEquals(1, collected.getCount());
	}

	@Test
	public void clearCacheEmptiesAllButFavouritesAndTellsTheTabs() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		settle(1500);
		// A favourite and a file in webviewCache are created first, to check that clearing keeps
		// one and removes the other.
		DBUtils.insertDataToCollectListTable(app.getSQLiteDatabase(), 10101, 101, "", "/content/10101.htm", "2024-05-20 07:19:00", 1, "", "T", 1, false);
		File cached = new File(new File(app.getCacheDir(), "webviewCache"), "page");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		Activity settings = openOther(reader, R.string.tab_settings);

		click(settings, R.id.textView_clearcache);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling leaves news_list untouched.
		assertFalse(DBUtils.isEmpty(app.getSQLiteDatabase(), "news_list"));
		click(settings, R.id.textView_clearcache);
		assertEquals(settings.getString(R.string.clearcache_ask), shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
		assertTrue(DBUtils.isEmpty(app.getSQLiteDatabase(), "news_list"));
		assertEquals(1, DBUtils.getCollectCount(app.getSQLiteDatabase(), false));
		// Confirming empties news_list, keeps the favourite, deletes the whole webviewCache
		// directory and hides the news tab's list.
		assertFalse(cached.getParentFile().exists());
		ListView news = reader.getLocalActivityManager().getActivity("tab_news_sc").findViewById(R.id.listView_news);
		assertEquals(View.GONE, news.getVisibility());

		reader.getTabHost().setCurrentTabByTag("tab_news_sc");
		settle(1500);
		// Going back to the news tab loads it again, so the list is shown and news_list is filled
		// once more.
		assertEquals(View.VISIBLE, news.getVisibility());
		assertFalse(DBUtils.isEmpty(app.getSQLiteDatabase(), "news_list"));
	}

	@Test
	public void fileUtilsClearCacheDeletesTheWebviewCacheAndKeepsTheRest() throws Exception {
		// Only the webviewCache directory, with its content, is removed; a file beside it in the
		// cache directory is kept.
		File webview = new File(app.getCacheDir(), "webviewCache"), other = new File(app.getCacheDir(), "other");
		webview.mkdirs();
		new File(webview, "page").createNewFile();
		other.createNewFile();
		FileUtils.clearCache(app);
		assertFalse(webview.exists());
		assertTrue(other.exists());
	}

	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		Activity about = openOther(reader, R.string.tab_about);
		// The about page's WebView is expected to have loaded the URL held in HTML_SHOWABOUT.
		assertEquals(about.getString(R.string.HTML_SHOWABOUT), shadowOf((WebView) about.findViewById(R.id.webView_about)).getLastLoadedUrl());
	}
}
