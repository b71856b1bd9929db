/*
 * Loads images into ImageViews through three tiers: the bitmap cache read by getBitmapFromCache, a
 * local JPEG file named after the URL's last path segment via PicUtil, and an HTTP download run on
 * an AsyncTask. While downloading, the view holds a DownloadedDrawable that shows a placeholder
 * and weakly points to its task. When the task finishes it sets the result only if the view's
 * drawable still points to that same task, so a reused view does not get a stale image. A
 * downloaded bitmap is resized or cut, saved locally and added to the cache, so later calls hit
 * the earlier tiers.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class GalleryImageDownloader extends BaseImageDownloader {

    private static final String LOG_TAG = "GalleryImageDownloader";

    public GalleryImageDownloader(Context ctx, Bitmap defaultBm) {
        super(ctx, defaultBm);
        // Both constructors fix the mode to CORRECT, the only case in which forceDownload starts a
        // task.
        mode = Mode.CORRECT;
    }

    public GalleryImageDownloader(Context ctx, Bitmap defaultBm, int bitmapW, int bitmapH, String doFillorCut) {
        super(ctx, defaultBm, bitmapW, bitmapH, doFillorCut);
        mode = Mode.CORRECT;
    }

    public void download(String url, ImageView imageView, String defaultBmURL) {
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap == null) {
            // The text after the last '/' is the local file name, e.g. ".../img/a.jpg" gives
            // "a.jpg", so URLs ending in the same segment share one file.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (PicUtil.isLocalPicExisted(fileName)) {
                WeakReference<Bitmap> wr_bitmap = null;
                // When a target size was set, the local file is scaled to it; otherwise it is
                // shown as stored.
                if (bitmapW != 0 && bitmapH != 0) {
                    bitmap = PicUtil.readTempJPEGFile(fileName);
                    bitmap = PicUtil.resizeBitmap(mContext, bitmap, bitmapW, bitmapH);
                    wr_bitmap = new WeakReference<Bitmap>(bitmap);
                } else {
                    bitmap = PicUtil.readTempJPEGFile(fileName);
                    wr_bitmap = new WeakReference<Bitmap>(bitmap);
                }
                imageView.setImageBitmap(wr_bitmap.get());
            } else {
                forceDownload(url, imageView, defaultBmURL);
            }
        } else {
            // On a cache hit, cancelPotentialDownload is called for this view before the cached
            // bitmap is set.
            cancelPotentialDownload(url, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void forceDownload(String url, ImageView imageView, String defaultBmURL) {
        Bitmap defaultBm = null;
        // The placeholder is the default image's local file if present, else the constructor's
        // bitmap; defaultBmURL must be non-null since it is split before any other check.
        String defaultBmFileName = defaultBmURL.substring(defaultBmURL.lastIndexOf("/") + 1);
        if (PicUtil.isLocalPicExisted(defaultBmFileName)) {
            defaultBm = PicUtil.readTempJPEGFile(defaultBmFileName);
        } else {
            defaultBm = this.mDefaultBm;
        }

        // A null url shows the placeholder and starts no task.
        if (url == null) {
            imageView.setImageBitmap(defaultBm);
            return;
        }
        // A task is started only when cancelPotentialDownload returns true; otherwise the view
        // keeps its current drawable.
        if (cancelPotentialDownload(url, imageView)) {
            switch (mode) {
                case CORRECT:
                    BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, defaultBm);
                    DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task, defaultBm);
                    // The drawable is installed before execute so that onPostExecute's identity
                    // check, through getGalleryBitmapDownloaderTask, finds this task.
                    imageView.setImageDrawable(downloadedDrawable);
                    imageView.setMinimumHeight(90);
                    task.execute(url);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Bitmap downloadBitmapOrNull(final String url) {
        final HttpGet getRequest = new HttpGet(url);
        HttpResponse response = null;
        boolean isOk = false;
        int exceptionCount = 0;
        try {
            // Only HttpHostConnectException is retried, up to MAX_RETRYCOUNT attempts; if that is
            // 3, three refused connections leave response null and null is returned. Any other
            // exception leaves through the outer catches.
            while (!isOk && exceptionCount != MAX_RETRYCOUNT) {
                try {
                    final HttpClient httpclient = new DefaultHttpClient();
                    // When Tools.isCMWAPMobileNet is true, the request goes through a fixed HTTP
                    // proxy set as the client's default route; both branches otherwise run the
                    // same request.
                    if (Tools.isCMWAPMobileNet(mContext)) {
                        final HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                        httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                        response = httpclient.execute(getRequest);
                        isOk = true;
                    }else{
                        response = httpclient.execute(getRequest);
                        isOk = true;
                    }
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    exceptionCount++;
                }
            }
            if(response == null){
                return null;
            }
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    if (inputStream == null) {
                        return null;
                    }
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A 16 KB decode buffer, RGB_565 at 2 bytes per pixel, and a sample size of 2
                    // that halves each side, e.g. 800x600 decodes to 400x300, a quarter of the
                    // pixels; the purgeable flags let the system reclaim pixel memory.
                    options.inTempStorage = new byte[16 * 1024];
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 2;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Bitmap bm = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
                    if (bm == null) {
                        return null;
                    }
                    // Resizing happens only when both sizes are set and cut is null; cut "Y" crops
                    // instead, and any other cut value keeps the decoded size.
                    if (bitmapW != 0 && bitmapH != 0 && cut == null) {
                        bm = PicUtil.resizeBitmap(mContext, bm, bitmapW, bitmapH);
                    }
                    if (cut != null && cut.equals("Y")) {
                        bm = PicUtil.cutBitmap(bm, bitmapW, bitmapH);
                    }
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    // Saved under the same last-segment name that download() looks for with
                    // isLocalPicExisted.
                    PicUtil.saveMyBitmap(fileName, bm);
                    return bm;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Every failure aborts the request and ends in null, the same result as a non-200
            // status.
            getRequest.abort();
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            Log.w(LOG_TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
            getRequest.abort();
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
        }
        return null;
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute as the cache key.
         */
        private String url;
        /**
         * Held weakly so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private Bitmap mDefaultBm = null;

        public BitmapDownloaderTask(ImageView imageView, Bitmap defaultBm) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mDefaultBm = defaultBm;
        }

        /**
         * Actual download method.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            return downloadBitmapOrNull(url);
        }

        /**
         * Once the image is downloaded, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled or failed download shows the placeholder and is not cached.
            if (isCancelled() || bitmap == null) {
                // Just in case the bitmap could not be download or the task has been cancelled
                bitmap = mDefaultBm;
            } else {
                addBitmapToCache(url, bitmap);
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    BitmapDownloaderTask bitmapDownloaderTask = getGalleryBitmapDownloaderTask(imageView);
                    // Change bitmap only if this process is still associated with it
                    // Or if we don't use any bitmap to task association
                    // (NO_DOWNLOADED_DRAWABLE mode)
                    if ((this == bitmapDownloaderTask) || (mode != Mode.CORRECT)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    static class DownloadedDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive; getBitmapDownloaderTask may
         * then return null.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super();
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Bitmap bitmap) {
            super(bitmap);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns the task tied to the view's current drawable, or null when the view shows any other
     * drawable.
     */
    private BitmapDownloaderTask getGalleryBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }
}
