/*
 * Maps an effect number to a GPUImage filter, and every call returns a new instance.
 */
package app.pip.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

public class FilterHelper {

    /**
     * The filter of effect 1 to 4, in the order of ResourceArrays.effectNames; effect 0, the
     * original, needs none.
     */
    public static GPUImageFilter getFilter(Context context, int effect) {
        switch (effect) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageSepiaFilter();
            case 3:
                return new GPUImageColorInvertFilter();
            // Catches 4 and every other number, including 0 and out-of-range values, giving a
            // posterize filter with 4 color levels.
            default:
                return new GPUImagePosterizeFilter(4);
        }
    }
}
