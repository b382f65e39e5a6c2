/*
 * Shows one timeline entry picked on another screen and offers to share it or to try its frame.
 * onCreate reads the entry from AppDataEx.timelineModel and fills in the picture, caption, like
 * and share counts and the frame's title and thumbnail. Each share path first checks ShareConfig:
 * in link mode the image URL is shared directly; otherwise downloadTimelineAndShare reuses the
 * file in the timeline folder or downloads it with RxDownload, then hands the local path to the
 * Facebook photo dialog or the system chooser. Facebook results reach shareCallbackDialog only
 * through callbackManager, which onActivityResult feeds. Trying a frame runs a dialog that
 * prepares the frame, stores the choice in AppDataEx and starts CameraActivity.
 */
package selfie.celeb.epic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.opencv.core.Mat;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.model.config.ShareConfig;
import selfie.celeb.epic.ui.dialog.ApplyFrameDialog;
import selfie.celeb.epic.ui.dialog.DownloadAndResizeDialog;
import selfie.celeb.epic.ui.dialog.LoadingDialog;
import selfie.celeb.epic.ui.dialog.OnApplyFrameAction;
import selfie.celeb.epic.ui.dialog.OnDownloadAndResizeDialogAction;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.RobotoTextView;
import selfie.celeb.epic.widget.TimelineImageView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;

public class TimelineContentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the screen label in every analytics event sent from here.
     */
    private String className = getClass().getSimpleName();

    private Toolbar toolbar;
    private View btnTry;
    private View btnLike;
    private View btnShare;
    private View btnFB;
    private TimelineImageView viewPicture;

    private RobotoTextView tvTitle;
    private RobotoTextView tvDescription;
    private RobotoTextView totalUsed;
    private RobotoTextView totalLiked;
    private RobotoTextView totalShared;

    private RobotoTextView caption;

    private BaseImageView viewThumbFrame;

    private View rlTryIt;
    private NestedScrollView scrollView;

    private RxDownload rxDownload;
    // The status of the last download shared from here; a new try replaces it, and destroy ends it.
    private Disposable downloadStatus;
    /**
     * Created once in onCreate. The ShareDialog registration and the invite call after a
     * successful share both use it, and onActivityResult passes every result to it.
     */
    private CallbackManager callbackManager;

    /**
     * Copied from AppDataEx in onCreate and null when nothing was selected; every click action
     * checks it before doing anything.
     */
    private TimelineModel timelineModel;
    /**
     * Looked up in FrameDB by the entry's frame ID and used for the title, thumbnail and
     * analytics. The try action uses the frame object held by the entry instead.
     */
    private FrameModel frameModel;

    //progressDialog for share
    private LoadingDialog progressDialog;
    /**
     * Created on the first Facebook share, so the callback is registered with callbackManager only
     * once.
     */
    private ShareDialog shareFBDialog;
    /**
     * Created on first use and reused afterwards; each call to showApplyFrameDialog gives it the
     * frame to show.
     */
    private ApplyFrameDialog applyFrameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_content);

        // The window transition calls exist only from Lollipop on; older devices show the picture
        // without the shared-element animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // shared element transition for the picture
            Window window = getWindow();
            // Entering scales the picture from center-crop to fit-center, and the return
            // transition reverses this so the picture shrinks back the same way.
            window.setSharedElementEnterTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
            window.setSharedElementReturnTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        }

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // supportFinishAfterTransition is used instead of finish so the shared-element
                    // return transition plays.
                    supportFinishAfterTransition();
                }
            });
        }

        initProgressDialog();
        callbackManager = CallbackManager.Factory.create();
        rxDownload = RxDownload.getInstance(this);

        btnTry = findViewById(R.id.btn_try);
        btnTry.setOnClickListener(this);
        btnLike = findViewById(R.id.btn_like);
        btnLike.setOnClickListener(this);
        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        btnFB = findViewById(R.id.btn_fb);
        btnFB.setOnClickListener(this);
        viewPicture = findViewById(R.id.image);
        viewPicture.setDrop(false);

        caption = findViewById(R.id.caption);

        viewThumbFrame = findViewById(R.id.frame_thumb);
        tvTitle = findViewById(R.id.frame_title);
        tvDescription = findViewById(R.id.description);

        totalUsed = findViewById(R.id.total_used);
        totalLiked = findViewById(R.id.total_liked);
        totalShared = findViewById(R.id.total_shared);

        // show the timeline selected in the list
        if (AppDataEx.timelineModel != null) {
            timelineModel = AppDataEx.timelineModel;
            // An entry with ID 42 gets the title "FaceArt_42".
            String timelineName = "FaceArt_" + timelineModel.getId();
            getSupportActionBar().setTitle(timelineName);

            viewPicture.setImageUrl(timelineModel.getDestinationImage());

            totalLiked.setText(String.valueOf(timelineModel.getLikes()));
            totalShared.setText(String.valueOf(timelineModel.getShare()));

            // May be null. The frame title, thumbnail and use count are then left unset. The use
            // count is also left unset when the entry holds no frame object.
            frameModel = FrameDB.getFrameByID(getBaseContext(), timelineModel.getFrameID());

            // An empty caption leaves the caption view with whatever text the layout gives it.
            if (!TextUtils.isEmpty(timelineModel.getCaptionByLanguage())){
                caption.setText(timelineModel.getCaptionByLanguage());
            }

            if (frameModel != null) {
                if (timelineModel.getFrameModel() != null) {
                    // The entry's frame use count is put into the use_s_try_it format string.
                    String total = String.format(getString(R.string.use_s_try_it), timelineModel.getFrameModel().getNumberOfUses());
                    totalUsed.setText(total);
                }
                tvTitle.setText(frameModel.getNameByLanguage());
                viewThumbFrame.setImageUrl(frameModel.getThumbnail());
            }
        }

        rlTryIt = findViewById(R.id.rl_try_it);
        scrollView = findViewById(R.id.scroll_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the status listener, so a download that finishes after this screen is
        // gone does not start a share. The subscription made on serviceDownload is not kept, so it
        // is not disposed here.
        if (downloadStatus != null) {
            downloadStatus.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Every action needs a loaded entry, so clicks do nothing when timelineModel is null.
        switch (view.getId()) {
            case R.id.btn_share:
                if (timelineModel != null) {
                    shareSocial();
                }
                break;

            case R.id.btn_fb:
                if (timelineModel != null) {
                    shareFacebook();
                }
                break;

            case R.id.btn_try:
                if (timelineModel != null) {
                    // A manual entry uses its own destination image as the source for a new frame.
                    // Otherwise the entry's frame object is applied, and nothing happens when it
                    // is null.
                    if (timelineModel.isManualFrame()) {
                        showApplyManualDialog(timelineModel.getDestinationImage());
                    } else {
                        if (timelineModel.getFrameModel() != null) {
                            showApplyFrameDialog(timelineModel.getFrameModel());
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private boolean checkDownloadedFrame(FrameModel frameModel) {
        // True only when both the mask file and the picture file are in the download folder.
        return FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask())
                && FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result code is checked, so share and invite results reach the
        // Facebook callbacks whatever the result code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.HOME_CODE: {
                    // An OK result with HOME_CODE is read as carrying data. If BACK_CAMERA is
                    // false or absent, the data is passed to this screen's caller and this screen
                    // closes; if it is true, this screen stays open.
                    boolean backtoCamera = data.getBooleanExtra(Constants.BACK_CAMERA, false);
                    if (!backtoCamera) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                }
            }
        }
    }

    private void initProgressDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_dlib));
        progressDialog.setCanceledOnTouchOutside(false);
        // Releasing the back key dismisses the dialog. Returning false lets the dialog's own key
        // handling still run.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return false;
            }
        });

    }

    private void showProgressDialog(String message) {
        // The message is set only when the dialog is not already showing, so a second call while
        // it is visible keeps the first message.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Any exception from dismiss is printed and swallowed, so the share callbacks that call
        // this never throw from it.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareFacebook() {
        if (shareFBDialog == null) {
            shareFBDialog = new ShareDialog(this);
            shareFBDialog.registerCallback(callbackManager, shareCallbackDialog);
        }

        // In link mode the web URL is shared without downloading anything; every other mode
        // downloads the image first and shares it as a photo.
        if (ShareConfig.load().equals(ShareConfig.ShowAdMod.DIALOG_URL)) {
            shareFacebookLinkDialog();
        } else {
            downloadTimelineAndShare(timelineModel.getDestinationImage(), Constants.ShareMode.FACEBOOK);
        }
    }

    private void shareFacebookPhotoDialog(String mediaPath) {
        try {
            Uri imageUri;
            if (mediaPath.contains("file://")) {
                imageUri = Uri.parse(mediaPath);
            } else {
                imageUri = Uri.parse("file://" + mediaPath);
            }

            // This dialog closes when shareCallbackDialog reports success, cancel or error, or
            // when the user releases the back key.
            showProgressDialog(getString(R.string.processing));
            //use Facebook SDK to share
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
            shareFBDialog.show(photoContent);
        } catch (Exception e) {
            // Any failure is only logged, and the share dialog does not open.
            Log.e("shareImage", e.getMessage());
        }
    }

    private void shareFacebookLinkDialog() {
        showProgressDialog(getString(R.string.processing));
        // The image's URL itself is the link that gets shared.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(timelineModel.getDestinationImage()))
                .build();

        shareFBDialog.show(linkContent);
    }

    private FacebookCallback<Sharer.Result> shareCallbackDialog = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // Analytics are sent only when both the entry and the frame from the database are
            // known. Manual frames report just the frame name; others also report category and
            // frame ID.
            if (timelineModel != null && frameModel != null) {
                if (timelineModel.isManualFrame()){
                    AppAnalytic.getInstance().sendMANUALShareSuccessEvent(className, frameModel.getName());
                } else {
                    AppAnalytic.getInstance().sendShareSuccessEvent(className, frameModel.getCategoryId(), "Timeline",
                            frameModel.getId(), frameModel.getName());
                }
            }
            // After a successful share the invite prompt is started, and then the progress dialog
            // is closed.
            Utils.inviteFacebookApp(TimelineContentActivity.this, callbackManager);
            dismissProgressDialog();
        }

        @Override
        public void onCancel() {
            dismissProgressDialog();
        }

        @Override
        public void onError(FacebookException error) {
            dismissProgressDialog();
            // The error message from the SDK is shown to the user as a toast.
            String alertMessage = error.getMessage();
            Toast.makeText(TimelineContentActivity.this, alertMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A file URI gives its path directly and an http or https URI gives null. Any other URI is
     * queried through the content resolver for the MediaStore DATA column of its first row. The
     * result is null when the cursor is null or empty, or when any exception is thrown.
     */
    private String getFilePath(Intent data) {
        String filePath = null;
        try {
            Uri selectedImage = data.getData();
            if (selectedImage.toString().contains("file://")) {
                filePath = selectedImage.getPath();
            } else {
                if (selectedImage.toString().startsWith("http")) {
                    return null;
                }
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to the first row
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            AppLog.e("Error in getting file from gallery: " + e.toString());
        }

        return filePath;
    }

    private void downloadTimelineAndShare(final String strUrl, final Constants.ShareMode shareMode) {
        // A file already in the timeline folder is shared without any network use. An empty path
        // means nothing is shared.
        if (FolderManager.getInstance().checkTimelineFileDownloaded(strUrl)) {
            String path = FolderManager.getInstance().getTimelineFilePath(strUrl);
            if (!TextUtils.isEmpty(path)) {
                if (shareMode == Constants.ShareMode.FACEBOOK) {
                    shareFacebookPhotoDialog(path);
                } else {
                    shareImage(path);
                }
            }
        } else {
            // start download, share when completed
            if (downloadStatus != null) {
                // Only one status listener is kept. Disposing the earlier one means a download
                // started earlier no longer triggers a share when it finishes.
                downloadStatus.dispose();
            }
            // The status listener is subscribed before serviceDownload is requested, so events
            // sent once the download starts reach this consumer.
            downloadStatus = rxDownload.receiveDownloadStatus(strUrl)
                    .subscribe(new Consumer<DownloadEvent>() {
                        @Override
                        public void accept(DownloadEvent downloadEvent) throws Exception {
                            int flag = downloadEvent.getFlag();
                            switch (flag) {
                                // Only this event flag leads to sharing; every other event is
                                // ignored.
                                case 9995:
                                    // share
                                    String path = FolderManager.getInstance().getTimelineFilePath(strUrl);
                                    if (!TextUtils.isEmpty(path)) {
                                        if (shareMode == Constants.ShareMode.FACEBOOK) {
                                            shareFacebookPhotoDialog(path);
                                        } else {
                                            shareImage(path);
                                        }
                                    }
                                    break;
                            }
                        }
                    });

            // Downloads use one thread and at most one download at a time, and files are saved
            // into the folder from getTimelineDir.
            rxDownload.maxThread(1)
                    .defaultSavePath(FolderManager.getInstance().getTimelineDir())
                    .maxDownloadNumber(1)
                    .serviceDownload(strUrl).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    AppLog.w(throwable.toString());
                }
            });
        }
    }

    private void shareSocial() {
        // Uses the same config switch as the Facebook share: link mode sends the URL as text, and
        // any other mode sends the image file.
        if (ShareConfig.load().equals(ShareConfig.ShowAdMod.DIALOG_URL)) {
            shareLink(timelineModel.getDestinationImage());
        } else {
            downloadTimelineAndShare(timelineModel.getDestinationImage(), Constants.ShareMode.NONE);
        }
    }

    private void shareImage(String mediaPath) {
        try {
            Uri imageUri;
            if (mediaPath.contains("file://")) {
                imageUri = Uri.parse(mediaPath);
            } else {
                imageUri = Uri.parse("file://" + mediaPath);
            }

            // Sends the image as a stream with the app name as subject and the share tags as text.
            // The read-permission flag lets the app the user picks in the chooser open the file
            // URI.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_tags));
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } catch (Exception e) {
            Log.e("shareImage", e.getMessage());
        }
    }

    private void shareLink(String link) {
        // share link
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The text is the link, one space, and then the share tags.
            String text = link + " " + getString(R.string.share_tags);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } catch (Exception e) {
            AppLog.e("ShareImage", e.getMessage());
        }
    }

    private void showApplyManualDialog(String url) {
        DownloadAndResizeDialog.newInstance(false, "Popular", url, url,
                new OnDownloadAndResizeDialogAction() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(int frameId, String frameName, String frameFileName, Mat faceMat, List<Rect> faceRect) {
                        AppAnalytic.getInstance().sendMANUALTimelineSelectEvent(className, frameName);
                        // On success, the selection is reported to analytics and the prepared
                        // image and faces become a manual frame that opens in the camera.
                        createManualFrame(frameId, frameName, frameFileName, faceMat, faceRect);
                    }

                    @Override
                    public void onLoadFail(String error) {
                        Toast.makeText(TimelineContentActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEmptyFace() {
                        Toast.makeText(TimelineContentActivity.this, R.string.empty_face_warning, Toast.LENGTH_SHORT).show();
                    }
                }).show(getSupportFragmentManager(), "");
    }

    /**
     * Does nothing unless there is a manual category and addManualFrame returns a frame. The
     * frame's size comes from the Mat: 720 columns by 1280 rows gives width 720 and height 1280.
     * The first face rectangle is selected, the choice is stored in AppDataEx, and CameraActivity
     * is started without a request code, so the HOME_CODE handling in onActivityResult does not
     * apply.
     */
    public void createManualFrame(int frameId, String name, String filePath, Mat picture, List<Rect> faceRects) {
        CategoryModel manualCategory = AppData.getInstance().getManualCategory(this);
        if (manualCategory != null) {
            FrameModel frameModel = AppData.getInstance().addManualFrame(this, frameId, name, filePath);
            if (frameModel != null) {
                frameModel.setImageW(picture.cols());
                frameModel.setImageH(picture.rows());

                frameModel.setFaceRects(faceRects);
                frameModel.setFaceRectPos(0);

                Intent intent = new Intent(TimelineContentActivity.this, CameraActivity.class);

                AppDataEx.selectedCategoryId = manualCategory.getId();
                AppDataEx.selectedFrameModel = frameModel;

                startActivity(intent);
            }
        }
    }

    private void showApplyFrameDialog(FrameModel frame) {
        if (applyFrameDialog == null) {
            applyFrameDialog = new ApplyFrameDialog();

            // The listener is attached only when the dialog is created. Later calls reuse it
            // together with its listener.
            applyFrameDialog.setListener(new OnApplyFrameAction() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFrameSuccess(FrameModel frameModel) {
                    //open camera
                    if (frameModel != null) {
                        AppAnalytic.getInstance().sendTimelineSelectEvent(className, frameModel.getCategoryId(), frameModel.getId(), frameModel.getName());

                        Intent intent = new Intent(getBaseContext(), CameraActivity.class);
                        // The camera opens on the first category ID taken from the frame's
                        // category list.
                        AppDataEx.selectedCategoryId = AppData.getFirstCategoryId(frameModel.getCategoryFrames());
                        AppDataEx.selectedFrameModel = frameModel;
                        // Started with HOME_CODE so that onActivityResult can pass the camera's
                        // result on and close this screen.
                        startActivityForResult(intent, Constants.HOME_CODE);
                    }
                }

                @Override
                public void onLoadFail(String error) {
                }

                @Override
                public void onEmptyFace() {
                }
            });
        }

        // The frame is set before every show, so the reused dialog always shows the frame for the
        // current click.
        applyFrameDialog.setFrameModel(frame);
        applyFrameDialog.show(getSupportFragmentManager());
    }
}
