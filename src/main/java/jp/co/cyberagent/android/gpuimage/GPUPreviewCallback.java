/*
 * Receives camera preview frames as an OpenCV Mat, captured screen bytes with their size and
 * scale, and detected face rectangles.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

public interface GPUPreviewCallback {
    void onPreviewFrame(Mat imgGray, int cameraWidth, int cameraHeight);

    void onCapturedPreviewScreen(byte[] image, int width, int height, float scale);
    void onCameraFaceDetected(List<Rect> faces);
}
