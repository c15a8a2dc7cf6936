package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theSplashOpensTheTrailerWhichOpensHomeWhenItsClipEnds() throws Exception {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        Intent trailer = null;
        for (int i = 0; i < 200 && trailer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            trailer = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        TrailerActivity activity = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        shadowOf((VideoView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getOnCompletionListener().onCompletion(null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
