package jp.co.cyberagent.android.gpuimage;

/** CPU stand-in for GPUImage's colour invert filter (see GPUImage): each colour becomes its opposite. */
public class GPUImageColorInvertFilter extends GPUImageColorMatrixFilter {

    public GPUImageColorInvertFilter() {
        super(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }
}
