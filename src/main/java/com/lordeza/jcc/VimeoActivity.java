package com.lordeza.jcc;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays a film's Vimeo video (extra "url", the link as given) in a WebView; "titre" is the film.
 */
public class VimeoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("titre"));

        WebView webView = new WebView(this);
        // Embedded players run on JavaScript, and WebView plays HTML5 video only with a chrome
        // client set.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl(lienVideo());
    }

    /**
     * The page to load; subclasses build it from their own extra.
     */
    protected String lienVideo() {
        return getIntent().getStringExtra("url");
    }
}
