package jp.co.cyberagent.android.gpuimage;

/** CPU stand-in for GPUImage's grayscale filter (see GPUImage): each pixel takes its luminance. */
public class GPUImageGrayscaleFilter extends GPUImageColorMatrixFilter {

    public GPUImageGrayscaleFilter() {
        super(new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
