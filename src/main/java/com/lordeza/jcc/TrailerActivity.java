/*
 * Builds its whole screen from a single VideoView playing a raw resource bundled in the app's own
 * package. The completion listener is the only way onward: it starts HomeActivity and then
 * finishes this activity.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the festival's trailer after the splash, then opens HomeActivity and closes itself when
 * the clip ends.
 */
public class TrailerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);

        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.trailer));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startActivity(new Intent(TrailerActivity.this, HomeActivity.class));
                // Finishing after starting HomeActivity takes the trailer off the back stack, so
                // Back from the home screen does not replay the clip.
                finish();
            }
        });
        video.start();
    }
}
