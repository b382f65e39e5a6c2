/*
 * Callbacks for a frame result: success, no face, load failure, or cancellation.
 */
package selfie.celeb.epic.ui.dialog;

import selfie.celeb.epic.model.FrameModel;

public interface OnApplyFrameAction {

    void onFrameSuccess(FrameModel frame);

    void onEmptyFace();

    void onLoadFail(final String err);

    void onCancel();
}
