/*
 * Two callbacks for a confirmation: accepted or cancelled.
 */
package selfie.celeb.epic.ui.dialog;

public interface OnConfirmDialogAction {

    void onAccept();

    void onCancel();
}
