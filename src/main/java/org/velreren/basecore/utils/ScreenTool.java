/*
 * Reads screen figures from the display metrics of the context's resources: the resolution as
 * text, the density, the scale and the diagonal in inches.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenTool {

    /**
     * Width and height in pixels with the separator between them, e.g. "1080*1920".
     */
    public static String getResolution(Context context, String separator) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + separator + dm.heightPixels;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getScreenScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getScreenRealSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Dividing pixels by dots per inch gives each side in inches; for example, 1080 by 1920
        // pixels at 400 dpi gives 2.7 and 4.8, and a diagonal of about 5.51.
        return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }
}
