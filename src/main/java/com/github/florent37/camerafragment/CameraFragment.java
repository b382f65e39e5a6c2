/*
 * Wraps a PictureCamera in a support Fragment. onCreate reads the serialized Configuration and
 * builds the camera with a listener that forwards its three callbacks to whichever GPU preview
 * listener is set at that moment. onCreateView stacks the preview ImageView under the face
 * overlay, and onResume and onPause open and stop the camera. Opening runs in the openCamera
 * runnable, which scales the preview to the laid-out view, starts the camera, then reports the
 * current side and whether switching is possible. The host flips sides through
 * switchCameraTypeFrontBack and feeds face points and rects back through setDlibPoints and
 * setDlibRects.
 */
package com.github.florent37.camerafragment;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.manager.PictureCamera;
import com.github.florent37.camerafragment.internal.manager.listener.CameraGPUPreviewListener;
import com.github.florent37.camerafragment.internal.ui.view.DLibFacePointsView;
import com.github.florent37.camerafragment.internal.utils.Size;
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentGPUPreviewListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateAdapter;

import org.opencv.core.Mat;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Shows the camera preview with a face-points overlay over it, and hands each preview frame, each
 * rendered preview screen and the camera's face rects to the GPU preview listener. The camera is
 * open while the fragment is resumed.
 */
public class CameraFragment extends Fragment implements CameraFragmentApi {
    /**
     * Key under which newInstance stores the Configuration and onCreate reads it back; the two
     * must use the same key.
     */
    private static final String ARG_CONFIGURATION = "camera_fragment_configuration";

    private Configuration configuration;
    /**
     * Side currently in use: starts as configuration.getCamera(), is flipped by
     * switchCameraTypeFrontBack, and decides which requested size openCamera uses.
     */
    private int currentCamera;
    /**
     * Created once in onCreate and reused across every pause, resume and camera switch.
     */
    private PictureCamera camera;
    private FrameLayout root;
    private ImageView previewView;
    private DLibFacePointsView overlay;

    private CameraFragmentGPUPreviewListener gpuPreviewListener;
    private CameraFragmentStateAdapter stateListener;
    private CameraFragmentControlsAdapter controlsListener;

    /**
     * The filter is what the renderer draws the preview through; null draws it as it is.
     */
    public static CameraFragment newInstance(Configuration configuration, GPUImageFilter filter) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable so the Configuration, and the Size objects inside it, come back
        // with the arguments when the fragment is recreated.
        args.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for a fragment built through newInstance; a fragment
        // created any other way fails here with a NullPointerException.
        configuration = (Configuration) getArguments().getSerializable(ARG_CONFIGURATION);
        currentCamera = configuration.getCamera();
        camera = new PictureCamera(new CameraGPUPreviewListener() {
            @Override
            public void onPreviewFrame(Mat mat, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical) {
                // The field is read at each callback, so a listener set after onCreate, or
                // replaced later, still receives frames; while it is null, frames are dropped.
                if (gpuPreviewListener != null) {
                    gpuPreviewListener.onPreviewFrame(mat, width, height, rotation, flipHorizontal, flipVertical);
                }
            }

            @Override
            public void onCapturedPreviewScreen(byte[] rgbaData, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical, float ratio) {
                if (gpuPreviewListener != null) {
                    gpuPreviewListener.onCapturedPreviewScreen(rgbaData, width, height, rotation, flipHorizontal, flipVertical, ratio);
                }
            }

            @Override
            public void onCameraFaceDetected(List<Rect> faces) {
                if (gpuPreviewListener != null) {
                    gpuPreviewListener.onCameraFaceDetected(faces);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(getContext());
        previewView = new ImageView(getContext());
        // MATRIX makes the view draw the bitmap through the matrix set in openCamera instead of
        // fitting it to the view.
        previewView.setScaleType(ImageView.ScaleType.MATRIX);
        overlay = new DLibFacePointsView(getContext());
        // The overlay clears its canvas before drawing, so it draws on a layer of its own rather
        // than over the preview's pixels.
        overlay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so the overlay draws above the preview; both fill the root.
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened once the view is laid out, so the preview can be scaled to it.
        root.post(openCamera);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops an openCamera that is still pending, so a pause right after a resume does not open
        // the camera after stop has run.
        root.removeCallbacks(openCamera);
        camera.stop();
    }

    private final Runnable openCamera = new Runnable() {
        @Override
        public void run() {
            // Any currentCamera value other than CAMERA_FACE_FRONT takes the rear size.
            Size size = currentCamera == Configuration.CAMERA_FACE_FRONT
                    ? configuration.getReqFrontPictureSize() : configuration.getReqBackPictureSize();
            // The preview is drawn from the top left, scaled by the view's short side over the
            // preview's, as the overlay draws its points: a 320 px wide view over a 480x640
            // preview gives 320 / 480.
            int viewShortSide = Math.min(root.getWidth(), root.getHeight());
            // Only when open returns true are the bitmap, the matrix and the overlay size set and
            // the camera started.
            if (camera.open(size, viewShortSide)) {
                previewView.setImageBitmap(camera.getPreviewBitmap());
                Matrix matrix = new Matrix();
                // A view with a zero short side (not laid out yet) gives scale 1. Example: a 1080
                // px short side over a 720x1280 request gives 1080 / 720 = 1.5 on both axes.
                float scale = viewShortSide > 0 ? viewShortSide / (float) Math.min(size.getWidth(), size.getHeight()) : 1f;
                matrix.setScale(scale, scale);
                previewView.setImageMatrix(matrix);
                // The overlay gets the same size the matrix was computed from, so points in
                // preview coordinates line up with the scaled preview.
                overlay.setPreviewSize(size);
                camera.start();
            }
            // Runs after every open attempt, whether or not open returned true, so the listeners
            // hear of the side even when the camera did not open.
            if (stateListener != null) {
                if (currentCamera == Configuration.CAMERA_FACE_FRONT) {
                    stateListener.onCurrentCameraFront();
                } else {
                    stateListener.onCurrentCameraBack();
                }
            }
            if (controlsListener != null) {
                // Switching is offered when the device reports more than one camera.
                controlsListener.allowCameraSwitching(PictureCamera.NUMBER_OF_CAMERAS > 1);
            }
        }
    };

    @Override
    public void switchCameraTypeFrontBack() {
        // The old side is stopped before the flip; openCamera then runs at once on the calling
        // thread, not through root.post.
        camera.stop();
        // Front becomes rear, and any other value becomes front.
        currentCamera = currentCamera == Configuration.CAMERA_FACE_FRONT
                ? Configuration.CAMERA_FACE_REAR : Configuration.CAMERA_FACE_FRONT;
        openCamera.run();
    }

    public void setGPUPreviewListener(CameraFragmentGPUPreviewListener listener) {
        // May be set before or after onCreate, since the camera listener reads this field at each
        // callback.
        this.gpuPreviewListener = listener;
    }

    public void setStateListener(CameraFragmentStateAdapter listener) {
        this.stateListener = listener;
    }

    public void setControlsListener(CameraFragmentControlsAdapter listener) {
        this.controlsListener = listener;
    }

    /**
     * Face points in preview-frame coordinates, drawn over the preview.
     */
    public void setDlibPoints(List<Point> points) {
        // The overlay exists only after onCreateView; points sent before then are dropped, not
        // kept.
        if (overlay != null) {
            overlay.setPoints(points);
        }
    }

    public void setDlibRects(List<Rect> rects, boolean debug) {
        // Same rule as setDlibPoints; debug is passed to the overlay as it is.
        if (overlay != null) {
            overlay.setRects(rects, debug);
        }
    }
}
