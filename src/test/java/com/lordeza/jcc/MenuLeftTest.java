/*
 * Walks every entry of home's left drawer in turn. For each one it opens the drawer with the menu
 * button, taps the entry, then checks two things: the drawer closed, and the matching screen was
 * started. The drawer's open and close slides only advance while the window is drawn, so every tap
 * is followed by animer, which advances the main looper and redraws.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuLeftTest {

    @Test
    public void eachButtonOfTheLeftMenuClosesTheDrawerAndOpensItsScreen() throws Exception {
        Ecrans.serveur();
        HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout tiroir = (DrawerLayout) accueil.findViewById(R.id.drawer_layout);
        // Buttons and expected screens are paired by index, so both arrays must keep the same
        // order and length; btn_edito2, the seventh, must open Edito2Activity.
        int[] boutons = {R.id.btn_jcc, R.id.btn_prog, R.id.btn_calendrier, R.id.btn_actu, R.id.btn_rejoin,
                R.id.btn_edito, R.id.btn_edito2};
        Class<?>[] ecrans = {Jcc2016Activity.class, ProgrammeActivity.class, CalendrierActivity.class,
                ActualitesActivity.class, Rejoigner_nous_Activity.class, EditoActivity.class, Edito2Activity.class};
        for (int i = 0; i < boutons.length; i++) {
            // The drawer is reopened on each pass because the previous entry's tap closed it.
            accueil.findViewById(R.id.btn_menu).performClick();
            animer(accueil);
            assertTrue(tiroir.isDrawerOpen(Gravity.START));

            accueil.findViewById(boutons[i]).performClick();
            animer(accueil);
            assertFalse(tiroir.isDrawerOpen(Gravity.START));
            Intent ecran = shadowOf(accueil).getNextStartedActivity();
            assertEquals(ecrans[i].getName(), ecran.getComponent().getClassName());
        }
    }

    /** Runs the drawer's slide: it moves as the screen is drawn, which the host does not do by itself. */
    private static void animer(Activity activity) {
        View ecran = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and createBitmap rejects a zero width or height,
        // so this needs the activity already laid out by setup.
        Canvas toile = new Canvas(Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of looper time, with a draw after each step so the
        // slide can progress.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ecran.draw(toile);
        }
    }
}
