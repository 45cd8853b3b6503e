package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** CPU stand-in for GPUImage's posterize filter (see GPUImage): each channel keeps a few levels. */
public class GPUImagePosterizeFilter extends GPUImageFilter {

    private final int colorLevels;

    public GPUImagePosterizeFilter(int colorLevels) {
        this.colorLevels = colorLevels;
    }

    @Override
    Bitmap apply(Bitmap picture) {
        int[] pixels = pixels(picture);
        // This stub rounds each channel to multiples of 255/(colorLevels-1), while GPUImage's
        // shader rounds to multiples of 1/colorLevels.
        int step = 255 / (colorLevels - 1);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i] & 0xFF000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int channel = (pixels[i] >> shift) & 255;
                color |= Math.round(channel / (float) step) * step << shift;
            }
            pixels[i] = color;
        }
        return toBitmap(pixels, picture);
    }
}
