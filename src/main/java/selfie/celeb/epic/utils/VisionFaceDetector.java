/*
 * Detects faces with the Play Services Vision FaceDetector, held in a lazily created singleton.
 * initialize builds the detector once. detectFaces converts an OpenCV Mat to a Bitmap, runs
 * detection, and returns square OpenCV rectangles. Before initialize runs, detectFaces returns an
 * empty MatOfRect and isOperational returns false.
 */
package selfie.celeb.epic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;

public class VisionFaceDetector {
    private static VisionFaceDetector instance;
    private FaceDetector faceDetector;

    private VisionFaceDetector() {
    }

    public static VisionFaceDetector getInstance() {
        if (instance == null) {
            instance = new VisionFaceDetector();
        }
        return instance;
    }

    /**
     * Built from the application context with tracking, landmarks and classification off, fast
     * mode, and a minimum face size of 0.01. Later calls keep the first detector.
     */
    public void initialize(Context context) {
        if (faceDetector == null) {
            faceDetector = new FaceDetector.Builder(context.getApplicationContext())
                    .setTrackingEnabled(false)
                    .setProminentFaceOnly(false)
                    .setMinFaceSize(.01f)
                    .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                    .setMode(FaceDetector.FAST_MODE)
                    .setLandmarkType(FaceDetector.NO_LANDMARKS)
                    .build();
        }
    }

    public boolean isOperational() {
        return faceDetector != null ? faceDetector.isOperational() : false;
    }

    /**
     * Returns an empty MatOfRect when there is no detector or no face is found.
     */
    public MatOfRect detectFaces(Mat mat) {
        MatOfRect rects = new MatOfRect();
        if (faceDetector != null) {
            Bitmap bitmap = Utils.convertMatToBitmap(mat);
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Face> faces = faceDetector.detect(frame);
            if (faces.size() > 0) {
                List<Rect> faceRects = new ArrayList<>();
                for (int i = 0; i < faces.size(); i++) {
                    Face face = faces.valueAt(i);
                    int x = (int) face.getPosition().x;
                    // square box of face width, shifted down by the extra height
                    float extraHeight = face.getHeight() > face.getWidth() ? face.getHeight() - face.getWidth() : 0;
                    int y = (int) (face.getPosition().y + extraHeight);
                    faceRects.add(new Rect(x, y, (int) face.getWidth(), (int) face.getWidth()));
                }
                rects.fromList(faceRects);
            }
        }
        return rects;
    }
}
