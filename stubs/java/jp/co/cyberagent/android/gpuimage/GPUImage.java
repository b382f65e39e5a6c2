package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImage (OpenGL image rendering). There is no GPU on this host; the
 * app only holds a field of this type.
 */
public class GPUImage {
}
