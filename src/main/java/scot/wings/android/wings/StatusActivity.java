package scot.wings.android.wings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opened from a notification: shows the article whose ArticleId the intent carries.
 */
public class StatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.site_url) + getIntent().getStringExtra("ArticleId"));
    }
}
