/*
 * Reads display metrics from a context's resources for density, dp-to-pixel conversion and screen
 * size.
 */
package ad.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 50 dp at density 1.5 gives 75, and 3 dp at 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(dp * getDensity(context));
    }

    /**
     * screen size in pixels, {width, height}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }
}
