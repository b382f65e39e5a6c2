/*
 * Public callback contract for GPU preview frames as OpenCV matrices, captured RGBA screens with
 * rotation, flips and ratio, and detected faces.
 */
package com.github.florent37.camerafragment.listeners;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

public interface CameraFragmentGPUPreviewListener {
    void onPreviewFrame(Mat mat, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical);

    void onCapturedPreviewScreen(byte[] rgbaData, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical, float ratio);

    void onCameraFaceDetected(List<Rect> faces);
}
