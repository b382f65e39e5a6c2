package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the forked GPUImage's bilateral (skin smoothing) filter; it passes the picture
 * through (no GPU on this host).
 */
public class GPUImageBilateralCustomFilter extends GPUImageFilter {
    private final float distanceNormalizationFactor;
    private float texelSpacingMultiplier = 1f;

    public GPUImageBilateralCustomFilter(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }

    public void setTexelSpacingMultiplier(float texelSpacingMultiplier) {
        this.texelSpacingMultiplier = texelSpacingMultiplier;
    }
}
