package com.vpapps.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the agreement page whose address comes in the "url" extra.
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
