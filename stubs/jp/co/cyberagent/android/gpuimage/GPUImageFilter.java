package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * CPU stand-in for GPUImage's GPUImageFilter (see GPUImage): the base of the filters, each of
 * which computes a new bitmap from a picture's pixels.
 */
public abstract class GPUImageFilter {

    abstract Bitmap apply(Bitmap picture);

    /** The picture's ARGB pixels, row by row. */
    static int[] pixels(Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return pixels;
    }

    static Bitmap toBitmap(int[] pixels, Bitmap picture) {
        return Bitmap.createBitmap(pixels, picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
