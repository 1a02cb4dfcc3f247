/*
 * Decides once, at creation, between two outcomes: with no network it hands off to OfflineActivity
 * and closes itself, otherwise it fills the screen with a WebView loading the site_url string.
 */
package scot.wings.android.wings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Launcher: opens OfflineActivity when no network is connected, otherwise shows the site.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null is checked first; a
        // network that exists but is not connected also counts as offline.
        if (network == null || !network.isConnected()) {
            startActivity(new Intent(this, OfflineActivity.class));
            // Finishing and returning skips the WebView setup and keeps this activity off the back
            // stack.
            finish();
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.site_url));
    }
}
