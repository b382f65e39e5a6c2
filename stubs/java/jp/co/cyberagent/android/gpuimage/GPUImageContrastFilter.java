package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's contrast filter; it passes the picture through (no GPU on this host).
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }
}
