package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * CPU stand-in for GPUImage's glass sphere filter (see GPUImage): a glass ball in the middle of
 * the picture, its radius a share of the shorter side, shows what lies behind it upside down.
 */
public class GPUImageGlassSphereFilter extends GPUImageFilter {

    private float radius = 0.25f;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    Bitmap apply(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] in = pixels(picture), out = in.clone();
        float centerX = width / 2f, centerY = height / 2f, sphere = radius * Math.min(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = x + 0.5f - centerX, dy = y + 0.5f - centerY;
                float distance = (float) Math.hypot(dx, dy) / sphere;
                if (distance >= 1) continue;
                // the ray bends more towards the rim, through the centre to the opposite side
                float bend = 1 - (float) Math.sqrt(1 - distance * distance);
                int sx = Math.min(width - 1, Math.max(0, (int) (centerX - dx * bend)));
                int sy = Math.min(height - 1, Math.max(0, (int) (centerY - dy * bend)));
                out[y * width + x] = in[sy * width + sx];
            }
        }
        return toBitmap(out, picture);
    }
}
