/*
 * Keeps downloaded pictures as JPEG files, named by the caller, in the pic folder under
 * FileUtils.FileTempDir, and reshapes bitmaps for BaseImageDownloader. Reading needs the card
 * mounted, read-only included; writing needs it mounted writable and the folder created.
 * resizeBitmap stretches a picture to the exact size, while cutBitmap crops it without scaling.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures kept on the SD card, and their sizes
 */
public class PicUtil {

    /**
     * Picture folder under FileUtils.FileTempDir
     */
    private static String getPicTempDir() {
        // Built on each call, so a change to FileTempDir applies to the next read or write.
        return FileUtils.FileTempDir + "pic/";
    }

    public static boolean isLocalPicExisted(String fileName) {
        return (FileUtils.isSDCardMounted() || FileUtils.isSDCardMountedReadOnly())
                && FileUtils.isFileExisted(getPicTempDir() + fileName);
    }

    /**
     * @return the saved picture, null if it can't be decoded
     */
    public static Bitmap readTempJPEGFile(String fileName) {
        return BitmapFactory.decodeFile(getPicTempDir() + fileName);
    }

    /**
     * Saves the picture as JPEG, only when the SD card is mounted
     */
    public static void saveMyBitmap(String fileName, Bitmap bm) {
        if (bm == null || !FileUtils.isSDCardMounted() || !FileUtils.createFolder(getPicTempDir())) {
            return;
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(getPicTempDir() + fileName);
            // Quality is 90 of 100; compress re-encodes the bitmap, so the saved file is a JPEG
            // whatever format was downloaded.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fout);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the picture scaled to w x h
     */
    public static Bitmap resizeBitmap(Context ctx, Bitmap bm, int w, int h) {
        // The aspect ratio is not kept: 200 x 100 scaled into 50 x 50 is squashed. Filtering
        // smooths the scaling.
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    /**
     * @return the centred w x h part of the picture, smaller if the picture is
     */
    public static Bitmap cutBitmap(Bitmap bm, int w, int h) {
        // For example, 300 x 200 cut to 100 x 100 starts at x 100, y 50. Cut to 400 x 100, the
        // same picture keeps its full width of 300 from x 0 and starts at y 50.
        int cutW = Math.min(w, bm.getWidth());
        int cutH = Math.min(h, bm.getHeight());
        return Bitmap.createBitmap(bm, (bm.getWidth() - cutW) / 2, (bm.getHeight() - cutH) / 2, cutW, cutH);
    }
}
