/*
 * Tests the festival screen's three tabs: jury, prizes and salles. onglet starts the stub server
 * and the activity, then Ecrans.onglet shows the chosen tab once its list has arrived. The
 * activity is kept in festival so that toucher can read the intent each tapped row starts.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordeza.serveur.ServeurJcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 7: the festival screen's tabs Jury, Prix and Salles; a person opens EditoActivity, a salle its films. */
@RunWith(RobolectricTestRunner.class)
public class Jcc2016ActivityTest {

    /**
     * Set by onglet, or directly by the test that serves altered data.
     */
    private Jcc2016Activity festival;

    /** Opens the festival screen and shows the tab of the given button, once its list has arrived. */
    private View onglet(int bouton, int page, int liste) throws Exception {
        Ecrans.serveur();
        festival = Robolectric.buildActivity(Jcc2016Activity.class).setup().get();
        return Ecrans.onglet(festival, bouton, page, liste);
    }

    private static View rangee(View ecran, int liste, int i) {
        return ((ViewGroup) ecran.findViewById(liste)).getChildAt(i);
    }

    private static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row and gives back the screen it opened. */
    private Intent toucher(View rangee) {
        rangee.performClick();
        // Takes the started intent off the record, so each tap is read once.
        return shadowOf(festival).getNextStartedActivity();
    }

    @Test
    public void juryListsFourSectionsWithTheirPresidentAndATapOpensThePerson() throws Exception {
        View ecran = onglet(R.id.tabJury, 0, R.id.layoutCCP);
        // Each of the four jury sections lists three people.
        for (int liste : new int[] {R.id.layoutLM, R.id.layout_1euv, R.id.layoutCM, R.id.layoutCCP}) {
            assertEquals(3, ((ViewGroup) ecran.findViewById(liste)).getChildCount());
        }
        View president = rangee(ecran, R.id.layoutCM, 0);
        assertEquals("Noureddine Kallel", texte(president, R.id.nom));
        assertEquals("Président du jury", texte(president, R.id.designation));
        View membre = rangee(ecran, R.id.layoutCM, 1);
        // Only the president's row shows a designation; ordinary members hide it.
        assertEquals(View.GONE, membre.findViewById(R.id.designation).getVisibility());

        Intent edito = toucher(membre);
        assertEquals(EditoActivity.class.getName(), edito.getComponent().getClassName());
        assertEquals("Kaouther Dridi", edito.getStringExtra("nom"));
        // The description passed to EditoActivity is the same text as the row's.
        assertEquals(texte(membre, R.id.description), edito.getStringExtra("description"));
        assertEquals("images/couverture1.png", edito.getStringExtra("image_detail"));
    }

    @Test
    public void prixListsEveryKindOfPrizeWithItsFilmOrActorAndATapOpensThePerson() throws Exception {
        View ecran = onglet(R.id.tabPrix, 1, R.id.layoutParallele);
        assertEquals("TANIT D'OR", texte(ecran, R.id.txtLM));
        assertEquals(3, ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildCount());
        assertEquals(2, ((ViewGroup) ecran.findViewById(R.id.layoutCM)).getChildCount());
        assertEquals(3, ((ViewGroup) ecran.findViewById(R.id.layoutCCP)).getChildCount());
        View film = rangee(ecran, R.id.layoutLM, 0);
        assertEquals("Tanit d'or du long métrage", texte(film, R.id.designation));
        assertEquals("Le Puits de sel", texte(film, R.id.nom));
        assertEquals("Amina Trabelsi", texte(film, R.id.description));
        View acteur = rangee(ecran, R.id.layout_1euv, 2);
        assertEquals("Ayadi Rim", texte(acteur, R.id.nom));
        assertEquals("Tanit d'argent de l'interprétation", texte(acteur, R.id.designation));

        // Tapping a film's prize opens its director's page.
        Intent realisatrice = toucher(film);
        assertEquals(EditoActivity.class.getName(), realisatrice.getComponent().getClassName());
        assertEquals("Amina Trabelsi", realisatrice.getStringExtra("nom"));
        // The actor row lists the surname first, while the opened page gets the first name first.
        assertEquals("Rim Ayadi", toucher(acteur).getStringExtra("nom"));
    }

    @Test
    public void prixWithNoGoldPrizeStillListsTheOtherPrizes() throws Exception {
        // Every gold prize is renamed to an unknown type in the stub data, which is read from a
        // path relative to the working directory. Only the other prizes remain.
        ServeurJcc sansOr = Ecrans.serveurAvec(new String(Files.readAllBytes(Paths.get("stubs/serveur/donnees.json")),
                StandardCharsets.UTF_8).replace("\"type\": \"or\"", "\"type\": \"retire\""));
        try {
            festival = Robolectric.buildActivity(Jcc2016Activity.class).setup().get();
            View ecran = Ecrans.onglet(festival, R.id.tabPrix, 1, R.id.layoutParallele);
            // With no gold prize, the long-film list stays empty and the silver section's rows and
            // heading are still shown.
            assertEquals(0, ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildCount());
            assertEquals(3, ((ViewGroup) ecran.findViewById(R.id.layout_1euv)).getChildCount());
            assertEquals("TANIT D'ARGENT", texte(ecran, R.id.txt1euv));
        } finally {
            // arreter runs in finally so the altered server stops even when an assertion fails.
            sansOr.arreter();
        }
    }

    @Test
    public void leavingBeforeTheJuryAndThePrizesArriveDropsTheirAnswers() throws Exception {
        Ecrans.serveur();
        // The activity is built inside quitterAvantLesReponses, which runs the check that the
        // answers arriving after leaving are dropped.
        Ecrans.quitterAvantLesReponses(() -> Robolectric.buildActivity(Jcc2016Activity.class).setup());
    }

    @Test
    public void sallesListsTheVenuesAndATapOpensTheFilmsOfThatSalle() throws Exception {
        View ecran = onglet(R.id.tabVueEnsemble, 2, R.id.layoutLM);
        assertEquals(5, ((ViewGroup) ecran.findViewById(R.id.layoutLM)).getChildCount());
        View salle = rangee(ecran, R.id.layoutLM, 1);
        assertEquals("Le Rio", texte(salle, R.id.libelle_sale));
        assertEquals("94 avenue de Paris, Tunis", texte(salle, R.id.adresse_sale));

        Intent films = toucher(salle);
        assertEquals(FilmParSalleActivity.class.getName(), films.getComponent().getClassName());
        // The second venue's id_salle is "2", and its name goes along as the title of the films
        // screen.
        assertEquals("2", films.getStringExtra("id_salle"));
        assertEquals("Le Rio", films.getStringExtra("titre"));
    }
}
