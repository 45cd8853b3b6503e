package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * CPU stand-in for GPUImage's colour matrix filters (see GPUImage): every pixel's colour goes
 * through a 4x5 colour matrix.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float[] colorMatrix;

    GPUImageColorMatrixFilter(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    @Override
    Bitmap apply(Bitmap picture) {
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(picture, 0, 0, paint);
        return result;
    }
}
