/*
 * Keeps an on-storage cache under fixed external-storage folders. It formats file sizes, clears
 * old files and WebView cache entries, creates and deletes files guarded by the external storage
 * state, and stores per-article detail page maps. Each detail page map is saved as a serialized
 * DetailPageBean in a file named after the article id under DetailPageTempDir. writeDetailPageData
 * creates that folder first and writes only when no file exists yet. readDetailPageData returns
 * null on any absence or read failure. Paths that write require isSDCardMounted, while reads and
 * existence checks also accept a read-only mount.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.drarivel.xnews_es.bean.DetailPageBean;

/**
 *
 * File and Folder Util
 *
 */

public class FileUtils {
    /**
     * Base cache folder; the detail page folder shares this prefix and ends with a slash, so
     * appending an article id yields a file path directly.
     */
    public static String FileTempDir = "/sdcard/xnews/temp_file/";
    public static String NewsListTempDir = "/sdcard/xnews/temp_file/news_list/";
    public static String DetailPageTempDir = "/sdcard/xnews/temp_file/detail_page/";

    /**
     * Format File Length Fit For Display In UI
     * @param size file size in Byte
     * @return Formated Size Sting
     */
    public static String FormetFileSize(long size) {
        // The pattern gives two decimals with optional integer digits, e.g. 1536 bytes becomes
        // 1536/1024 = 1.5, shown as "1.50K".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Anything under one kilobyte is reported as "0K" rather than as a fraction.
        if (size < 1024) {
            fileSizeString = "0K";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            // Example: 1572864 bytes is 1.5 MB, shown as "1.50M".
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Delete The Files In File Folder Not Modified Within The Interval
     * @param file File Folder
     * @param interval minimum age in milliseconds of the files to delete
     */
    public static boolean autoDeleteCacheFile(File file, long interval) {
        // Starts true and is ANDed with each delete, so one failed deletion makes it false; an
        // unmounted card, a missing path or a non-folder also give false, while a folder with
        // nothing old enough gives true.
        boolean result = true;
        if (isSDCardMounted()) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] subFiles = file.listFiles();
                    for (int i = 0; i < subFiles.length; i++) {
                        // Only plain files directly inside the folder are considered; subfolders
                        // are neither entered nor deleted.
                        if (subFiles[i].isFile()) {
                            long createTime = subFiles[i].lastModified();
                            long currentTime = System.currentTimeMillis();
                            // Age is now minus last modification, e.g. with interval 86400000 a
                            // file touched 25 hours ago has age 90000000 and is deleted.
                            long useTime = currentTime - createTime;
                            if (useTime >= interval) {
                                result &= subFiles[i].delete();
                            }
                        }
                    }
                }else{
                    result = false;
                }
            } else {
                result = false;
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Clear WebView Cache
     * @param ctx Context
     */
    public static void clearCache(Context ctx) {
        // Empties the webviewCache subtree of the app cache folder, then removes the two WebView
        // databases by name.
        clearCacheFolder(ctx.getCacheDir());
        ctx.deleteDatabase("webview.db");
        ctx.deleteDatabase("webviewCache.db");
    }

    /**
     * Clear WebView files in cache folder: its webviewCache folder with all below it
     * @param dir cache folder
     * @return number of deleted files
     */
    public static int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory() && dir.exists()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                // Appending "/" lets a child named exactly webviewCache match as well as anything
                // below it, and lowercasing makes the match case-insensitive. At the top call only
                // that child passes; inside it every path contains the segment, so everything
                // below is removed.
                if (!(children[i].getPath() + "/").toLowerCase().contains("/webviewcache/")) {
                    continue;
                }
                // Children are removed before the folder itself, because deleting a non-empty
                // folder fails; e.g. webviewCache holding 3 files counts 3 + 1 = 4.
                if (children[i].isDirectory()) {
                    deletedFiles += clearCacheFolder(children[i]);
                }
                if (children[i].delete()) {
                    deletedFiles++;
                }
            }
        }
        return deletedFiles;
    }

    public static boolean createFile(String path) {
        boolean mIsCreateFile = false;
        try {
            File myFilePath = new File(path);
            // An existing file counts as success even on a read-only mount; creation is tried only
            // when writable, and missing parent folders are not created here.
            if ((isSDCardMounted() || isSDCardMountedReadOnly()) && myFilePath.exists()) {
                mIsCreateFile = true;
            } else if (isSDCardMounted()) {
                mIsCreateFile = myFilePath.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mIsCreateFile;
    }

    public static boolean createFolder(String dir) {
        File dirs = new File(dir);
        boolean mIsCreateFolder = false;
        // Same rule as createFile, but mkdirs also creates any missing parent folders.
        if (isSDCardMounted() || isSDCardMountedReadOnly()) {
            if (dirs.exists()) {
                mIsCreateFolder = true;
            } else if (isSDCardMounted()) {
                mIsCreateFolder = dirs.mkdirs();
            }
        }
        return mIsCreateFolder;
    }

    /**
     * delete file
     */
    public static void delFile(String filePathAndName) {
        if (isSDCardMounted()) {
            File dirs = new File(filePathAndName);
            if (dirs.exists()) {
                // The result is ignored, and a non-empty folder stays in place because delete
                // fails on it.
                dirs.delete();
            }
        }
    }

    /**
     * delete file
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        if (isSDCardMounted()) {
            if (file.exists()) {
                if (file.isFile()) {
                    result = file.delete();
                } else if (file.isDirectory()) {
                    // Deletes only one level of children, so if a subfolder still has content the
                    // final delete of the folder fails and false is returned.
                    File[] subFiles = file.listFiles();
                    for (int i = 0; i < subFiles.length; i++) {
                        subFiles[i].delete();
                    }
                    result = file.delete();
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * get file size
     */
    public static long getFileSizes(File f) throws Exception {
        long size = 0;
        FileInputStream fis = null;
        if (f.exists()) {
            fis = new FileInputStream(f);
            // On a freshly opened file stream, available() gives the unread bytes, which is the
            // whole file.
            size = fis.available();
            fis.close();
        } else {
            // A missing file is created empty as a side effect and 0 is returned.
            f.createNewFile();
            System.out.println("File Not Found");
        }
        return size;
    }

    /**
     * Check If The File Is Existed
     *
     * @param filePathAndName file path
     * @return True if the file exists
     */
    public static boolean isFileExisted(String filePathAndName) {
        File file = new File(filePathAndName);
        return file.exists();
    }

    /**
     * Check SD card mounted or not
     *
     * @return True Sd card is avaliable. False Sd card is not avaliable.
     */
    public static boolean isSDCardMounted() {
        // A read-only mount reports a different state, so this returns false for it.
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * Check SD card mounted or not
     *
     * @return True Sd card is read only. False Sd card is not read only.
     */
    public static boolean isSDCardMountedReadOnly() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY) ? true : false;
    }

    public static boolean isLocalFileExisted(long articleId) {
        // Looks for the same per-article file that readDetailPageData loads.
        String tempFileName = DetailPageTempDir + articleId;
        return (isSDCardMounted() || isSDCardMountedReadOnly()) && isFileExisted(tempFileName);
    }

    public static boolean isDetailPageDataExisted(long articleId) {
        String tempFileName = DetailPageTempDir + articleId;
        return (isSDCardMounted() || isSDCardMountedReadOnly()) && isFileExisted(tempFileName);
    }

    /**
     * Returns null when storage is unavailable, the file is missing, the stored object is null, or
     * reading or casting fails.
     */
    public static HashMap<String, String> readDetailPageData(long articleId) {
        HashMap<String, String> mData = null;
        String tempFileName = DetailPageTempDir + articleId;
        if (isSDCardMounted() || isSDCardMountedReadOnly()) {
            if (isFileExisted(tempFileName)) {
                // Try-with-resources closes both streams even when deserialization throws.
                try (FileInputStream fin = new FileInputStream(tempFileName);
                        ObjectInputStream objSrc = new ObjectInputStream(fin)) {
                    DetailPageBean jsonData = (DetailPageBean) objSrc.readObject();
                    if (jsonData == null) {
                        mData = null;
                    } else {
                        mData = jsonData.getData();
                    }
                } catch (Exception e) {
                    mData = null;
                }
            }
        }
        return mData;
    }

    public static void writeDetailPageData(HashMap<String, String> parameterMap, long articleId) {
        String tempFileName = DetailPageTempDir + articleId;
        if (isSDCardMounted()) {
            try {
                // Writes at most once per article: an existing file is never replaced, and null or
                // empty maps are skipped so no empty entry is ever stored.
                if (!isFileExisted(tempFileName) && parameterMap != null && !parameterMap.isEmpty()) {
                    // The folder must exist before opening the stream, since FileOutputStream does
                    // not create parent folders and would throw FileNotFoundException.
                    boolean result = createFolder(DetailPageTempDir);
                    if (result) {
                        try (FileOutputStream fout = new FileOutputStream(tempFileName);
                                ObjectOutputStream objSrc = new ObjectOutputStream(fout)) {
                            DetailPageBean detailPageBean = new DetailPageBean();
                            detailPageBean.setData(parameterMap);
                            objSrc.writeObject(detailPageBean);
                        }
                    }
                }
            }catch (FileNotFoundException e) {
                //File Operation Exception
            } catch (Exception e) {
                //Other Exception: a partly written file would be read as corrupt and never rewritten
                delFile(tempFileName);
            }
        }
    }
}
