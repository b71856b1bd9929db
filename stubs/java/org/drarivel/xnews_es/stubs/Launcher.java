/*
 * A Robolectric test that stands in for a launcher: it polls for the activity the splash starts,
 * builds that activity itself from the intent, and turns the views left on screen into printed
 * lines through print and texts.
 */
package org.drarivel.xnews_es.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.net.BindException;

import org.drarivel.xnews_es.R;
import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.activity.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's launcher for the start command (README): starts the server stand-in, opens the
 * manifest's launcher SplashScreen, then the NewsReader it starts, switches to the tab named by
 * -Dtab (through the others tab's list for one past topcount), lets the loads finish and prints
 * the tab names, the screen shown and the rows or cells it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Starts the server stand-in on the port that xnews.server names, once for this JVM. */
	public static void startServer() throws Exception {
		try {
			NewsServer.start(Integer.parseInt(System.getProperty("xnews.server").replaceAll(".*:", "")));
		} catch (BindException e) {
			// already running
		}
	}

	/** Runs the main looper for the given time, so background loads can post their results. */
	public static void settle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		startServer();
		Robolectric.buildActivity(SplashScreen.class).setup();
		Intent next = null;
		for (int i = 0; i < 60 && next == null; i++) {
			settle(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		NewsReader reader = Robolectric.buildActivity(NewsReader.class, next).setup().get();
		TabHost tabHost = reader.getTabHost();
		String tab = System.getProperty("tab", "");
		if (!tab.isEmpty()) {
			tabHost.setCurrentTabByTag(tab);
			if (!tab.equals(tabHost.getCurrentTabTag())) {
				// a tab past topcount: open the others tab and tap that tab's row, as a user does
				tabHost.setCurrentTabByTag("tab_others");
				settle(500);
				ActivityGroup others = (ActivityGroup) reader.getLocalActivityManager().getCurrentActivity();
				ViewGroup rows = others.getLocalActivityManager().getCurrentActivity().findViewById(R.id.linearLayout_othertabs);
				String name = reader.getString(reader.getResources().getIdentifier(tab, "string", reader.getPackageName()));
				for (int i = 0; i < rows.getChildCount(); i++) {
					if (name.equals(texts(rows.getChildAt(i)))) {
						rows.getChildAt(i).performClick();
					}
				}
			}
		}
		settle(3000);
		TabWidget tabs = tabHost.getTabWidget();
		StringBuilder out = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			out.append(i == tabHost.getCurrentTab() ? " [" : " ").append(texts(tabs.getChildAt(i)))
					.append(i == tabHost.getCurrentTab() ? "]" : "");
		}
		System.out.println(out);
		Activity current = reader.getLocalActivityManager().getCurrentActivity();
		if (current instanceof ActivityGroup) {
			current = ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity();
		}
		System.out.println(current.getClass().getSimpleName() + ":");
		print(current.getWindow().getDecorView());
	}

	/** Prints each shown list or grid, a line for each row or cell. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == R.id.linearLayout_othertabs) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				System.out.println("  " + texts(((ViewGroup) view).getChildAt(i)));
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			System.out.println(list.getClass().getSimpleName() + " (" + list.getAdapter().getCount() + "):");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View cell = list.getAdapter().getView(i, null, list);
				String row = texts(cell).trim();
				if (row.isEmpty()) {
					// a thumbnail cell: its tag holds the article it opens, if any
					row = "(image) " + (cell.getTag() instanceof Bundle ? ((Bundle) cell.getTag()).getString("title") : "");
				}
				System.out.println("  " + row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The texts of a view and its children, joined by " | ". */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty()) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}
