package selfie.celeb.epic.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;

/**
 * Shows the web page whose URL comes in the "web-link" extra (privacy policy, terms of service,
 * home page).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(Constants.WEB_BUNDLE));
    }
}
