/*
 * Loads pictures into ImageViews in three tiers. First it looks up a size-dependent key in the
 * hard LruCache and then in the soft-reference map. Next it decodes and fits the JPEG saved under
 * the picture folder. Only after both miss does a BitmapDownloaderTask fetch the url over HTTP on
 * the thread pool; the result is fitted to the size set by setBitmapWandH, saved to the card and
 * cached. In CORRECT mode the placeholder DownloadedDrawable weakly points to its task, so a later
 * request for the same view can cancel the old download and a finished task can tell whether the
 * view still wants it. Every download call restarts a timer that empties the hard cache after
 * thirty seconds without requests.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.drarivel.xnews_es.R;

/**
 * Shows a picture from the network in an ImageView: from the memory cache, else from the picture
 * saved on the SD card, else downloaded in the background while the default bitmap shows.
 */
public class BaseImageDownloader {

    private static final String LOG_TAG = "BaseImageDownloader";
    /**
     * Counts entries, not bytes, since sizeOf is not overridden: at most 40 bitmaps stay strongly
     * held.
     */
    private static final int HARD_CACHE_CAPACITY = 40;
    /**
     * Milliseconds: 30 * 1000 is thirty seconds.
     */
    private static final int DELAY_BEFORE_PURGE = 30 * 1000;

    /**
     * CORRECT binds the download to the view, so a recycled view only shows its last request.
     */
    public enum Mode {
        /**
         * NO_DOWNLOADED_DRAWABLE shows the plain default bitmap, so any finished task sets its
         * picture, even on a view reused for another url.
         */
        NO_DOWNLOADED_DRAWABLE, CORRECT
    }

    protected Mode mode = Mode.CORRECT;
    protected Context mContext;
    protected Bitmap mDefaultBm;
    protected int bitmapW;
    protected int bitmapH;
    protected String cut;
    /**
     * Number of connection attempts, read from R.integer.NETWORK_MAX_RETRYCOUNT; zero or less
     * means no attempt and a null picture.
     */
    protected final int MAX_RETRYCOUNT;

    // A bitmap leaving the hard cache stays reachable until the memory is needed.
    private final HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * entryRemoved runs for every entry leaving: evicted for room, replaced by put, or dropped by
     * evictAll. The purge therefore moves pictures into softCache rather than losing them.
     */
    private final LruCache<String, Bitmap> hardCache = new LruCache<String, Bitmap>(HARD_CACHE_CAPACITY) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            softCache.put(key, new SoftReference<Bitmap>(oldValue));
        }
    };
    /**
     * Bound to the main looper, so the purge runs on the UI thread whichever thread created the
     * downloader.
     */
    private final Handler purgeHandler = new Handler(Looper.getMainLooper());
    private final Runnable purger = new Runnable() {
        public void run() {
            hardCache.evictAll();
        }
    };

    public BaseImageDownloader(Context ctx, Bitmap defaultBm) {
        // A size of 0 x 0 with cut null leaves pictures at their decoded size, since fit returns
        // them unchanged.
        this(ctx, defaultBm, 0, 0, null);
    }

    /**
     * @param doFillorCut null resizes to bitmapW x bitmapH, "Y" cuts
     */
    public BaseImageDownloader(Context ctx, Bitmap defaultBm, int bitmapW, int bitmapH, String doFillorCut) {
        mContext = ctx;
        mDefaultBm = defaultBm;
        MAX_RETRYCOUNT = ctx.getResources().getInteger(R.integer.NETWORK_MAX_RETRYCOUNT);
        setBitmapWandH(bitmapW, bitmapH, doFillorCut);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Size of the following downloads: cut null resizes to w x h, "Y" cuts, 0 leaves the size
     */
    public void setBitmapWandH(int w, int h, String cut) {
        bitmapW = w;
        bitmapH = h;
        this.cut = cut;
    }

    public void download(String url, ImageView imageView) {
        resetPurgeTimer();
        // The size is part of the key, as adapters sharing this instance ask for other sizes.
        String key = getCacheKey(url, bitmapW, bitmapH, cut);
        Bitmap bitmap = getBitmapFromCache(key);
        if (bitmap == null) {
            // The file name is the url's last path part: .../img/a.jpg gives a.jpg, and a url
            // without a slash gives the whole url, as lastIndexOf returns -1.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (PicUtil.isLocalPicExisted(fileName)) {
                // The saved file is fitted again with the current size. readTempJPEGFile may
                // return null, which addBitmapToCache skips, so the url is then downloaded.
                bitmap = fit(PicUtil.readTempJPEGFile(fileName), bitmapW, bitmapH, cut);
                addBitmapToCache(key, bitmap);
            }
        }
        if (bitmap == null) {
            forceDownload(url, imageView);
        } else {
            // A picture found here still cancels a running download for another url, so that
            // download can't overwrite it later.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void forceDownload(String url, ImageView imageView) {
        // No new task starts when the view's current task is for the same url, so rebinding a row
        // during its download doesn't start a second one.
        if (cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView);
            if (mode == Mode.CORRECT) {
                // The placeholder carries the task, which getBitmapDownloaderTask later reads back
                // from the view.
                imageView.setImageDrawable(new DownloadedDrawable(task, mDefaultBm));
            } else {
                imageView.setImageBitmap(mDefaultBm);
            }
            // The thread pool executor lets several rows download at once instead of one after
            // another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancels the download bound to the view, unless it is for the same url
     *
     * @return False when the same download is already running
     */
    protected boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask task = getBitmapDownloaderTask(imageView);
        if (task != null) {
            if (task.url.equals(url)) {
                return false;
            }
            // cancel(true) interrupts the worker, and a cancelled AsyncTask gets no onPostExecute,
            // so the old picture never reaches the view.
            task.cancel(true);
        }
        return true;
    }

    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        // A null view, or a drawable not placed by forceDownload in CORRECT mode, gives no task.
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable instanceof DownloadedDrawable) {
            // May be null once the task is gone, as only a weak reference holds it.
            return ((DownloadedDrawable) drawable).bitmapDownloaderTaskReference.get();
        }
        return null;
    }

    /**
     * Downloads at the current size
     */
    protected Bitmap downloadBitmapOrNull(String url) {
        // Uses the size set now, unlike BitmapDownloaderTask, which keeps the size from when it
        // was made.
        return downloadBitmap(url, bitmapW, bitmapH, cut);
    }

    private Bitmap downloadBitmap(String url, int w, int h, String cut) {
        final HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = null;
            // Only HttpHostConnectException leads to another attempt, each with a new client;
            // other exceptions leave the loop and end in the catches below. With MAX_RETRYCOUNT 3
            // and the host refusing every time, three attempts are made and null is returned.
            for (int retry = 0; response == null && retry < MAX_RETRYCOUNT; retry++) {
                try {
                    final HttpClient httpclient = new DefaultHttpClient();
                    // On a cmwap mobile connection the request goes through a fixed HTTP proxy on
                    // port 80.
                    if (Tools.isCMWAPMobileNet(mContext)) {
                        final HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                        httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                    }
                    response = httpclient.execute(getRequest);
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                }
            }
            if (response == null) {
                return null;
            }
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status but 200 gives null, so an error page is never decoded as a picture.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return null;
            }
            InputStream inputStream = null;
            try {
                inputStream = entity.getContent();
                // decodeStream returns null on data it cannot decode; FlushedInputStream's skip
                // keeps the decoder reading on a slow stream.
                Bitmap bm = fit(BitmapFactory.decodeStream(new FlushedInputStream(inputStream)), w, h, cut);
                if (bm != null) {
                    // Saved under the same last-path-part name that download looks for, so the
                    // next request finds it on the card; saveMyBitmap does nothing when the card
                    // is not mounted.
                    PicUtil.saveMyBitmap(url.substring(url.lastIndexOf("/") + 1), bm);
                }
                return bm;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Releases the connection's content even when decoding failed.
                entity.consumeContent();
            }
        } catch (IOException e) {
            // abort releases the connection the failed request holds.
            getRequest.abort();
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (Exception e) {
            getRequest.abort();
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
        }
        return null;
    }

    private Bitmap fit(Bitmap bm, int w, int h, String cut) {
        // A zero width or height means the picture is kept as it is.
        if (bm == null || w == 0 || h == 0) {
            return bm;
        }
        if (cut == null) {
            return PicUtil.resizeBitmap(mContext, bm, w, h);
        }
        // Any cut other than null or "Y" leaves the picture unchanged.
        return cut.equals("Y") ? PicUtil.cutBitmap(bm, w, h) : bm;
    }

    private static String getCacheKey(String url, int w, int h, String cut) {
        return w + "x" + h + ":" + cut + ":" + url;
    }

    /**
     * Empties the hard cache after DELAY_BEFORE_PURGE without a request
     */
    protected void resetPurgeTimer() {
        // Removing first keeps a single pending purge, so the delay counts from the last request.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    protected Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = hardCache.get(key);
        if (bitmap == null) {
            // The entry is taken out of softCache and, if still alive, put back in the hard cache,
            // which may push the oldest hard entry into softCache. A cleared reference leaves the
            // entry in neither.
            SoftReference<Bitmap> ref = softCache.remove(key);
            bitmap = ref == null ? null : ref.get();
            if (bitmap != null) {
                hardCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    protected void addBitmapToCache(String key, Bitmap bitmap) {
        // A failed load is not cached, so the next request tries again.
        if (bitmap != null) {
            hardCache.put(key, bitmap);
        }
    }

    /**
     * Downloads at the size it was started with, and shows the picture if the view still asks
     * for it
     */
    class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        /**
         * Copied when the task is made, so a later setBitmapWandH doesn't change this download's
         * size or cache key.
         */
        private final int w = bitmapW;
        private final int h = bitmapH;
        private final String cut = BaseImageDownloader.this.cut;
        /**
         * Weak, so a running download doesn't keep alive a view that is gone with its screen.
         */
        private final WeakReference<ImageView> imageViewReference;

        BitmapDownloaderTask(String url, ImageView imageView) {
            this.url = url;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return downloadBitmap(url, w, h, cut);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cached under the size the task started with, even if the view no longer wants the
            // picture.
            addBitmapToCache(getCacheKey(url, w, h, cut), bitmap);
            ImageView imageView = imageViewReference.get();
            // In CORRECT mode only the view's latest task may set its picture; a failed download
            // shows mDefaultBm.
            if (imageView != null && (mode != Mode.CORRECT || getBitmapDownloaderTask(imageView) == this)) {
                imageView.setImageBitmap(bitmap == null ? mDefaultBm : bitmap);
            }
        }
    }

    static class DownloadedDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable doesn't keep a finished task alive; a cleared reference reads as
         * no task running.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Bitmap bitmap) {
            super(bitmap);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }
    }
}
