// Stand-in for the app's native face-swap engine (native-lib over dlib), which this host cannot load: a
// Robolectric shadow of selfie.celeb.epic.utils.FaceSwapNative doing plain OpenCV work on the Mats whose
// addresses it is handed. Faces come from the Haar cascade that the app unpacks from learning.zip, the 68
// landmark points (dlib's layout: jaw 0-16 with the chin at 8, brows 17-26, nose 27-35, eyes 36-41 and
// 42-47, lips 48-67) are placed in the face rect, a mask is the face outline, and a swap pastes the user's
// face region, resized, into the frame's face region through the mask, with the editor's Adjust values
// applied. No dlib, no makeup.
package selfie.celeb.epic.host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import selfie.celeb.epic.utils.FaceSwapNative;

@Implements(FaceSwapNative.class)
public class ShadowFaceSwapNative {
    private static CascadeClassifier cascade;

    /**
     * The cascade lies beside the makeup pictures in the data folder; the landmark model is not used.
     */
    @Implementation
    protected static void initialize(String landmarkPath, String eyelinePath, String eyebrowMalePath,
                                     String eyebrowFemalePath, boolean useGpu) {
        File folder = new File(eyelinePath).getParentFile();
        cascade = new CascadeClassifier(new File(folder, "haarcascade_frontalface_alt2.xml").getPath());
    }

    @Implementation
    protected static void detectFaces(long frameAddress, long rectsAddress) {
        new MatOfRect(faces(mat(frameAddress)).toArray(new Rect[0])).copyTo(mat(rectsAddress));
    }

    @Implementation
    protected static void getFacePointsEx(long frameAddress, long pointsAddress, long rectsAddress,
                                          int faceX, int faceY, int faceWidth, int faceHeight) {
        Rect face = new Rect(faceX, faceY, faceWidth, faceHeight);
        new MatOfRect(face).copyTo(mat(rectsAddress));
        landmarks(face).copyTo(mat(pointsAddress));
    }

    /**
     * All faces go to the rects, widest first; the points are those of the widest.
     */
    @Implementation
    protected static void getFacePointsExNoRect(long frameAddress, long pointsAddress, long rectsAddress) {
        List<Rect> faces = faces(mat(frameAddress));
        new MatOfRect(faces.toArray(new Rect[0])).copyTo(mat(rectsAddress));
        (faces.isEmpty() ? new MatOfPoint() : landmarks(faces.get(0))).copyTo(mat(pointsAddress));
    }

    /**
     * No makeup is drawn here, so there is no set to switch.
     */
    @Implementation
    protected static void switchGenderOnMakeupSet(boolean isFemale) {
    }

    /**
     * The mask is the frame's size, 255 inside the outline of the face points placed in the rect.
     */
    @Implementation
    protected static boolean createMask(long frameAddress, int faceX, int faceY, int faceWidth, int faceHeight,
                                        long maskAddress, long pointsAddress) {
        MatOfPoint points = landmarks(new Rect(faceX, faceY, faceWidth, faceHeight));
        Mat mask = Mat.zeros(mat(frameAddress).size(), CvType.CV_8UC1);
        Imgproc.fillPoly(mask, Collections.singletonList(outline(points.toArray())), new Scalar(255));
        mask.copyTo(mat(maskAddress));
        points.copyTo(mat(pointsAddress));
        return true;
    }

    /**
     * -2 when there are no face points or the face is narrower than minFaceWidth; else bit 1 when the
     * forehead is darker than the face by more than hairMargin (hair over it), 2 when the face is
     * brighter than 255 - darkLevel, 4 when it is darker than darkLevel.
     */
    @Implementation
    protected static int checkFaceQuality(long frameAddress, long pointsAddress, int hairMargin, int darkLevel,
                                          int minFaceWidth) {
        MatOfPoint pointMat = new MatOfPoint();
        mat(pointsAddress).copyTo(pointMat);
        Point[] points = pointMat.toArray();
        if (points.length < 68) {
            return -2;
        }
        Rect face = Imgproc.boundingRect(outline(points));
        if (face.width < minFaceWidth) {
            return -2;
        }
        Mat gray = gray(mat(frameAddress));
        Rect bounds = new Rect(0, 0, gray.cols(), gray.rows());
        double faceMean = Core.mean(gray.submat(intersect(face, bounds))).val[0];
        int browsToEyes = (int) (points[37].y - points[19].y);
        Rect forehead = intersect(new Rect(face.x, face.y - browsToEyes, face.width, browsToEyes), bounds);
        int result = 0;
        if (forehead.area() > 0 && Core.mean(gray.submat(forehead)).val[0] < faceMean - hairMargin) {
            result |= 1;
        }
        if (faceMean > 255 - darkLevel) {
            result |= 2;
        }
        if (faceMean < darkLevel) {
            result |= 4;
        }
        return result;
    }

    /**
     * The frame's face region is where the mask is set (over half on). The user's face rect in the
     * model is resized to it and copied in through the mask; the rest of the frame stays. points[3]
     * gets how well the two face shapes fit and points[4] how well their lighting matches (0 to 1);
     * the jaw and chin values (points[0..2]) stay 1. Returns 1 on a swap, 0 when there is no face
     * rect or no mask. The editor's Adjust values (0 to 2, 1 leaves the swap as it is) act in turn:
     * saturation and light multiply the pasted face's HSV saturation and value; faceScale sizes the
     * pasted face and its mask about the region's centre, faceArea the mask alone (around the region
     * the model's own surroundings are pasted); below the centre, jawWidth widens the face, jawAngle
     * narrows it towards the chin and chinLen stretches it down. These shapes act at half strength
     * (0.5 to 1.5 times) so that no value collapses the face.
     */
    @Implementation
    protected static int detectAndSwap(long modelAddress, long frameAddress, long maskAddress,
                                       int leftEyeX, int leftEyeY, int rightEyeX, int rightEyeY, int chinX, int chinY,
                                       int faceX, int faceY, int faceWidth, int faceHeight,
                                       float saturation, float light, float faceScale, float faceArea,
                                       float jawWidth, float jawAngle, float chinLen,
                                       boolean isEnabled, boolean resetSwapWithBlack, float[] points) {
        Mat model = mat(modelAddress);
        Mat frame = mat(frameAddress);
        Rect face = intersect(new Rect(faceX, faceY, faceWidth, faceHeight), new Rect(0, 0, model.cols(), model.rows()));
        Mat mask = gray(mat(maskAddress));
        if (face.area() == 0 || mask.cols() != frame.cols() || mask.rows() != frame.rows()) {
            return 0;
        }
        Imgproc.threshold(mask, mask, 127, 255, Imgproc.THRESH_BINARY);
        Mat on = new Mat();
        Core.findNonZero(mask, on);
        if (on.empty()) {
            return 0;
        }
        Rect region = Imgproc.boundingRect(on);
        // The whole model placed on the frame as its face rect is on the region, and in the region
        // that face rect resized.
        double sx = (double) region.width / face.width;
        double sy = (double) region.height / face.height;
        Mat place = new Mat(2, 3, CvType.CV_64F);
        place.put(0, 0, sx, 0, region.x - face.x * sx, 0, sy, region.y - face.y * sy);
        Mat layer = new Mat();
        Imgproc.warpAffine(model, layer, place, frame.size(), Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
        Imgproc.resize(model.submat(face), layer.submat(region), region.size());
        if (layer.channels() != frame.channels()) {
            Imgproc.cvtColor(layer, layer, frame.channels() == 4 ? Imgproc.COLOR_BGR2BGRA : Imgproc.COLOR_BGRA2BGR);
        }
        Mat patch = layer.submat(region);
        if (points != null && points.length > 4) {
            double modelRatio = (double) face.width / face.height;
            double frameRatio = (double) region.width / region.height;
            points[3] = (float) (Math.min(modelRatio, frameRatio) / Math.max(modelRatio, frameRatio));
            points[4] = (float) (1 - Math.abs(Core.mean(gray(patch)).val[0]
                    - Core.mean(gray(frame.submat(region))).val[0]) / 255);
        }
        if (saturation != 1 || light != 1) {
            MatOfInt colours = new MatOfInt(0, 0, 1, 1, 2, 2);
            Mat hsv = new Mat(layer.size(), CvType.CV_8UC3);
            Core.mixChannels(Collections.singletonList(layer), Collections.singletonList(hsv), colours);
            Imgproc.cvtColor(hsv, hsv, Imgproc.COLOR_BGR2HSV);
            Core.multiply(hsv, new Scalar(1, saturation, light), hsv);
            Imgproc.cvtColor(hsv, hsv, Imgproc.COLOR_HSV2BGR);
            Core.mixChannels(Collections.singletonList(hsv), Collections.singletonList(layer), colours);
        }
        if (faceScale != 1 || faceArea != 1 || jawWidth != 1 || jawAngle != 1 || chinLen != 1) {
            // Where each frame pixel takes the pasted face from: the shapes undone in turn.
            double cx = region.x + region.width / 2.0;
            double cy = region.y + region.height / 2.0;
            double scale = .5 + faceScale / 2;
            float[] xs = new float[frame.rows() * frame.cols()];
            float[] ys = new float[xs.length];
            for (int i = 0; i < xs.length; i++) {
                double dx = i % frame.cols() - cx;
                double dy = i / frame.cols() - cy;
                if (dy > 0) {
                    dy /= .5 + chinLen / 2;
                    double t = Math.min(1, dy * 2 / region.height);
                    dx /= 1 + (jawWidth - 1) / 2 * Math.min(1, 2 * t) - (jawAngle - 1) / 4 * t;
                }
                xs[i] = (float) (cx + dx / scale);
                ys[i] = (float) (cy + dy / scale);
            }
            Mat mapX = new Mat(frame.size(), CvType.CV_32F);
            Mat mapY = new Mat(frame.size(), CvType.CV_32F);
            mapX.put(0, 0, xs);
            mapY.put(0, 0, ys);
            Mat shaped = new Mat();
            Imgproc.remap(layer, shaped, mapX, mapY, Imgproc.INTER_LINEAR);
            layer = shaped;
            double area = .5 + faceArea / 2;
            mapX.convertTo(mapX, -1, 1 / area, cx * (1 - 1 / area));
            mapY.convertTo(mapY, -1, 1 / area, cy * (1 - 1 / area));
            Mat reach = new Mat();
            Imgproc.remap(mask, reach, mapX, mapY, Imgproc.INTER_NEAREST);
            mask = reach;
        }
        layer.copyTo(frame, mask);
        return 1;
    }

    private static List<Rect> faces(Mat frame) {
        MatOfRect rects = new MatOfRect();
        if (cascade != null && !cascade.empty()) {
            cascade.detectMultiScale(gray(frame), rects, 1.1, 3, 0, new Size(30, 30), new Size());
        }
        List<Rect> faces = new ArrayList<>(Arrays.asList(rects.toArray()));
        Collections.sort(faces, new Comparator<Rect>() {
            @Override
            public int compare(Rect a, Rect b) {
                return b.width - a.width;
            }
        });
        return faces;
    }

    /**
     * The 68 points at fixed places in the face rect, in dlib's order.
     */
    private static MatOfPoint landmarks(Rect face) {
        List<Point> points = new ArrayList<>(68);
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI * i / 16;
            add(points, face, .5 - .42 * Math.cos(a), .3 + .62 * Math.sin(a));
        }
        for (int i = 0; i < 10; i++) {
            add(points, face, .17 + .065 * (i % 5) + (i < 5 ? 0 : .4), .25 - .04 * Math.sin(Math.PI * (i % 5) / 4));
        }
        for (int i = 0; i < 4; i++) {
            add(points, face, .5, .33 + .07 * i);
        }
        for (int i = 0; i < 5; i++) {
            add(points, face, .41 + .045 * i, .61);
        }
        for (int i = 0; i < 12; i++) {
            ellipse(points, face, i < 6 ? .32 : .68, .37, .08, .03, 60 * (i % 6));
        }
        for (int i = 0; i < 12; i++) {
            ellipse(points, face, .5, .78, .16, .06, 30 * i);
        }
        for (int i = 0; i < 8; i++) {
            ellipse(points, face, .5, .78, .1, .025, 45 * i);
        }
        return new MatOfPoint(points.toArray(new Point[0]));
    }

    private static void add(List<Point> points, Rect face, double x, double y) {
        points.add(new Point(Math.round(face.x + x * face.width), Math.round(face.y + y * face.height)));
    }

    /**
     * From the left corner over the top, as dlib orders eyes and lips.
     */
    private static void ellipse(List<Point> points, Rect face, double cx, double cy, double rx, double ry, double degrees) {
        double a = Math.toRadians(degrees);
        add(points, face, cx - rx * Math.cos(a), cy - ry * Math.sin(a));
    }

    /**
     * The face outline: the jaw, then the brows back from right to left.
     */
    private static MatOfPoint outline(Point[] points) {
        List<Point> outline = new ArrayList<>(Arrays.asList(points).subList(0, 17));
        for (int i = 26; i >= 17; i--) {
            outline.add(points[i]);
        }
        return new MatOfPoint(outline.toArray(new Point[0]));
    }

    private static Rect intersect(Rect a, Rect b) {
        int x = Math.max(a.x, b.x);
        int y = Math.max(a.y, b.y);
        return new Rect(x, y, Math.max(0, Math.min(a.x + a.width, b.x + b.width) - x),
                Math.max(0, Math.min(a.y + a.height, b.y + b.height) - y));
    }

    private static Mat gray(Mat mat) {
        if (mat.channels() == 1) {
            return mat.clone();
        }
        Mat gray = new Mat();
        Imgproc.cvtColor(mat, gray, mat.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
        return gray;
    }

    /**
     * A Java view of a Mat the caller owns: it must not free the native object when collected.
     */
    private static Mat mat(long address) {
        return new Mat(address) {
            @Override
            protected void finalize() {
            }
        };
    }
}
