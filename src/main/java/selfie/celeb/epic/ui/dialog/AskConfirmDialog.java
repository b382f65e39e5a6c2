/*
 * Builds a confirmation dialog whose message and optional accept-button label travel in the
 * arguments bundle, while the callback lives in a plain field set by the factory methods.
 * onCreateDialog reads the bundle and falls back to the accept string resource when no label was
 * given. It wires the positive button to onAccept, with repeat taps throttled, and the negative
 * button to onCancel.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import selfie.celeb.epic.R;

public class AskConfirmDialog extends DialogFragment {
    /**
     * Only the message goes into the arguments, so onCreateDialog uses the default accept label.
     */
    public static AskConfirmDialog newInstance(String message, OnConfirmDialogAction callback) {
        AskConfirmDialog frag = new AskConfirmDialog();
        frag.setOnConfirmDialogAction(callback);
        Bundle mBundle = new Bundle();
        mBundle.putString("message", message);
        frag.setArguments(mBundle);
        return frag;
    }

    /**
     * onCreateDialog checks that the accept_button_name key is present, not what its value is, so
     * any label passed here replaces the default.
     */
    public static AskConfirmDialog newInstance(String message, String acceptActionName, OnConfirmDialogAction callback) {
        AskConfirmDialog frag = new AskConfirmDialog();
        frag.setOnConfirmDialogAction(callback);
        Bundle mBundle = new Bundle();
        mBundle.putString("message", message);
        mBundle.putString("accept_button_name", acceptActionName);
        frag.setArguments(mBundle);
        return frag;
    }

    private OnConfirmDialogAction listener;

    public void setOnConfirmDialogAction(OnConfirmDialogAction listener) {
        this.listener = listener;
    }

    /**
     * Minimum gap in milliseconds between accepted positive clicks; mLastClickTime starts at 0, so
     * the first click's elapsed time is the whole uptime.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

        String acceptButtonName = getString(R.string.accept);

        if (getArguments().containsKey("accept_button_name")) {
            acceptButtonName = getArguments().getString("accept_button_name");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm)
                .setMessage(message)
                .setPositiveButton(acceptButtonName,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Prevent many clicks
                                long currentClickTime = SystemClock.uptimeMillis();
                                // Each click is recorded even when it is ignored, so taps 300 ms
                                // apart keep every tap after the first blocked.
                                long elapsedTime = currentClickTime - mLastClickTime;
                                mLastClickTime = currentClickTime;
                                if (elapsedTime <= MIN_CLICK_INTERVAL) {
                                    return;
                                }

                                if (listener != null) listener.onAccept();
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                });

        // Set gravity vertical center for message view
        AlertDialog dialog = builder.show();
        // Walks two parents up from the message view and casts to LinearLayout; if the layout
        // differs, the exception is swallowed and the default gravity stays.
        try {
            TextView messageText = dialog.findViewById(android.R.id.message);
            ((LinearLayout) messageText.getParent().getParent()).setGravity(Gravity.CENTER_VERTICAL);
            messageText.setGravity(Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
        }

        return dialog;
    }
}
