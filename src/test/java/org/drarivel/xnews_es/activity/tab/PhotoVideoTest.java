/*
 * Covers the photo and video tabs and the pages they open. For photos this means the thumbnail
 * grid and its 3D flip between columns, and on PhotoDetailPage the paging, info panel, favourites
 * and share. For video it means the list, DetailPage's JavaScript binding and XMediaPlayer, plus
 * an offline start of the video tab and the player with no URI. Shown images are compared with the
 * files under stubs/data/img by size and centre pixel, after the app scales them to a square size
 * taken from resources. The card folder serves as external storage once mountCard points
 * FileUtils' temp directories at it and reports the card mounted.
 */
package org.drarivel.xnews_es.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.drarivel.xnews_es.AppTestBase;
import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.BaseActivityGroup;
import org.drarivel.xnews_es.activity.DetailPage;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.activity.PhotoDetailPage;
import org.drarivel.xnews_es.activity.XMediaPlayer;
import org.drarivel.xnews_es.util.FileUtils;
import org.drarivel.xnews_es.util.Rotate3dAnimation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PhotoVideoTest extends AppTestBase {
	/**
	 * A fresh folder for each test, which mountCard uses as the card's root.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	@Test
	public void photoTabShowsServedThumbnailsAndFlipsToAnotherColumn() throws Exception {
		PhotoTabActivity tab = (PhotoTabActivity) openTab(start(NewsReader.class, null), "tab_photos");
		GridView grid = tab.findViewById(R.id.gridview_top);
		// The first column has five photos; cell checks each title and image.
		assertEquals(5, grid.getAdapter().getCount());
		Bitmap green = cell(grid, 0, "Foto 1 de Noticias", "green_s.jpg");
		cell(grid, 1, "Foto 2 de Noticias", "blue_s.jpg");

		// p_2 picks the second column. The flip plays a Rotate3dAnimation on the flipper, which
		// has to be ended by hand before the grid shows the new column.
		tab.findViewById(R.id.p_2).performClick();
		View flipper = tab.findViewById(R.id.relativeLayout_flipper);
		assertTrue(flipper.getAnimation() instanceof Rotate3dAnimation);
		endAnimation(flipper);
		settle(700);
		// assertSame: the second column's first photo is also green_s.jpg, and the very Bitmap
		// made for the first column is shown again.
		assertSame(green, cell(grid, 0, "Foto 1 de Deportes", "green_s.jpg"));
		// The chosen column's button gets photo_chosen and the others get photo_none.
		assertEquals(R.drawable.photo_chosen, shadowOf(tab.findViewById(R.id.p_2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.photo_none, shadowOf(tab.findViewById(R.id.p_1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void photoDetailPagesThroughTheColumnWithItsInfo() throws Exception {
		// Only this test reports a mounted card before opening the page.
		mountCard();
		// Grid position 1 is the second photo, shown as "2/5".
		PhotoDetailPage page = openPhoto(1);
		assertPage(page, "2/5", "Foto 2 de Noticias");
		assertEquals(View.GONE, page.findViewById(R.id.scrollView_photoinfo).getVisibility());
		page.findViewById(R.id.imageButton_photoinfo).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.scrollView_photoinfo).getVisibility());

		// Paging right keeps the info panel open.
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		settle(500);
		assertPage(page, "3/5", "Foto 3 de Noticias");
		assertEquals(View.VISIBLE, page.findViewById(R.id.scrollView_photoinfo).getVisibility());
		// Only the gallery position within the five photos is checked, so it is taken modulo 5; 2
		// is the third photo.
		assertEquals(2, ((Gallery) page.findViewById(R.id.gallery_photo)).getSelectedItemPosition() % 5);
	}

	@Test
	public void photoDetailArrowsWrapAroundTheColumn() throws Exception {
		PhotoDetailPage page = openPhoto(0);
		// Left from the first photo wraps to 5/5, and right from there wraps back to 1/5.
		page.findViewById(R.id.imageButton_leftarrow).performClick();
		settle(500);
		assertPage(page, "5/5", "Foto 5 de Noticias");
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		settle(500);
		assertPage(page, "1/5", "Foto 1 de Noticias");

		// With photo_list emptied, two right taps must leave the page on 1/5 with the same title.
		page.db.delete("photo_list", null, null);
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		assertPage(page, "1/5", "Foto 1 de Noticias");
	}

	@Test
	public void photoFavouriteTogglesTheCollectRowAndShareOpensAChooser() throws Exception {
		PhotoDetailPage page = openPhoto(0);
		View favourite = page.findViewById(R.id.imageButton_favorite);
		// Each tap toggles the favourite. The first adds one isphoto row with ruleid 2 for article
		// 40101, and the second removes it.
		favourite.performClick();
		assertEquals(app.getString(R.string.msg_favorite_added), ShadowToast.getTextOfLatestToast());
		assertEquals("[2]", photoFavourites(page, 40101));
		favourite.performClick();
		assertEquals(app.getString(R.string.msg_favorite_removed), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", photoFavourites(page, 40101));
		// After paging, the favourite applies to the photo now shown, 40102, and the page sets
		// RESULT_OK.
		page.findViewById(R.id.imageButton_rightarrow).performClick();
		settle(500);
		favourite.performClick();
		assertEquals("[2]", photoFavourites(page, 40102));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// Share wraps an ACTION_SEND in a chooser. The subject is "XNews:" plus the title, and the
		// text starts with the photo's text.
		page.findViewById(R.id.imageButton_sharethis).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("XNews:Foto 2 de Noticias", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Texto 2."));
	}

	@Test
	public void videoRowOpensDetailWhoseThumbnailPlaysTheServedClip() throws Exception {
		// Videos is an Others row by default, so it is found by its label and opened inside the
		// group.
		BaseActivityGroup others = (BaseActivityGroup) openTab(start(NewsReader.class, null), "tab_others");
		ViewGroup rows = others.getLocalActivityManager().getCurrentActivity().findViewById(R.id.linearLayout_othertabs);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if ("Vídeos".equals(((TextView) rows.getChildAt(i).findViewById(R.id.textView)).getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		settle(700);
		VideoTabActivity tab = (VideoTabActivity) others.getLocalActivityManager().getCurrentActivity();
		ListView list = tab.findViewById(R.id.listView_videos);
		// The first video row comes after any headers, so its position equals the header count.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("Vídeo 1 de Vídeos", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// List thumbnails use NEWSPAGE_THUMBNAIL_SIZE, while the photo grid uses
		// PHOTOPAGE_THUMBNAIL_SIZE.
		assertServed("gray_s.jpg", (ImageView) row.findViewById(R.id.img), app.getResources().getInteger(R.integer.NEWSPAGE_THUMBNAIL_SIZE));

		list.performItemClick(row, first, list.getItemIdAtPosition(first));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailPage.class.getName(), open.getComponent().getClassName());
		DetailPage detail = start(DetailPage.class, open);
		settle(700);
		WebView web = detail.findViewById(R.id.webView);
		// DetailPage registers a VideoMetaDataBindedToJS under JS_INTERFACE_NAME. The test calls
		// onThumbnailClick directly, as the page's script would.
		Object binding = shadowOf(web).getJavascriptInterface(DetailPage.JS_INTERFACE_NAME);
		assertTrue(binding instanceof DetailPage.VideoMetaDataBindedToJS);
		((DetailPage.VideoMetaDataBindedToJS) binding).onThumbnailClick();
		settle(700);
		Intent play = shadowOf(detail).getNextStartedActivity();
		// The expected clip is the base from the xnews.server system property followed by the
		// video path.
		String clip = System.getProperty("xnews.server") + "/video/clipA001.mp4";
		assertEquals(clip, play.getStringExtra(XMediaPlayer.EXTRA_URI));
		assertEquals("Vídeo 1 de Vídeos", play.getStringExtra(XMediaPlayer.EXTRA_TITLE));

		ActivityController<XMediaPlayer> player = Robolectric.buildActivity(XMediaPlayer.class, play).setup();
		ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.videoView));
		assertEquals(clip, video.getVideoURIString());
		// After a pause and resume the VideoView must be back in START.
		player.pause().resume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void videoTabStartedOfflineWithoutAColumnTakesTheServersFirstOnceOnline() throws Exception {
		Bundle params = app.getBuilderParser().getTabParams("tab_videos");
		// The tab is built from these params, so removing colcatcode starts it with no column.
		params.remove("colcatcode");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// The tab is set up with no active network. The network is restored before pause and
		// resume, and the resume must then fetch the first column and show its videos.
		network.setActiveNetworkInfo(null);
		ActivityController<VideoTabActivity> tab = Robolectric.buildActivity(VideoTabActivity.class,
				new Intent(app, VideoTabActivity.class).putExtras(params)).setup();
		network.setActiveNetworkInfo(online);
		tab.pause().resume();
		settle(700);
		ListView list = tab.get().findViewById(R.id.listView_videos);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Vídeo 1 de Vídeos", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void playerWithoutUriClosesCancelled() {
		Intent noUri = new Intent(app, XMediaPlayer.class).putExtra(XMediaPlayer.EXTRA_TITLE, "Vídeo 1");
		// Only create runs. Without EXTRA_URI the player finishes as cancelled and never sets a
		// content view with the video.
		XMediaPlayer player = Robolectric.buildActivity(XMediaPlayer.class, noUri).create().get();
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		assertNull(player.findViewById(R.id.videoView));
	}

	private PhotoDetailPage openPhoto(int position) throws Exception {
		// Each call opens the photo tab in a new NewsReader, clicks the grid child at position and
		// builds PhotoDetailPage from the started intent.
		PhotoTabActivity tab = (PhotoTabActivity) openTab(start(NewsReader.class, null), "tab_photos");
		GridView grid = tab.findViewById(R.id.gridview_top);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		Intent open = shadowOf(app).getNextStartedActivity();
		PhotoDetailPage page = start(PhotoDetailPage.class, open);
		settle(800);
		return page;
	}

	private static void assertPage(PhotoDetailPage page, String pagination, String title) {
		assertEquals(pagination, ((TextView) page.findViewById(R.id.textView_pagination)).getText().toString());
		assertEquals(title, ((TextView) page.findViewById(R.id.textView_phototitle)).getText().toString());
	}

	private void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.FileTempDir = card.getRoot() + "/";
		FileUtils.NewsListTempDir = card.getRoot() + "/news_list/";
		FileUtils.DetailPageTempDir = card.getRoot() + "/detail_page/";
	}

	/** The ruleids of the photo's favourite rows. */
	private static String photoFavourites(PhotoDetailPage page, long articleid) {
		List<Integer> ruleids = new ArrayList<>();
		// The result is List.toString, e.g. "[2]" or "[]". The id is appended to the SQL as a
		// number.
		try (Cursor c = page.db.rawQuery("SELECT ruleid FROM collect_list WHERE isphoto=1 AND articleid=" + articleid, null)) {
			while (c.moveToNext()) {
				ruleids.add(c.getInt(0));
			}
		}
		return ruleids.toString();
	}

	/** The grid cell at position: its row's title, and the served image at the grid's size. */
	private Bitmap cell(GridView grid, int position, String title, String image) {
		// Grid cells are bare ImageViews that carry their row as a Bundle tag.
		ImageView cell = (ImageView) grid.getChildAt(position);
		assertEquals(title, ((Bundle) cell.getTag()).getString("title"));
		return assertServed(image, cell, grid.getContext().getResources().getInteger(R.integer.PHOTOPAGE_THUMBNAIL_SIZE));
	}

	private static Bitmap assertServed(String image, ImageView view, int size) {
		// Checks only the size and the centre pixel. The shown bitmap must be size by size, and
		// its centre must match the centre of the file.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The path is relative to the working directory of the test run.
		Bitmap served = BitmapFactory.decodeFile("stubs/data/img/" + image);
		assertEquals(size, shown.getWidth());
		assertEquals(size, shown.getHeight());
		assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(size / 2, size / 2));
		return shown;
	}

	/** A phone's draw pass tells a view that its animation ended; Robolectric runs animations without drawing. */
	private static void endAnimation(View view) throws Exception {
		// Advances the main looper 500 ms so the animation runs to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(view.getAnimation().hasEnded());
		// View.onAnimationEnd is protected, so reflection calls it here in place of the draw pass
		// that is missing.
		Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		onAnimationEnd.setAccessible(true);
		onAnimationEnd.invoke(view);
	}
}
