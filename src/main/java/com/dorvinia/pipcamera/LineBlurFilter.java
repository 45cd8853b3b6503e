package com.dorvinia.pipcamera;

import android.graphics.Bitmap;

/**
 * Zoom blur: each pixel is averaged along the line towards a centre point, over a stretch that
 * grows with its distance from that point.
 */
public class LineBlurFilter {

    private static final int SAMPLES = 10;

    /** A new bitmap; strength is the share of the distance to the centre that each sample steps. */
    public static Bitmap apply(Bitmap bitmap, float cx, float cy, float strength) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] in = new int[width * height], out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sums = new int[4];
                for (int i = 0; i < SAMPLES; i++) {
                    float step = strength * i;
                    int sx = Math.min(width - 1, Math.max(0, Math.round(x + (cx - x) * step)));
                    int sy = Math.min(height - 1, Math.max(0, Math.round(y + (cy - y) * step)));
                    int color = in[sy * width + sx];
                    for (int c = 0; c < 4; c++) sums[c] += (color >>> (c * 8)) & 255;
                }
                int color = 0;
                for (int c = 0; c < 4; c++) color |= sums[c] / SAMPLES << (c * 8);
                out[y * width + x] = color;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
