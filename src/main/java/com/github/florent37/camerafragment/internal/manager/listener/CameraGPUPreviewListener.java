package com.github.florent37.camerafragment.internal.manager.listener;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

/**
 * Callbacks for preview frames, captured RGBA preview screens and detected face rectangles.
 */
public interface CameraGPUPreviewListener {
    void onPreviewFrame(Mat mat, int left, int top, int width, boolean front, boolean gpu);

    void onCapturedPreviewScreen(byte[] rgbaByte, int width, int height, int angle, boolean flip, boolean gpu, float ratio);

    void onCameraFaceDetected(List<Rect> faces);
}
