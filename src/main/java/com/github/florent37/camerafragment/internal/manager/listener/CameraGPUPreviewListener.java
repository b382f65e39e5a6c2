/*
 * Callback contract for a GPU camera preview: OpenCV frames with size and orientation, captured
 * RGBA screens with a ratio, and detected face rectangles.
 */
package com.github.florent37.camerafragment.internal.manager.listener;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

public interface CameraGPUPreviewListener {
    void onPreviewFrame(Mat mat, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical);

    void onCapturedPreviewScreen(byte[] rgbaData, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical, float ratio);

    void onCameraFaceDetected(List<Rect> faces);
}
