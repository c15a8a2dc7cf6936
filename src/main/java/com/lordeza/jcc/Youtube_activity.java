package com.lordeza.jcc;

/**
 * Plays a YouTube video (extra "video", its key) in a WebView, through YouTube's embed page.
 */
public class Youtube_activity extends VimeoActivity {

    @Override
    protected String lienVideo() {
        // With no "video" extra, the link ends in the word null.
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("video");
    }
}
