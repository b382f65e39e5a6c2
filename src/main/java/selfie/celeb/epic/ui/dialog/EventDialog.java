/*
 * Shows a web page full-screen inside a dialog, with buttons to close, join, and switch between
 * the main page and the ranking page. The inner WebClient relabels the rank button on each page
 * start and forwards page starts and finishes to the optional OnActionListener.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import selfie.celeb.epic.R;
import selfie.celeb.epic.widget.RobotoTextView;

public class EventDialog extends AppCompatDialogFragment {
    /**
     * The two pages the rank button switches between; WEB_URL is also the page loaded when the
     * view is created.
     */
    private static final String WEB_URL = "http://www.promo.example/promotion";
    private static final String RANK_URL = "http://www.promo.example/ranking";

    private RobotoTextView btnCancel;
    private RobotoTextView btnJoin;
    private RobotoTextView btnRank;
    private WebView mWebView;
    private OnActionListener callback;
    private WebClient webClient = new WebClient();

    /**
     * Shows the dialog under a fixed tag.
     */
    public void show(FragmentManager manager) {
        show(manager, "Dialog");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_event_dialog, container, false);

        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventDialog.this.dismiss();
            }
        });

        btnJoin = view.findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Join notifies the callback first, then closes; cancel only closes.
                if (EventDialog.this.callback != null) {
                    EventDialog.this.callback.onJoined();
                }
                EventDialog.this.dismiss();
            }
        });

        btnRank = view.findViewById(R.id.btn_rank);
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getOriginalUrl is the URL first requested for the current page. From the ranking
                // page the button goes back to the main page; from any other page it opens the
                // ranking page.
                if (!RANK_URL.equals(mWebView.getOriginalUrl())) {
                    mWebView.loadUrl(RANK_URL);
                } else {
                    mWebView.loadUrl(WEB_URL);
                }
            }
        });

        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(WEB_URL);
        mWebView.setWebViewClient(this.webClient);
        // A transparent decor view lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        View v = getDialog().getWindow().getDecorView();
        if (v != null) {
            v.setBackgroundResource(android.R.color.transparent);
        }

        return view;
    }

    /**
     * Stops the back key and outside touches from closing the dialog, leaving only the buttons.
     */
    public void setNotCancelable() {
        setCancelable(false);
    }

    public void dismiss() {
        super.dismiss();
    }

    public void setOnActionListener(OnActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so the layout set here makes it fill the screen in
        // both directions.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * onStart fires on each page start with its URL, onCompleted on each page finish, and onJoined
     * when the join button is pressed.
     */
    public interface OnActionListener {
        void onStart(String url);

        void onJoined();

        void onCompleted();
    }

    private final class WebClient extends WebViewClient {
        WebClient() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The test uses contains rather than equals, so any URL containing the ranking address
            // switches the label to rules.
            if (url.contains(RANK_URL)) {
                btnRank.setText(R.string.rules);
            } else {
                btnRank.setText(R.string.rank);
            }
            if (EventDialog.this.callback != null) {
                EventDialog.this.callback.onStart(url);
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (EventDialog.this.callback != null) {
                EventDialog.this.callback.onCompleted();
            }
        }
    }
}
