package com.dorvinia.pipcamera;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

/**
 * Maps a percentage onto the one parameter of the filter it holds; a filter it doesn't know is
 * left as it is.
 */
public class FilterAdjuster {

    private final GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void adjust(int percentage) {
        if (filter instanceof GPUImageBoxBlurFilter) {
            ((GPUImageBoxBlurFilter) filter).setBlurSize(range(percentage, 0f, 10f));
        } else if (filter instanceof GPUImageGlassSphereFilter) {
            ((GPUImageGlassSphereFilter) filter).setRadius(range(percentage, 0f, 0.5f));
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
        }
    }

    private static float range(int percentage, float start, float end) {
        return start + (end - start) * percentage / 100f;
    }
}
