/*
 * Wraps a plain dialog around the loading layout with no title bar. Callers set the text with
 * setMessage and choose at each show whether the message line appears. The no-argument show passes
 * NONE, so the message is visible unless the caller asks otherwise.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import selfie.celeb.epic.R;

/**
 * A spinner with a message under it, or the spinner alone.
 */
public class LoadingDialog extends Dialog {
    public enum ShowType {
        NONE, ONLY_Proress
    }

    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, because a window feature can no longer be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_loading_dialog);
        tvMessage = findViewById(R.id.message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * ONLY_Proress hides the message; NONE shows it with the spinner.
     */
    public void show(ShowType showType) {
        tvMessage.setVisibility(showType == ShowType.ONLY_Proress ? View.GONE : View.VISIBLE);
        super.show();
    }

    @Override
    public void show() {
        show(ShowType.NONE);
    }
}
