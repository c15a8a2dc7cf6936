/*
 * Runs the app end to end from the splash to the home screen as one JUnit test, and is meant to be
 * run on its own. It uses the shared server from Ecrans and the started intents that Robolectric
 * records to move from each screen to the next. It prints the home screen's banner films and its
 * partner page count, then draws the window into a PNG. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.lordeza.jcc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordeza.adapters.MyPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: does the host's part. Starts the replacement server (its day the festival's first
 * one unless jcc.jour names another), points the app at it, runs the splash and the trailer to
 * the home screen, prints what the home screen shows and writes a picture of it to
 * target/accueil.png. Run with: mvn test -Dtest=Demarrage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        // Keeps a jcc.jour given on the command line, otherwise sets the default. This happens
        // before the server starts so that the server reads it.
        System.setProperty("jcc.jour", System.getProperty("jcc.jour", "2016-10-28"));
        System.out.println("Serveur : " + Ecrans.serveur().adresse() + " (jour " + System.getProperty("jcc.jour") + ")");

        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] suivant = new Intent[1];
        // A one-slot array carries the intent out of the lambda, which may capture only
        // effectively final locals. Polling lets the splash wait before it starts the trailer.
        Ecrans.attendre(() -> (suivant[0] = shadowOf(splash).getNextStartedActivity()) != null);
        TrailerActivity bandeAnnonce = Robolectric.buildActivity(TrailerActivity.class, suivant[0]).setup().get();
        // the clip plays to its end
        ViewGroup contenu = (ViewGroup) bandeAnnonce.findViewById(android.R.id.content);
        // Robolectric decodes no video, so the test fires the completion listener itself. The
        // listener does not use its MediaPlayer argument, so null is passed.
        shadowOf((android.widget.VideoView) contenu.getChildAt(0)).getOnCompletionListener().onCompletion(null);

        // Opens the HomeActivity intent that the completion listener started.
        final HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(bandeAnnonce).getNextStartedActivity()).setup().get();
        final ViewPager banner = (ViewPager) accueil.findViewById(R.id.banner);
        final ViewPager partenaires = (ViewPager) accueil.findViewById(R.id.partenaires);
        // Waits for both the day's programme to finish loading and the partners' pages to arrive,
        // since they come from separate answers.
        Ecrans.attendre(() -> accueil.findViewById(R.id.progress).getVisibility() == View.GONE
                && partenaires.getAdapter().getCount() > 0);

        System.out.println(((TextView) accueil.findViewById(R.id.txtProgJour)).getText());
        MyPagerAdapter films = (MyPagerAdapter) banner.getAdapter();
        for (int i = 0; i < films.getCount(); i++) {
            // Selecting each page, then running the main looper once, lets the pager create that
            // page's fragment view before it is read.
            banner.setCurrentItem(i);
            Ecrans.attendre(() -> true);
            View page = films.getItem(i).getView();
            System.out.println("  " + texte(page, R.id.nom) + " - " + texte(page, R.id.realisateur)
                    + " - " + texte(page, R.id.salle) + " " + texte(page, R.id.time));
        }
        System.out.println("Partenaires : " + partenaires.getAdapter().getCount() + " page(s)");

        banner.setCurrentItem(0);
        Ecrans.attendre(() -> true);
        View ecran = accueil.getWindow().getDecorView();
        // Sized from the laid-out decor view, so the picture covers the whole window.
        Bitmap image = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        try (OutputStream out = new FileOutputStream("target/accueil.png")) {
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Écran d'accueil : target/accueil.png");
        // Ecrans.serveur returns the already running server, which is then stopped so the process
        // can end.
        Ecrans.serveur().arreter();
    }

    private static CharSequence texte(View page, int id) {
        return ((TextView) page.findViewById(id)).getText();
    }
}
