package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * CPU stand-in for GPUImage's pixelation filter (see GPUImage): square blocks, pixel wide, each
 * of one colour, that of the block's middle.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    Bitmap apply(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int block = Math.max(1, Math.round(pixel));
        int[] in = pixels(picture), out = new int[in.length];
        for (int y = 0; y < height; y++) {
            int sy = Math.min(height - 1, y / block * block + block / 2);
            for (int x = 0; x < width; x++) {
                int sx = Math.min(width - 1, x / block * block + block / 2);
                out[y * width + x] = in[sy * width + sx];
            }
        }
        return toBitmap(out, picture);
    }
}
