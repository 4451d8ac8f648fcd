/*
 * Reads the screen size from the display metrics and converts pixels to dp by dividing by density.
 */
package com.evveno.constructor.exam.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 广告尺寸用到的屏幕宽高
 */
public class ScreenUtils {
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidthPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        // For example, 1080 px at density 3.0 gives 360 dp.
        return getScreenWidthPx(context) / metrics(context).density;
    }

    /**
     * 模板广告的高度（dp）
     */
    public static float getExpressHeightDp(Context context, int heightPx) {
        return heightPx / metrics(context).density;
    }
}
