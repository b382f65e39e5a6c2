package selfie.celeb.epic.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.R;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.RobotoTextView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;

/**
 * Puts a catalogue frame's picture and mask on the phone with progress, then reports the frame.
 * Created once by its callers, which change only the frame between shows.
 */
public class ApplyFrameDialog extends DialogFragment {
    private OnApplyFrameAction listener;
    private FrameModel frameModel;

    private BaseImageView image;
    private RobotoTextView tvName;
    private ProgressWheel progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void setListener(OnApplyFrameAction listener) {
        this.listener = listener;
    }

    public void setFrameModel(FrameModel frameModel) {
        this.frameModel = frameModel;
    }

    /**
     * A frame whose two files are on the phone is reported at once, without showing the dialog.
     */
    public void show(FragmentManager fragmentManager) {
        if (isFrameFileDownloaded()) {
            if (listener != null) {
                listener.onFrameSuccess(frameModel);
            }
        } else if (!isAdded()) {
            show(fragmentManager, "apply_frame");
        }
    }

    private boolean isFrameFileDownloaded() {
        return FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask())
                && FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_download_resize_dialog, null);
        RobotoTextView title = v.findViewById(R.id.title);
        title.setText(R.string.downloading_image);
        image = v.findViewById(R.id.image);
        tvName = v.findViewById(R.id.name);
        progressBar = v.findViewById(R.id.progress_bar);
        ImageView btnClose = v.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Dialog dialog = new AlertDialog.Builder(getActivity()).setView(v).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvName.setText(frameModel.getNameByLanguage());
        image.setImageUrl(frameModel.getThumbnail());
        if (!Utils.isNetworkAvailable(getContext())) {
            fail(getString(R.string.no_internet_connection));
            return;
        }
        progressBar.setProgress(0);

        // As in the frame browser: each missing file is downloaded into the frame folder, the
        // wheel showing their combined progress.
        List<String> urls = new ArrayList<>();
        frameModel.setShouldDownloadMask(false);
        frameModel.setShouldDownloadPicture(false);
        if (!FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask())) {
            urls.add(frameModel.getMask());
            frameModel.setShouldDownloadMask(true);
            frameModel.setDownloadMaskPercentage(0);
        }
        if (!FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture())) {
            urls.add(frameModel.getPicture());
            frameModel.setShouldDownloadPicture(true);
            frameModel.setDownloadPicturePercentage(0);
        }
        RxDownload rxDownload = RxDownload.getInstance(getContext());
        for (final String url : urls) {
            disposables.add(rxDownload.receiveDownloadStatus(url).subscribe(new Consumer<DownloadEvent>() {
                @Override
                public void accept(DownloadEvent downloadEvent) {
                    onDownloadEvent(url, downloadEvent);
                }
            }));
        }
        AppData.getInstance().addFrameDownload(frameModel.getId());
        disposables.add(rxDownload.defaultSavePath(FolderManager.getInstance().getFrameDir())
                .maxThread(1).maxDownloadNumber(1)
                .serviceMultiDownload(String.valueOf(frameModel.getId()), urls)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        fail(getString(R.string.load_image_error));
                    }
                }));
    }

    private void onDownloadEvent(String url, DownloadEvent downloadEvent) {
        switch (downloadEvent.getFlag()) {
            case 9992:
                int percent = (int) downloadEvent.getDownloadStatus().getPercentNumber();
                if (url.equals(frameModel.getMask())) {
                    frameModel.setDownloadMaskPercentage(percent);
                } else {
                    frameModel.setDownloadPicturePercentage(percent);
                }
                progressBar.setProgress(frameModel.calculateTotalPercentage() / 100f);
                break;
            case 9995:
                if (isFrameFileDownloaded()) {
                    // Both files may be on disk before the first one's event arrives: the frame
                    // is reported once.
                    disposables.clear();
                    AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                    frameModel.setDownloaded(true);
                    AppData.getInstance().download(getContext(), frameModel.getId());
                    FrameModel frame = frameModel;
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onFrameSuccess(frame);
                    }
                }
                break;
            case 9996:
                fail(getString(R.string.load_image_error));
                break;
            default:
                break;
        }
    }

    private void fail(String error) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onLoadFail(error);
        }
    }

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
        // The dialog is shown again for other frames: no status of this one may reach it then.
        disposables.clear();
    }
}
