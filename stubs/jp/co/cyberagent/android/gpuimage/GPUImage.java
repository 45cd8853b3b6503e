package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * CPU stand-in for GPUImage's GPUImage: the library filters with OpenGL ES, which Robolectric
 * lacks, and its 1.x line is not served. Here the filter computes the new pixels on the CPU.
 */
public class GPUImage {

    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** There is no surface to render to: getBitmapWithFilterApplied does the work. */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
