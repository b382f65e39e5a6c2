/*
 * Runs OpenCVFaceDetector on test pictures. setUp loads OpenCV, unpacks the cascade archive into
 * the app folder and initializes the detector; each test then turns a picture into a grey Mat and
 * runs camera or gallery detection. The camera test covers front and back selection and a picture
 * without a face; the gallery test wants a face wider than 80 px.
 */
package selfie.celeb.epic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenCVFaceDetectorTest {
    /**
     * A point inside the astronaut's face, in the test picture's pixels; a detection counts when
     * its rectangle contains it.
     */
    private static final Point ASTRONAUT_FACE = new Point(225, 114);
    /**
     * The detector is a shared singleton, so the camera selected in one test stays selected unless
     * it is set again.
     */
    private final OpenCVFaceDetector detector = OpenCVFaceDetector.getInstance();

    @Before
    public void unpackTheCascade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initDebug loads the native OpenCV library in the test JVM; every later OpenCV call needs
        // it.
        assertTrue(OpenCVLoader.initDebug());
        String folder = FolderManager.getInstance().initialize(app).getFolderDir();
        // The archive must be unpacked into the folder FolderManager reports before
        // detector.initialize runs next.
        ZipManager.unzip(app.getAssets().open("learning.zip"), folder, 115016L);
        detector.initialize();
        assertFalse(detector.isEmptyForCamera());
    }

    @Test
    public void theCameraFindsTheFaceInAPhotoAndNoneInAPhotoWithout() {
        // The front camera looks only for faces of a third of the short side; this one is a fifth.
        detector.selectFrontCamera();
        assertEquals(0, detect("astronaut.png", true).length);

        detector.selectBackCamera();
        boolean found = false;
        for (Rect face : detect("astronaut.png", true)) {
            // |= keeps found true once any rectangle contains the point, so extra detections
            // elsewhere do not fail the test.
            found |= face.contains(ASTRONAUT_FACE);
        }
        assertTrue(found);

        // Back camera again; the coffee picture must give no detection at all.
        detector.selectBackCamera();
        assertEquals(0, detect("coffee.png", true).length);
    }

    @Test
    public void theGalleryFindsAFaceOfAFifthOfTheSide() {
        boolean found = false;
        for (Rect face : detect("astronaut.png", false)) {
            // Besides containing the point, the rectangle must be more than 80 px wide.
            found |= face.contains(ASTRONAUT_FACE) && face.width > 80;
        }
        assertTrue(found);
    }

    private Rect[] detect(String picture, boolean camera) {
        // The picture is read from the root of the test classpath; the next line treats the Mat as
        // BGR.
        Mat bgr = Utils.convertBitmapToMat(BitmapFactory.decodeStream(getClass().getResourceAsStream("/" + picture)), false);
        Mat gray = new Mat();
        // Converts to a single-channel grey image, which both detection paths get.
        Imgproc.cvtColor(bgr, gray, Imgproc.COLOR_BGR2GRAY, 1);
        MatOfRect rects = new MatOfRect();
        if (camera) {
            detector.detectMultiScaleForCamera(gray, rects, true);
        } else {
            detector.detectMultiScaleForGallery(gray, rects, false);
        }
        return rects.toArray();
    }
}
