/*
 * Starts a local HttpServer on a free port that counts every request and serves files from
 * stubs/data/img, delaying any path under slow/. Through it the tests check that the shared
 * BaseImageDownloader scales images to the size it was given, serves a repeat from memory with no
 * request, fetches again after a size change, and never lets a late answer overwrite a newer image
 * on a reused view.
 */
package org.drarivel.xnews_es.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.drarivel.xnews_es.AppTestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The app's shared image downloader against a local server that counts its requests. */
public class ImageDownloaderTest extends AppTestBase {
	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer images;
	private BaseImageDownloader loader;

	@Before
	public void serveImages() throws Exception {
		// Port 0 lets the system pick a free port; url reads it back.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> {
			requests.incrementAndGet();
			String name = ex.getRequestURI().getPath().substring(1);
			if (name.startsWith("slow/")) {
				try {
					// The delay outlasts the first settle of the recycled-view test, so the second
					// download starts while the first is still pending.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
				}
			}
			// Dropping the slow/ prefix serves the same file that the plain path would.
			byte[] body = Files.readAllBytes(image(name.replace("slow/", "")).toPath());
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		images.start();
		loader = app.getBaseImageDownloader();
	}

	@After
	public void stopImages() {
		images.stop(0);
	}

	@Test
	public void loadsAtTheAskedSizeOnceThenFromMemory() throws Exception {
		ImageView first = new ImageView(app), second = new ImageView(app);
		// With size 40 by 30, the shown bitmap must be exactly 40 wide and 30 high.
		loader.setBitmapWandH(40, 30, null);
		loader.download(url("red_s.jpg"), first);
		settle(500);
		Bitmap shown = shown(first);
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals(centre(BitmapFactory.decodeFile(image("red_s.jpg").getPath())), centre(shown));
		assertEquals(1, requests.get());

		loader.download(url("red_s.jpg"), second);
		// No settle here: the same Bitmap object is shown at once and no request is counted, so it
		// came from memory.
		assertSame(shown, shown(second));
		assertEquals(1, requests.get());

		// After the size changes to 20 by 20, the same URL is requested again instead of reusing
		// the 40 by 30 bitmap.
		loader.setBitmapWandH(20, 20, null);
		loader.download(url("red_s.jpg"), second);
		settle(500);
		assertEquals(20, shown(second).getWidth());
		assertEquals(2, requests.get());
	}

	@Test
	public void recycledViewNeverGetsTheEarlierRowsImage() throws Exception {
		ImageView row = new ImageView(app);
		loader.download(url("slow/red_s.jpg"), row);
		settle(200);
		loader.download(url("blue_s.jpg"), row);
		// The wait covers the delayed red answer; both requests are served, yet the view keeps the
		// blue image it was given last.
		settle(1200);
		assertEquals(2, requests.get());
		assertEquals(centre(BitmapFactory.decodeFile(image("blue_s.jpg").getPath())), centre(shown(row)));
	}

	private String url(String name) {
		return "http://127.0.0.1:" + images.getAddress().getPort() + "/" + name;
	}

	private static File image(String name) {
		return new File("stubs/data/img", name);
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
