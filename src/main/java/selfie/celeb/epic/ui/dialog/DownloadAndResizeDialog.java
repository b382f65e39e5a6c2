/*
 * Brings a chosen picture into the app's manual folder and prepares it for face work.
 * onActivityCreated shows the thumbnail, then does one of three things: reuses a file already
 * stored, copies a local file, or downloads a remote one; each route ends in detectFace. Copying
 * and detection run on an io thread through deferred observables and report back on the main
 * thread, while download status events drive the progress wheel. detectFace may shrink the picture
 * and rewrite it in place, finds faces, and hands the file, Mat and face rectangles to the
 * listener. Each result path dismisses the dialog before notifying the listener, and all
 * subscriptions share one CompositeDisposable cleared in onDestroy.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.R;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.OpenCVFaceDetector;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.utils.VisionFaceDetector;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.RobotoTextView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class DownloadAndResizeDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate. local chooses copying over downloading. path is both
     * the source, a file path or a URL, and the key passed to FolderManager for the stored file,
     * its path and its id.
     */
    private boolean local;
    private String name;
    private String thumbPath;
    private String path;

    /**
     * Found in onCreateDialog, which runs before onActivityCreated fills and uses them.
     */
    private RobotoTextView title;
    private BaseImageView image;
    private RobotoTextView tvName;
    private ProgressWheel progressBar;

    /**
     * Set only through newInstance; every callback site checks it for null.
     */
    private OnDownloadAndResizeDialogAction listener;
    /**
     * Holds the copy, download-status, download and detection subscriptions so onDestroy can drop
     * them together.
     */
    private CompositeDisposable disposables;
    private RxDownload rxDownload;

    private void setListener(OnDownloadAndResizeDialogAction listener) {
        this.listener = listener;
    }

    /**
     * The four inputs go into the arguments bundle under the keys onCreate reads back, so they are
     * rebuilt when the system recreates the fragment.
     */
    public static DownloadAndResizeDialog newInstance(boolean local, String name, String thumbPath, String path, OnDownloadAndResizeDialogAction listener) {
        DownloadAndResizeDialog dialog = new DownloadAndResizeDialog();
        dialog.setListener(listener);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("local", local);
        mBundle.putString("name", name);
        mBundle.putString("thumb-path", thumbPath);
        mBundle.putString("path", path);
        dialog.setArguments(mBundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches outside do not close the dialog. It ends through the close button, the back key
        // (which reaches onCancel) or a result path.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onActivityCreated starts any work, so every later add has a target.
        disposables = new CompositeDisposable();
        rxDownload = RxDownload.getInstance(getContext());

        local = getArguments().getBoolean("local");
        name = getArguments().getString("name");
        thumbPath = getArguments().getString("thumb-path");
        path = getArguments().getString("path");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_download_resize_dialog, null);
        title = v.findViewById(R.id.title);
        image = v.findViewById(R.id.image);
        tvName = v.findViewById(R.id.name);
        progressBar = v.findViewById(R.id.progress_bar);
        ImageView btnClose = v.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mBuilder.setView(v);
        return mBuilder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tvName.setText(path);

        if (local) {
            // Local thumbnails load at a third of the screen width, e.g. 360 px on a 1080 px wide
            // screen; remote ones load from the thumbnail URL.
            int size = AppConfig.getInstance().getScreenWidth() / 3;
            image.setImageLocalPath(thumbPath, size);
        } else {
            image.setImageUrl(thumbPath);
        }

        // A file already stored for this path goes straight to detection with resize false. That
        // skips the max-size cap but not the face-width scaling.
        if (FolderManager.getInstance().checkManualFileDownloaded(path)) {
            String filePath = FolderManager.getInstance().getManualFilePath(path);
            detectFace(filePath, false);
        } else {
            if (local) {
                moveFile(path);
            } else {
                downloadFile(path);
            }
        }
    }

    /**
     * Copies rather than moves the local file to its manual-folder path on an io thread, then
     * continues to detectFace with resizing on. The wheel only spins, since the copy reports no
     * progress.
     */
    private void moveFile(final String uri) {
        title.setText(R.string.moving_file);
        progressBar.spin();

        final String filePath = FolderManager.getInstance().getManualFilePath(uri);
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                try {
                    Utils.copyFile(new File(uri), new File(filePath));
                } catch (IOException ex) {
                    AppLog.e(ex.toString());
                    // Any partial destination is removed before the error reaches onError, which
                    // dismisses and reports a load failure.
                    new File(filePath).delete();
                    return Observable.error(ex);
                }
                return Observable.just(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        detectFace(filePath, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        if (listener != null) {
                            listener.onLoadFail(getString(R.string.load_image_error));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * Without a network it ends at once with a failure message. Otherwise it first subscribes to
     * status events for the URL, then starts a service download into the manual folder under a
     * file name derived from the URL. The status events decide success; the download subscription
     * only reports errors.
     */
    private void downloadFile(final String url) {
        if (!Utils.isNetworkAvailable(getContext())) {
            dismiss();
            if (listener != null) {
                listener.onLoadFail(getString(R.string.no_internet_connection));
            }
        } else {
            title.setText(R.string.downloading_image);
            disposables.add(rxDownload.receiveDownloadStatus(url)
                    .subscribe(new Consumer<DownloadEvent>() {
                        @Override
                        public void accept(final DownloadEvent downloadEvent) throws Exception {
                            switch (downloadEvent.getFlag()) {
                                // download in progress
                                case 9992:
                                    DownloadStatus downloadStatus = downloadEvent.getDownloadStatus();
                                    // A negative total means the size is unknown, so the wheel
                                    // spins. Otherwise the percent goes onto the wheel's 0..1
                                    // scale: 45 becomes 0.45, and the 1.0f keeps the division in
                                    // floats.
                                    if (downloadStatus.getTotalSize() < 0) {
                                        progressBar.spin();
                                    } else {
                                        progressBar.setProgress(downloadStatus.getPercentNumber() * 1.0f / 100);
                                    }
                                    break;

                                // download completed: wait for the wheel to finish, then check the file
                                case 9995:
                                    progressBar.setCallback(new ProgressWheel.ProgressCallback() {
                                        @Override
                                        public void onProgressUpdate(float progress) {
                                            // Proceeds once the wheel reports full, or at once if
                                            // the size was unknown and no percent was ever shown.
                                            // The callback is cleared first so that later progress
                                            // reports cannot start detection a second time.
                                            if (progress >= 1.0f || downloadEvent.getDownloadStatus().getTotalSize() < 0) {
                                                progressBar.setCallback(null);

                                                String filePath = FolderManager.getInstance().getManualFilePath(url);
                                                File f = new File(filePath);
                                                // A missing or zero-length file counts as a failure
                                                // even though the download reported completion.
                                                if (f.exists() && f.length() != 0) {
                                                    progressBar.setProgress(1.0f);
                                                    detectFace(filePath, true);
                                                } else {
                                                    dismiss();
                                                    if (listener != null) {
                                                        listener.onLoadFail(getString(R.string.load_image_error));
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    break;

                                // download failed
                                case 9996: {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onLoadFail(getString(R.string.load_image_error));
                                    }
                                }
                                break;
                            }
                        }
                    }));

            // Its onNext does nothing; only an error from starting the download ends the dialog
            // here.
            disposables.add(rxDownload.defaultSavePath(FolderManager.getInstance().getManualDir())
                    .maxThread(1)
                    .maxDownloadNumber(1)
                    .serviceDownload(url,
                            FolderManager.getInstance().getManualFileName(url),
                            FolderManager.getInstance().getManualDir())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismiss();
                            if (listener != null) {
                                listener.onLoadFail(getString(R.string.load_image_error));
                            }
                        }
                    }));
        }
    }

    /**
     * On an io thread it loads the file into a Mat, may cap the longer side, and detects faces. If
     * the widest face is over 180 px, it shrinks the image and the rectangles by the same ratio,
     * rewriting the file after each resize. The Boolean result, the Mat and the rectangles then
     * reach the main thread, where the dialog is dismissed and the listener told.
     */
    private void detectFace(final String filePath, final boolean resize) {
        title.setText(R.string.detecting_face);
        progressBar.spin();

        // A one-element array lets the deferred callable assign the Mat and the observer release
        // it or pass it on.
        final Mat[] mat = new Mat[1];
        // Filled on the io thread and read in onNext only after observeOn has moved the result to
        // the main thread.
        final List<Rect> tempFaceRects = new ArrayList<>();
        disposables.add(Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
            @Override
            public ObservableSource<? extends Boolean> call() throws Exception {
                boolean result = false;
                AppLog.startTime("Detect Face");
                mat[0] = Utils.convertFileToMat(filePath);
                int max = Math.max(mat[0].cols(), mat[0].rows());
                int defMax = AppConfig.getInstance().getImageMaxSize();
                // The cap keeps the aspect ratio. With a limit of 1024, a 4000x3000 picture
                // becomes 1024x768 and a 3000x4000 one becomes 768x1024; integer division rounds
                // the shorter side down.
                if (resize && max > defMax) {
                    int newWidth, newHeight;
                    if (mat[0].cols() > mat[0].rows()) {
                        newWidth = defMax;
                        newHeight = newWidth * mat[0].rows() / mat[0].cols();
                    } else {
                        newHeight = defMax;
                        newWidth = newHeight * mat[0].cols() / mat[0].rows();
                    }
                    Imgproc.resize(mat[0], mat[0], new Size(newWidth, newHeight), 0, 0, Imgproc.INTER_AREA);

                    // The file at filePath is replaced by the capped image, so the file and the
                    // Mat match.
                    File f = new File(filePath);
                    if (f.exists() && f.length() > 0) {
                        f.delete();
                    }
                    Utils.convertMatToFile(mat[0], filePath);
                }

                MatOfRect rects = new MatOfRect();
                // The vision detector runs first. The OpenCV detector, given a one-channel gray
                // copy that is released afterwards, runs only when the first found nothing and
                // isEmptyForGallery is false.
                if (VisionFaceDetector.getInstance().isOperational()) {
                    rects = VisionFaceDetector.getInstance().detectFaces(mat[0]);
                }
                if ((rects.toArray() == null || rects.toArray().length == 0) && !OpenCVFaceDetector.getInstance().isEmptyForGallery()) {
                    Mat gray = new Mat();
                    Imgproc.cvtColor(mat[0], gray, Imgproc.COLOR_BGR2GRAY, 1);
                    OpenCVFaceDetector.getInstance().detectMultiScaleForGallery(gray, rects, false);
                    gray.release();
                }

                if (rects.toArray() != null && rects.toArray().length > 0) {
                    result = true;
                    tempFaceRects.clear();
                    for (org.opencv.core.Rect r : rects.toArray()) {
                        // OpenCV rects hold x, y, width and height, while Android Rect takes left,
                        // top, right and bottom, so the far edges are x+width and y+height.
                        Rect newRect = new Rect(r.x, r.y, (r.x + r.width), (r.y + r.height));
                        tempFaceRects.add(newRect);
                    }

                    // Sorted widest first, so index 0 is the face that sets the scaling ratio.
                    Collections.sort(tempFaceRects, new Comparator<Rect>() {
                        @Override
                        public int compare(Rect o1, Rect o2) {
                            return o2.width() - o1.width();
                        }
                    });
                    // scale the image down so the widest face is at most this many pixels wide
                    int maxFaceWidth = 180;
                    int widestFaceWidth = tempFaceRects.get(0).width();
                    if (widestFaceWidth > maxFaceWidth) {
                        // A widest face of 360 px gives a ratio of 2.0, so a 1024x768 image
                        // becomes 512x384. Every rectangle edge is halved to stay aligned with the
                        // smaller image.
                        float ratio = ((float) widestFaceWidth) / (float) maxFaceWidth;
                        int newWidth = (int) ((float) mat[0].cols() / ratio);
                        int newHeight = newWidth * mat[0].rows() / mat[0].cols();
                        Imgproc.resize(mat[0], mat[0], new Size(newWidth, newHeight), 0, 0, Imgproc.INTER_AREA);

                        File f = new File(filePath);
                        if (f.exists() && f.length() > 0) {
                            f.delete();
                        }
                        Utils.convertMatToFile(mat[0], filePath);

                        for (Rect rr : tempFaceRects) {
                            rr.set((int) ((float) rr.left / ratio), (int) ((float) rr.top / ratio), (int) ((float) rr.right / ratio), (int) ((float) rr.bottom / ratio));
                        }
                    }
                }

                // Only the rectangles are released here; the Mat lives on into the observer.
                rects.release();
                AppLog.endTime("Detect Face", "Download and Detect: ");
                return Observable.just(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        // The dialog is dismissed before the callback in every outcome. Only a
                        // success hands the picture on.
                        dismiss();
                        // A no-face result releases the Mat here. On success it is passed to
                        // onSuccess unreleased, so the listener receives it open.
                        if (!value) {
                            mat[0].release();
                        }
                        if (listener != null) {
                            if (value) {
                                // Passes the id FolderManager gives for path, the display name,
                                // and the path of the possibly rewritten file.
                                listener.onSuccess(FolderManager.getInstance().getManualFileId(path), name, filePath, mat[0], tempFaceRects);
                            } else {
                                listener.onEmptyFace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // mat[0] is null when the failure came before the Mat was assigned.
                        if (mat[0] != null) {
                            mat[0].release();
                        }
                        dismiss();
                        if (listener != null) {
                            listener.onLoadFail(getString(R.string.detect_image_error));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Runs when the dialog is cancelled, such as by the back key. The close button and the result
     * paths call dismiss, which does not reach this method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the disposables stops copy, download and detection results from reaching a
        // destroyed fragment, whose getString would throw once detached.
        disposables.clear();
    }
}
