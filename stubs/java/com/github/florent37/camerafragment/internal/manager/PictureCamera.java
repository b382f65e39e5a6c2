package com.github.florent37.camerafragment.internal.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.florent37.camerafragment.internal.manager.listener.CameraGPUPreviewListener;
import com.github.florent37.camerafragment.internal.utils.Size;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Stand-in for the camera device and the fork's GPU preview renderer (no camera and no GPU on this
 * host). The device "sees" a picture file: the host names it with setPictureFile(path) or the
 * system property camerafragment.picture before the camera opens. The picture is scaled and
 * centre-cropped to the requested size, upright and unmirrored (rotation 0, no flips), and handed
 * out every FRAME_INTERVAL_MS on the main looper, as the fork's camera manager reports:
 * a fresh RGBA Mat per preview frame, then the rendered screen read back as GL does (RGBA rows
 * bottom-up) at the view's scale, with ratio = screen size / preview size. The device has no face
 * detection of its own, so each frame also reports an empty face list.
 */
public class PictureCamera {
    public static final String PICTURE_PROPERTY = "camerafragment.picture";
    public static final int NUMBER_OF_CAMERAS = 2;
    static final long FRAME_INTERVAL_MS = 100;
    private static final String TAG = "PictureCamera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraGPUPreviewListener listener;
    private Mat preview;
    private byte[] screen;
    private int screenWidth, screenHeight;
    private float ratio;

    public PictureCamera(CameraGPUPreviewListener listener) {
        this.listener = listener;
    }

    /**
     * The picture every camera of this device sees from now on.
     */
    public static void setPictureFile(String path) {
        System.setProperty(PICTURE_PROPERTY, path);
    }

    /**
     * Opens the camera at the requested preview size, for a view whose short side is viewShortSide
     * pixels (0 when unknown: the screen then has the preview size). False when there is no
     * readable picture, as when a camera fails to open.
     */
    public boolean open(Size size, int viewShortSide) {
        stop();
        String path = System.getProperty(PICTURE_PROPERTY);
        Mat bgr = path == null ? new Mat() : Imgcodecs.imread(path);
        if (bgr.empty()) {
            Log.w(TAG, "No picture to preview: set " + PICTURE_PROPERTY);
            return false;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        // Scale to cover the preview size, then cut the centre, as a sensor fills its frame.
        double scale = Math.max(width / (double) bgr.cols(), height / (double) bgr.rows());
        Mat scaled = new Mat();
        Imgproc.resize(bgr, scaled, new org.opencv.core.Size(Math.max(width, Math.round(bgr.cols() * scale)),
                Math.max(height, Math.round(bgr.rows() * scale))));
        Mat cropped = scaled.submat(new org.opencv.core.Rect((scaled.cols() - width) / 2, (scaled.rows() - height) / 2, width, height));
        preview = new Mat();
        Imgproc.cvtColor(cropped, preview, Imgproc.COLOR_BGR2RGBA);
        bgr.release();
        scaled.release();

        ratio = viewShortSide > 0 ? viewShortSide / (float) Math.min(width, height) : 1f;
        screenWidth = Math.round(width * ratio);
        screenHeight = Math.round(height * ratio);
        Mat shown = new Mat();
        Imgproc.resize(preview, shown, new org.opencv.core.Size(screenWidth, screenHeight));
        Core.flip(shown, shown, 0);
        screen = new byte[screenWidth * screenHeight * 4];
        shown.get(0, 0, screen);
        shown.release();
        return true;
    }

    /**
     * The preview as the renderer shows it, at preview size.
     */
    public Bitmap getPreviewBitmap() {
        // BGRA bytes read little-endian are ARGB ints, whatever order the bitmap keeps in memory.
        Mat bgra = new Mat();
        Imgproc.cvtColor(preview, bgra, Imgproc.COLOR_RGBA2BGRA);
        byte[] pixels = new byte[preview.cols() * preview.rows() * 4];
        bgra.get(0, 0, pixels);
        bgra.release();
        int[] argb = new int[pixels.length / 4];
        ByteBuffer.wrap(pixels).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(argb);
        Bitmap bitmap = Bitmap.createBitmap(preview.cols(), preview.rows(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, preview.cols(), 0, 0, preview.cols(), preview.rows());
        return bitmap;
    }

    public void start() {
        handler.removeCallbacks(frame);
        if (preview != null) {
            handler.post(frame);
        }
    }

    public void stop() {
        handler.removeCallbacks(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            listener.onCameraFaceDetected(new ArrayList<Rect>());
            listener.onPreviewFrame(preview.clone(), preview.cols(), preview.rows(), 0, false, false);
            listener.onCapturedPreviewScreen(screen.clone(), screenWidth, screenHeight, 0, false, false, ratio);
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };
}
