/*
 * Shows a face-swapped photo placed into a chosen frame, and lets the user switch frames by
 * category, fine-tune the swap, lay text stickers over it, and save or share the result. Input
 * comes from static AppDataEx fields read in onCreate. setFrameModel and the customize dialog feed
 * startSwapFace, which runs the native swap on an IO thread and then updates resultMat,
 * resultBitmap and the preview on the main thread. startSaveBitmap draws the stickers onto a
 * bitmap of resultMat, writes it to storage and passes it to a Facebook or system share path.
 * lstSavedFrame caches each save until clearSavedModel drops it, and all background work is
 * tracked in disposables.
 */
package selfie.celeb.epic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autofit.et.lib.AutoFitEditText;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.xiaopo.flying.sticker.DragToCloseFrameLayout;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.opencv.core.CvException;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.SelectFrameAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.EventModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.PhotoUploadModel;
import selfie.celeb.epic.model.SavedModel;
import selfie.celeb.epic.model.config.ShareConfig;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.dialog.CustomizeBottomDialog;
import selfie.celeb.epic.ui.dialog.LoadingDialog;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;
import selfie.celeb.epic.ui.dialog.SaveBottomDialog;
import selfie.celeb.epic.utils.FaceSwapCache;
import selfie.celeb.epic.utils.FaceSwapNative;
import selfie.celeb.epic.utils.FileScanner;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.GuideView;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.utils.KeyboardDetectSize;
import selfie.celeb.epic.utils.KeyboardDetectVisibility;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.CenterLayoutManager;
import selfie.celeb.epic.widget.LineColorPickerView;
import selfie.celeb.epic.widget.RobotoTextView;

public class EditPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root view whose background changeBackgroundColor switches to black while a bottom dialog is
     * open and back to colorBG when the dialog closes.
     */
    private View mainView;
    private View panelLayout;
    private View bottomButtonLayout;
    /**
     * These bars fade to transparent while a sticker is being touched and while the save or
     * customize dialog is open, and fade back afterwards.
     */
    private View newBottomButtonLayout, topButtonLayout;

    /**
     * Zoomable preview of resultBitmap; its zoom is turned off while any sticker is on screen so
     * gestures reach the stickers.
     */
    private PhotoView resultImage;
    private GPUImage gpuImage;
    private RecyclerView frameRecyclerView;
    private SelectFrameAdapter frameAdapter;
    private List<FrameModel> lstFrame;
    private List<CategoryModel> lstCategory;

    private CallbackManager callbackManager;
    private ShareDialog shareFBDialog;

    private LoadingDialog mProgressDialog;

    private RelativeLayout textEditorFrame;
    private TextView editDone;
    private TextView switchEdit, alignEdit;
    private AutoFitEditText textEdit;
    private EditText captionEdit;
    private LineColorPickerView colorPicker;
    /**
     * True edits a caption, a band as wide as the image whose background the color picker sets;
     * false edits free text, whose text color the picker sets. The value is stored under
     * "caption_edit_mode".
     */
    private boolean captionEditMode = false;
    /**
     * Picker positions, not colors; changeCaptionStickerWidth turns a stored position back into a
     * color through colorPicker.getColorFromYPos.
     */
    private int colorPosY, bgColorPosY;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private View keyboardSpace;

    private StickerView stickerView;
    /**
     * Sticker open in the text editor. When it is null, doneStickerFrame creates a new sticker
     * from the editor's text.
     */
    private TextSticker currentSticker;

    CustomizeBottomDialog customizeBottomDialog;
    SaveBottomDialog saveBottomDialog;
    private PurchaseDialog purchaseDialog;
    private TabLayout mTabLayout;

    /**
     * resultBitmap is what the preview shows. resultAfterCaptionBitmap is the last render with
     * stickers and any watermark, and callbackPhotoFB shares that bitmap.
     */
    private Bitmap resultBitmap = null, resultAfterCaptionBitmap = null;
    /**
     * frameMat is reloaded from the frame file on every swap and receives the swap output;
     * resultMat is set to it after a successful swap; modelMat is the user's photo, cloned for
     * each swap.
     */
    private Mat frameMat, resultMat, modelMat;

    private int categoryId;
    private FrameModel frameModel;
    private CategoryModel categoryModel;

    /**
     * swappingFace lets only one swap run at a time; isMaskInit false makes the next swap rebuild
     * maskMat; detectingFrameFace stops a second face detection on a manual frame while one is
     * running.
     */
    private boolean swappingFace = false, isMaskInit = false, detectingFrameFace = false;
    /**
     * Faces found in the user's photo and the index of the one to swap; onCreate replaces this
     * empty list with AppDataEx.selectedFaceRects.
     */
    private List<Rect> faceRects = new ArrayList<>();
    private int faceRectPos = 0;

    /**
     * Faces found in the frame image; for a manual frame the one at frameRectPos shapes the mask
     * that startSwapFace builds.
     */
    private List<Rect> frameRects = new ArrayList<>();
    private int frameRectPos = 0;

    /**
     * Factor that scales faceRects coordinates to modelMat pixels, applied to the rect passed to
     * detectAndSwap and to the column count used when mirroring.
     */
    private float ratioFix = 1;

    /**
     * Frames whose customize parameters may have changed here, keyed by frame id; onDestroy resets
     * every one of them.
     */
    private SparseArray<FrameModel> customizeFrames = new SparseArray<>();
    /**
     * Mask for the current frame, kept across swaps of that frame until isMaskInit is cleared.
     */
    private Mat maskMat;

    /**
     * Set on the first startUploadMultiFile call and not cleared anywhere in this class, so only
     * one such upload starts per activity instance.
     */
    private boolean uploadFile = false;

    /**
     * Holds frame fetches, swaps, uploads and saves; it is cleared on every frame switch, when
     * back is pressed over the progress dialog, and in onDestroy, which cancels whatever is still
     * running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String className = getClass().getSimpleName();
    /**
     * Raised and lowered around each native swap; it is only written to the log.
     */
    int runningSwapCount = 0;

    /**
     * One SavedModel per frame that has been saved; an entry means the current picture for that
     * frame is already on disk.
     */
    private List<SavedModel> lstSavedFrame = new ArrayList<>();

    /**
     * Copy of the parameters the running swap uses. onNext compares it with the frame's current
     * values to tell whether the user changed them while the swap ran.
     */
    private float cusSat, cusLig, cusSca, cusAre, cusWid, cusAng, cusChi;
    private boolean cusFlipHorizontal;

    /**
     * Callback for every shareFBDialog.show call. Each outcome dismisses the progress dialog that
     * callbackPhotoFB or callbackLinkFB opened; success also logs analytics, may show a
     * full-screen ad and opens the app invite.
     */
    private FacebookCallback<Sharer.Result> shareCallbackDialog = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            dismissProgressDialog();
        }

        @Override
        public void onError(FacebookException error) {
            dismissProgressDialog();
            String alertMessage = error.getMessage();
            Toast.makeText(EditPhotoActivity.this, alertMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (frameModel != null) {
                if (frameModel.isManual()) {
                    AppAnalytic.getInstance().sendMANUALShareSuccessEvent(className, frameModel.getName());
                } else {
                    // The category name stays empty when no category has been loaded yet, for
                    // example before the first frame fetch finishes.
                    String cateName = "";
                    if (categoryModel != null) {
                        cateName = categoryModel.getName();
                    }
                    AppAnalytic.getInstance().sendShareSuccessEvent(className,
                            frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName());
                }
            }

            displayFullScreenAds("editor_fullscreen_share_success_touch");

            Utils.inviteFacebookApp(EditPhotoActivity.this, callbackManager);
            dismissProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every button in this screen reports to onClick, which picks the action by view id.
        setContentView(R.layout.activity_edit_photo);

        ImageView btnExit = findViewById(R.id.btn_exit_camera);
        btnExit.setOnClickListener(this);

        ImageView btnAddSticker = findViewById(R.id.btn_add_sticker);
        btnAddSticker.setOnClickListener(this);

        ImageView btnAddEffect = findViewById(R.id.btn_add_effect);
        btnAddEffect.setOnClickListener(this);

        View btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        View btnShareFB = findViewById(R.id.btn_share_fb);
        btnShareFB.setOnClickListener(this);

        View btnShareSocial = findViewById(R.id.btn_share);
        btnShareSocial.setOnClickListener(this);

        View btnPurchase = findViewById(R.id.btn_purchase);
        btnPurchase.setOnClickListener(this);

        // The purchase button pulses with an alpha animation from the moment the screen opens.
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.alpha_amin);
        btnPurchase.startAnimation(pulse);

        //Get image edit
        resultImage = findViewById(R.id.image_preview);
        resultImage.setZoomable(true);
        // rect is the displayed image's bounds after each zoom or pan. Caption stickers follow its
        // width only while the image is no wider than the screen and the width actually changed:
        // on a 1080 px screen a width of 900 resizes them, a width of 1500 is ignored, and a
        // second 900 is skipped through oldWidth.
        resultImage.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            float oldWidth = 0;

            @Override
            public void onMatrixChanged(RectF rect) {
                if (rect.width() <= AppConfig.getInstance().getScreenWidth() && rect.width() != oldWidth) {
                    changeCaptionStickerWidth((int) rect.width());
                    oldWidth = rect.width();
                }
            }
        });

        mTabLayout = findViewById(R.id.tabs);
        // Tab positions match lstCategory indexes because the tabs are added below in list order.
        // Selecting a tab loads that category's frames and may show a full-screen ad.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int pos = tab.getPosition();
                CategoryModel category = lstCategory.get(pos);
                if (category != null) {
                    startGetFrameTask(category.getId());
                    AppAnalytic.getInstance().sendSelectCategoryEvent(className, category.getName());
                }
                displayFullScreenAds("editor_fullscreen_category_touch");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mainView = findViewById(R.id.activity_edit_photo);
        topButtonLayout = findViewById(R.id.top_button_layout);
        newBottomButtonLayout = findViewById(R.id.new_bottom_button_layout);
        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        panelLayout = findViewById(R.id.panel);

        stickerView = findViewById(R.id.sticker_view);
        stickerView.setIcons(new ArrayList<>());
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false)
                .setConstrained(true)
                .setTransformed(false);

        // Every sticker change calls clearSavedModel, so the next save renders the stickers again
        // instead of reusing an older file.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
                // Adding a sticker turns off preview zoom so touches go to the sticker layer;
                // onStickerDeleted turns it back on only when no sticker is left.
                resultImage.setZoomable(false);
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // The default caption (autoAdd) cannot be edited, so a tap only shows a warning. A
                // tap on any other text sticker opens it in the editor.
                if (sticker.isAutoAdd()) {
                    Toast.makeText(getBaseContext(), R.string.edit_auto_caption_warning, Toast.LENGTH_SHORT).show();
                } else {
                    if (sticker instanceof TextSticker) {
                        clearSavedModel(frameModel);
                        currentSticker = (TextSticker) sticker;
                        openStickerFrame();
                    }
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
                if (stickerView.isNoneSticker()) {
                    resultImage.setZoomable(true);
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                clearSavedModel(frameModel);
            }
        });
        // While a sticker is being touched the top and bottom bars fade out. Dragging it into the
        // close area highlights it, and releasing it there removes the current sticker.
        stickerView.setDragToCloseListener(new DragToCloseFrameLayout.DragToCloseListener() {
            @Override
            public void onTouched() {
                Utils.alphaView(topButtonLayout, 0, 300);
                Utils.alphaView(newBottomButtonLayout, 0, 300);
            }

            @Override
            public void onReleased() {
                Utils.alphaView(topButtonLayout, 1, 300);
                Utils.alphaView(newBottomButtonLayout, 1, 300);
            }

            @Override
            public void onDragStarted() {

            }

            @Override
            public void onDragReleased() {

            }

            @Override
            public void onDragInside() {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().highlight();
                }
            }

            @Override
            public void onDragOutside() {
                if (stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().unHighlight();
                }
            }

            @Override
            public void onDragToClose() {
                stickerView.remove(stickerView.getCurrentSticker());
            }
        });

        //Set Facebook Share
        callbackManager = CallbackManager.Factory.create();
        // One callbackManager serves the share dialog and the app invites; onActivityResult passes
        // results to it so these callbacks fire.
        shareFBDialog = new ShareDialog(this);
        shareFBDialog.registerCallback(callbackManager, shareCallbackDialog);

        //Set frame list
        frameRecyclerView = findViewById(R.id.list);

        // use a horizontal layout manager
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayout.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(layoutManager);

        lstFrame = new ArrayList<>();
        // categoryModel is still null at this point; startGetFrameTask sets it, and swapData then
        // hands the real category to the adapter.
        frameAdapter = new SelectFrameAdapter(this, categoryModel, lstFrame, new SelectFrameAdapter.OnListItemClickListener() {
            @Override
            public boolean onItemClick(FrameModel frameModel, int position) {
                // A tap while a swap is running is refused and returns false. A different frame
                // becomes the selection, also stored in AppDataEx, and starts a new swap. A tap on
                // the frame already selected opens the customize dialog for it.
                if (swappingFace) {
                    Toast.makeText(getBaseContext(), R.string.processing_photo_warning, Toast.LENGTH_SHORT).show();
                } else {
                    if (!EditPhotoActivity.this.frameModel.equals(frameModel)) {
                        AppDataEx.selectedCategoryId = frameModel.getCategoryId();
                        AppDataEx.selectedFrameModel = frameModel;
                        setFrameModel(frameModel);

                        // Analytic
                        if (frameModel.isManual()) {
                            AppAnalytic.getInstance().sendMANUALSelectFrameEvent(className, frameModel.getName());
                        } else {
                            String cateName = "";
                            if (categoryModel != null) {
                                cateName = categoryModel.getName();
                            }
                            AppAnalytic.getInstance().sendSelectFrameEvent(className, frameModel.getCategoryId(),
                                    cateName, frameModel.getId(), frameModel.getName(), AppAnalytic.Status.FREE);
                        }
                    } else {
                        showCustomizeDialog(EditPhotoActivity.this.frameModel);
                        if (frameModel.isManual()) {
                            AppAnalytic.getInstance().sendMANUALAddEffectEvent(className, frameModel.getName());
                        } else {
                            AppAnalytic.getInstance().sendAddEffectEvent(className, frameModel.getCategoryId(),
                                    frameModel.getId(), frameModel.getName());
                        }
                    }

                    displayFullScreenAds("editor_fullscreen_frame_touch");
                    return true;
                }
                return false;
            }

            @Override
            public void onLockItemClick(FrameModel frameModel, int position) {
                showPurchaseDialog(false);

                String cateName = "";
                if (categoryModel != null) {
                    cateName = categoryModel.getName();
                }
                AppAnalytic.getInstance().sendSelectFrameEvent(className, frameModel.getCategoryId(),
                        cateName, frameModel.getId(), frameModel.getName(), AppAnalytic.Status.LOCKED);
            }

            @Override
            public void onNotDownload(FrameModel frameModel, int position) {

            }

            @Override
            public void onFrameDownloaded(FrameModel frameModel, int pos) {
                // A finished download is selected only when a selection exists and differs from
                // it, and no swap is running (as for a tap on a frame).
                if (!swappingFace && AppDataEx.selectedFrameModel != null && !AppDataEx.selectedFrameModel.equals(frameModel)) {
                    AppDataEx.selectedCategoryId = frameModel.getCategoryId();
                    AppDataEx.selectedFrameModel = frameModel;

                    setFrameModel(frameModel);

                    // The list scrolls only when the newly selected item is off screen.
                    if (!frameAdapter.checkVisibleItem(pos)) {
                        frameRecyclerView.smoothScrollToPosition(pos);
                    }

                    // Analytic
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendMANUALSelectFrameEvent(className, frameModel.getName());
                    } else {
                        String cateName = "";
                        if (categoryModel != null) {
                            cateName = categoryModel.getName();
                        }
                        AppAnalytic.getInstance().sendSelectFrameEvent(className, frameModel.getCategoryId(),
                                cateName, frameModel.getId(), frameModel.getName(), AppAnalytic.Status.FREE);
                    }
                }
                displayFullScreenAds("editor_fullscreen_frame_touch");
            }
        });
        frameAdapter.setEnableCustomize(true);
        frameRecyclerView.setAdapter(frameAdapter);

        //Sticker
        textEditorFrame = findViewById(R.id.text_editor_frame);
        editDone = findViewById(R.id.done);
        switchEdit = findViewById(R.id.switch_edit);
        alignEdit = findViewById(R.id.align_edit);
        switchEdit.setOnClickListener(this);
        alignEdit.setOnClickListener(this);

        textEdit = findViewById(R.id.text_editor);
        captionEdit = findViewById(R.id.caption_editor);
        colorPicker = findViewById(R.id.color_picker);
        keyboardSpace = findViewById(R.id.keyboard_space);

        // The keyboard spacer takes the last keyboard height stored in AppConfig so the editor
        // panel sits above the keyboard before detectKeyBoardSize measures it again. A stored
        // value of 0 leaves the layout size unchanged.
        if (AppConfig.getInstance().getKeyboardHeight() != 0) {
            keyboardSpace.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            keyboardSpace.getLayoutParams().height = AppConfig.getInstance().getKeyboardHeight();
        }

        textEditorFrame.setVisibility(View.GONE);
        textEditorFrame.setOnClickListener(this);
        editDone.setOnClickListener(this);

        // Only the picker position for the restored mode is loaded. -1 means nothing has been
        // stored, in which case the picker starts at black for caption backgrounds or blue for
        // text, and the position it settles on is read back.
        captionEditMode = AppPref.getInstance().getBoolean("caption_edit_mode", true);
        int restoreColorY = AppPref.getInstance().getInt("color_restore_y", -1);
        int restoreBGColorY = AppPref.getInstance().getInt("background_color_restore_y", -1);
        if (captionEditMode) {
            if (restoreBGColorY != -1) {
                colorPicker.setRestorePosY(restoreBGColorY);
                bgColorPosY = restoreBGColorY;
            } else {
                colorPicker.setColorDefault(Color.BLACK);
                colorPicker.updateColor();
                bgColorPosY = colorPicker.colorYPos;
            }
        } else {
            if (restoreColorY != -1) {
                colorPicker.setRestorePosY(restoreColorY);
                colorPosY = restoreColorY;
            } else {
                colorPicker.setColorDefault(Color.BLUE);
                colorPicker.updateColor();
                colorPosY = colorPicker.colorYPos;
            }
        }
        // The saved alignment is restored by enum name, with center as the default, and both
        // editors use it.
        alignment = Layout.Alignment.valueOf(AppPref.getInstance().getString("edit_text_alignment", Layout.Alignment.ALIGN_CENTER.name()));
        captionEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));
        textEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));
        // In caption mode the picked color becomes captionEdit's background at alpha 128 of 255,
        // about half see-through; in text mode it becomes the text color. The position for that
        // mode is kept for the sticker.
        colorPicker.setListener(new LineColorPickerView.LineColorPickerListener() {
            @Override
            public void onChanged(int color, boolean release) {
                if (captionEditMode) {
                    captionEdit.setBackgroundColor(Utils.addAlphaToColor(color, 128));
                    bgColorPosY = colorPicker.colorYPos;
                } else {
                    textEdit.setTextColor(color);
                    colorPosY = colorPicker.colorYPos;
                }
            }
        });


        //Init Dialog
        initProgressDialog();

        // Get data from AppDataEx
        categoryId = AppDataEx.selectedCategoryId;
        // These values come from the previous screen. resultMat, when present, is shown at once so
        // the preview is not empty while setFrameModel runs the swap again, or face detection
        // first for a manual frame without rects.
        resultMat = AppDataEx.selectedSwappedMat;
        frameModel = AppDataEx.selectedFrameModel;
        modelMat = AppDataEx.selectedModelMat;
        ratioFix = AppDataEx.selectedRatioFix;
        faceRects = AppDataEx.selectedFaceRects;
        faceRectPos = AppDataEx.selectedFaceRectPos;
        if (AppDataEx.selectedIsPhoto) {
            setFrameModel(frameModel);
        } else {
            if (resultMat != null) {
                resultBitmap = Utils.convertMatToBitmap(resultMat);
                resultImage.setImageBitmap(resultBitmap);
            }
            setFrameModel(frameModel);
        }

        // Init Tab bar
        lstCategory = AppData.getInstance().getCategoryList();
        // One tab per category, added in list order, each labelled with the description for the
        // current language.
        if (lstCategory != null && lstCategory.size() > 0) {
            for (CategoryModel cate : lstCategory) {
                TabLayout.Tab tabItem = mTabLayout.newTab().setCustomView(R.layout.layout_tab_edit_item);
                RobotoTextView robotoTextView = (RobotoTextView) tabItem.getCustomView();
                if (robotoTextView != null) {
                    robotoTextView.setText(cate.getDescriptionByLanguage());
                }
                mTabLayout.addTab(tabItem);
            }

            // Update frames for selected category here
            final int currentItem = lstCategory.indexOf(new CategoryModel(categoryId));
            if (currentItem != -1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TabLayout.Tab tab = mTabLayout.getTabAt(currentItem);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                }, 100);
            } else {
                // Selected category not found: load frames of the first category
                startGetFrameTask(lstCategory.get(0).getId());
            }
        }

        // Both keyboard detectors are attached to this window: one keeps the spacer at keyboard
        // height, the other finishes text editing when the keyboard closes.
        detectKeyBoardSize(getWindow());
        detectKeyBoardVisibility(getWindow());

        // Guide
        if (GuideView.shouldShowGuide(GuideView.GUIDE_ACT_EDIT_PHOTO, GuideView.VER_25)) {
            GuideView.showActEditPhoto(this, btnAddSticker, btnAddEffect, AppConfig.getInstance().getAppVersion());
        }
    }

    /**
     * When the keyboard closes while the text editor is open, the edit is committed. The Done
     * button works this way: onClick only hides the keyboard, and this listener then calls
     * doneStickerFrame.
     */
    public void detectKeyBoardVisibility(Window window) {
        KeyboardDetectVisibility keyboardDetectVisibility = new KeyboardDetectVisibility(window);
        keyboardDetectVisibility.setListener(new KeyboardDetectVisibility.KeyboardListener() {
            @Override
            public void onShowed() {

            }

            @Override
            public void onHidden() {
                if (textEditorFrame.getVisibility() == View.VISIBLE) {
                    doneStickerFrame();
                }
            }
        });
    }

    /**
     * When the keyboard opens with a height that differs from the stored one, the spacer is
     * resized on its next layout pass and the new height is stored for the next opening. Hiding is
     * ignored.
     */
    public void detectKeyBoardSize(Window window) {
        KeyboardDetectSize keyboardDetectSize = new KeyboardDetectSize(window, new KeyboardDetectSize.KeyboardSizeChange() {
            @Override
            public void onShowed(final int height) {
                if (height != AppConfig.getInstance().getKeyboardHeight()) {
                    keyboardSpace.post(new Runnable() {
                        @Override
                        public void run() {
                            keyboardSpace.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            keyboardSpace.getLayoutParams().height = height;
                            keyboardSpace.requestLayout();

                            AppConfig.getInstance().setKeyboardHeight(height);
                        }
                    });
                }
            }

            @Override
            public void onHidden(int height) {

            }
        });
        keyboardDetectSize.detect();
    }

    /**
     * Built only once. Releasing the back key over it disposes every running task in disposables,
     * such as a swap or upload, and closes the dialog. Returning false lets the key event carry on
     * to default handling. A tap outside does not close it.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (disposables.size() > 0) {
                            disposables.clear();
                        }
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    //ACTION EDIT CAPTION AND STICKER
    private void switchEditMode() {
        // After the toggle, the picker moves to the color the new mode edits, taken from the open
        // sticker when there is one. The text moves from the editor being left to the one being
        // shown: switching to caption mode carries textEdit's text into captionEdit, and the other
        // way round.
        captionEditMode = !captionEditMode;
        if (currentSticker != null) {
            colorPicker.setRestorePosY(captionEditMode ? currentSticker.getBackgroundColorYPos() : currentSticker.getTextColorYPos());
            colorPicker.updateColor();
        } else {
            colorPicker.setRestorePosY(captionEditMode ? bgColorPosY : colorPosY);
            colorPicker.updateColor();
        }
        updateEditModeUI(captionEditMode, captionEditMode ? textEdit.getText().toString() : captionEdit.getText().toString(), alignment, false);
    }

    private void switchAlignEdit() {
        // Each tap moves one step in the cycle NORMAL, OPPOSITE, CENTER, NORMAL; the result
        // applies to both editors and is stored for the next session.
        switch (alignment) {
            case ALIGN_NORMAL:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case ALIGN_OPPOSITE:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case ALIGN_CENTER:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        captionEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));
        textEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));

        AppPref.getInstance().setString("edit_text_alignment", alignment.name());
    }

    /**
     * Applies alignment and mode, storing the mode. The active editor gets the text, the cursor at
     * the end and focus, and the keyboard when openLayout is set. The other editor is faded out
     * and disabled so it takes no input. Fades take 0 ms when opening so the editor appears at
     * once, and 150 ms when switching.
     */
    private void updateEditModeUI(boolean captionMode, String newText, Layout.Alignment align, boolean openLayout) {
        alignment = align;
        captionEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));
        textEdit.setGravity(Utils.convertLayoutAlignmentToGravity(alignment));
        AppPref.getInstance().setBoolean("caption_edit_mode", captionMode);
        captionEditMode = captionMode;
        if (captionEditMode) {
            switchEdit.setText(R.string.edit_text_mode);
            captionEdit.setText(newText);
            captionEdit.setSelection(captionEdit.getText().length());
            captionEdit.requestFocus();
            if (openLayout) {
                Utils.showSoftKeyboard(captionEdit, getBaseContext());
            }

            Utils.alphaView(captionEdit, 1, openLayout ? 0 : 150);
            captionEdit.setEnabled(true);

            Utils.alphaView(textEdit, 0, openLayout ? 0 : 150);
            textEdit.setEnabled(false);
        } else {
            switchEdit.setText(R.string.edit_caption_mode);
            textEdit.setText(newText);
            textEdit.setSelection(textEdit.getText().length());
            textEdit.requestFocus();
            if (openLayout) {
                Utils.showSoftKeyboard(textEdit, getBaseContext());
            }

            Utils.alphaView(textEdit, 1, openLayout ? 0 : 150);
            textEdit.setEnabled(true);

            Utils.alphaView(captionEdit, 0, openLayout ? 0 : 150);
            captionEdit.setEnabled(false);
        }
    }

    /**
     * Editing an existing sticker hides it while the editor shows its text, and loads its colors,
     * alignment and mode. A sticker is treated as a caption when isScrollVerticalOnly is set,
     * which modifyStickerValue does for caption stickers.
     */
    public void openStickerFrame() {
        String newText = "";
        if (currentSticker != null) {
            currentSticker.setHidden(true);
            colorPosY = currentSticker.getTextColorYPos();
            bgColorPosY = currentSticker.getBackgroundColorYPos();
            colorPicker.setRestorePosY(captionEditMode ? bgColorPosY : colorPosY);
            colorPicker.updateColor();
            newText = currentSticker.getText();
            captionEditMode = currentSticker.isScrollVerticalOnly();
            alignment = currentSticker.getTextAlignment();
        }
        updateEditModeUI(captionEditMode, newText, alignment, true);
        if (resultMat != null) {
            // The caption editor is made as wide as the image drawn to fit the preview, so the
            // caption spans exactly the picture.
            updateCaptionEditWidth(Utils.calWidthWhenFitBitmapToView(resultImage.getWidth(), resultImage.getHeight(), resultMat.width(), resultMat.height()));
        }

        Utils.animateVisible(textEditorFrame);
    }

    /**
     * Only the width is changed; requestLayout makes the editor measure again.
     */
    public void updateCaptionEditWidth(int newWidth) {
        captionEdit.getLayoutParams().width = newWidth;
        captionEdit.requestLayout();
    }

    /**
     * Runs on every width change from the preview listener. Only user captions, vertical-only and
     * not autoAdd, are resized, while free text and the default caption stay as they are. Each one
     * gets a new half-transparent background drawable as wide as newWidth and as tall as
     * captionEdit, and its text is fitted again.
     */
    public void changeCaptionStickerWidth(int newWidth) {
        if (!stickerView.isNoneSticker()) {
            updateCaptionEditWidth(newWidth);
            List<Sticker> stickerList = stickerView.getStickers();
            for (Sticker sticker : stickerList) {
                if (sticker instanceof TextSticker) {
                    if (sticker.isScrollVerticalOnly() && !sticker.isAutoAdd()) {
                        int paddingLeft = captionEdit.getPaddingLeft();
                        int paddingRight = captionEdit.getPaddingRight();
                        int paddingTop = captionEdit.getPaddingTop();
                        int paddingBottom = captionEdit.getPaddingBottom();
                        int newHeightWithPadding = captionEdit.getHeight();
                        // Text area inside the editor's padding: with newWidth 900 and 16 px
                        // padding on each side it spans x from 16 to 884.
                        Rect rect = new Rect(paddingLeft, paddingTop, newWidth - paddingRight, newHeightWithPadding - paddingBottom);

                        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                        drawable.getPaint().setColor(colorPicker.getColorFromYPos(((TextSticker) sticker).getBackgroundColorYPos()));
                        drawable.setAlpha(128);
                        drawable.setIntrinsicWidth(newWidth);
                        drawable.setIntrinsicHeight(newHeightWithPadding);

                        ((TextSticker) sticker).setDrawable(drawable, rect);
                        ((TextSticker) sticker).resizeText();
                        float[] info = new float[4];
                        Utils.getMatrixInfo(sticker.getMatrix(), info);
                        // The sticker is placed again from a value read from its old matrix, so
                        // resizing does not move it away from where the user put it.
                        stickerView.setStickerPositionCenterXFromOldMatrix(sticker, (int) info[0]);
                    }
                }
            }
        }
    }

    /**
     * Commits the editor. With no open sticker and some text, a new sticker is made. With empty
     * text the open sticker is removed. A sticker whose type no longer matches the mode is
     * replaced by a new one. Otherwise the sticker is updated in place. The picker position for
     * this mode is then stored.
     */
    public void doneStickerFrame() {
        EditText editText = captionEditMode ? captionEdit : textEdit;
        editText.clearFocus();
        Utils.animateGone(textEditorFrame);
        if (currentSticker == null && !TextUtils.isEmpty(editText.getText())) {
            currentSticker = new TextSticker(this);
            modifyStickerValue(currentSticker, editText, captionEditMode, colorPosY, bgColorPosY, resultImage.getScale());
            stickerView.addSticker(currentSticker);
        } else if (TextUtils.isEmpty(editText.getText())) {
            stickerView.remove(currentSticker);
        } else {
            // True when the sticker is a caption and the editor is now in text mode, or the other
            // way round.
            boolean changeType = currentSticker.isScrollVerticalOnly() ^ captionEditMode;
            float[] info = new float[4];
            // The old matrix is read before any removal so the new or updated sticker can be
            // placed where the old one was.
            Utils.getMatrixInfo(currentSticker.getMatrix(), info);
            if (changeType) {
                stickerView.remove(currentSticker);
                currentSticker = new TextSticker(this);
                modifyStickerValue(currentSticker, editText, captionEditMode, colorPosY, bgColorPosY, resultImage.getScale());
                stickerView.addStickerCenterX(currentSticker, (int) info[1]);
            } else {
                modifyStickerValue(currentSticker, editText, captionEditMode, colorPosY, bgColorPosY, resultImage.getScale());
                stickerView.setStickerPositionCenterXFromOldMatrix(currentSticker, (int) info[0]);
            }
        }
        if (captionEditMode) {
            AppPref.getInstance().setInt("background_color_restore_y", colorPicker.colorYPos);
        } else {
            AppPref.getInstance().setInt("color_restore_y", colorPicker.colorYPos);
        }
    }

    /**
     * Copies the editor's text, size, colors and alignment into the sticker. A caption takes the
     * editor's own size. Free text is sized to its text: the width of the measured single line, or
     * the editor width when there are several lines, at least 120 dp, divided by the preview's
     * zoom so the sticker matches the unzoomed image.
     */
    public void modifyStickerValue(TextSticker sticker, EditText editText, boolean captionMode, int colorPosY, int bgColorPosY, float imageScale) {
        if (sticker != null) {
            int newWidth, newHeight;

            if (captionMode) {
                newWidth = editText.getWidth();
                newHeight = editText.getHeight();
            } else {
                Paint.FontMetrics fm = editText.getPaint().getFontMetrics();
                float textHeight = (fm.descent - fm.ascent);
                // realHeight also includes leading, so it gives the full height each line takes in
                // the sticker.
                float realHeight = (fm.bottom - fm.top + fm.leading);
                float maxLine;
                if (editText.getLineCount() == 1) {
                    maxLine = editText.getPaint().measureText(editText.getText().toString());
                } else {
                    maxLine = editText.getWidth();
                }
                int minWidth = Utils.dpToPixel(getBaseContext(), 120);
                if (maxLine < minWidth) {
                    maxLine = minWidth;
                }

                // Worked example: one line measuring 80 px with 120 dp coming to 240 px gives
                // maxLine 240, and a zoom of 2 gives a width of 120. Two lines of realHeight 30 at
                // zoom 2 give a height of 30.
                newWidth = (int) (maxLine / imageScale);
                newHeight = (int) (editText.getLineCount() * realHeight / imageScale);
            }

            int paddingLeft = editText.getPaddingLeft();
            int paddingRight = editText.getPaddingRight();
            int paddingTop = editText.getPaddingTop();
            int paddingBottom = editText.getPaddingBottom();
            Rect rect = new Rect(paddingLeft, paddingTop, newWidth - paddingRight, newHeight - paddingBottom);

            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            drawable.getPaint().setColor(Utils.getBackgroundColorWithoutTransparent(editText));
            // A caption's background is half transparent. A free-text background has alpha 0 and
            // cannot be seen, but it still sets the sticker's bounds.
            drawable.setAlpha(captionMode ? 128 : 0);
            drawable.setIntrinsicWidth(newWidth);
            drawable.setIntrinsicHeight(newHeight);

            sticker.setDrawable(drawable, rect);
            sticker.setHidden(false);

            sticker.setAutoAdd(false);
            sticker.setScrollVerticalOnly(captionMode);
            sticker.setText(editText.getText().toString());
            // The editor's pixel text size becomes the sticker's largest size in sp; resizeText
            // then fits the text inside rect.
            sticker.setMaxTextSize(Utils.convertPxToSp(getBaseContext(), editText.getPaint().getTextSize()));
            sticker.setTextColor(editText.getPaint().getColor());
            sticker.setBackgroundColorYPos(bgColorPosY);
            sticker.setTextColorYPos(colorPosY);
            sticker.setTextAlign(Utils.convertGravityToLayoutAlignment(editText.getGravity()));
            sticker.resizeText();
        }
    }

    /**
     * Replaces the default caption. Every autoAdd caption is removed, and when the frame has a
     * caption in the current language a new one is added. Its score placeholder is filled with the
     * frame's face act point, and it gets white centered text on an opaque black band.
     */
    public void removeAndAddDefaultSticker() {
        //remove old
        List<Sticker> stickerList = stickerView.getStickers();
        for (Sticker sticker : stickerList) {
            if (sticker instanceof TextSticker) {
                if (sticker.isScrollVerticalOnly() && sticker.isAutoAdd()) {
                    stickerView.remove(sticker);
                }
            }
        }

        //add new
        if (frameModel != null) {
            if (!TextUtils.isEmpty(frameModel.getCaptionByLanguage())) {
                int newWidth = resultImage.getWidth();
                // Before captionEdit has been laid out its measured height is 0, so 44 dp is used
                // instead.
                int newHeight = captionEdit.getMeasuredHeight() == 0
                        ? Utils.dpToPixel(getBaseContext(), 44)
                        : captionEdit.getMeasuredHeight();
                if (resultMat != null) {
                    // With a result image the band is as wide as the picture drawn to fit the
                    // preview instead of the whole view.
                    newWidth = Utils.calWidthWhenFitBitmapToView(resultImage.getWidth(), resultImage.getHeight(), resultMat.width(), resultMat.height());
                }

                TextSticker sticker = new TextSticker(EditPhotoActivity.this);
                int paddingLeft = captionEdit.getPaddingLeft();
                int paddingRight = captionEdit.getPaddingRight();
                int paddingTop = captionEdit.getPaddingTop();
                int paddingBottom = captionEdit.getPaddingBottom();
                Rect rect = new Rect(paddingLeft, paddingTop, newWidth - paddingRight, newHeight - paddingBottom);

                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                drawable.getPaint().setColor(Color.BLACK);
                drawable.setAlpha(255);
                drawable.setIntrinsicWidth(newWidth);
                drawable.setIntrinsicHeight(newHeight);

                sticker.setDrawable(drawable, rect);

                sticker.setHidden(false);
                // autoAdd marks this sticker as the default caption, which onStickerClicked
                // refuses to edit and the next call to this method removes.
                sticker.setAutoAdd(true);
                sticker.setScrollVerticalOnly(true);
                sticker.setText(frameModel.getCaptionByLanguage().replace(Constants.SCORE_PLACEHOLDER, String.valueOf(frameModel.getFaceActPoint())));
                sticker.setMaxTextSize(Utils.convertPxToSp(getBaseContext(), captionEdit.getPaint().getTextSize()));
                sticker.setTextColor(Color.WHITE);
                sticker.setBackgroundColorYPos(bgColorPosY);
                sticker.setTextColorYPos(colorPosY);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                if (resultMat != null) {
                    // The caption is aligned with the bottom of the fitted picture. With a 1000 px
                    // tall view, a 800 px picture and a 100 px sticker, padding is 200 and
                    // defaultPos = 100 + 700 = 800, where the sticker ends exactly at the
                    // picture's lower edge.
                    float realHeight = Utils.calHeightWhenFitBitmapToView(stickerView.getWidth(), stickerView.getHeight(), resultMat.cols(), resultMat.rows());
                    float realPadding = stickerView.getHeight() - realHeight;
                    float defaultPos = (realPadding / 2) + (realHeight - sticker.getHeight());
                    stickerView.addStickerCenterX(sticker, (int) defaultPos);
                } else {
                    // bottom position
                    stickerView.addSticker(sticker, 16);
                }
            }
        }
    }

    //ACTION DIALOG
    private void changeBackgroundColor(View view, @ColorRes int colorResource) {
        // Starts a fade-out, switches the background resource and starts a fade-in; it darkens the
        // screen behind bottom dialogs and restores it after.
        Utils.alphaView(view, 0, 600);

        view.setBackgroundResource(colorResource);
        Utils.alphaView(view, 1, 600);
    }

    private void showSaveDialog(final SavedModel savedModel) {
        // The dialog and its listener are built on the first call only, and the listener keeps the
        // SavedModel given on that call.
        if (saveBottomDialog == null) {
            saveBottomDialog = new SaveBottomDialog();
            saveBottomDialog.setOnActionListener(new SaveBottomDialog.OnActionListener() {
                @Override
                public void onOptionSelected(Constants.MenuOption menuOption) {
                    switch (menuOption) {
                        case SHARE_FB:
                            shareFacebook(savedModel);
                            if (frameModel != null) {
                                if (frameModel.isManual()) {
                                    AppAnalytic.getInstance().sendMANUALShareEvent(className, frameModel.getName());
                                } else {
                                    String cateName = "";
                                    if (categoryModel != null) {
                                        cateName = categoryModel.getName();
                                    }
                                    AppAnalytic.getInstance().sendShareEvent(className,
                                            frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName());
                                }
                            }
                            break;
                        case SHARE_SOCIAL:
                            shareSocial(savedModel);
                            if (frameModel != null) {
                                if (frameModel.isManual()) {
                                    AppAnalytic.getInstance().sendMANUALShareEvent(className, frameModel.getName());
                                } else {
                                    String cateName = "";
                                    if (categoryModel != null) {
                                        cateName = categoryModel.getName();
                                    }
                                    AppAnalytic.getInstance().sendShareEvent(className,
                                            frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName());
                                }
                            }
                            break;
                        case INVITE:
                            Utils.inviteFacebookApp(EditPhotoActivity.this, callbackManager);
                            break;
                        // Back home returns RESULT_OK with the starting intent so the calling
                        // screen can tell this choice from back to camera, which finishes without
                        // setting a result.
                        case BACK_HOME:
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case BACK_CAMERA:
                            finish();
                            break;
                    }
                }

                @Override
                public void onDismiss() {
                    // Closing the dialog undoes what showSaveDialog did when opening it: the
                    // background goes back to colorBG and the bars fade back in.
                    changeBackgroundColor(mainView, R.color.colorBG);
                    Utils.alphaView(topButtonLayout, 1, 300);
                    Utils.alphaView(bottomButtonLayout, 1, 300);
                    Utils.alphaView(newBottomButtonLayout, 1, 300);
                    Utils.alphaView(panelLayout, 1, 300);
                }
            });
        }

        saveBottomDialog.show(getSupportFragmentManager());
        changeBackgroundColor(mainView, R.color.black);
        Utils.alphaView(topButtonLayout, 0, 300);
        Utils.alphaView(bottomButtonLayout, 0, 300);
        Utils.alphaView(panelLayout, 0, 300);
        Utils.alphaView(newBottomButtonLayout, 0, 300);
    }

    private void showCustomizeDialog(final FrameModel frameModel) {
        // The dialog is created once, but its listener is replaced on every call so it works on
        // the frame passed this time.
        if (customizeBottomDialog == null) {
            customizeBottomDialog = new CustomizeBottomDialog();
        }
        customizeBottomDialog.setApplyListener(new CustomizeBottomDialog.OnApplyListener() {
            @Override
            public void onApply(float saturation, float light, float faceScale, float faceArea,
                                float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal) {
                if (frameModel != null) {
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendMANUALAddEffectDONEEvent(className, frameModel.getName());
                    } else {
                        AppAnalytic.getInstance().sendAddEffectDONEEvent(className,
                                frameModel.getCategoryId(), frameModel.getId(), frameModel.getName());
                    }
                }
            }

            @Override
            public void onChange(float saturation, float light, float faceScale, float faceArea,
                                 float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal) {
                // Slider changes run a customize swap only when a value really differs from the
                // frame's stored one. startSwapFace(false) shows loading inside the dialog and
                // keeps the user's zoom.
                if (frameModel.isCustomizeChanged(saturation, light, faceScale, faceArea,
                        jawWidth, jawAngle, chinLen, flipHorizontal)) {
                    frameModel.setCustomizeParam(saturation, light, faceScale, faceArea,
                            jawWidth, jawAngle, chinLen, flipHorizontal);

                    startSwapFace(false);
                }
            }

            @Override
            public void onCancel(float saturation, float light, float faceScale, float faceArea,
                                 float jawWidth, float jawAngle, float chinLen, boolean flipHorizontal) {
                // Cancel passes values back like onChange, and they are applied in the same way
                // when they differ from the stored ones; then a full-screen ad may be shown.
                if (frameModel.isCustomizeChanged(saturation, light, faceScale, faceArea,
                        jawWidth, jawAngle, chinLen, flipHorizontal)) {
                    frameModel.setCustomizeParam(saturation, light, faceScale, faceArea,
                            jawWidth, jawAngle, chinLen, flipHorizontal);

                    startSwapFace(false);
                }
                displayFullScreenAds("editor_fullscreen_cancel_adjust_touch");
            }

            @Override
            public void onDismiss() {
                changeBackgroundColor(mainView, R.color.colorBG);
                Utils.alphaView(topButtonLayout, 1, 300);
                Utils.alphaView(bottomButtonLayout, 1, 300);
                Utils.alphaView(newBottomButtonLayout, 1, 300);
                Utils.alphaView(panelLayout, 1, 300);
            }
        });
        // The dialog opens with the frame's current parameters, and the frame is recorded so
        // onDestroy can reset what is changed here.
        customizeBottomDialog.setParams(frameModel);
        customizeBottomDialog.show(getSupportFragmentManager());

        customizeFrames.put(frameModel.getId(), frameModel);

        changeBackgroundColor(mainView, R.color.black);
        Utils.alphaView(topButtonLayout, 0, 300);
        Utils.alphaView(bottomButtonLayout, 0, 300);
        Utils.alphaView(panelLayout, 0, 300);
        Utils.alphaView(newBottomButtonLayout, 0, 300);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_camera:
                displayFullScreenAds("editor_fullscreen_back_touch");
                finish();
                break;
            case R.id.btn_purchase:
                showPurchaseDialog(true);
                break;
            case R.id.btn_add_sticker:
                // Clearing the open sticker makes the editor open empty and doneStickerFrame add a
                // new sticker.
                currentSticker = null;
                openStickerFrame();
                break;
            case R.id.btn_add_effect:
                if (frameModel != null) {
                    showCustomizeDialog(frameModel);
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendMANUALAddEffectEvent(className, frameModel.getName());
                    } else {
                        AppAnalytic.getInstance().sendAddEffectEvent(className, frameModel.getCategoryId(),
                                frameModel.getId(), frameModel.getName());
                    }
                }
                break;
            case R.id.btn_share_fb:
                if (frameModel != null) {
                    startSaveBitmap(Constants.ShareMode.FACEBOOK);
                }
                break;
            case R.id.btn_share:
                if (frameModel != null) {
                    startSaveBitmap(Constants.ShareMode.NONE);
                }
                break;
            case R.id.btn_next:
                if (frameModel != null) {
                    startSaveBitmap(Constants.ShareMode.SHARED_ACTIVITY);

                    //Analytics
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendMANUALSaveEvent(className, frameModel.getName());
                    } else {
                        String cateName = "";
                        if (categoryModel != null) {
                            cateName = categoryModel.getName();
                        }
                        AppAnalytic.getInstance().sendSaveEvent(className,
                                frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName());
                    }
                } else {
                    Toast.makeText(this, R.string.not_internet, Toast.LENGTH_SHORT).show();
                }
                displayFullScreenAds("editor_fullscreen_save_touch");
                break;
            // Tapping Done or the editor's backdrop only logs analytics and hides the keyboard;
            // the keyboard listener then calls doneStickerFrame.
            case R.id.text_editor_frame:
            case R.id.done:
                if (frameModel != null) {
                    if (frameModel.isManual()) {
                        AppAnalytic.getInstance().sendMANUALAddCaptionEvent(className, frameModel.getName());
                    } else {
                        AppAnalytic.getInstance().sendAddCaptionEvent(className, frameModel.getCategoryId(),
                                frameModel.getId(), frameModel.getName());
                    }
                }
                Utils.hideSoftKeyBoard(textEdit, getBaseContext());
                break;
            case R.id.switch_edit:
                switchEditMode();
                break;
            case R.id.align_edit:
                switchAlignEdit();
                break;
        }
    }

    public void showPurchaseDialog(boolean onlyPurchase) {
        // The free unlock option is offered only when the dialog was not opened from the purchase
        // button and the category allows it.
        boolean freeUnlock = !onlyPurchase && categoryModel.isHasFreeOption();
        // The dialog is created once; later calls only update its free-unlock flag. The isAdded
        // check stops it being shown twice.
        if (purchaseDialog == null) {
            purchaseDialog = PurchaseDialog.newInstance(categoryModel, freeUnlock, new PurchaseDialog.PurchaseListener() {
                @Override
                public void onUnlockFrame() {
                    // After an unlock the frame list is redrawn so the unlocked frames show as
                    // available.
                    frameAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInappUnlockFrame() {
                    frameAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInappRemoveAds() {
                    // Removing ads and going premium restart the app instead of updating this
                    // screen.
                    restartApp();
                }

                // Drops the cached save, so the watermark is left out the next time.
                @Override
                public void onInappRemoveWatermark() {
                    // The next save renders again, now without the watermark.
                    clearSavedModel(frameModel);
                }

                @Override
                public void onInappPremium() {
                    restartApp();
                }
            });
        }
        purchaseDialog.setFreeUnlock(freeUnlock);
        if (!purchaseDialog.isAdded()) {
            purchaseDialog.show(getSupportFragmentManager(), "purchase");
        }
    }

    // PROGRESS DIALOG
    private void showProgressDialog() {
        // Shows the dialog with no message; nothing happens while it is already showing.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show(LoadingDialog.ShowType.ONLY_Proress);
        }
    }

    /**
     * Same as the version above, but shows msg.
     */
    private void showProgressDialog(String msg) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show(LoadingDialog.ShowType.NONE);
        }
    }

    private void dismissProgressDialog() {
        // Exceptions from dismissing are printed and swallowed, so a callback that arrives late
        // does not crash the screen.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to model like setFrameModel but starts no swap.
     */
    private void setFrameModelNoSwap(@NonNull final FrameModel model) {
        clearSavedModel(frameModel);
        disposables.clear();
        isMaskInit = false;
        frameModel = model;
        if (model.getFaceRects() != null) {
            frameRects = frameModel.getFaceRects();
            frameRectPos = frameModel.getFaceRectPos();
        }
    }

    /**
     * A frame with known face rects is switched to at once and swapped with a progress dialog. A
     * manual frame without rects first runs face detection on its file and switches only if that
     * finds faces.
     */
    private void setFrameModel(@NonNull final FrameModel model) {
        if (model != null) {
            if (!model.isManual()) {
                // The old frame's cached save is dropped before frameModel is replaced, running
                // work is cancelled, and isMaskInit is cleared so the next swap builds the mask
                // for the new frame.
                clearSavedModel(frameModel);
                disposables.clear();
                isMaskInit = false;
                frameModel = model;
                if (model.getFaceRects() != null) {
                    frameRects = frameModel.getFaceRects();
                    frameRectPos = frameModel.getFaceRectPos();
                }
                startSwapFace(true);
            } else {
                //try swap file
                if (model.getFaceRects() != null) {
                    clearSavedModel(frameModel);
                    disposables.clear();
                    isMaskInit = false;
                    frameModel = model;
                    frameRects = frameModel.getFaceRects();
                    frameRectPos = frameModel.getFaceRectPos();
                    startSwapFace(true);
                } else {
                    //detect file
                    if (!detectingFrameFace) {
                        detectingFrameFace = true;
                        String picturePath = model.getManualPath();
                        CameraActivity.startDetectFaceFromFile(disposables, picturePath, new CameraActivity.DetectFaceFromFileListener() {
                            @Override
                            public void onStarted() {
                                disposables.clear();
                                isMaskInit = false;
                                showProgressDialog();
                            }

                            @Override
                            public void onFinally() {
                                // Detection has ended, so the flag is cleared; closing the
                                // progress dialog is posted to the UI thread.
                                detectingFrameFace = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onNext(boolean result, Mat pictureMat, List<Rect> pictureFaceRects) {
                                // Only a successful detection makes model the current frame,
                                // storing the face rects, the first rect as the one to use, and
                                // the image size before the swap starts.
                                if (result) {
                                    EditPhotoActivity.this.frameModel = model;

                                    frameModel.setFaceRects(pictureFaceRects);
                                    frameModel.setFaceRectPos(0);
                                    frameRects = pictureFaceRects;
                                    frameRectPos = 0;
                                    frameModel.setImageW(pictureMat.cols());
                                    frameModel.setImageH(pictureMat.rows());
                                    startSwapFace(true);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void startGetFrameTask(final int categoryId) {
        // categoryModel is set at once, before the frames arrive, so analytics and the purchase
        // dialog see the new category.
        categoryModel = AppData.getInstance().getCategory(categoryId);

        disposables.add(
                TaskObservable.getFrameList(this, categoryId, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<List<FrameModel>>() {
                            @Override
                            public void onNext(List<FrameModel> data) {
                                // Frames are fetched on an IO thread and delivered on the main
                                // thread; a null list leaves the current list untouched.
                                if (data != null) {
                                    AppLog.d("Frames:" + data.size());

                                    lstFrame.clear();
                                    lstFrame.addAll(data);
                                    // When online, empty FrameModel placeholders are inserted as
                                    // ad slots after every item_per_ads frames. With 3 and 10
                                    // frames the slots go to 3, 7 and 11, giving 13 items. With 3
                                    // and only 2 frames one slot is added at the end, index 2.
                                    List<Integer> adItems = new ArrayList<Integer>();
                                    if (Utils.isNetworkAvailable(getBaseContext())) {
                                        int item_per_ads = AppShowAds.getInstance().shouldShowAdsForCount("editor_native_frame");
                                        if (item_per_ads > 0) {
                                            if (lstFrame.size() >= item_per_ads) {
                                                for (int i = item_per_ads; i < lstFrame.size(); i += item_per_ads + 1) {
                                                    FrameModel adSlot = new FrameModel();
                                                    lstFrame.add(i, adSlot);
                                                    adItems.add(i);
                                                }
                                            } else {
                                                FrameModel adSlot = new FrameModel();
                                                int last = lstFrame.size();
                                                lstFrame.add(adSlot);
                                                adItems.add(last);
                                            }
                                        }
                                    }
                                    // The adapter gets the new list, the ad positions and the
                                    // selected frame; the selected frame's position is then
                                    // scrolled to 200 ms later.
                                    frameAdapter.swapData(categoryModel, lstFrame, adItems, frameModel);

                                    final int pos = frameAdapter.getSelectedSingleItem();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            frameRecyclerView.smoothScrollToPosition(pos);
                                        }
                                    }, 200);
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

    /**
     * Runs one native swap on an IO thread. showProgress true is a full swap: progress dialog, new
     * image with a reset view, default caption. False is a customize swap: loading inside the
     * dialog and the current zoom kept.
     */
    private void startSwapFace(final boolean showProgress) {
        if (swappingFace) {
            return;
        }
        // With no face in the user's photo there is nothing to swap, and swappingFace stays false.
        if (faceRects.size() == 0) return;

        swappingFace = true;

        if (showProgress) {
            showProgressDialog();
        } else {
            if (customizeBottomDialog != null && customizeBottomDialog.isAdded()) {
                customizeBottomDialog.showEffectLoading();
            }
        }

        // Frame values are read here on the main thread and captured as finals for the background
        // work.
        final String manualPicture = frameModel.getManualPath();
        final String picture = frameModel.getPicture();
        final String mask = frameModel.getMask();
        final int gender = frameModel.getGender();

        if (frameModel.getEyePoint() == null) {
            frameModel.setEyePoint(new FrameModel.EyePoint());
        }
        final FrameModel.EyePoint eyePoint = frameModel.getEyePoint();
        // An out-of-range faceRectPos falls back to the first face.
        final Rect rect = faceRects.get(faceRectPos < faceRects.size() ? faceRectPos : 0);

        // Each parameter is also kept in a cus* field for the comparison in onNext.
        final float saturation = cusSat = frameModel.getSaturation();
        final float light = cusLig = frameModel.getLight();
        final float faceScale = cusSca = frameModel.getFaceScale();
        final float faceArea = cusAre = frameModel.getFaceArea();
        final float jawWidth = cusWid = frameModel.getJawWidth();
        final float jawAngle = cusAng = frameModel.getJawAngle();
        final float chinLen = cusChi = frameModel.getChinLen();
        final boolean flipHorizontal = cusFlipHorizontal = frameModel.isFlipHorizontal();

        final boolean hasDoneAutoShape = frameModel.isHasDoneAutoShape();

        // Five-slot array filled with 1 and passed to detectAndSwap. After the frame's first swap,
        // which asks for auto shape, it is stored as the frame's jaw group and face act point.
        final float[] valueReturn = new float[5];
        for (int i = 0; i < valueReturn.length; i++) {
            valueReturn[i] = 1;
        }
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                int result = 0;

                try {
                    long time = System.currentTimeMillis();
                    // Waits while FaceSwapCache reports native swap code running, checking every
                    // 200 ms, for at most 4 seconds; after that it carries on anyway.
                    while (FaceSwapCache.getInstance().isSwapNativeCodeRunning()
                            && (System.currentTimeMillis() - time <= 4000)) {
                        Thread.sleep(200);
                        AppLog.d("SwapFace Edit waiting...");
                    }

                    runningSwapCount++;
                    AppLog.startTime("SwapFace");
                    AppLog.d("SwapFace Edit started");
                    AppLog.d("COUNT " + runningSwapCount);
                    // A clone is used so mirroring and swapping do not change modelMat, which
                    // later swaps and uploads read.
                    Mat mat = modelMat.clone();
                    Rect newRect = new Rect();
                    if (flipHorizontal) {
                        Utils.rotate(mat, 0, true);
                        // The rect is mirrored to match the copy changed by Utils.rotate, in
                        // its own space, which ratioFix scales to the mat. With 1000 columns,
                        // ratioFix 1 and a rect spanning x 100 to 300, the new rect spans 700 to
                        // 900.
                        int cols = (int) (mat.cols() / ratioFix);
                        newRect.set(cols - rect.right, rect.top, cols - rect.right + rect.width(), rect.bottom);
                    } else {
                        newRect.set(rect);
                    }

                    // The swap output is read from frameMat, so a fresh copy of the frame is
                    // loaded for each swap.
                    if (!frameModel.isManual()) {
                        frameMat = Utils.convertFileToMat(FolderManager.getInstance().getFrameFilePath(picture));
                    } else {
                        frameMat = Utils.convertFileToMat(manualPicture);
                    }

                    // The mask is built once per frame. A downloaded frame loads its mask file; a
                    // manual frame builds one natively from its face rect, which also fills the
                    // eye points.
                    if (maskMat == null || !isMaskInit) {
                        isMaskInit = true;
                        if (!frameModel.isManual()) {
                            maskMat = Utils.convertBitmapToMat(FolderManager.getInstance().getFrameFilePath(mask), true);
                        } else {
                            Rect r = frameRects.get(frameRectPos);
                            maskMat = new Mat();
                            MatOfPoint mop = new MatOfPoint();
                            FaceSwapNative.createMask(frameMat.getNativeObjAddr(), r.left, r.top, r.width(), r.height(), maskMat.getNativeObjAddr(), mop.getNativeObjAddr());
                            Utils.setEyePoint(eyePoint, mop);
                        }
                    }

                    // With sizes that don't match, the swap is skipped, result stays 0 and the
                    // mask is rebuilt next time.
                    if (frameMat.cols() != maskMat.cols() || frameMat.rows() != maskMat.rows()) {
                        isMaskInit = false;
                        AppLog.w("Frame and Mask have diff size");
                    } else {
                        // Gender 1 selects one makeup set and any other value the other.
                        FaceSwapNative.switchGenderOnMakeupSet(gender == 1);
                        if (eyePoint != null) {
                            // The face rect is scaled to modelMat pixels: left 50, top 40, width
                            // 200 with ratioFix 2 become 100, 80 and 400. The false argument and
                            // !hasDoneAutoShape are passed as they are.
                            result = FaceSwapNative.detectAndSwap(mat.getNativeObjAddr(), frameMat.getNativeObjAddr(), maskMat.getNativeObjAddr(),
                                    eyePoint.leftEyeX, eyePoint.leftEyeY, eyePoint.rightEyeX, eyePoint.rightEyeY, eyePoint.chinX, eyePoint.chinY,
                                    (int) (newRect.left * ratioFix), (int) (newRect.top * ratioFix),
                                    (int) (newRect.width() * ratioFix), (int) (newRect.height() * ratioFix),
                                    saturation, light, faceScale, faceArea, jawWidth, jawAngle, chinLen, false, !hasDoneAutoShape, valueReturn);
                            // Only a result of 1 counts as success; resultMat then refers to the
                            // same Mat as frameMat.
                            if (result == 1) {
                                resultBitmap = Utils.convertMatToBitmap(frameMat);
                                resultMat = frameMat;
                            }
                        }
                    }

                    AppLog.endTime("SwapFace", "SwapFace Edit:");
                    mat.release();
                } catch (CvException e) {
                    AppLog.e(e.toString());
                } finally {
                    // The flag is cleared before the result reaches the main thread, including
                    // after a CvException, so onNext can start a follow-up swap; other exceptions
                    // pass this finally and reach onError.
                    swappingFace = false;
                    runningSwapCount--;
                }

                return Observable.just(result == 1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // When the frame's parameters changed while this swap ran, a customize
                        // swap with the latest values starts at once. Several slider moves during
                        // one swap lead to a single follow-up, not one per move.
                        if (frameModel.isCustomizeChanged(cusSat, cusLig, cusSca, cusAre,
                                cusWid, cusAng, cusChi, cusFlipHorizontal)) {
                            startSwapFace(false);
                        } else if (!showProgress) {
                            if (customizeBottomDialog != null && customizeBottomDialog.isAdded()) {
                                customizeBottomDialog.hideEffectLoading();
                            }
                        }

                        // After the frame's first swap, which asked for auto shape, the frame is
                        // marked done and keeps the returned values, and it is recorded for reset
                        // in onDestroy.
                        if (!hasDoneAutoShape) {
                            customizeFrames.put(frameModel.getId(), frameModel);
                            frameModel.setHasDoneAutoShape(true);
                            frameModel.setJawGroup(valueReturn);
                            frameModel.setFaceActPoint(valueReturn);
                        }

                        // A full swap resets the view and re-adds the default caption. A customize
                        // swap keeps the user's zoom and pan. Either way an earlier save is stale.
                        if (value && resultBitmap != null) {
                            // A new picture makes any earlier save of this frame stale.
                            clearSavedModel(frameModel);
                            if (showProgress) {
                                resultImage.setImageBitmap(resultBitmap);
                                dismissProgressDialog();

                                //Set default text
                                removeAndAddDefaultSticker();
                            } else {
                                // The user's zoom and pan are copied out before the new bitmap is
                                // set and put back after, since setting a bitmap resets the view.
                                Matrix matrix = new Matrix();
                                resultImage.getAttacher().getSuppMatrix(matrix);
                                resultImage.setImageBitmap(resultBitmap);
                                resultImage.getAttacher().setDisplayMatrix(matrix);
                            }
                        }

                        // Called after every swap, but uploadFile lets only the first call start
                        // an upload.
                        startUploadMultiFile(frameModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError and onComplete both close the progress dialog; a customize swap
                        // opened none, so for it this changes nothing.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }
                }));
    }

    /**
     * Uploads the user's photo and the current result for this frame with region code "US" or "VN"
     * according to the app language; every response is ignored.
     */
    public void startUploadMultiFile(FrameModel frame) {
        if (!uploadFile) {
            uploadFile = true;
            disposables.add(
                    TaskObservable.uploadMultiPhoto(getBaseContext(), frame.getId(),
                            AppConfig.getInstance().isLanguageEN() ? "US" : "VN", modelMat, resultMat)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<PhotoUploadModel>() {
                                @Override
                                public void onNext(PhotoUploadModel value) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            })
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lifecycle events are passed to the adapter so it can pause and resume what it runs.
        if (frameAdapter != null) {
            frameAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (frameAdapter != null) {
            frameAdapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (frameAdapter != null) {
            frameAdapter.onDestroy();
        }
        // Pending work is disposed, and every frame customized here is reset, since the same
        // FrameModel objects remain reachable after this screen, for example through
        // AppDataEx.selectedFrameModel.
        disposables.clear();

        for (int i = 0; i < customizeFrames.size(); i++) {
            FrameModel frame = customizeFrames.valueAt(i);
            frame.resetCustomizeParam();
        }
        customizeFrames.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share dialog and invite results reach their callbacks only through this call; purchase
        // results go to the purchase dialog while it is attached.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (purchaseDialog != null && purchaseDialog.isAdded()) {
            purchaseDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    // SAVE AND SHARE
    public SavedModel getSavedModel(FrameModel frame) {
        // Looks up the entry by SavedModel equality on a model built from the frame, adding a new
        // unsaved entry when none matches, so each frame has one entry.
        SavedModel newSaved = new SavedModel(frame);
        int pos = lstSavedFrame.indexOf(newSaved);
        if (pos != -1) {
            newSaved = lstSavedFrame.get(pos);
        } else {
            lstSavedFrame.add(newSaved);
        }
        return newSaved;
    }

    /**
     * Drops the cached save for the frame so the next save renders again. Every sticker change,
     * frame switch and new swap result calls it.
     */
    private void clearSavedModel(FrameModel frame) {
        // Removes the matching entry if there is one; nothing happens when the frame has none.
        SavedModel newSaved = new SavedModel(frame);
        int pos = lstSavedFrame.indexOf(newSaved);
        if (pos != -1) {
            lstSavedFrame.remove(pos);
        }
    }

    public void startSaveBitmap(final Constants.ShareMode shareMode) {
        // A cached save is reused at once; otherwise the picture is rendered and saved first. Both
        // paths then share the same way: Facebook, event upload, the save dialog for
        // SHARED_ACTIVITY, or the system share sheet for any other mode.
        final SavedModel savedModel = getSavedModel(frameModel);
        if (savedModel.isSaved()) {
            if (shareMode == Constants.ShareMode.FACEBOOK) {
                shareFacebook(savedModel);
            } else if (shareMode == Constants.ShareMode.EVENT) {
                startUploadPhoto(savedModel, shareMode);
            } else if (shareMode == Constants.ShareMode.SHARED_ACTIVITY) {
                startSharedActivity(savedModel);
            } else {
                shareSocial(savedModel);
            }
        } else {
            disposables.add(Observable.defer(new Callable<ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> call() throws Exception {
                    // Runs on an IO thread. A new bitmap of resultMat gets the stickers drawn on,
                    // then a watermark unless the user is premium or bought watermark removal, and
                    // is saved under a fresh file name. Without resultMat it reports false and
                    // nothing is shared.
                    if (resultMat != null) {
                        resultAfterCaptionBitmap = Utils.convertMatToBitmap(resultMat);
                        stickerView.saveOnBitmap(resultAfterCaptionBitmap);
                        boolean removeWatermark = InappPurchaseManager.getInstance().isPremium()
                                || InappPurchaseManager.getInstance().isRemoveWatermark();

                        if (!removeWatermark) {
                            Utils.addWatermark(getBaseContext(), resultAfterCaptionBitmap);
                        }
                        String resultPath = FolderManager.saveToFile(resultAfterCaptionBitmap,
                                FolderManager.getInstance().getPhotoStorageDir(), FolderManager.getPhotoFileName());
                        savedModel.setSavedPath(resultPath);
                        return Observable.just(true);
                    } else {
                        return Observable.just(false);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean isSaved) {
                            //save to gallery
                            savedModel.setSaved(isSaved);
                            if (isSaved) {
                                FileScanner scanner = new FileScanner(getBaseContext(), new File(savedModel.getSavedPath()), null);
                                scanner.doScan();
                                if (shareMode == Constants.ShareMode.FACEBOOK) {
                                    shareFacebook(savedModel);
                                } else if (shareMode == Constants.ShareMode.EVENT) {
                                    startUploadPhoto(savedModel, shareMode);
                                } else if (shareMode == Constants.ShareMode.SHARED_ACTIVITY) {
                                    startSharedActivity(savedModel);
                                } else {
                                    shareSocial(savedModel);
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
        }
    }

    /**
     * The "next" path opens the save dialog, which offers the share and exit choices.
     */
    private void startSharedActivity(final SavedModel savedModel) {
        showSaveDialog(savedModel);
    }

    private void startUploadPhoto(final SavedModel savedModel, final Constants.ShareMode shareMode) {
        // Nothing happens when no file has been saved. An earlier upload's link is reused;
        // otherwise, when online, the file is uploaded with a progress dialog and the answer's
        // link is stored for the chosen share mode.
        if (!TextUtils.isEmpty(savedModel.getSavedPath())) {
            if (savedModel.isUploaded()) {
                if (shareMode == Constants.ShareMode.FACEBOOK) {
                    callbackLinkFB(savedModel);
                } else if (shareMode == Constants.ShareMode.EVENT) {
                    callbackEvent(savedModel);
                } else {
                    callbackLinkSocial(savedModel.getUploadedLink());
                }
            } else {
                if (!Utils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.not_internet), Toast.LENGTH_LONG).show();
                } else {
                    showProgressDialog(getString(R.string.upload));
                    disposables.add(
                            TaskObservable.uploadMultiPhoto(getBaseContext(), savedModel.getId(),
                                    AppConfig.getInstance().isLanguageEN() ? "US" : "VN", modelMat, savedModel.getSavedPath())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<PhotoUploadModel>() {
                                        @Override
                                        public void onNext(PhotoUploadModel photo) {
                                            dismissProgressDialog();
                                            // A failed request also answers with a model, one
                                            // without a link.
                                            if (photo != null && !TextUtils.isEmpty(photo.getShareUrl())) {
                                                savedModel.setUploaded(true);
                                                savedModel.setUploadedLink(photo.getShareUrl());
                                                savedModel.setUploadedId(photo.getId());

                                                if (shareMode == Constants.ShareMode.FACEBOOK) {
                                                    callbackLinkFB(savedModel);
                                                } else if (shareMode == Constants.ShareMode.EVENT) {
                                                    callbackEvent(savedModel);
                                                } else {
                                                    callbackLinkSocial(photo.getShareUrl());
                                                }
                                            } else {
                                                Toast.makeText(getBaseContext(), R.string.error_upload, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            dismissProgressDialog();
                                            Toast.makeText(getBaseContext(), R.string.error_upload, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onComplete() {
                                            dismissProgressDialog();
                                        }
                                    }));
                }

            }
        }
    }

    private void shareFacebook(final SavedModel savedModel) {
        // When the share config is DIALOG_URL a link is shared, after an upload if needed;
        // otherwise the rendered bitmap is shared directly.
        if (ShareConfig.load().equals(ShareConfig.ShowAdMod.DIALOG_URL)) {
            if (savedModel.isUploaded()) {
                callbackLinkFB(savedModel);
            } else {
                startUploadPhoto(savedModel, Constants.ShareMode.FACEBOOK);
            }
            return;
        }

        callbackPhotoFB();
    }

    private void callbackPhotoFB() {
        // The progress dialog stays up until shareCallbackDialog reports success, cancel or error.
        showProgressDialog(getString(R.string.processing));
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(resultAfterCaptionBitmap)
                .build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareFBDialog.show(photoContent);
    }

    private void callbackEvent(SavedModel savedModel) {
        // Joins an event with the uploaded photo's id and shares the returned event link through
        // the Facebook dialog; a null event or an error does nothing.
        disposables.add(
                TaskObservable.joinEvent(getBaseContext(), savedModel.getUploadedId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<EventModel>() {
                            @Override
                            public void onNext(EventModel eventModel) {
                                if (eventModel != null) {
                                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                            .setContentUrl(Uri.parse(eventModel.getShareUrl()))
                                            .build();

                                    shareFBDialog.show(linkContent);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        })
        );
    }

    private void callbackLinkFB(SavedModel savedModel) {
        // With no uploaded link nothing is shown.
        if (!TextUtils.isEmpty(savedModel.getUploadedLink())) {
            showProgressDialog(getString(R.string.processing));
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(savedModel.getUploadedLink()))
                    .build();
            shareFBDialog.show(linkContent);
        }
    }

    private void shareSocial(final SavedModel savedModel) {
        // Same choice as shareFacebook, but ending in the system share sheet.
        if (ShareConfig.load().equals(ShareConfig.ShowAdMod.DIALOG_URL)) {
            if (savedModel.isUploaded()) {
                callbackLinkSocial(savedModel.getUploadedLink());
            } else {
                startUploadPhoto(savedModel, Constants.ShareMode.NONE);
            }
            return;
        }

        callbackPhotoSocial(savedModel.getSavedPath());

    }

    private void callbackPhotoSocial(String path) {
        try {
            Uri imageUri;
            if (path.contains("file://")) {
                imageUri = Uri.parse(path);
            } else {
                imageUri = Uri.parse("file://" + path);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_tags));
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception while building or starting the share intent is logged and the share is
            // dropped.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } catch (Exception e) {
            AppLog.e("shareImage", e.getMessage());
        }
    }

    private void callbackLinkSocial(String link) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The message is the link, a space and the share tags, sent as plain text.
            String text = link + " " + getString(R.string.share_tags);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } catch (Exception e) {
            AppLog.e("ShareImage", e.getMessage());
        }
    }

}
