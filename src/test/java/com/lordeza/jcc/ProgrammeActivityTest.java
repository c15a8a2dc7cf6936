/*
 * Covers the five tabs of the programme screen: opening, competition, parallel sections, hommages
 * and anniversary. Each test opens the screen through onglet, which primes the server, builds the
 * activity and waits on the tab's list. The test then reads names from the rows and taps one slot.
 * Rows show films in numbered slots (item1, nom1, realisateur1 and so on). A tap starts either
 * FilmActivity or ProgrammeCMActivity, with the film's code in code_film.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordeza.adapters.MyPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the programme's five tabs, each filled from the server; a tap opens the film or the programme. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeActivityTest {

    /**
     * Set by onglet and read by toucher, so toucher only works after onglet has run in the same
     * test.
     */
    private ProgrammeActivity programme;

    /** Opens the programme and shows the tab of the given button, once its list has arrived. */
    private View onglet(int bouton, int page, int liste) throws Exception {
        // The server is prepared before the build, because setup runs the screen's creation, which
        // is where its requests can start.
        Ecrans.serveur();
        programme = Robolectric.buildActivity(ProgrammeActivity.class).setup().get();
        // The list id tells Ecrans.onglet what to wait on. For the competition it is layoutCCP,
        // the last of its four sections, rather than the first.
        return Ecrans.onglet(programme, bouton, page, liste);
    }

    private static String texte(View v, int id) {
        // Casts to TextView, so the id must name a text view inside the given row.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the slot and gives back the screen it opened. */
    private Intent toucher(View rangee, int slot) {
        rangee.findViewById(slot).performClick();
        // Robolectric hands back and consumes the oldest recorded intent, so each tap's intent is
        // read exactly once; a tap that starts nothing gives null.
        return shadowOf(programme).getNextStartedActivity();
    }

    @Test
    public void ouvertureListsTheOpeningFilmsAndATapOpensTheFilm() throws Exception {
        View ecran = onglet(R.id.tabOuv, 0, R.id.layoutLM);
        // Only the first row is read. Its second slot holds the second opening film, whose code is
        // "2".
        View rangee = ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildAt(0);
        assertEquals("La Nuit des lampions", texte(rangee, R.id.nom1));
        assertEquals("Le Chant du port", texte(rangee, R.id.nom2));

        Intent film = toucher(rangee, R.id.item2);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("2", film.getStringExtra("code_film"));
    }
    @Test
    public void competitionListsItsFourSectionsAndOpensAFilmOrAProgramme() throws Exception {
        View ecran = onglet(R.id.tabCompetition, 1, R.id.layoutCCP);
        View lm = ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildAt(0);
        View pp = ((ViewGroup) ecran.findViewById(R.id.layout_1euv)).getChildAt(0);
        View cm = ((ViewGroup) ecran.findViewById(R.id.layoutCM)).getChildAt(0);
        View ccp = ((ViewGroup) ecran.findViewById(R.id.layoutCCP)).getChildAt(0);
        // Two rows in the feature-film section, so that section holds more films than one row's
        // slots.
        assertEquals(2, ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildCount());
        assertEquals("Le Puits de sel", texte(lm, R.id.nom1));
        assertEquals("Premier Souffle", texte(pp, R.id.nom1));
        assertEquals("Courts métrages - programme 1", texte(cm, R.id.nom1));
        // A short-film programme row shows a film count, "3 CM", in the director field instead of
        // a name.
        assertEquals("3 CM", texte(cm, R.id.realisateur1));
        assertEquals("2 CM", texte(ccp, R.id.realisateur2));

        Intent film = toucher(lm, R.id.item2);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("11", film.getStringExtra("code_film"));
        // The short-film slot opens ProgrammeCMActivity instead of a film, with cm "true".
        Intent courts = toucher(cm, R.id.item2);
        assertEquals(ProgrammeCMActivity.class.getName(), courts.getComponent().getClassName());
        assertEquals("4", courts.getStringExtra("code_film"));
        assertEquals("true", courts.getStringExtra("cm"));
        // The Ciné-promesse row opens the same kind of programme screen, but with cm set to the
        // empty string. Only the extras are checked here.
        Intent promesse = toucher(ccp, R.id.item1);
        assertEquals("5", promesse.getStringExtra("code_film"));
        assertEquals("", promesse.getStringExtra("cm"));
    }

    @Test
    public void sectionsParallelesListsTheTenSectionsAndATapOpensTheFilm() throws Exception {
        View ecran = onglet(R.id.tabParalleles, 2, R.id.layout_focus);
        int[][] sections = {{R.id.film_russe, R.id.layout_film_russe}, {R.id.panorama, R.id.layout_panorama},
                {R.id.asiatique, R.id.layout_asiatique}, {R.id.monde, R.id.layout_monde},
                {R.id.la_derniere_seance, R.id.layout_la_derniere_seance}, {R.id.Haydee, R.id.layout_Haydee},
                {R.id.olivier, R.id.layout_olivier}, {R.id.carte, R.id.layout_carte},
                {R.id.Seance_speciales, R.id.layout_Seance_speciales}, {R.id.focus, R.id.layout_focus}};
        // Each of the ten sections must be visible and hold exactly one row, so a section the
        // server fills with nothing would fail here.
        for (int[] s : sections) {
            assertEquals(View.VISIBLE, ecran.findViewById(s[0]).getVisibility());
            assertEquals(1, ((ViewGroup) ecran.findViewById(s[1])).getChildCount());
        }
        View focus = ((ViewGroup) ecran.findViewById(R.id.layout_focus)).getChildAt(0);
        assertEquals("Le Cap de l'espoir", texte(focus, R.id.nom2));

        Intent film = toucher(focus, R.id.item2);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("59", film.getStringExtra("code_film"));
    }

    @Test
    public void leavingBeforeTheCompetitionAndTheSectionsArriveDropsTheirAnswers() throws Exception {
        Ecrans.serveur();
        // Ecrans.quitterAvantLesReponses is given the controller only after both fragments of
        // interest have their views, so it can leave the screen while their requests are still
        // unanswered.
        Ecrans.quitterAvantLesReponses(() -> {
            ActivityController<ProgrammeActivity> ecran = Robolectric.buildActivity(ProgrammeActivity.class).setup();
            // Tapping the sections tab makes the pager build pages 1 and 2: the competition and
            // the sections.
            ecran.get().findViewById(R.id.tabParalleles).performClick();
            final MyPagerAdapter pages = (MyPagerAdapter) ((ViewPager) ecran.get().findViewById(R.id.pager)).getAdapter();
            Ecrans.attendre(() -> pages.getItem(1).getView() != null && pages.getItem(2).getView() != null);
            return ecran;
        });
    }

    @Test
    public void hommagesListsTheFilmsByCategoryAndATapOpensTheFilm() throws Exception {
        // Hommages groups its films by category. Each category view has its own txtLM title and
        // its own layoutLM rows, so rows are looked up inside the category, not on the whole page.
        View ecran = onglet(R.id.tabHommages, 3, R.id.layout_content);
        ViewGroup categories = (ViewGroup) ecran.findViewById(R.id.layout_content);
        assertEquals(2, categories.getChildCount());
        assertEquals("Hommage aux pionniers du cinéma tunisien", texte(categories.getChildAt(1), R.id.txtLM));
        View rangee = ((ViewGroup) categories.getChildAt(1).findViewById(R.id.layoutLM)).getChildAt(0);
        assertEquals("La Médina endormie", texte(rangee, R.id.nom2));

        Intent film = toucher(rangee, R.id.item2);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("63", film.getStringExtra("code_film"));
    }

    @Test
    public void anniversaireListsTheFilmsByCategoryAndATapOpensTheFilmOrTheProgrammesShortFilms() throws Exception {
        View ecran = onglet(R.id.tabAnniversaire, 4, R.id.layout_content);
        ViewGroup categories = (ViewGroup) ecran.findViewById(R.id.layout_content);
        assertEquals(3, categories.getChildCount());
        assertEquals("Les Tanit d'or d'hier", texte(categories.getChildAt(0), R.id.txtLM));
        // Third category, index 2. Its single row mixes a film and a short-film programme.
        View rangee = ((ViewGroup) categories.getChildAt(2).findViewById(R.id.layoutLM)).getChildAt(0);
        assertEquals("Les Enfants de Carthage", texte(rangee, R.id.nom1));
        assertEquals("Courts d'archives", texte(rangee, R.id.nom2));

        // each slot opens as its own film asks: the film's page, then the programme's short films
        Intent film = toucher(rangee, R.id.item1);
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("8", film.getStringExtra("code_film"));
        // The second slot holds programme 7, so the same row opens a different screen per slot,
        // chosen by the film the slot holds.
        Intent courts = toucher(rangee, R.id.item2);
        assertEquals(ProgrammeCMActivity.class.getName(), courts.getComponent().getClassName());
        assertEquals("7", courts.getStringExtra("code_film"));
        assertEquals("true", courts.getStringExtra("cm"));
    }
}
