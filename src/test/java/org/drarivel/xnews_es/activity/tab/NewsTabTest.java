/*
 * Exercises the two kinds of news tab under Robolectric. tab_news_china has a column bar, a column
 * settings screen and overflow arrows. tab_news_sc is tested for pull-to-refresh, the more footer
 * and opening an article. Each test opens one tab in a fresh NewsReader and reads the list
 * adapter. Its count includes two rows besides the articles: a header at position 0 and a footer
 * after the last article, so 20 articles give 20 + 2. The titles and counts asserted are those of
 * the news data the app fetches in these tests.
 */
package org.drarivel.xnews_es.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class NewsTabTest extends AppTestBase {

	private Activity open(String tag) throws InterruptedException {
		// Every call starts a new NewsReader and switches to the tab with this tag.
		return openTab(start(NewsReader.class, null), tag);
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so positions
		// off screen work too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private static String texts(ViewGroup bar) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Column labels are joined with "|", e.g. "Política|Economía|Sociedad".
			sb.append(i > 0 ? "|" : "").append(((TextView) bar.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	/** A finger put down at the first point, moved through the others and lifted at the last. */
	private static void drag(View view, boolean vertical, float... at) {
		// Sends at.length + 1 events. With points 10, 110, 310 they are: DOWN at 10, MOVE to 110,
		// MOVE to 310, then UP again at 310, because the index is clamped to the last point.
		for (int i = 0; i <= at.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == at.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float p = at[Math.min(i, at.length - 1)];
			// The other axis stays fixed: x is 20 for vertical drags and y is 10 for horizontal
			// ones. downTime is 0 for every event.
			view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, vertical ? 20 : p, vertical ? p : 10, 0));
		}
	}

	@Test
	public void columnBarShowsTheServersColumnsAndATapShowsThatColumnsList() throws Exception {
		Activity mc = open("tab_news_china");
		ViewGroup slider = (ViewGroup) mc.findViewById(R.id.slider);
		ListView list = (ListView) mc.findViewById(R.id.listView_news);
		assertEquals("Política|Economía|Sociedad", texts(slider));
		// Position 0 is the pull-to-refresh header, so the first article is at position 1.
		assertEquals(20 + 2, list.getAdapter().getCount());
		assertEquals("Noticia 1 de Política", title(list, 1));

		// Tapping the second label switches the list to that column; its three articles give 3 +
		// 2.
		slider.getChildAt(1).performClick();
		settle(1000);
		assertEquals(3 + 2, list.getAdapter().getCount());
		assertEquals("Noticia 1 de Economía", title(list, 1));
	}

	@Test
	public void hiddenColumnIsSavedAndLeavesTheBar() throws Exception {
		Activity mc = open("tab_news_china");
		mc.findViewById(R.id.imageButton_settings_news).performClick();
		ListView columns = (ListView) mc.findViewById(R.id.listView_column);
		// Clicking row 0 marks the first column hidden in the settings list. Nothing is stored
		// until button_save, as the unsaved test below shows.
		columns.performItemClick(columns.getAdapter().getView(0, null, columns), 0, columns.getAdapter().getItemId(0));
		mc.findViewById(R.id.button_save).performClick();
		assertEquals(mc.getString(R.string.msg_saveok), ShadowToast.getTextOfLatestToast());
		// After saving, 201 is the only colcatcode with visible=0 in column_china.
		assertEquals("201", DatabaseUtils.stringForQuery(app.getSQLiteDatabase(),
				"SELECT group_concat(colcatcode) FROM column_china WHERE visible=0", null));

		// Going back after a save hides the first label, and the list reloads from the first
		// column still shown, Economía.
		mc.findViewById(R.id.button_goback).performClick();
		settle(1000);
		ViewGroup slider = (ViewGroup) mc.findViewById(R.id.slider);
		assertEquals(View.GONE, slider.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, slider.getChildAt(1).getVisibility());
		assertEquals("Noticia 1 de Economía", title((ListView) mc.findViewById(R.id.listView_news), 1));
	}

	@Test
	public void leavingTheSettingsUnsavedKeepsTheBar() throws Exception {
		Activity mc = open("tab_news_china");
		mc.findViewById(R.id.imageButton_settings_news).performClick();
		ListView columns = (ListView) mc.findViewById(R.id.listView_column);
		columns.performItemClick(columns.getAdapter().getView(0, null, columns), 0, columns.getAdapter().getItemId(0));
		// Without a save, going back keeps every label visible and the switcher returns to child
		// 0.
		mc.findViewById(R.id.button_goback).performClick();
		assertEquals(View.VISIBLE, ((ViewGroup) mc.findViewById(R.id.slider)).getChildAt(0).getVisibility());
		assertEquals(0, ((ViewSwitcher) mc.findViewById(R.id.viewSwitcher_news)).getDisplayedChild());
	}

	@Test
	@Config(qualifiers = "w100dp")
	public void overflowArrowsFollowTheColumnBarsScrolling() throws Exception {
		Activity mc = open("tab_news_china");
		View bar = mc.findViewById(R.id.horizontalScrollView);
		View left = mc.findViewById(R.id.overflowleft), right = mc.findViewById(R.id.overflowright);
		// Dragging from 60 to 10 scrolls the bar towards its end: the left arrow shows and the
		// right one hides. Dragging from 10 to 60 scrolls back to the start and reverses both
		// arrows.
		drag(bar, false, 60, 40, 10);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());

		drag(bar, false, 10, 30, 60);
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	@Test
	public void singleColumnTabListsTheServersArticles() throws Exception {
		Activity sc = open("tab_news_sc");
		ListView list = (ListView) sc.findViewById(R.id.listView_news);
		// Article 20 is at position 20; position 21 is the more footer.
		assertEquals(20 + 2, list.getAdapter().getCount());
		assertEquals("Noticia 1 de Titulares", title(list, 1));
		assertEquals("Noticia 20 de Titulares", title(list, 20));
	}

	@Test
	public void pullingTheListDownFetchesItAgain() throws Exception {
		Activity sc = open("tab_news_sc");
		ListView list = (ListView) sc.findViewById(R.id.listView_news);
		TextView header = (TextView) list.findViewById(R.id.pull_to_refresh_text);
		// Removing article 10101 locally and notifying the wrapped adapter makes the list start at
		// article 2. A refetch is then visible when article 1 comes back.
		app.getSQLiteDatabase().delete("news_list", "articleid=10101", null);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		assertEquals("Noticia 2 de Titulares", title(list, 1));

		// The refresh writes the list's table before it tells the list; it is held until the list
		// has laid out and then run at once, so no layout falls between the two.
		List<Runnable> tasks = new ArrayList<>();
		// Each AsyncTask's work is queued in tasks instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// A 300 px pull (10 to 310) must switch the header to its refreshing label.
		drag(list, true, 10, 110, 310);
		assertEquals(sc.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
		settle(300);
		// Runs a copy of the queue, so tasks queued while these run don't disturb the loop.
		new ArrayList<>(tasks).forEach(Runnable::run);
		settle(1000);
		assertEquals("Noticia 1 de Titulares", title(list, 1));
		// Once the refresh is done, the header goes back to its pull label.
		assertEquals(sc.getString(R.string.pull_to_refresh_pull_label), header.getText().toString());
	}

	@Test
	public void shortPullFallsBackWithoutFetching() throws Exception {
		Activity sc = open("tab_news_sc");
		ListView list = (ListView) sc.findViewById(R.id.listView_news);
		app.getSQLiteDatabase().delete("news_list", "articleid=10101", null);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// A 70 px pull (10 to 80) is too short. The header keeps its pull label and no fetch
		// brings article 1 back.
		drag(list, true, 10, 60, 80);
		assertEquals(sc.getString(R.string.pull_to_refresh_pull_label), ((TextView) list.findViewById(R.id.pull_to_refresh_text)).getText().toString());
		settle(500);
		assertEquals("Noticia 2 de Titulares", title(list, 1));
	}

	@Test
	public void moreFooterLoadsTheNextPage() throws Exception {
		Activity sc = open("tab_news_sc");
		ListView list = (ListView) sc.findViewById(R.id.listView_news);
		// Position 21 is the more footer. Clicking it loads a page of two rows, a video and
		// article 22, so the count becomes 22 + 2.
		list.getAdapter().getView(21, null, list).performClick();
		settle(1000);
		assertEquals(22 + 2, list.getAdapter().getCount());
		assertEquals("Vídeo 21 de Titulares", title(list, 21));
		assertEquals("Noticia 22 de Titulares", title(list, 22));
	}

	@Test
	public void tappingARowOpensThatArticle() throws Exception {
		Activity sc = open("tab_news_sc");
		ListView list = (ListView) sc.findViewById(R.id.listView_news);
		// Adapter position 3 is the third article. The intent's "position" is 2, one less, because
		// the header takes adapter position 0.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getAdapter().getItemId(3));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailPage.class.getName(), intent.getComponent().getClassName());
		assertEquals(10103L, intent.getLongExtra("articleid", 0));
		assertEquals("Noticia 3 de Titulares", intent.getStringExtra("title"));
		assertEquals("/content/10103.htm", intent.getStringExtra("contenturi"));
		assertEquals(101, intent.getIntExtra("colcatcode", 0));
		assertEquals(2, intent.getIntExtra("position", -1));
	}
}
