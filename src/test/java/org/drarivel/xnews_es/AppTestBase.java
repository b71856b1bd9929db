/*
 * Base of the Robolectric tests. Before each test it starts Launcher's server, which the app
 * fetches news from, and keeps the running XApplication in app. Helpers build activities through
 * their full lifecycle and wait with Launcher.settle so that background loads can post their
 * results.
 */
package org.drarivel.xnews_es;

import android.app.Activity;
import android.content.Intent;

import org.drarivel.xnews_es.activity.NewsReader;
import org.drarivel.xnews_es.application.XApplication;
import org.drarivel.xnews_es.stubs.Launcher;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the server stand-in, as the phone joins it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected XApplication app;

	@Before
	public void startApp() throws Exception {
		Launcher.startServer();
		app = (XApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets background loads finish and post their results. */
	protected static void settle(long millis) throws InterruptedException {
		Launcher.settle(millis);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the activity is on screen
		// when returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** NewsReader with the given tab open; returns that tab's activity once its loads are done. */
	protected static Activity openTab(NewsReader reader, String tag) throws InterruptedException {
		reader.getTabHost().setCurrentTabByTag(tag);
		settle(1500);
		return reader.getLocalActivityManager().getActivity(tag);
	}
}
