/*
 * Tests the home screen's banner of the day's films and its partners pager. The jcc.jour system
 * property fixes the day asked of the stub server, and jourDuServeur clears it after each test.
 * The last test replaces the stub with a raw server whose answers hold malformed entries. It
 * checks that the entries before the bad one are kept and the error snackbar is shown.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordeza.adapters.MyPagerAdapter;
import com.lordeza.object.Const;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void jourDuServeur() {
        System.clearProperty("jcc.jour");
    }

    @Test
    public void theBannerHoldsTodaysFilmsAndATapOpensTheFilmOrTheProgramme() throws Exception {
        Ecrans.serveur();
        // 2016-10-29: eight screenings, among them the film 58, the short-film programme 3 and
        // the ciné-promesse programme 6
        System.setProperty("jcc.jour", "2016-10-29");
        final HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewPager banner = (ViewPager) accueil.findViewById(R.id.banner);
        final ViewPager partenaires = (ViewPager) accueil.findViewById(R.id.partenaires);
        // The banner and the partners load separately, so the wait covers both counts.
        Ecrans.attendre(() -> banner.getAdapter().getCount() == 8 && partenaires.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.txtProgJour).getVisibility());

        View film = page(banner, "58");
        assertEquals("Johannesburg Blues", ((TextView) film.findViewById(R.id.nom)).getText().toString());
        // Each banner page has one item. Its tap starts FilmActivity for a film, or
        // ProgrammeCMActivity for a programme.
        film.findViewById(R.id.item).performClick();
        Intent intent = shadowOf(accueil).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("58", intent.getStringExtra("code_film"));

        page(banner, "3").findViewById(R.id.item).performClick();
        intent = shadowOf(accueil).getNextStartedActivity();
        assertEquals(ProgrammeCMActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("cm"));

        page(banner, "6").findViewById(R.id.item).performClick();
        intent = shadowOf(accueil).getNextStartedActivity();
        assertEquals(ProgrammeCMActivity.class.getName(), intent.getComponent().getClassName());
        // The ciné-promesse programme gets an empty cm, while the short-film programme above gets
        // "true".
        assertEquals("", intent.getStringExtra("cm"));
        // No intent is left, so each of the three taps started exactly one screen.
        assertNull(shadowOf(accueil).getNextStartedActivity());

        // five partners: a page of three, then a page of two
        assertEquals(2, partenaires.getAdapter().getCount());
        // Making page 1 current lets its fragment's view be created.
        partenaires.setCurrentItem(1);
        Ecrans.attendre(() -> true);
        View derniere = ((MyPagerAdapter) partenaires.getAdapter()).getItem(1).getView();
        // The second page holds partners 4 and 5: slot 2 is shown and slot 3 is hidden.
        assertEquals(View.VISIBLE, derniere.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, derniere.findViewById(R.id.image3).getVisibility());
    }

    @Test
    public void aDayWithNoScreeningHidesTheHeadingAndPaging() throws Exception {
        Ecrans.serveur();
        System.setProperty("jcc.jour", "2016-12-25");
        final HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewPager partenaires = (ViewPager) accueil.findViewById(R.id.partenaires);
        Ecrans.attendre(() -> partenaires.getAdapter().getCount() > 0
                && accueil.findViewById(R.id.txtProgJour).getVisibility() == View.GONE);
        // A day with no screening leaves the banner with zero pages, and the paging buttons are
        // hidden too.
        assertEquals(0, ((ViewPager) accueil.findViewById(R.id.banner)).getAdapter().getCount());
        assertEquals(View.GONE, accueil.findViewById(R.id.buttons).getVisibility());
    }

    @Test
    public void anEntryWithAMissingKeyShowsTheErrorAndKeepsWhatCameBeforeIt() throws Exception {
        // The film object is left without its closing brace so it can be closed in two ways. The
        // first copy adds programme_cp, and the second closes without that key.
        String film = "{\"image\": \"\", \"titre\": \"Le Puits de sel\", \"realisateur\": \"Amina Trabelsi\", "
                + "\"nom\": \"Le Colisée\", \"horaire\": \"18:00\", \"id_film\": \"10\", \"programme\": \"0\"";
        // The fourth partner has no "image" key. Only the three complete partners remain, which
        // fill one page.
        HttpServer brut = Ecrans.serveurBrut(Map.of(
                "get_film_du_jour", "{\"status\": true, \"film\": [" + film + ", \"programme_cp\": \"0\"}, " + film + "}]}",
                "json_get_partenaire", "{\"status\": true, \"stade\": [{\"image\": \"\"}, {\"image\": \"\"}, {\"image\": \"\"}, {}]}"));
        try {
            final HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Ecrans.attendreEnAvancant(() -> Const.msgErreur.equals(Ecrans.snackbar(accueil)));
            // The one film before the entry missing a key stays in the banner.
            assertEquals(1, ((ViewPager) accueil.findViewById(R.id.banner)).getAdapter().getCount());
            assertEquals(1, ((ViewPager) accueil.findViewById(R.id.partenaires)).getAdapter().getCount());
        } finally {
            // stop(0) is in finally so the raw server shuts down even when an assertion fails.
            brut.stop(0);
        }
    }

    /** The banner page of the given film, made current so that its view exists. */
    private static View page(ViewPager banner, String codeFilm) throws Exception {
        MyPagerAdapter pages = (MyPagerAdapter) banner.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = pages.getItem(i);
            if (codeFilm.equals(page.getArguments().getString("code_film"))) {
                banner.setCurrentItem(i);
                Ecrans.attendre(() -> page.getView() != null);
                return page.getView();
            }
        }
        throw new AssertionError("no banner page for " + codeFilm);
    }
}
