/*
 * Outcomes of DownloadAndResizeDialog; onSuccess carries the stored file's id and path, an open
 * Mat, and face rectangles sorted widest first.
 */
package selfie.celeb.epic.ui.dialog;

import android.graphics.Rect;

import java.util.List;

import org.opencv.core.Mat;

public interface OnDownloadAndResizeDialogAction {

    void onSuccess(int fileId, String name, String filePath, Mat mat, List<Rect> faceRects);

    void onEmptyFace();

    void onLoadFail(final String err);

    void onCancel();
}
