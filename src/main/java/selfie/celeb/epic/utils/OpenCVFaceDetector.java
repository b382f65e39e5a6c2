/*
 * Detects faces with OpenCV cascade classifiers held in a lazily created singleton. Two
 * classifiers are loaded from the same cascade file in the app folder, one for camera frames and
 * one for gallery images. initialize must run first, and callers should check isEmptyForCamera or
 * isEmptyForGallery before detecting. In relative mode a minimum face size is derived from the
 * image and cached until selectFrontCamera or selectBackCamera resets it.
 */
package selfie.celeb.epic.utils;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.Constants;

public class OpenCVFaceDetector {
    /**
     * Fractions of the shorter image side used as the minimum face size: 0.32 for the front
     * camera, 0.2 for the back.
     */
    private static final float RELATIVE_FRONT_FACE_SIZE = 0.32f;
    private static final float RELATIVE_BACK_FACE_SIZE = 0.2f;

    private static OpenCVFaceDetector instance;
    private CascadeClassifier cameraCascadeClassifier;
    private CascadeClassifier galleryCascadeClassifier;
    private float relativeFaceSize = RELATIVE_FRONT_FACE_SIZE;
    /**
     * A value of 0 means not yet computed. The cache is shared by camera and gallery calls.
     */
    private int absoluteFaceSize = 0;

    private OpenCVFaceDetector() {
    }

    public static OpenCVFaceDetector getInstance() {
        if (instance == null) {
            instance = new OpenCVFaceDetector();
        }
        return instance;
    }

    /**
     * Loads each classifier only while it is null, so repeat calls retry only failed loads. A
     * classifier that loads empty is set back to null.
     */
    public void initialize() {
        File cascadeFile = new File(FolderManager.getInstance().getFolderDir(), Constants.CASCADE_FRONTALFACE);
        if(cameraCascadeClassifier == null) {
            cameraCascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
            if (cameraCascadeClassifier.empty()) {
                AppLog.e("Failed to load cascade classifier");
                cameraCascadeClassifier = null;
            }
        }
        if(galleryCascadeClassifier == null) {
            galleryCascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
            if (galleryCascadeClassifier.empty()) {
                AppLog.e("Failed to load cascade classifier");
                galleryCascadeClassifier = null;
            }
        }
    }

    public boolean isEmptyForCamera(){
        return cameraCascadeClassifier == null;
    }

    public boolean isEmptyForGallery(){
        return galleryCascadeClassifier == null;
    }

    public void detectMultiScaleForCamera(Mat image, MatOfRect rects, boolean isUseRelativeSize){
        detectMultiScale(cameraCascadeClassifier, image, rects, isUseRelativeSize);
    }

    public void detectMultiScaleForGallery(Mat image, MatOfRect rects, boolean isUseRelativeSize) {
        detectMultiScale(galleryCascadeClassifier, image, rects, isUseRelativeSize);
    }

    /**
     * Uses scale step 1.05, 3 neighbours, flag value 2 and an empty maximum size. A null
     * classifier from a failed load is passed straight through.
     */
    private void detectMultiScale(CascadeClassifier cascadeClassifier, Mat image, MatOfRect rects, boolean isUseRelativeSize) {
        if(isUseRelativeSize){
            // minimum face size is computed once from the smaller image side
            if(absoluteFaceSize == 0) {
                // For a 640x480 frame, the front setting gives round(480*0.32)=154 and the back
                // setting gives 96. If the product rounds to 0, the field stays 0 and is
                // recomputed on the next call.
                int height = Math.min(image.rows(), image.cols());
                if (Math.round(height * relativeFaceSize) > 0) {
                    absoluteFaceSize = Math.round(height * relativeFaceSize);
                }
            }
            cascadeClassifier.detectMultiScale(image, rects, 1.05, 3, 2, new Size(absoluteFaceSize, absoluteFaceSize), new Size());
        } else {
            cascadeClassifier.detectMultiScale(image, rects, 1.05, 3, 2, new Size(10, 10), new Size());
        }
    }

    /**
     * Resets the cache so the next relative-size detection recomputes it with the front fraction.
     */
    public void selectFrontCamera(){
        absoluteFaceSize = 0;
        relativeFaceSize = RELATIVE_FRONT_FACE_SIZE;
    }

    public void selectBackCamera(){
        absoluteFaceSize = 0;
        relativeFaceSize = RELATIVE_BACK_FACE_SIZE;
    }
}
