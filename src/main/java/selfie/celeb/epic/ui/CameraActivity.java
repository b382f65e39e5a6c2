/*
 * Runs a live selfie camera whose preview frames drive face detection, a face-quality hint and a
 * face swap onto the picture of the selected frame, and shows the swapped picture in imagePreview.
 * Preview frames from the camera fragment go to startDetectFace, which publishes modelRects and
 * landmarks and calls startCheckFaceQuality. Captured preview screens go to startSwapFace, which
 * builds or reuses a mask and produces swappedMat. The capture button and the gallery result hand
 * Mats and rects to EditPhotoActivity through static AppDataEx fields. Boolean flags let only one
 * job of each kind run at a time, and the shared CompositeDisposable is cleared whenever the
 * frame, the selected face or the screen state changes, which cancels all of them together. The
 * small camera preview can be dragged and flung inside its frame, driven by two springs.
 */
package selfie.celeb.epic.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystemListener;
import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.utils.Size;
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentGPUPreviewAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateAdapter;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImageBilateralCustomFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfRect;
import org.opencv.imgproc.Imgproc;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.SelectFrameAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.dialog.LoadingDialog;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;
import selfie.celeb.epic.ui.dialog.SelectFaceDialog;
import selfie.celeb.epic.utils.BaseSpring;
import selfie.celeb.epic.utils.FaceSwapCache;
import selfie.celeb.epic.utils.FaceSwapNative;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.GuideView;
import selfie.celeb.epic.utils.OpenCVFaceDetector;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.utils.VisionFaceDetector;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.CenterLayoutManager;
import selfie.celeb.epic.widget.ProgressLayout;

/**
 * One activity that owns the camera fragment, the frame list panel, the face overlays on manual
 * frames and the draggable preview. Background work runs on RxJava io threads and delivers its
 * results on the main thread.
 */
public class CameraActivity extends BaseActivity {
private static final String FRAGMENT_TAG = "camera_fragment";
/**
 * Ten seconds, the wait before the capture-button tip is shown.
 */
private static final long DELAY = 1000 * 10;
/**
 * The stored tip counter is compared with this value, and once it reaches 3 no more capture tips
 * are scheduled.
 */
private static final int MAX_DELAY_COUNT = 3;
/**
 * Built once in addCamera and passed to the camera fragment only when the "skin_filter_camera"
 * preference is on.
 */
private GPUImageFilterGroup skinFilter;
/**
 * Written on an io thread by startSwapFace and read on the main thread in its onNext.
 */
private Bitmap swappedBitmap = null;

// state
private boolean swapFaceResume = true;
/**
 * Gates both preview detection and capture swaps together with swapFaceResume, which is true only
 * between onResume and onPause. It is false while a manual frame is being scanned or a gallery
 * face is being chosen.
 */
private boolean swapFaceEnable = true;
/**
 * Counts consecutive detections that found no face. The mask overlay fades in on the fifth one and
 * the count resets when a face with landmarks is found.
 */
private int noFaceDetectedCount = 0;
/**
 * True from the moment a detection is queued until it finishes or is disposed, so later preview
 * frames are dropped in the meantime.
 */
private boolean detectingFace = false;
/**
 * Stops a second file scan of a manual frame while one is already running.
 */
private boolean detectingFrameFace = false;
/**
 * Same role as detectingFace, but for startSwapFace.
 */
private boolean swappingFace = false;
/**
 * Set by the camera's own face callback. When true, startDetectFace takes the camera rects instead
 * of running a cascade.
 */
private boolean detectingFaceByCamera = false;
/**
 * Together with checkQualityTime, this throttles quality checks to one at a time and at most one
 * start every 200 ms.
 */
private boolean checkQuality = false;
private long checkQualityTime = 0;
private boolean isFrontCamera = true;
/**
 * False forces the next swap to rebuild maskMat. It is reset when the frame or the selected face
 * changes, or when the mask size does not match the frame.
 */
private boolean isMaskInit = false;
/**
 * Subtracted from raw screen Y values so that spring values match the coordinates given to setY.
 */
private int statusBarHeight;
/**
 * Passed to every analytics event as the screen name.
 */
private String nameClass = getClass().getSimpleName();

/**
 * Created in addCamera and also used directly to draw landmarks and rects on the preview.
 */
private CameraFragment cameraFragment;
//UI VIEW
private BaseImageView imagePreview;

private View btnTakePhoto;
private View btnHideCam;
private View btnShowCam;
private View showCameraView;
private FrameLayout showCameraViewFrame;
private FrameLayout cameraView;

private View btnAgain;
private View btnFinish;

private View btnGallery;
private ImageView btnSelect;

private ImageView btnSwitchCamera;
private ImageView btnExit;

private TextView faceQuality;
/**
 * Faded in when no face is found for a while or when the face is too wide in the preview, and
 * faded out otherwise.
 */
private View maskOverlay;

private ImageView helpImage;

// camera results
private Mat modelMat;
/**
 * Reloaded from the frame picture on every swap, because the native swap writes its result into
 * it.
 */
private Mat frameMat;
/**
 * Kept across swaps while isMaskInit stays true, so that the mask is built once per frame or face
 * choice.
 */
private Mat maskMat;
/**
 * Points to the frameMat of the last successful swap. Later swaps assign a new Mat to frameMat and
 * leave this one in place.
 */
private Mat swappedMat;
/**
 * Faces reported by the camera's own detector, sorted widest first, and replaced on every
 * callback.
 */
private List<Rect> modelRectsFromCamera = new ArrayList<>();
/**
 * Replaced on the main thread with each detection result. startSwapFace uses its first element,
 * and the capture button requires it to be non-empty.
 */
private List<Rect> modelRects = new ArrayList<>();
/**
 * Face rects of a manual frame picture, in picture pixels. They are scaled to view pixels only in
 * showAllFaceViews.
 */
private List<Rect> frameRects = new ArrayList<>();
/**
 * Index into frameRects of the face chosen to receive the swap. It is mirrored on frameModel so
 * that it survives re-selection.
 */
private int frameRectPos = 0;
/**
 * The preview-to-capture scale factor of the last swap, handed to the editor.
 */
private float ratioFix = 0;

/**
 * True while the frame panel is shown. It is persisted in onDestroy and restored in onCreate.
 */
boolean showFrameListLayout = true;


private LinearLayout selectFramePanel;
private RecyclerView recyclerView;
private CenterLayoutManager mLayoutManager;

private int frameId = 0;

//DATA
private CategoryModel categoryModel;
private FrameModel frameModel;
private List<FrameModel> lstFrame;
private SelectFrameAdapter subFrameAdapter;

private PurchaseDialog purchaseDialog;
private LoadingDialog loadingDialog;

/**
 * Every background job is added here, so a single clear() cancels detection, quality checks,
 * swaps, file scans and frame-list loads. After clear() it still accepts new work.
 */
private CompositeDisposable disposables = new CompositeDisposable();
/**
 * Container for the per-face ProgressLayout overlays that sit over the manual frame picture.
 */
private FrameLayout faceFrameView;

/**
 * Mirrors the children added to faceFrameView so that they can be removed or hidden as a group.
 */
private List<ProgressLayout> faceViews = new ArrayList<>();

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);

    btnSwitchCamera = findViewById(R.id.btn_switch_camera);
    btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The lookup is by tag and finds nothing until the transaction committed in addCamera
            // has run.
            CameraFragmentApi apis = getCameraFragment();
            if (apis != null) {
                apis.switchCameraTypeFrontBack();
            }
        }
    });

    faceFrameView = findViewById(R.id.image_frame);

    btnExit = findViewById(R.id.btn_exit_camera);
    btnExit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing first and then requesting the full-screen ad are both done from the same
            // click.
            finish();
            displayFullScreenAds("camera_fullscreen_back_touch");
        }
    });

    btnSelect = findViewById(R.id.btn_select_frame);
    btnSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleSelectFramePanel();
        }
    });

    faceQuality = findViewById(R.id.face_quality);
    imagePreview = findViewById(R.id.image);

    btnTakePhoto = findViewById(R.id.btn_take_photo);
    btnTakePhoto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A counter of 0 means the capture tip has not been shown yet, and a press does not
            // advance it then. After the tip has been shown (for example count 1), a press raises
            // it to 2. Any press while the count is below 3 also cancels a pending tip.
            int delayCount = AppPref.getInstance().getInt(GuideView.GUIDE_ACT_CAMERA_DELAY, 0);
            if (delayCount < MAX_DELAY_COUNT) {
                if (delayCount > 0) {
                    delayCount++;
                    AppPref.getInstance().setInt(GuideView.GUIDE_ACT_CAMERA_DELAY, delayCount);
                }

                if (mHandler != null) mHandler.removeCallbacks(runnableShowTips);
            }

            // A capture needs a successful swap and at least one detected face. Otherwise only a
            // toast is shown.
            if (swappedMat == null || modelRects == null || modelRects.size() <= 0) {
                Toast.makeText(CameraActivity.this, R.string.recognize_failed, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(CameraActivity.this, EditPhotoActivity.class);
                // The Mats and rects travel through static AppDataEx fields, and the intent itself
                // carries no extras. Face position 0 matches the face that startSwapFace used, and
                // selectedIsPhoto false tells the editor that this came from the camera.
                AppDataEx.selectedSwappedMat = swappedMat;
                AppDataEx.selectedFrameModel = frameModel;
                AppDataEx.selectedModelMat = modelMat;
                AppDataEx.selectedRatioFix = ratioFix;
                AppDataEx.selectedFaceRects = modelRects;
                AppDataEx.selectedFaceRectPos = 0;
                AppDataEx.selectedIsPhoto = false;
                // Disposes pending detection, quality and swap work, so no result is delivered
                // onto this screen while the editor is open.
                disposables.clear();

                // The editor's answer comes back to onActivityResult under HOME_CODE.
                startActivityForResult(intent, Constants.HOME_CODE);

                // Manual frames and catalogue frames are reported as different analytics events.
                // The category name is empty when no category is loaded.
                if (frameModel != null) {
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendManualCaptureEvent(nameClass, frameModel.getName());
                    } else {
                        String cateName = "";
                        if (categoryModel != null) cateName = categoryModel.getName();
                        AppAnalytic.getInstance().sendCaptureEvent(nameClass, frameModel.getCategoryId(), cateName,
                                frameModel.getId(), frameModel.getName());
                    }
                }
            }
        }
    });
    // The container that addCamera fills with the camera fragment, by the same id.
    cameraView = findViewById(R.id.content);
    btnHideCam = findViewById(R.id.btn_hide_camera);
    btnHideCam.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleCameraView();
        }
    });
    btnShowCam = findViewById(R.id.btn_show_camera);
    // The floating preview starts visible, so only the hide button is shown at first.
    btnShowCam.setVisibility(View.GONE);
    btnShowCam.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleCameraView();
        }
    });
    showCameraViewFrame = findViewById(R.id.show_camera_view_frame);
    maskOverlay = findViewById(R.id.mask_overlay);
    showCameraView = findViewById(R.id.show_camera_view);
    // Touches on the floating preview go to touchEvent, which drags it by way of the springs.
    showCameraView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return touchEvent(event);
        }
    });

    btnGallery = findViewById(R.id.btn_gallery);
    btnGallery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Choose photo function
            Intent intent = new Intent(getBaseContext(), UserInputActivity.class);
            // The picker returns under PICTURE_TAKEN_FROM_USER_INPUT and leaves its Mat and face
            // rects in AppDataEx.
            startActivityForResult(intent, Constants.PICTURE_TAKEN_FROM_USER_INPUT);
        }
    });

    selectFramePanel = findViewById(R.id.panel_select_frame);

    recyclerView = findViewById(R.id.list);
    // A horizontal list. smoothScrollToPosition is called on it both after loading and after a
    // download.
    mLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(mLayoutManager);
    // categoryModel and lstFrame are still null here. initSubFrameView fills them later through
    // swapData.
    subFrameAdapter = new SelectFrameAdapter(this, categoryModel, lstFrame, new SelectFrameAdapter.OnListItemClickListener() {
        @Override
        public boolean onItemClick(FrameModel model, int position) {
            // Skip when the frame is already selected
            if (!frameModel.equals(model)) {
                // Re-selecting the frame that is already active skips detection and analytics, but
                // still requests the ad below.
                startDetectFrameFaces(model);
                if (frameModel.isManual()) {
                    AppAnalytic.getInstance().sendMANUALCameraSelectEvent(nameClass, frameModel.getName());
                } else {
                    String cateName = "";
                    if (categoryModel != null) cateName = categoryModel.getName();
                    AppAnalytic.getInstance().sendCameraSelectEvent(nameClass, frameModel.getCategoryId(), cateName,
                            frameModel.getId(), frameModel.getName(), AppAnalytic.Status.FREE);
                }
            }
            // Requested on every item click, whether or not the frame changed.
            displayFullScreenAds("camera_fullscreen_frame_touch");
            return true;
        }

        @Override
        public void onLockItemClick(FrameModel frameModel, int position) {

            // A locked frame is only logged as LOCKED and answered with the purchase dialog. The
            // selection does not change.
            String cateName = "";
            if (categoryModel != null) cateName = categoryModel.getName();
            AppAnalytic.getInstance().sendCameraSelectEvent(nameClass, frameModel.getCategoryId(), cateName,
                    frameModel.getId(), frameModel.getName(), AppAnalytic.Status.LOCKED);

            showPurchaseDialog();

        }

        @Override
        public void onNotDownload(FrameModel frameModel, int position) {

        }


        // A frame that finishes downloading is selected as if it had been clicked, and the list
        // scrolls to it when it is off screen.
        @Override
        public void onFrameDownloaded(FrameModel model, int pos) {
            if (!frameModel.equals(model)) {
                startDetectFrameFaces(model);
                if (!subFrameAdapter.checkVisibleItem(pos))
                    recyclerView.smoothScrollToPosition(pos);


                if (frameModel.isManual()) {
                    AppAnalytic.getInstance().sendMANUALCameraSelectEvent(nameClass, frameModel.getName());
                } else {
                    String cateName = "";
                    if (categoryModel != null) cateName = categoryModel.getName();
                    AppAnalytic.getInstance().sendCameraSelectEvent(nameClass, frameModel.getCategoryId(), cateName,
                            frameModel.getId(), frameModel.getName(), AppAnalytic.Status.FREE);
                }
            }
            displayFullScreenAds("camera_fullscreen_frame_touch");
        }
    });

    // The adapter is attached before any data exists. Data arrives through swapData.
    recyclerView.setAdapter(subFrameAdapter);

    // Created before the first frame scan below, which may show it.
    initProgressDialog();

    // Selects the frame stored in AppDataEx first, so that swapData can mark it when the category
    // list loads next.
    initFrameDefault(AppDataEx.selectedFrameModel);
    initSubFrameView(AppDataEx.selectedCategoryId);

    // CONVERGING (tension 20, friction 5) pulls the preview back inside its frame. COASTING
    // (tension 0, friction 0.5) lets it glide after a fling. NORMAL keeps the spring's default
    // config and is used while dragging.
    CONVERGING = SpringConfig.fromOrigamiTensionAndFriction(20, 5);
    COASTING = SpringConfig.fromOrigamiTensionAndFriction(0, 0.5);
    xSpring = BaseSpring.getInstance().createSpring();
    ySpring = BaseSpring.getInstance().createSpring();
    NORMAL = xSpring.getSpringConfig();
    // Sizes are known only after layout, so this installs listeners instead of reading sizes now.
    calculateShowCameraWidthHeight();

    // The panel state is restored and applied with a 0 ms animation, so it appears in place
    // without moving.
    showFrameListLayout = AppPref.getInstance().getBoolean("show_panel_in_camera", true);
    updateShowFrameListLayoutUI(0);
    addCamera();

    showTips();
}

@Override
protected void onResume() {
    super.onResume();
    // Forwards the lifecycle to the adapter. The adapter may be null only before onCreate has set
    // it.
    if (subFrameAdapter != null)
        subFrameAdapter.onResume();

    // If AppDataEx.selectedFrameModel changed while this screen was paused, the frame and its
    // category list are reloaded.
    if (frameModel != null && frameModel.getId() != AppDataEx.selectedFrameModel.getId()) {
        initFrameDefault(AppDataEx.selectedFrameModel);
        initSubFrameView(AppDataEx.selectedCategoryId);
    }

    // The spring listener is attached only while resumed, so the preview is not moved while
    // paused. onPause removes it again.
    xSpring.addListener(springListener);
    ySpring.addListener(springListener);

    // Lets preview frames and captures flow again. onPause turns them off.
    swapFaceResume = true;

    AppLog.d("Camera Activity onResume");
}

@Override
protected void onPause() {
    super.onPause();
    if (subFrameAdapter != null)
        subFrameAdapter.onPause();

    xSpring.removeListener(springListener);
    ySpring.removeListener(springListener);

    swapFaceResume = false;

    // Cancels all background work when leaving the screen. A new detection starts with the next
    // preview frame after resuming.
    disposables.clear();

    AppLog.d("Camera Activity onPause");
}

private void showCameraTip() {

    // Each display of the tip adds one to the counter, for example 0 to 1. Displays and capture
    // presses together stop scheduling once the counter reaches 3.
    int delayCount = AppPref.getInstance().getInt(GuideView.GUIDE_ACT_CAMERA_DELAY, 0);
    delayCount++;
    AppPref.getInstance().setInt(GuideView.GUIDE_ACT_CAMERA_DELAY, delayCount);

    // Anchored above the capture button, in contrast to the guide tip, which is anchored to the
    // frame-select button.
    SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
            .contentView(R.layout.layout_tooltip_camera)
            .anchorView(btnTakePhoto)
            .text(R.string.guide_camera_delay)
            .gravity(Gravity.TOP)
            .animated(true)
            .transparentOverlay(true)

            .build();
    tooltip.show();

}

/**
 * When shouldShowGuide returns true, the select-frame guide is shown and its version is saved, and
 * dismissing it schedules the capture tip. Otherwise the capture tip is scheduled directly. No
 * scheduling happens once the counter reaches MAX_DELAY_COUNT.
 */
private void showTips() {
    // The guide is shown when shouldShowGuide approves GUIDE_ACT_CAMERA at VER_32. Saving the
    // version afterwards records it as shown.
    if (GuideView.shouldShowGuide(GuideView.GUIDE_ACT_CAMERA, GuideView.VER_32)) {

        boolean hasArrow = false;

        SimpleTooltip.OnDismissListener dismissListener = new SimpleTooltip.OnDismissListener() {
            @Override
            public void onDismiss(SimpleTooltip tooltip) {
                if (AppPref.getInstance().getInt(GuideView.GUIDE_ACT_CAMERA_DELAY, 0) < MAX_DELAY_COUNT) {
                    // mHandler is a field initialised at construction, so it exists before
                    // onCreate calls this method.
                    mHandler.postDelayed(runnableShowTips, DELAY);
                }
            }
        };
        SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                .contentView(R.layout.layout_tooltip_camera)
                .anchorView(btnSelect)
                .text(R.string.guide_camera)
                .gravity(Gravity.TOP)
                .animated(true)
                .showArrow(hasArrow)
                .transparentOverlay(true)
                .onDismissListener(dismissListener)

                .build();
        tooltip.show();
        GuideView.saveGuideVersion(GuideView.GUIDE_ACT_CAMERA, GuideView.VER_32, AppConfig.getInstance().getAppVersion());

    } else if (AppPref.getInstance().getInt(GuideView.GUIDE_ACT_CAMERA_DELAY, 0) < MAX_DELAY_COUNT) {
        mHandler.postDelayed(runnableShowTips, DELAY);
    }

}

private void initSubFrameView(int categoryId) {
    // A category id of -1 leaves the list and categoryModel as they are.
    if (categoryId != -1) {
        categoryModel = AppData.getInstance().getCategory(categoryId);
        // The list is loaded on an io thread and delivered on the main thread. It is cleared along
        // with all other work, for example on a frame change.
        disposables.add(TaskObservable.getFrameList(CameraActivity.this, categoryId, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<FrameModel>>() {
                    @Override
                    public void onNext(List<FrameModel> data) {
                        if (data != null) {
                            AppLog.d("Frames:" + data.size());
                            lstFrame = data;

                            // The current frameModel is passed so that the adapter can mark it.
                            // The list then scrolls to that item.
                            subFrameAdapter.swapData(categoryModel, lstFrame, frameModel);
                            int pos = subFrameAdapter.getSelectedSingleItem();
                            recyclerView.smoothScrollToPosition(pos);
                        }
                    }

                    // Errors are swallowed and the list keeps its previous content.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));

        recyclerView.setVisibility(View.VISIBLE);
    }
}

/**
 * Switches between the floating preview and the button that brings it back. Exactly one of the two
 * is visible.
 */
private void toggleCameraView() {
    if (showCameraView.getVisibility() == View.VISIBLE) {
        showCameraView.setVisibility(View.GONE);
        btnShowCam.setVisibility(View.VISIBLE);
    } else {
        showCameraView.setVisibility(View.VISIBLE);
        btnShowCam.setVisibility(View.GONE);
    }
}

private void toggleSelectFramePanel() {
    // The click animates over 300 ms, while the start-up call in onCreate uses 0 ms.
    showFrameListLayout = !showFrameListLayout;
    updateShowFrameListLayoutUI(300);
}

public void updateShowFrameListLayoutUI(int duration) {
    // translationY 0 shows the panel, and a shift by frame_panel_height slides it below its
    // resting place.
    ObjectAnimator mover = ObjectAnimator.ofFloat(selectFramePanel, "translationY",
            showFrameListLayout ? 0 : getResources().getDimensionPixelOffset(R.dimen.frame_panel_height));
    mover.setDuration(duration);
    mover.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The select button is marked activated while the panel is hidden. The state changes
            // only when the slide ends.
            btnSelect.setActivated(!showFrameListLayout);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    });
    mover.start();
}

private void initFrameDefault(final FrameModel model) {
    // A null frame leaves the screen without a frame until the user picks one.
    if (model != null) {
        startDetectFrameFaces(model);
    }
}

public void showPurchaseDialog() {
    // Built once and reused. categoryModel must already be loaded the first time, because its
    // free-option flag is read here.
    if (purchaseDialog == null) {
        purchaseDialog = PurchaseDialog.newInstance(categoryModel, categoryModel.isHasFreeOption(), new PurchaseDialog.PurchaseListener() {
            @Override
            public void onUnlockFrame() {
                // Unlocks only redraw the list so that lock icons update.
                subFrameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInappUnlockFrame() {
                subFrameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInappRemoveAds() {
                // Removing ads and buying premium restart the app instead of updating this screen.
                restartApp();
            }


            @Override
            public void onInappRemoveWatermark() {
            }

            @Override
            public void onInappPremium() {
                restartApp();
            }

        });
    }
    // Prevents showing the same fragment twice when the dialog is already attached.
    if (!purchaseDialog.isAdded()) {
        purchaseDialog.show(getSupportFragmentManager(), "purchase");
    }
}

@Override
protected void onDestroy() {
    super.onDestroy();
    if (subFrameAdapter != null)
        subFrameAdapter.onDestroy();

    disposables.clear();
    // A tip still scheduled would show over the closed screen.
    mHandler.removeCallbacks(runnableShowTips);

    // Stores the panel state for the next time onCreate runs.
    AppPref.getInstance().setBoolean("show_panel_in_camera", showFrameListLayout);
}

private void startDetectFrameFaces(final FrameModel model) {
    // Catalogue frames switch at once. Manual frames switch at once when their face rects are
    // cached, and otherwise only after a file scan finds faces.
    if (!model.isManual()) {
        // Normal frame
        disposables.clear();
        isMaskInit = false;
        clearAllFaceViews();
        frameModel = model;
        swapFaceEnable = true;
        // For a catalogue frame the picture path comes from FolderManager. Manual frames use their
        // own stored path.
        imagePreview.setImageLocalPath(FolderManager.getInstance().getFrameFilePath(frameModel.getPicture()));
    } else {
        // Manual frame
        if (model.getFaceRects() != null) {
            // Already detect faces
            disposables.clear();
            isMaskInit = false;
            clearAllFaceViews();
            frameModel = model;
            swapFaceEnable = true;
            // The cached rects and chosen face come from a previous scan stored on the model.
            frameRects = frameModel.getFaceRects();
            frameRectPos = frameModel.getFaceRectPos();
            final ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    // The face views are placed 300 ms after Fresco reports the final image, using
                    // the picture size stored on the model.
                    imagePreview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAllFaceViews(frameModel.getImageW(), frameModel.getImageH());
                        }
                    }, 300);
                }

            };
            imagePreview.setImageLocalPath(model.getManualPath(), listener);
        } else if (!detectingFrameFace) {
            // Start detect faces
            detectingFrameFace = true;
            String picturePath = model.getManualPath();
            // onStarted runs synchronously before the scan is added to disposables, so its clear()
            // cancels older work but not this scan.
            startDetectFaceFromFile(disposables, picturePath, new DetectFaceFromFileListener() {

                @Override
                public void onStarted() {
                    // Swapping stays off while the old frame's rects and mask no longer match what
                    // is on screen.
                    swapFaceEnable = false;
                    disposables.clear();
                    isMaskInit = false;
                    clearAllFaceViews();
                    showProgressDialog();
                }

                @Override
                public void onFinally() {
                    // onFinally runs on the io thread inside the scan's finally block, so the
                    // dialog is dismissed by a post to the UI thread.
                    detectingFrameFace = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onNext(boolean result, Mat pictureMat, List<Rect> faceRects) {
                    // Only a successful scan switches frameModel. A scan that finds no face leaves
                    // the previous frame in place.
                    if (result) {
                        frameModel = model;
                        swapFaceEnable = true;
                        // Caching the rects on the model lets the next selection of this frame
                        // take the branch that needs no scan. The first face is preselected.
                        frameModel.setFaceRects(faceRects);
                        frameModel.setFaceRectPos(0);
                        frameRects = faceRects;
                        frameRectPos = 0;
                        // The decoded picture size is needed later to scale the rects from picture
                        // pixels to view pixels.
                        frameModel.setImageW(pictureMat.cols());
                        frameModel.setImageH(pictureMat.rows());

                        final ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                imagePreview.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAllFaceViews(frameModel.getImageW(), frameModel.getImageH());
                                    }
                                }, 300);
                            }
                        };
                        imagePreview.setImageLocalPath(model.getManualPath(), listener);
                    }
                }

            });
        }
    }
}

private void clearAllFaceViews() {
    // Removes only the overlays this class added, leaving the other children of faceFrameView in
    // place.
    for (ProgressLayout pl : faceViews) {
        faceFrameView.removeView(pl);
    }
    faceViews.clear();
}

private void showAllFaceViews(int imageW, int imageH) {
    clearAllFaceViews();

    float ratio;
    int marginLeft, marginTop;
    float frameRatio = faceFrameView.getWidth() / (float) faceFrameView.getHeight();
    float imageRatio = imageW / (float) imageH;

    // The scaling matches a picture fitted and centred in the view. Example: a 1080×1920 view and
    // a 1000×1000 picture give frameRatio 0.5625, which is less than 1, so ratio = 1080/1000 =
    // 1.08 and marginTop = (1920 − 1080)/2 = 420. The rect (100,200,300,400) then becomes
    // (108,636,324,852).
    if (frameRatio > imageRatio) {
        ratio = faceFrameView.getHeight() / (float) imageH;
        marginTop = 0;
        marginLeft = (int) ((faceFrameView.getWidth() - imageW * ratio) / 2);
    } else {
        ratio = faceFrameView.getWidth() / (float) imageW;
        marginTop = (int) ((faceFrameView.getHeight() - imageH * ratio) / 2);
        marginLeft = 0;
    }

    // One clickable overlay is created per face, in the same order as frameRects, so the loop
    // index equals frameRectPos.
    for (int pos = 0; pos < frameRects.size(); pos++) {
        Rect rect = frameRects.get(pos);
        Rect newRect = new Rect((int) (rect.left * ratio) + marginLeft, (int) (rect.top * ratio) + marginTop, (int) (rect.right * ratio) + marginLeft, (int) (rect.bottom * ratio) + marginTop);
        final ProgressLayout progressBar = new ProgressLayout(this);
        final int facePos = pos;

        // The overlay gets the scaled size and is placed by its top-left margin inside the
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newRect.width(), newRect.height());
        params.setMargins(newRect.left, newRect.top, 0, 0);
        faceFrameView.addView(progressBar, params);
        faceViews.add(progressBar);

        // Posted so that the show animation runs after the view has been added and laid out.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.smoothShowView();
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a different face forces a new mask and cancels pending work. Tapping the
                // current face only shows it again.
                if (frameRectPos != facePos) {
                    isMaskInit = false;
                    frameRectPos = facePos;
                    frameModel.setFaceRectPos(facePos);
                    disposables.clear();
                }
                //Hide all face views, show the selected one
                if (view instanceof ProgressLayout)
                    ((ProgressLayout) view).smoothShowView();

                // Every other overlay is hidden, so only the chosen face stays marked.
                for (ProgressLayout p : faceViews) {
                    if (p != view)
                        p.smoothHideView();
                }

            }
        });
    }
}


private void startSwapFace(final byte[] rgbaData, final int width, final int height, final int rotation, final boolean flipHorizontal, final boolean flipVertical, final float ratio) {
    // A capture is ignored while a swap runs or when the last detection found no face.
    if (!swappingFace && modelRects.size() != 0) {
        // The frame's paths and gender are read on the main thread before the work is queued.
        final String manualPicture = frameModel.getManualPath();
        final String picture = frameModel.getPicture();
        final String mask = frameModel.getMask();

        final int gender = frameModel.getGender();

        // An empty EyePoint is created once so that createMask has an object to fill for manual
        // frames.
        if (frameModel.getEyePoint() == null) {
            frameModel.setEyePoint(new FrameModel.EyePoint());
        }
        final FrameModel.EyePoint eyePoint = frameModel.getEyePoint();

        // The face used is the first rect of the latest detection. On the cascade and camera paths
        // this is the widest face.
        final Rect rect = modelRects.get(0);

        // Set before the work is queued, so captures arriving before it starts are dropped too: two
        // swaps at once reload the shared frameMat under each other.
        swappingFace = true;
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                int result = 0;
                try {
                    // Publishes the running flag to FaceSwapCache, which reads true here because
                    // the flag was set before queueing. The finally block publishes false.
                    FaceSwapCache.getInstance().setSwapNativeCodeRunning(swappingFace);
                    AppLog.startTime("SwapFace");
                    AppLog.d("SwapFace started");


                    // rgbaData fills a height × width four-channel 8-bit Mat.
                    Mat rgbaSrc = new Mat(height, width, CvType.CV_8UC4);
                    rgbaSrc.put(0, 0, rgbaData);

                    Mat model = new Mat();
                    Imgproc.cvtColor(rgbaSrc, model, Imgproc.COLOR_RGBA2BGR, Imgproc.COLOR_RGBA2BGR);

                    // The capture is rotated by 180 with the flip flag set to true.
                    Utils.rotate(model, 180, true);
                    // A clone is kept as modelMat for the editor, because model itself is released
                    // at the end of this job.
                    modelMat = model.clone();

                    // The frame picture is reloaded from disk on each swap so that every swap
                    // starts from the unmodified picture.
                    if (!frameModel.isManual()) {
                        frameMat = Utils.convertFileToMat(FolderManager.getInstance().getFrameFilePath(picture));
                    } else {
                        frameMat = Utils.convertFileToMat(manualPicture);
                    }


                    // For catalogue frames the mask comes from the frame's mask file. For manual
                    // frames createMask builds it around the selected face rect and returns face
                    // points that set the eye and chin points.
                    if (maskMat == null || !isMaskInit) {
                        isMaskInit = true;
                        if (!frameModel.isManual()) {

                            maskMat = Utils.convertBitmapToMat(FolderManager.getInstance().getFrameFilePath(mask), true);

                        } else {

                            Rect r = frameRects.get(frameRectPos);

                            maskMat = new Mat();
                            MatOfPoint facePoints = new MatOfPoint();

                            FaceSwapNative.createMask(frameMat.getNativeObjAddr(), r.left, r.top, r.width(), r.height(), maskMat.getNativeObjAddr(), facePoints.getNativeObjAddr());

                            // Update Eyes, Chins Points
                            Utils.setEyePoint(eyePoint, facePoints);
                        }
                    }

                    // When the sizes differ, the swap is skipped and isMaskInit is cleared, so the
                    // next capture rebuilds the mask.
                    if (frameMat.cols() != maskMat.cols() || frameMat.rows() != maskMat.rows()) {
                        isMaskInit = false;
                        AppLog.w("Frame and Mask have diff size");
                    } else {
                        FaceSwapNative.switchGenderOnMakeupSet(gender == Constants.Gender.MALE);
                        if (eyePoint != null) {
                            // The face rect comes from preview coordinates and is scaled by ratio
                            // into capture coordinates. For example, left 100 with ratio 2.0 is
                            // passed as 200.
                            result = FaceSwapNative.detectAndSwap(model.getNativeObjAddr(), frameMat.getNativeObjAddr(), maskMat.getNativeObjAddr(), eyePoint.leftEyeX, eyePoint.leftEyeY,
                                    eyePoint.rightEyeX, eyePoint.rightEyeY, eyePoint.chinX, eyePoint.chinY, (int) (rect.left * ratio), (int) (rect.top * ratio), (int) (rect.width() * ratio), (int) (rect.height() * ratio));
                            ratioFix = ratio;

                            // A return of 1 means success. The converted bitmap and swappedMat
                            // both come from the frameMat that the swap wrote into.
                            if (result == 1) {
                                swappedBitmap = Utils.convertMatToBitmap(frameMat);
                                swappedMat = frameMat;
                            }
                        }
                    }
                    AppLog.endTime("SwapFace", "SwapFace:");
                    rgbaSrc.release();
                    model.release();
                } catch (CvException e) {
                    AppLog.e(e.toString());
                } finally {
                    swappingFace = false;
                    FaceSwapCache.getInstance().setSwapNativeCodeRunning(swappingFace);
                }
                // Emits true only for a successful swap. A CvException is logged and emits false.
                return Observable.just(result == 1);
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // A swap cleared before it ran would otherwise stop all later ones.
                        swappingFace = false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // Only a success replaces the shown picture. A failed capture leaves the
                        // previous swap on screen.
                        if (value) {
                            if (swappedBitmap != null)
                                imagePreview.setImageBitmap(swappedBitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}

public void startDetectFace(final Mat rgbaMat, final int width, final int height, final int rotation, final boolean flipHorizontal, final boolean flipVertical) {
    if (!detectingFace) {
        // Set before the work is queued, so frames arriving before it starts are dropped too: two
        // detections at once share the camera cascade and find nothing.
        detectingFace = true;
        // Filled on the io thread and read in onNext on the main thread after the job emits.
        final List<Point> tempFacePoints = new ArrayList<>();
        final List<Rect> tempFaceRects = new ArrayList<>();
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                try {
                    boolean log = true;

                    AppLog.startTime("DetectFace");
                    Mat bgr = new Mat();
                    MatOfPoint tempPoints = new MatOfPoint();
                    MatOfRect tempRects = new MatOfRect();

                    // There are three ways to find the face. Camera rects are used when the camera
                    // reported faces. Native detection without a rect is used when the camera
                    // cascade is empty. Otherwise the cascade finds rects and landmarks come from
                    // the widest one.
                    if (detectingFaceByCamera) {
                        // The camera rects are copied into the local list. With none, there is no
                        // native call, no timing log, and the points stay empty.
                        tempFaceRects.clear();
                        tempFaceRects.addAll(modelRectsFromCamera);
                        if (tempFaceRects.size() > 0) {
                            Imgproc.cvtColor(rgbaMat, bgr, Imgproc.COLOR_RGBA2BGR, Imgproc.COLOR_RGBA2BGR);
                            Utils.rotate(bgr, rotation, flipHorizontal);
                            FaceSwapNative.getFacePointsEx(bgr.getNativeObjAddr(), tempPoints.getNativeObjAddr(), tempRects.getNativeObjAddr(),
                                    tempFaceRects.get(0).left, tempFaceRects.get(0).top, tempFaceRects.get(0).width(), tempFaceRects.get(0).height());
                        } else log = false;

                    } else {
                        Imgproc.cvtColor(rgbaMat, bgr, Imgproc.COLOR_RGBA2BGR, Imgproc.COLOR_RGBA2BGR);
                        Utils.rotate(bgr, rotation, flipHorizontal);

                        // When the camera cascade is empty, the native call finds both the rects
                        // and the points.
                        if (OpenCVFaceDetector.getInstance().isEmptyForCamera()) {
                            FaceSwapNative.getFacePointsExNoRect(bgr.getNativeObjAddr(), tempPoints.getNativeObjAddr(), tempRects.getNativeObjAddr());

                            tempFaceRects.clear();
                            // OpenCV rects are (x, y, width, height) and Android Rects are (left,
                            // top, right, bottom), so x 10 with width 50 becomes left 10 and right
                            // 60.
                            for (org.opencv.core.Rect r : tempRects.toArray()) {
                                Rect newRect = new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
                                tempFaceRects.add(newRect);
                            }
                        } else {
                            Mat gray = new Mat();
                            Imgproc.cvtColor(bgr, gray, Imgproc.COLOR_BGR2GRAY, 1);

                            OpenCVFaceDetector.getInstance().detectMultiScaleForCamera(gray, tempRects, true);
                            gray.release();

                            tempFaceRects.clear();
                            for (org.opencv.core.Rect r : tempRects.toArray()) {
                                Rect newRect = new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
                                tempFaceRects.add(newRect);
                            }

                            // The comparator o2.width − o1.width sorts the widest face first. The
                            // landmarks and the swap use that face.
                            Collections.sort(tempFaceRects, new Comparator<Rect>() {
                                @Override
                                public int compare(Rect o1, Rect o2) {
                                    return o2.width() - o1.width();
                                }
                            });

                            if (tempFaceRects.size() > 0) {
                                FaceSwapNative.getFacePointsEx(bgr.getNativeObjAddr(), tempPoints.getNativeObjAddr(), tempRects.getNativeObjAddr(),
                                        tempFaceRects.get(0).left, tempFaceRects.get(0).top, tempFaceRects.get(0).width(), tempFaceRects.get(0).height());
                            }
                        }
                    }

                    // Landmark coordinates are truncated to ints for drawing on the preview.
                    tempFacePoints.clear();
                    for (org.opencv.core.Point point : tempPoints.toArray()) {
                        Point newPoint = new Point((int) point.x, (int) point.y);
                        tempFacePoints.add(newPoint);
                    }

                    if (log) {
                        AppLog.endTime("DetectFace", detectingFaceByCamera ? "Detect Face By Camera:" + tempFaceRects.size() : "Detect Face Cascade:" + tempFaceRects.size());
                    }

                    // Called before bgr is released. The quality check works on its own copy.
                    startCheckFaceQuality(bgr, tempPoints);

                    // This method owns the preview Mat it receives and releases it once it is
                    // done.
                    rgbaMat.release();
                    bgr.release();
                } catch (CvException e) {
                    AppLog.e(e.toString());
                } finally {
                    detectingFace = false;
                }
                return Observable.just(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // A detection cleared before it ran would otherwise stop all later ones.
                        detectingFace = false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        if (value) {
                            AppLog.d("Detect Face: onNext");

                            // The new list object replaces modelRects. The job's own list is not
                            // reused after it emits.
                            modelRects = tempFaceRects;
                            cameraFragment.setDlibPoints(tempFacePoints);
                            cameraFragment.setDlibRects(tempFaceRects, false);

                            if (maskOverlay != null) {
                                // More than four empty results in a row, that is the fifth, fades
                                // in the overlay.
                                if (modelRects.size() == 0) {
                                    noFaceDetectedCount++;
                                    if (noFaceDetectedCount > 4) {
                                        maskOverlay.animate().alpha(1).setDuration(200).start();
                                    }
                                } else if (tempFacePoints.size() > 16) {
                                    noFaceDetectedCount = 0;
                                    int previewMin = Math.min(showCameraViewWidth, showCameraViewHeight);
                                    int min = Math.min(width, height);
                                    if (min != 0 && previewMin != 0) {
                                        // This scales the landmark distance to preview pixels.
                                        // Example: a 300×400 preview and a 480×640 frame give
                                        // ratio 300/480 = 0.625. Points at x 100 and x 500 give
                                        // 250 px, which is above 0.76 × 300 = 228, so the overlay
                                        // fades in. Between 222 and 228 the overlay keeps its
                                        // current state.
                                        float ratio = (float) (previewMin * 1.0 / min);
                                        int disX = (int) (Math.abs(tempFacePoints.get(16).x - tempFacePoints.get(0).x) * ratio);
                                        if (disX > showCameraViewWidth * 0.76f)
                                            maskOverlay.animate().alpha(1).setDuration(200).start();
                                        else if (disX < showCameraViewWidth * 0.74f)
                                            maskOverlay.animate().alpha(0).setDuration(200).start();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    } else {
        // A frame dropped while a detection runs was handed over too, so it is released here.
        rgbaMat.release();
    }
}

public void startCheckFaceQuality(final Mat bgrMat, final MatOfPoint facePoints) {
    // Skipped while a check runs or when the last one started less than 200 ms ago.
    // checkQualityTime is set when the job starts, not when it is queued.
    if (!checkQuality && System.currentTimeMillis() - checkQualityTime >= 200) {
        // The caller releases its Mat when this returns, so the check works on a copy.
        final Mat bgrCopy = bgrMat.clone();

        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Integer>>() {
            @Override
            public ObservableSource<? extends Integer> call() throws Exception {
                int result = Constants.FaceQuality.RESULT_ERROR;
                try {
                    checkQuality = true;
                    checkQualityTime = System.currentTimeMillis();
                    // Without landmarks the native check is not called and the result stays
                    // RESULT_ERROR, which is shown as "no face".
                    if (facePoints.toArray().length > 0) {
                        result = FaceSwapNative.checkFaceQuality(
                                bgrCopy.getNativeObjAddr(), facePoints.getNativeObjAddr(), 40, 50, 100);
                    }
                } catch (CvException e) {
                    AppLog.e(e.toString());
                } finally {
                    checkQuality = false;
                    bgrCopy.release();
                }
                return Observable.just(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        // The default is the good-pose message. Any flagged problem switches to
                        // the bad background.
                        int resId = R.string.let_pose;
                        int resBgId = R.drawable.bg_face_quality_good;
                        if (value == Constants.FaceQuality.RESULT_ERROR || value == Constants.FaceQuality.RESULT_DETECT_FAILED) {
                            resId = R.string.no_face;
                            resBgId = R.drawable.bg_face_quality_bad;
                        } else {
                            // The flags are bits tested in turn, so a later one wins. A value with
                            // both the hair and the too-dark bits set shows the too-dark message.
                            if ((value & Constants.FaceQuality.FRAME_HAIR_COVER) != 0) {
                                resId = R.string.hair_cover_face;
                                resBgId = R.drawable.bg_face_quality_bad;
                            }
                            if ((value & Constants.FaceQuality.FRAME_HIGH_CONTRAST) != 0) {
                                resId = R.string.too_bright;
                                resBgId = R.drawable.bg_face_quality_bad;
                            }
                            if ((value & Constants.FaceQuality.FRAME_TOO_DARK) != 0) {
                                resId = R.string.too_dark;
                                resBgId = R.drawable.bg_face_quality_bad;
                            }
                        }
                        faceQuality.setText(resId);
                        faceQuality.setBackgroundResource(resBgId);

                        AppLog.d("Quality: " + value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}

private CameraFragmentApi getCameraFragment() {
    // Returns null until the fragment transaction from addCamera has been executed.
    return (CameraFragmentApi) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
}


public void addCamera() {
    // Built once per activity. It combines a bilateral filter (radius 6, texel spacing ×2) and a
    // contrast filter of 0.82.
    if (skinFilter == null) {
        skinFilter = new GPUImageFilterGroup();
        GPUImageBilateralCustomFilter bilateralFilter = new GPUImageBilateralCustomFilter(6);
        bilateralFilter.setTexelSpacingMultiplier(2);
        skinFilter.addFilter(bilateralFilter);
        skinFilter.addFilter(new GPUImageContrastFilter(0.82f));
    }

    // Screens wider than 1024 px ask for larger pictures. A 1080 px screen gets front 768×1024 and
    // back 960×1280, and a 720 px screen gets front 480×640 and back 768×1024.
    boolean largeSize = AppConfig.getInstance().getScreenWidth() > 1024;

    // media quality 12, camera 6
    Configuration cameraConfiguration = new Configuration.Builder()
            .setMediaQuality(12)
            .setReqFrontPictureSize(largeSize ? new Size(768, 1024) : new Size(480, 640))
            .setReqBackPictureSize(largeSize ? new Size(960, 1280) : new Size(768, 1024))
            .setCamera(Configuration.CAMERA_FACE_FRONT)
            .build();

    cameraFragment = CameraFragment.newInstance(cameraConfiguration,
            AppPref.getInstance().getBoolean("skin_filter_camera", true) ? skinFilter : null);

    // The configuration starts on the front camera, so the switch button and the flag begin in
    // their front state.
    btnSwitchCamera.setActivated(true);
    isFrontCamera = true;

    // Uses commitAllowingStateLoss, so the commit is not refused when the activity state has
    // already been saved.
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.content, cameraFragment, FRAGMENT_TAG)
            .commitAllowingStateLoss();

    if (cameraFragment != null) {
        cameraFragment.setGPUPreviewListener(new CameraFragmentGPUPreviewAdapter() {
            @Override
            public void onCameraFaceDetected(List<Rect> faces) {
                // The faces are sorted widest first, and the flag stays true only when the list is
                // not empty. startDetectFace then takes its first rect.
                detectingFaceByCamera = true;
                Collections.sort(faces, new Comparator<Rect>() {
                    @Override
                    public int compare(Rect o1, Rect o2) {
                        return o2.width() - o1.width();
                    }
                });
                detectingFaceByCamera = faces.size() > 0;
                modelRectsFromCamera = faces;
            }

            @Override
            public void onPreviewFrame(Mat mat, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical) {
                // Frames are processed only while swapping is enabled and the screen is resumed.
                // startDetectFace releases the Mats it drops.
                if (swapFaceEnable && swapFaceResume)
                    startDetectFace(mat, width, height, rotation, flipHorizontal, flipVertical);
            }

            @Override
            public void onCapturedPreviewScreen(byte[] data, int width, int height, int rotation, boolean flipHorizontal, boolean flipVertical, float ratio) {
                // A capture starts a swap under the same two conditions as frame processing.
                if (swapFaceEnable && swapFaceResume)
                    startSwapFace(data, width, height, rotation, flipHorizontal, flipVertical, ratio);
            }


        });

        cameraFragment.setStateListener(new CameraFragmentStateAdapter() {

            @Override
            public void onCurrentCameraBack() {
                isFrontCamera = false;
                // The OpenCV detector is switched with the camera, so the camera cascade in
                // startDetectFace matches the lens in use.
                OpenCVFaceDetector.getInstance().selectBackCamera();
                btnSwitchCamera.setActivated(false);
            }

            @Override
            public void onCurrentCameraFront() {
                isFrontCamera = true;
                OpenCVFaceDetector.getInstance().selectFrontCamera();
                btnSwitchCamera.setActivated(true);
            }


        });

        cameraFragment.setControlsListener(new CameraFragmentControlsAdapter() {
            @Override
            public void allowCameraSwitching(final boolean allow) {
                // The switch button is hidden on devices where the fragment does not allow
                // switching.
                btnSwitchCamera.setVisibility(allow ? View.VISIBLE : View.GONE);
            }
        });
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The purchase dialog gets every result first, so billing flows started from it can finish.
    if (purchaseDialog != null && purchaseDialog.isAdded())
        purchaseDialog.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
        switch (requestCode) {
            case Constants.PICTURE_TAKEN_FROM_USER_INPUT: // gallery
                // Cancels camera work before handling the picked photo.
                disposables.clear();
                Mat modelMat = AppDataEx.inputModelMat;
                List<Rect> faceRects = AppDataEx.inputFaceRects;

                // Swapping is paused until a face is chosen, so live captures do not run
                // meanwhile. Every branch below turns it back on, except a confirmed selection in
                // the dialog.
                swapFaceEnable = false;
                if (faceRects != null && faceRects.size() > 0) {
                    if (frameModel != null) {
                        if (frameModel.isManual()) {
                            AppAnalytic.getInstance().sendMANUALCaptureByGalleryEvent(nameClass, frameModel.getName());
                        } else {
                            String cateName = "";
                            if (categoryModel != null) cateName = categoryModel.getName();
                            AppAnalytic.getInstance().sendCaptureByGalleryEvent(nameClass, frameModel.getCategoryId(), cateName,
                                    frameModel.getId(), frameModel.getName());
                        }
                    }

                    // The editor intent is also set as this activity's result.
                    final Intent output = new Intent(getBaseContext(), EditPhotoActivity.class);
                    setResult(RESULT_OK, output);

                    // No swap exists yet for a gallery photo. Ratio 1 means its rects are already
                    // in image pixels, and selectedIsPhoto true marks the gallery path.
                    AppDataEx.selectedSwappedMat = null;
                    AppDataEx.selectedFrameModel = frameModel;
                    AppDataEx.selectedModelMat = modelMat;
                    AppDataEx.selectedRatioFix = 1;
                    AppDataEx.selectedFaceRects = faceRects;
                    AppDataEx.selectedIsPhoto = true;

                    // With several faces the user picks one in a dialog. Dismissing the dialog
                    // only re-enables swapping.
                    if (faceRects.size() > 1) {
                        SelectFaceDialog selectFaceDialog = SelectFaceDialog.newInstance(new SelectFaceDialog.SelectFaceDialogListener() {
                            @Override
                            public void onSelected(int position) {
                                disposables.clear();
                                AppDataEx.selectedFaceRectPos = position;
                                startActivityForResult(output, Constants.HOME_CODE);
                            }

                            @Override
                            public void onDismiss() {
                                swapFaceEnable = true;
                            }
                        });

                        selectFaceDialog.show(getSupportFragmentManager(), "select-face");
                    } else {
                        swapFaceEnable = true;
                        disposables.clear();
                        AppDataEx.selectedFaceRectPos = 0;
                        startActivityForResult(output, Constants.HOME_CODE);
                    }
                } else {
                    swapFaceEnable = true;
                    Toast.makeText(this, R.string.recognize_failed, Toast.LENGTH_SHORT).show();
                }
                break;

            case Constants.HOME_CODE: // edit photo
                // With RESULT_OK, data is dereferenced here. Unless the editor set BACK_CAMERA to
                // true, its result is passed up and this screen finishes.
                if (!data.getBooleanExtra(Constants.BACK_CAMERA, false)) {
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
            default:
                break;
        }
    }
}

/**
 * onStarted runs on the caller's thread before the work is queued. onFinally runs on the io
 * thread. onNext runs on the main thread, after a scan that did not throw.
 */
public interface DetectFaceFromFileListener {
    void onStarted();

    void onFinally();

    void onNext(boolean result, Mat pictureMat, List<Rect> faceRects);
}

/**
 * The caller supplies the CompositeDisposable, so the scan is cancelled along with the caller's
 * other work.
 */
public static void startDetectFaceFromFile(CompositeDisposable disposables, final String filePath, final DetectFaceFromFileListener listener) {
    if (listener != null) listener.onStarted();

    // A one-element array lets the callable hand the decoded Mat to the main-thread observer.
    final Mat[] mat = new Mat[1];
    final List<Rect> tempFaceRects = new ArrayList<>();

    disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
        @Override
        public ObservableSource<? extends Boolean> call() throws Exception {
            boolean result = false;
            try {
                // The file is decoded downsampled to the configured maximum size and then turned
                // upright from its orientation data.
                Bitmap bitmap = Utils.decodeSampledBitmapFromFile(filePath, AppConfig.getInstance().getImageMaxSize(), AppConfig.getInstance().getImageMaxSize());
                bitmap = Utils.getBitmapWithOrientation(filePath, bitmap);
                mat[0] = Utils.convertBitmapToMat(bitmap, false);

                MatOfRect rects = new MatOfRect();
                // The Vision detector is tried first when it is operational. The gallery cascade
                // runs only if Vision found nothing and the cascade is loaded.
                if (VisionFaceDetector.getInstance().isOperational()) {
                    rects = VisionFaceDetector.getInstance().detectFaces(mat[0]);
                }
                if (rects.toArray() == null || rects.toArray().length == 0) {
                    if (!OpenCVFaceDetector.getInstance().isEmptyForGallery()) {
                        Mat gray = new Mat();

                        Imgproc.cvtColor(mat[0], gray, Imgproc.COLOR_BGR2GRAY, 1);

                        OpenCVFaceDetector.getInstance().detectMultiScaleForGallery(gray, rects, false);
                        gray.release();
                    }
                }

                // Any rect counts as success. The rects are converted to left-top-right-bottom and
                // sorted widest first.
                if (rects.toArray() != null && rects.toArray().length > 0) {
                    result = true;
                    tempFaceRects.clear();
                    for (org.opencv.core.Rect r : rects.toArray()) {
                        Rect newRect = new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
                        tempFaceRects.add(newRect);
                    }

                    Collections.sort(tempFaceRects, new Comparator<Rect>() {
                        @Override
                        public int compare(Rect o1, Rect o2) {
                            return o2.width() - o1.width();
                        }
                    });
                }
            } finally {
                // onFinally runs even when decoding or detection throws. In that case the error
                // goes to the empty onError and listener.onNext is not called.
                if (listener != null) listener.onFinally();
            }
            return Observable.just(result);
        }
    })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean value) {
                    if (listener != null) listener.onNext(value, mat[0], tempFaceRects);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));
}

private void initProgressDialog() {
    if (loadingDialog == null) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading_photo_gallery));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back on key release cancels all pending work, including a manual-frame scan, and
                // closes the dialog. Returning false lets the event continue.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (disposables.size() > 0) disposables.clear();

                    dialog.dismiss();
                }
                return false;
            }
        });
    }
}

private void showProgressDialog() {
    if (loadingDialog != null && !loadingDialog.isShowing()) {
        loadingDialog.show(LoadingDialog.ShowType.ONLY_Proress);
    }
}

private void dismissProgressDialog() {
    // Dismissal errors are caught and printed, for example when the window is already gone.
    try {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}


/**
 * A single listener instance, so onPause removes exactly the instance that onResume added.
 */
private final XYSpringListener springListener = new XYSpringListener();

private int showCameraViewFrameWidth = 0;
private int showCameraViewFrameHeight = 0;
private int showCameraViewWidth = 0;
private int showCameraViewHeight = 0;

public void calculateShowCameraWidthHeight() {
    statusBarHeight = Utils.getStatusBarHeight(getBaseContext());

    // Each listener waits for a non-zero size, stores it and removes itself.
    // showCameraViewFirstTime acts only once both sizes are known.
    showCameraViewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int width = showCameraViewFrame.getMeasuredWidth();
            final int height = showCameraViewFrame.getMeasuredHeight();
            if (width > 0 && height > 0) {
                showCameraViewFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                showCameraViewFrameWidth = width;
                showCameraViewFrameHeight = height;
                showCameraViewFirstTime();
            }
        }
    });

    showCameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int width = showCameraView.getMeasuredWidth();
            final int height = showCameraView.getMeasuredHeight();
            if (width > 0 && height > 0) {
                showCameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                showCameraViewWidth = width;
                showCameraViewHeight = height;
                showCameraViewFirstTime();
            }
        }
    });
}

public void showCameraViewFirstTime() {
    // The preview is parked in the top-right corner. A 1080 px frame and a 300 px preview put it
    // at x 780, y 0.
    if (showCameraViewFrameWidth > 0 && showCameraViewFrameHeight > 0 && showCameraViewWidth > 0 && showCameraViewHeight > 0) {
        // Set position
        xSpring.setCurrentValue(showCameraViewFrameWidth - showCameraViewWidth).setAtRest();
        ySpring.setCurrentValue(0).setAtRest();
    }
}

private void checkConstraints() {
    // Allowed positions are X in [0, frameWidth − viewWidth] and Y in [0, frameHeight −
    // viewHeight]. With radius 0, any overshoot counts. Example: X −5 becomes 0 and marks the
    // preview as outside.
    if (showCameraViewFrameWidth > 0 && showCameraViewFrameHeight > 0 && showCameraViewWidth > 0 && showCameraViewHeight > 0) {

        boolean outside = false;
        if ((X + radius) < 0) {
            X = 0;
            outside = true;
        } else if ((X - radius) > (showCameraViewFrameWidth - showCameraViewWidth)) {
            X = showCameraViewFrameWidth - showCameraViewWidth;
            outside = true;
        }
        if ((Y + radius) < 0) {
            Y = 0;
            outside = true;
        } else if ((Y - radius) > (showCameraViewFrameHeight - showCameraViewHeight)) {
            Y = showCameraViewFrameHeight - showCameraViewHeight;
            outside = true;
        }

        // During a drag only the local X and Y are clamped. After release, CONVERGING springs pull
        // the preview back to the nearest edge.
        if (outside && !dragging) {
            xSpring.setSpringConfig(CONVERGING);
            xSpring.setEndValue(X);
            ySpring.setSpringConfig(CONVERGING);
            ySpring.setEndValue(Y);
        }
    }
}

private float deltaX;
private float deltaY;
private boolean dragging = false; // whether the user is dragging
private VelocityTracker velocityTracker;
private Spring xSpring, ySpring;
private float X, Y;

private float radius = 0;

private SpringConfig COASTING;
private SpringConfig NORMAL;
private SpringConfig CONVERGING;

public boolean touchEvent(MotionEvent event) {
    // Raw screen coordinates are used, so a moving view does not shift the finger's reference
    // frame.
    float touchX = event.getRawX();
    float touchY = event.getRawY();
    boolean ret = false;
    int action = event.getAction();
    int pointerIndex = event.getActionIndex();
    int pointerId = event.getPointerId(pointerIndex);


    switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            int[] location = new int[2];
            showCameraView.getLocationOnScreen(location);

            // The offset of the finger inside the preview is kept so that the preview does not
            // jump under the finger while dragging.
            deltaX = touchX - location[0];
            deltaY = touchY - location[1];

            // start tracking velocity
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            // A drag starts only if the touch lies at or right of and below the preview's top-left
            // corner. Both springs are reset to the current position first.
            if (deltaX >= 0 && deltaY >= 0) {
                dragging = true;
                ret = true;
                // The springs start at rest at the preview's screen position, with Y shifted by
                // the status bar to match what setY receives.
                xSpring.setCurrentValue(location[0]).setAtRest();
                ySpring.setCurrentValue(location[1] - statusBarHeight).setAtRest();

                xSpring.setSpringConfig(NORMAL);
                ySpring.setSpringConfig(NORMAL);
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                velocityTracker.addMovement(event);
                // Velocity is computed in pixels per 700 ms and handed to the springs as the fling
                // speed.
                velocityTracker.computeCurrentVelocity(700);
                dragging = false;
                // COASTING has zero tension, so the preview glides and checkConstraints stops it
                // at the frame's edges.
                ySpring.setSpringConfig(COASTING);
                xSpring.setSpringConfig(COASTING);
                xSpring.setVelocity(velocityTracker.getXVelocity());
                ySpring.setVelocity(velocityTracker.getYVelocity());
                ret = true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                velocityTracker.addMovement(event);
                // The target is the finger minus the grab offset. A finger at 500 with offset 40
                // moves the preview to 460.
                float translateX = touchX - deltaX;
                float translateY = touchY - deltaY - statusBarHeight;
                xSpring.setEndValue(translateX);
                ySpring.setEndValue(translateY);
                ret = true;
            }
            break;
        default:
            break;
    }
    return ret;
}

/**
 * Each update of either spring moves the preview to both springs' current values and then clamps
 * it inside its frame.
 */
private class XYSpringListener extends SimpleSpringListener implements SpringSystemListener {

    @Override
    public void onSpringUpdate(Spring spring) {
        X = (float) xSpring.getCurrentValue();
        Y = (float) ySpring.getCurrentValue();
        showCameraView.setX(X);
        showCameraView.setY(Y);
        checkConstraints();
    }

    @Override
    public void onBeforeIntegrate(BaseSpringSystem springSystem) {

    }

    @Override
    public void onAfterIntegrate(BaseSpringSystem springSystem) {
        // Checks the bounds again after each integration step, while the springs are moving.
        checkConstraints();
    }
}


/**
 * Created with the thread that constructs the activity, and used only for the delayed tip.
 */
private Handler mHandler = new Handler();

private Runnable runnableShowTips = new Runnable() {
    @Override
    public void run() {
        // Removes any further copy of itself still queued, so the tip shows only once per run.
        mHandler.removeCallbacks(runnableShowTips);
        showCameraTip();
    }
};

}
