/*
 * Checks the launch chain from the splash screen to home. Once set up, the splash starts the
 * trailer and finishes. The trailer is then built from that same intent and shows its raw clip.
 * When the clip's completion listener fires, the trailer starts home and finishes too.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theSplashOpensTheTrailerWhichOpensHomeWhenItsClipEnds() throws Exception {
        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] trailer = new Intent[1];
        // The splash does not start the trailer during setup, so this polls until a started intent
        // is recorded. The one-cell array keeps the intent found inside the lambda, which may only
        // capture effectively final locals.
        Ecrans.attendre(() -> (trailer[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(TrailerActivity.class.getName(), trailer[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        TrailerActivity activity = Robolectric.buildActivity(TrailerActivity.class, trailer[0]).setup().get();
        // The VideoView is the first child of the content frame, so the trailer sets it directly
        // as its content view rather than inflating a layout around it.
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("android.resource://com.lordeza.jcc/" + R.raw.trailer, shadowOf(video).getVideoURIString());
        // Robolectric plays no media, so the test fires the listener itself; a null player is
        // enough as long as the listener never reads it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
