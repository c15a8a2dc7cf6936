/*
 * Robolectric tests drive the film page against the stub server and check what it shows and which
 * screen each of its controls starts. Each test calls Ecrans.serveur before building an activity,
 * because the page asks for its data as soon as it starts. ouvrir waits until the scroll view
 * becomes visible, which marks the page as filled, and every later check reads views through
 * texte. A click starts no real screen: the shadow records the intent, and each
 * getNextStartedActivity (directly or through demarree) takes one intent off that record. So every
 * click is followed by exactly one such read. FilmVoteTest reuses filmIntent, ouvrir and texte.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordeza.object.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilmActivityTest {

    @Test
    public void theFilmPageShowsTheFilmAndEachControlOpensItsScreen() throws Exception {
        Ecrans.serveur();
        final FilmActivity film = ouvrir(filmIntent("10"));
        assertEquals(Arrays.asList("Le Puits de sel", "Drame", "01:48", "Tunisie", "2016"), Arrays.asList(
                texte(film, R.id.libelle_film), texte(film, R.id.genre), texte(film, R.id.duree),
                texte(film, R.id.pays), texte(film, R.id.annee)));
        assertTrue(texte(film, R.id.synopsis).startsWith("Dans le sud tunisien"));
        // the image loader hands its bitmaps over after a 100 ms batch delay: let the clock run
        Ecrans.attendre(() -> {
            // The main looper is paused, so each poll advances its clock by 100 ms. The condition
            // holds only once both the film image and the poster have received a bitmap
            // background.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return film.findViewById(R.id.imageFilm).getBackground() instanceof BitmapDrawable
                    && film.findViewById(R.id.affiche).getBackground() instanceof BitmapDrawable;
        });

        // the director's block opens his page
        assertEquals("Amina Trabelsi", texte(film, R.id.titre_realisateur));
        film.findViewById(R.id.realisateur).performClick();
        // demarree checks the started screen's class and takes its intent off the record.
        Intent edito = demarree(film, EditoActivity.class);
        assertEquals("Amina Trabelsi", edito.getStringExtra("nom"));
        assertTrue(edito.getStringExtra("description").startsWith("Née à Gabès"));

        // four actors, three a page
        assertEquals("Les acteurs ( 4 )", texte(film, R.id.count_acteur));
        // Four actors at three a page give two pages: slots 1 to 3, then only slot 1 for actor 4.
        // pagesActeurs sorts the pages, so the pager's child order does not matter.
        assertEquals(Arrays.asList("1 Mansour Hend, 2 Lahmar Fethi, 3 Ayadi Rim", "4 Mrad Slim"),
                pagesActeurs((ViewPager) film.findViewById(R.id.pagerActeur)));
        // a tap on an actor opens the actor's page
        ViewGroup pager = (ViewGroup) film.findViewById(R.id.pagerActeur);
        // The actor is found by name rather than by position, since the pager's children are not
        // tied to a page order. The click goes to the second slot's block of the page that shows
        // him.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texte(pager.getChildAt(i), R.id.libelle_acteur2).equals("Lahmar Fethi")) {
                pager.getChildAt(i).findViewById(R.id.acteur2).performClick();
            }
        }
        Intent acteur = demarree(film, EditoActivity.class);
        assertEquals(Arrays.asList("Lahmar", "Fethi", "Fethi Lahmar joue le maire du village.", "images/couverture2.png", "images/portrait2.png"),
                Arrays.asList(acteur.getStringExtra("nom"), acteur.getStringExtra("prenom"), acteur.getStringExtra("description"),
                        acteur.getStringExtra("image_detail"), acteur.getStringExtra("image_cercle")));

        // the screenings, and the first one into the agenda for the film's length
        ViewGroup seances = (ViewGroup) film.findViewById(R.id.list_salle);
        // Each screening is one child row of the list_salle container.
        assertEquals(3, seances.getChildCount());
        View premiere = seances.getChildAt(0);
        assertEquals("Ciné Madart 2016-10-30 16:30", texte(premiere, R.id.libelle_sale) + " "
                + texte(premiere, R.id.date_film) + " " + texte(premiere, R.id.heure_film));
        premiere.findViewById(R.id.ic_agenda_bottom).performClick();
        Intent agenda = shadowOf(film).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, agenda.getAction());
        assertEquals("vnd.android.cursor.item/event", agenda.getType());
        // beginTime is in epoch milliseconds, and the formatter renders it in the JVM's default
        // time zone.
        long debut = agenda.getLongExtra("beginTime", 0);
        assertEquals("2016-10-30 16:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(debut)));
        // The event length is the film's 108 minutes: 108 × 60000 = 6,480,000 ms.
        assertEquals(108 * 60000L, agenda.getLongExtra("endTime", 0) - debut);
        assertEquals("Film JCC Le Puits de sel", agenda.getStringExtra("title"));
        // a screening happens once
        assertEquals("FREQ=YEARLY;COUNT=1", agenda.getStringExtra("rrule"));

        film.findViewById(R.id.btn_partager).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent is the one wrapped in its
        // EXTRA_INTENT extra.
        Intent partage = shadowOf(film).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, partage.getAction());
        assertEquals("Film Le Puits de sel", partage.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(partage.getStringExtra(Intent.EXTRA_TEXT).endsWith("id_film=10"));

        film.findViewById(R.id.btnPlay).performClick();
        assertEquals("Jcc2016aBc1", demarree(film, Youtube_activity.class).getStringExtra("video"));

        film.findViewById(R.id.btn_info).performClick();
        // The application shadow keeps the popup windows, and the latest one is the info popup
        // just opened.
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        assertTrue(texte(info.getContentView(), R.id.txt).startsWith("Pariez sur votre film"));

        // info_generale toggles lay_infos. It starts visible, so the first tap hides it and the
        // second shows it again.
        film.findViewById(R.id.info_generale).performClick();
        assertEquals(View.GONE, film.findViewById(R.id.lay_infos).getVisibility());
        film.findViewById(R.id.info_generale).performClick();
        assertEquals(View.VISIBLE, film.findViewById(R.id.lay_infos).getVisibility());
    }

    @Test
    public void aShortFilmOpenedFromItsProgrammeListsTheProgrammesScreenings() throws Exception {
        Ecrans.serveur();
        // cm "true" marks a short-film programme. The activity opens the programme, not a film.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgrammeCMActivity.class)
                .putExtra("code_film", "3").putExtra("cm", "true").putExtra("titre", "Courts métrages - programme 1");
        final ProgrammeCMActivity programme = Robolectric.buildActivity(ProgrammeCMActivity.class, intent).setup().get();
        final ViewGroup rangees = (ViewGroup) programme.findViewById(R.id.layoutCM);
        Ecrans.attendre(() -> rangees.getChildCount() > 0);
        // item1 of the first row is the first short film of the programme.
        rangees.getChildAt(0).findViewById(R.id.item1).performClick();

        // ouvrir is given the intent the programme screen recorded, so the film page opens exactly
        // as the tap started it.
        FilmActivity film = ouvrir(shadowOf(programme).getNextStartedActivity());
        assertEquals("Le Vélo de Yassine", texte(film, R.id.libelle_film));
        assertEquals(View.GONE, film.findViewById(R.id.lay_favoris).getVisibility());
        // the programme's screenings come with a second answer
        final ViewGroup seances = (ViewGroup) film.findViewById(R.id.list_salle);
        // The screenings come in a separate answer after the page is shown, so they need their own
        // wait.
        Ecrans.attendre(() -> seances.getChildCount() > 0);
        List<String> lignes = new ArrayList<>();
        for (int i = 0; i < seances.getChildCount(); i++) {
            lignes.add(texte(seances.getChildAt(i), R.id.libelle_sale) + " " + texte(seances.getChildAt(i), R.id.date_film));
        }
        assertEquals(Arrays.asList("Ciné Madart 2016-10-29", "Théâtre municipal 2016-11-01", "Le Mondial 2016-11-04"), lignes);
        // the agenda takes the short film's own length
        seances.getChildAt(0).findViewById(R.id.ic_agenda_bottom).performClick();
        Intent agenda = shadowOf(film).getNextStartedActivity();
        // The short film's own length is 12 minutes: 12 × 60000 = 720,000 ms between begin and
        // end.
        assertEquals(12 * 60000L, agenda.getLongExtra("endTime", 0) - agenda.getLongExtra("beginTime", 0));
        assertEquals("FREQ=YEARLY;COUNT=1", agenda.getStringExtra("rrule"));
    }

    @Test
    public void aVimeoLinkPlaysInVimeoActivityAndWhatAFilmLacksIsHidden() throws Exception {
        Ecrans.serveur();
        FilmActivity vimeo = ouvrir(filmIntent("11"));
        vimeo.findViewById(R.id.btnPlay).performClick();
        // A Vimeo link starts VimeoActivity with the full URL instead of a video id.
        assertEquals("https://vimeo.com/187654321", demarree(vimeo, VimeoActivity.class).getStringExtra("url"));

        // a programme: no trailer, no director, no actors, no vote
        FilmActivity programme = ouvrir(filmIntent("3"));
        // Each of the four blocks must be GONE for a programme.
        for (int id : new int[] {R.id.btnPlay, R.id.realisateur, R.id.acteurs, R.id.lay_favoris}) {
            assertEquals(View.GONE, programme.findViewById(id).getVisibility());
        }
        // The programme still lists its three screenings even with those blocks hidden.
        assertEquals(3, ((ViewGroup) programme.findViewById(R.id.list_salle)).getChildCount());
    }

    @Test
    public void anUnknownFilmOrNoServerShowsItsMessage() throws Exception {
        Ecrans.serveur();
        // Code 999 is not on the stub server. The error snackbar appears and the scroll view never
        // becomes visible.
        final Activity inconnu = Robolectric.buildActivity(FilmActivity.class, filmIntent("999")).setup().get();
        Ecrans.attendre(() -> Const.msgErreur.equals(Ecrans.snackbar(inconnu)));
        assertEquals(View.GONE, inconnu.findViewById(R.id.scroll).getVisibility());

        int port;
        // Port 0 takes a free port, and the socket closes at the end of the try. Nothing listens
        // there afterwards, so requests fail with a network error.
        try (ServerSocket libre = new ServerSocket(0)) {
            port = libre.getLocalPort();
        }
        // The jcc.serveur property sends the page's requests to that closed port.
        System.setProperty("jcc.serveur", "http://127.0.0.1:" + port + "/");
        try {
            final Activity horsLigne = Robolectric.buildActivity(FilmActivity.class, filmIntent("10")).setup().get();
            Ecrans.attendre(() -> Const.msgErreurInternet.equals(Ecrans.snackbar(horsLigne)));
            assertEquals(View.GONE, horsLigne.findViewById(R.id.progress).getVisibility());
        } finally {
            // Ecrans.serveur runs again in finally, even when an assertion fails, so the server
            // setting does not stay on the dead port.
            Ecrans.serveur();
        }
    }

    /**
     * The titre extra is "titre " plus the code. The titles checked above therefore come from the
     * server's answer, not from the extra.
     */
    static Intent filmIntent(String code) {
        return new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class)
                .putExtra("code_film", code).putExtra("titre", "titre " + code);
    }

    /** Starts the film page and waits for the server's answer to fill it. */
    static FilmActivity ouvrir(Intent intent) throws Exception {
        final FilmActivity film = Robolectric.buildActivity(FilmActivity.class, intent).setup().get();
        Ecrans.attendre(() -> film.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
        return film;
    }

    /**
     * If no screen was started, the intent is null and getComponent fails with a
     * NullPointerException rather than an assertion.
     */
    private static Intent demarree(Activity activity, Class<?> ecran) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ecran.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Each page of the actors pager as a person reads it: "number name" of the actors it shows. */
    private static List<String> pagesActeurs(ViewPager pager) {
        // Each pair holds the number view and the name view of one of a page's three actor slots.
        int[][] blocs = {{R.id.numero_acteur1, R.id.libelle_acteur1}, {R.id.numero_acteur2, R.id.libelle_acteur2},
                {R.id.numero_acteur3, R.id.libelle_acteur3}};
        // Every page must have its view built, so no page is missed below.
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> acteurs = new ArrayList<>();
            for (int[] bloc : blocs) {
                String nom = texte(pager.getChildAt(i), bloc[1]).trim();
                // Unused slots have a blank name and are skipped. On the page for actor 4, only
                // slot 1 is kept.
                if (!nom.isEmpty()) {
                    acteurs.add(texte(pager.getChildAt(i), bloc[0]) + " " + nom);
                }
            }
            pages.add(String.join(", ", acteurs));
        }
        // Sorting puts "1 …" before "4 …" whatever order the pager holds its children in.
        Collections.sort(pages);
        return pages;
    }

    static String texte(Activity activity, int id) {
        // The lookup starts at the decor view, so it searches the whole window.
        return texte(activity.getWindow().getDecorView(), id);
    }

    static String texte(View vue, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) vue.findViewById(id)).getText().toString();
    }
}
