package com.github.florent37.camerafragment.listeners;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

/**
 * Public counterpart of the internal GPU preview listener, with the same three callbacks.
 */
public interface CameraFragmentGPUPreviewListener {
    void onPreviewFrame(Mat mat, int left, int top, int width, boolean front, boolean gpu);

    void onCapturedPreviewScreen(byte[] rgbaByte, int width, int height, int angle, boolean flip, boolean gpu, float ratio);

    void onCameraFaceDetected(List<Rect> faces);
}
