package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * CPU stand-in for GPUImage's box blur filter (see GPUImage): each pixel becomes the average of
 * the square around it, blurSize pixels to each side.
 */
public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    Bitmap apply(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int radius = Math.max(1, Math.round(blurSize));
        // the square's average is the average along the rows, then along the columns
        int[] rows = average(pixels(picture), height, width, width, 1, radius);
        return toBitmap(average(rows, width, height, 1, width, radius), picture);
    }

    /** Averages each pixel with those up to radius away along its line; lines start lineStep apart. */
    private static int[] average(int[] in, int lines, int length, int lineStep, int step, int radius) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                int[] sums = new int[4];
                for (int k = from; k <= to; k++) {
                    int color = in[line * lineStep + k * step];
                    for (int c = 0; c < 4; c++) sums[c] += (color >>> (c * 8)) & 255;
                }
                int color = 0;
                for (int c = 0; c < 4; c++) color |= sums[c] / (to - from + 1) << (c * 8);
                out[line * lineStep + i * step] = color;
            }
        }
        return out;
    }
}
