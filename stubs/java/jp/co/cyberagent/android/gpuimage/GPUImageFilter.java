package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageFilter, the base of every filter. There is no GPU on this
 * host: a filter passes the picture through unchanged.
 */
public class GPUImageFilter {
}
