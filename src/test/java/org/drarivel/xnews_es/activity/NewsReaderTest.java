/*
 * Drives NewsReader and its tab groups under Robolectric, on the app that AppTestBase sets up. The
 * tests check the database tables, the tab indicators, the Others overflow list and the "tabSeq"
 * preference that fixes tab order. Each test starts a fresh NewsReader or OthersListActivity and
 * reads views through the private helpers at the bottom. tabTitles and indicator read the
 * TabWidget, othersList reaches the list hosted inside the tab_others group, rows and rowTitles
 * read its rows, and shown checks which child window the group displays. The key and touch helpers
 * build raw events, so any test that reads child positions must let layout happen first.
 */
package org.drarivel.xnews_es.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.tab.CollectTabActivity;
import org.drarivel.xnews_es.activity.tab.OthersTabActivity;
import org.drarivel.xnews_es.activity.tab.SettingsTabActivity;
import org.drarivel.xnews_es.application.SystemConstants;
import org.drarivel.xnews_es.db.DBUtils;
import org.drarivel.xnews_es.view.DraggableListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

public class NewsReaderTest extends AppTestBase {
	/**
	 * The order NewsReader stores when no "tabSeq" is set. With the default top count the first
	 * four ids become tabs and the other five become rows under the "Más" indicator, as the next
	 * test asserts.
	 */
	private static final String DEFAULT_SEQ = "tab_news_sc,tab_news_china,tab_news_intl,tab_photos,"
			+ "tab_videos,tab_rank,tab_collect,tab_settings,tab_about";

	@Test
	public void startCreatesTheListedTablesAndSplashLeadsToNewsReader() throws Exception {
		// Each table name is followed by a space, so the contains check below matches only whole
		// names: "news_list " would not match a table named "news_list_old ".
		Cursor c = app.getSQLiteDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		StringBuilder tables = new StringBuilder();
		while (c.moveToNext()) {
			tables.append(c.getString(0)).append(' ');
		}
		c.close();
		for (String t : "news_list photo_list video_list column_china column_intl category_list collect_list rank_list".split(" ")) {
			assertTrue(t, tables.toString().contains(t + " "));
		}
		// setup() takes the splash through create, start and resume. The splash hands off to
		// NewsReader later, so the loop polls at most 40 times with settle(100) between polls and
		// stops at the first started activity.
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			settle(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		// If nothing was started during the polls, next is still null and this call throws.
		assertEquals(NewsReader.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsFollowTheDefaultOrderWithTheOverflowInOthersAndRepaintOnChange() {
		NewsReader reader = start(NewsReader.class, null);
		// Four content tabs plus the "Más" indicator for tab_others.
		assertEquals("Portada China Mundo Fotos Más", tabTitles(reader));
		// Starting with no stored order writes DEFAULT_SEQ into the preference.
		assertEquals(DEFAULT_SEQ, PreferenceManager.getDefaultSharedPreferences(app).getString("tabSeq", ""));
		// Index 4 is the Others indicator. Selecting it must repaint both text colour and
		// background, on the newly selected indicator and on the one left behind.
		reader.getTabHost().setCurrentTab(4);
		TextView first = indicator(reader, 0), others = indicator(reader, 4);
		assertEquals(app.getResources().getColor(R.color.tab_text_selected), others.getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.tab_text_unselected), first.getCurrentTextColor());
		assertEquals(R.drawable.main_more_current, shadowOf(others.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.main_headlines, shadowOf(first.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tabsFollowTheStoredOrder() throws Exception {
		// A stored order is honoured. Its first four ids become tabs and the remaining five, in
		// stored order, become the Others rows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tabSeq", "tab_about,tab_rank,"
				+ "tab_news_sc,tab_photos,tab_news_china,tab_news_intl,tab_videos,tab_collect,tab_settings").commit();
		NewsReader reader = start(NewsReader.class, null);
		assertEquals("Acerca de Ranking Portada Fotos Más", tabTitles(reader));
		assertEquals("China Mundo Vídeos Favoritos Ajustes", rowTitles(othersList(reader)));
	}

	@Test
	public void backInATabAsksToQuit() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		// Only a key-down is sent, and the quit question must come from that alone.
		back(reader);
		settle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quit_ask), shadowOf(dialog).getMessage().toString());
		// Confirming must finish the reader itself, not only the child shown in the tab.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void othersTabOpensAnOverflowTabInsideTheGroupAndReturnsToTheList() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		OthersListActivity list = othersList(reader);
		// Default overflow rows: in this order, index 2 is Favoritos and index 3 is Ajustes.
		assertEquals("Vídeos Ranking Favoritos Ajustes Acerca de", rowTitles(list));
		OthersTabActivity group = (OthersTabActivity) list.getParent();
		// The click opens CollectTabActivity inside the same group, so the group's local activity
		// manager holds it.
		rows(list).getChildAt(2).performClick();
		CollectTabActivity collect = (CollectTabActivity) group.getLocalActivityManager().getCurrentActivity();
		// isSub must be true for a screen opened from the Others list.
		assertTrue(collect.isSub());
		assertEquals(collect, shown(group));
		// The screen's own go-back button puts the list's window back in the group.
		collect.findViewById(R.id.imageButton_goback_collect).performClick();
		assertEquals(list, shown(group));
		rows(list).getChildAt(3).performClick();
		assertTrue(shown(group) instanceof SettingsTabActivity);
		// A hardware back to the reader while Settings is shown also returns to the list, instead
		// of asking to quit.
		back(reader);
		assertEquals(list, shown(group));
	}

	@Test
	public void aDetailResultHandedToTheGroupReachesTheCurrentChild() throws Exception {
		// One favourite row with articleid 7001, so the favourites list has a row to click.
		DBUtils.insertDataToCollectListTable(app.getSQLiteDatabase(), 7001, 101, "Resumen", "", "2024-01-01", 1, "",
				"Favorita", 1, false);
		OthersListActivity list = othersList(start(NewsReader.class, null));
		OthersTabActivity group = (OthersTabActivity) list.getParent();
		rows(list).getChildAt(2).performClick();
		ListView favourites = (ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView_collect);
		// getView builds a detached row that serves as the clicked view.
		View row = favourites.getAdapter().getView(0, null, favourites);
		favourites.performItemClick(row, 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailPage.class.getName(), detail.getComponent().getClassName());
		// The result goes to the group, not to the collect child. The group must pass it on to its
		// current child, which handles an articleid of 7001 by removing that favourite, so the
		// count drops to zero.
		shadowOf((Activity) group).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("articleid", 7001L));
		assertEquals(0, DBUtils.getCollectCount(app.getSQLiteDatabase(), false));
	}

	@Test
	public void aDragInTabSortReordersAndNewsReaderRebuildsItsTabs() throws Exception {
		NewsReader reader = start(NewsReader.class, null);
		// The settings button on the Others list starts TabSortActivity. The recorded intent is
		// then used to build that activity by hand.
		othersList(reader).findViewById(R.id.imageButton_settings_others).performClick();
		TabSortActivity sort = start(TabSortActivity.class, shadowOf(app).getNextStartedActivity());
		// Lets the sort list lay out, so the child positions read below are real.
		settle(0);
		DraggableListView tabs = (DraggableListView) sort.findViewById(R.id.listView_tabsort);
		// The drag must start on the row's icon. x is the icon's horizontal centre, and y runs
		// from the centre of row 0 to the centre of row 2.
		View grabber = tabs.getChildAt(0).findViewById(R.id.icon);
		float x = grabber.getLeft() + grabber.getWidth() / 2f, from = centre(tabs, 0), to = centre(tabs, 2);
		// Down, move and up move tab_news_sc from first to third place, after China and Mundo.
		touch(tabs, MotionEvent.ACTION_DOWN, x, from);
		touch(tabs, MotionEvent.ACTION_MOVE, x, to);
		touch(tabs, MotionEvent.ACTION_UP, x, to);
		// Backing out of the sort screen must store the new order and make NewsReader rebuild its
		// tabs.
		back(sort);
		settle(0);
		assertEquals("China Mundo Portada Fotos Más", tabTitles(reader));
		assertEquals("tab_news_china,tab_news_intl,tab_news_sc,tab_photos,tab_videos,tab_rank,tab_collect,"
				+ "tab_settings,tab_about", PreferenceManager.getDefaultSharedPreferences(app).getString("tabSeq", ""));
		// After the rebuild the reader stays on tab_others, the tab the sort was opened from.
		assertEquals("tab_others", reader.getTabHost().getCurrentTabTag());
	}

	@Test
	public void whenEveryTabFitsTheStoredOrderAndARebuildShowThemAllAndSelectTheTabAsked() throws Exception {
		((Element) app.getBuilderParser().getDOM().getElementsByTagName("Tabs").item(0)).setAttribute("topcount", "9");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tabSeq", DEFAULT_SEQ).commit();
		NewsReader reader = start(NewsReader.class, null);
		assertEquals("Portada China Mundo Fotos Vídeos Ranking Favoritos Ajustes Acerca de", tabTitles(reader));

		// The rebuild request is a Message sent through app under NewsReader's class string. It
		// carries the new sequence and the tab to return to.
		Message rebuild = new Message();
		rebuild.what = SystemConstants.MSG_NOTIFY_TABSEQCHANGE;
		rebuild.getData().putString("tabSeq", "tab_about,tab_rank,tab_news_sc,tab_photos,tab_news_china,"
				+ "tab_news_intl,tab_videos,tab_collect,tab_settings");
		// returntab indexes the new order: 2 picks its third id, tab_news_sc.
		rebuild.getData().putString("returntab", "2");
		app.sendMessage(NewsReader.class.toString(), rebuild);
		settle(0);
		assertEquals("Acerca de Ranking Portada Fotos China Mundo Vídeos Favoritos Ajustes", tabTitles(reader));
		assertEquals("tab_news_sc", reader.getTabHost().getCurrentTabTag());
	}

	@Test
	public void anUnknownTabIdInTheStoredSequenceGetsNoRow() {
		// tab_gone is not a known id. Of the three ids after the first four (tab_videos, tab_gone,
		// tab_about), only the two known ones get rows, and the list must not finish because of
		// the unknown one.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("tabSeq", "tab_news_sc,tab_news_china,tab_news_intl,tab_photos,tab_videos,tab_gone,tab_about")
				.commit();
		OthersListActivity list = start(OthersListActivity.class, null);
		assertEquals("Vídeos Acerca de", rowTitles(list));
		assertFalse(list.isFinishing());
	}

	private static OthersListActivity othersList(NewsReader reader) throws InterruptedException {
		// Right after the tab opens, the group's current activity is the Others list.
		return (OthersListActivity) ((OthersTabActivity) openTab(reader, "tab_others")).getLocalActivityManager()
				.getCurrentActivity();
	}

	private static TextView indicator(NewsReader reader, int i) {
		// Each indicator is a ViewGroup whose first child TextView carries both the title and the
		// background.
		return (TextView) ((ViewGroup) reader.getTabHost().getTabWidget().getChildAt(i)).getChildAt(0);
	}

	private static String tabTitles(NewsReader reader) {
		TabWidget widget = reader.getTabHost().getTabWidget();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < widget.getChildCount(); i++) {
			// Titles are joined with single spaces, so a title such as "Acerca de" reads as
			// several words in the result.
			sb.append(i > 0 ? " " : "").append(indicator(reader, i).getText());
		}
		return sb.toString();
	}

	private static LinearLayout rows(OthersListActivity list) {
		return (LinearLayout) list.findViewById(R.id.linearLayout_othertabs);
	}

	private static String rowTitles(OthersListActivity list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getChildCount(); i++) {
			// Each row's label is the TextView with id textView.
			sb.append(i > 0 ? " " : "").append(((TextView) rows(list).getChildAt(i).findViewById(R.id.textView)).getText());
		}
		return sb.toString();
	}

	/** The child whose window the group shows. */
	private static Activity shown(OthersTabActivity group) {
		// The group's content child is compared with the current activity's decor view. When the
		// group still shows an older window, the result is null and any assertEquals against an
		// activity fails.
		View view = ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
		Activity current = group.getLocalActivityManager().getCurrentActivity();
		return current.getWindow().getDecorView() == view ? current : null;
	}

	private static void back(Activity activity) {
		// Only ACTION_DOWN is dispatched, with no matching up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static float centre(ListView list, int row) {
		// Vertical midpoint of a laid-out row in list coordinates; a row spanning 0 to 60 gives
		// 30.
		return (list.getChildAt(row).getTop() + list.getChildAt(row).getBottom()) / 2f;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both taken from the same uptime reading; the meta state is
		// 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
