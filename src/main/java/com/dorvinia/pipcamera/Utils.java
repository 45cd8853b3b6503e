/*
 * Converts dp to pixels and scales bitmaps to the screen width.
 */
package com.dorvinia.pipcamera;

import android.content.Context;
import android.graphics.Bitmap;

public class Utils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 2.625 gives 26.25 and then 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The bitmap scaled to the screen's width, keeping its aspect ratio. */
    public static Bitmap getScaledBitmap(Context context, Bitmap bitmap) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplies before dividing to keep integer precision, so a 2000x1500 bitmap on a
        // 1080-wide screen becomes 1080x810. Math.max keeps at least 1 row.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
