/*
 * A do-nothing implementation of the GPU preview listener. Callers can subclass it and override
 * only the callbacks they need; every method here ignores its arguments.
 */
package com.github.florent37.camerafragment.listeners;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

public class CameraFragmentGPUPreviewAdapter implements CameraFragmentGPUPreviewListener {
    @Override
    public void onPreviewFrame(Mat rgbaMat, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical) {

    }

    @Override
    public void onCapturedPreviewScreen(byte[] rgbaData, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical, float ratio) {

    }

    @Override
    public void onCameraFaceDetected(List<Rect> rects) {

    }
}
