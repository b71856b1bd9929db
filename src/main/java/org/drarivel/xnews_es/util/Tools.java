/*
 * Static helpers. The two network checks read the ConnectivityManager's active network, which is
 * null with no connection, so both answer false then. getScreenMetrics classes the screen by its
 * shorter side in pixels. ordinalIndexOf finds the n-th occurrence of a string, counted from
 * either end.
 */
package org.drarivel.xnews_es.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Network, screen and string helpers
 */
public class Tools {

    private static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return True when a network is connected
     */
    public static boolean CheckNetwork(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        return info != null && info.isConnected();
    }

    /**
     * @return True only on a mobile connection through the cmwap access point, which needs the
     * carrier's proxy
     */
    public static boolean isCMWAPMobileNet(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * Screen type from the shorter side in pixels
     *
     * @return 1 up to 240 (QVGA), 2 up to 320 (HVGA), 3 above (WVGA and larger)
     */
    public static int getScreenMetrics(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        // For example, 480 x 800 has a shorter side of 480, giving 3; 320 x 480 gives 2.
        return side <= 240 ? 1 : side <= 320 ? 2 : 3;
    }

    /**
     * Index of the ordinal-th match of search in str, e.g. ("a,b,c,d,e,f", ",", 4, false) gives 7
     *
     * @param ordinal 1 for the first match
     * @param lastIndex True counts the matches from the end
     * @return -1 when there are fewer matches
     */
    public static int ordinalIndexOf(String str, String search, int ordinal, boolean lastIndex) {
        int index = -1;
        int from = lastIndex ? str.length() : 0;
        // An ordinal of 0 or less returns -1 without searching.
        for (int i = 0; i < ordinal; i++) {
            index = lastIndex ? str.lastIndexOf(search, from) : str.indexOf(search, from);
            if (index < 0) {
                return -1;
            }
            // Each match moves the start one past it, or one before it when counting from the end,
            // so overlapping matches count: "aaa", "aa", 2 gives 1.
            from = lastIndex ? index - 1 : index + 1;
        }
        return index;
    }
}
