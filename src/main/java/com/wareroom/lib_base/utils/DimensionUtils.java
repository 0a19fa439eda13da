/*
 * Converts between dp and pixels and reads the screen width and status bar height from display
 * metrics and system resources.
 */
package com.wareroom.lib_base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the system resources.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 and so 28px.
        return Math.round(dp * metrics(context).density);
    }

    public static float px2dp(Context context, int px) {
        return px / metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimension exists, which gives a height of 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
