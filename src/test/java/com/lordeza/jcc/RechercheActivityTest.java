/*
 * Checks the search flow. The bar on home and on other screens starts RechercheActivity with the
 * key in the "mot" extra. That screen lists matching films three to a row in layoutCM and matching
 * salles in layoutSalle. A tapped result opens a film, a programme or a salle. A key under three
 * characters shows msgErreurRecherche and starts nothing. A key with no match leaves the lists
 * empty and shows msgAucunResultat.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.object.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechercheActivityTest {

    @Test
    public void theSearchFromHomeListsTheFilmsAndSallesThatMatchAndATapOpensThem() throws Exception {
        Ecrans.serveur();
        HomeActivity accueil = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The button is tapped once before typing and once to submit. getNextStartedActivity
        // returns the earliest intent, so only the second tap may start a screen.
        accueil.findViewById(R.id.btn_recherche).performClick();
        ((EditText) accueil.findViewById(R.id.edit_recherche)).setText("cin");
        accueil.findViewById(R.id.btn_recherche).performClick();
        Intent recherche = shadowOf(accueil).getNextStartedActivity();
        assertEquals(RechercheActivity.class.getName(), recherche.getComponent().getClassName());

        final RechercheActivity resultats = Robolectric.buildActivity(RechercheActivity.class, recherche).setup().get();
        final LinearLayout films = (LinearLayout) resultats.findViewById(R.id.layoutCM);
        final LinearLayout salles = (LinearLayout) resultats.findViewById(R.id.layoutSalle);
        Ecrans.attendre(() -> resultats.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // five films three a row, then the salle
        assertEquals(2, films.getChildCount());
        View rangee = films.getChildAt(0);
        // The first slot here is a programme, not a film, so tapping it opens ProgrammeCMActivity
        // rather than FilmActivity.
        assertEquals("Ciné-promesse - programme 1", texte(rangee, R.id.nom1));
        assertEquals("Le Dernier Train pour Alger", texte(rangee, R.id.nom3));
        assertEquals("Yacine Belkacem", texte(rangee, R.id.realisateur3));
        assertEquals("Le Festival a cinquante ans", texte(films.getChildAt(1), R.id.nom2));
        assertEquals(1, salles.getChildCount());
        assertEquals("Ciné Madart", texte(salles.getChildAt(0), R.id.libelle_sale));

        // Slots open by what they hold: the third opens film "13", the first opens programme "5"
        // with cm "", as the competition tab does for Ciné-promesse.
        rangee.findViewById(R.id.item3).performClick();
        Intent film = shadowOf(resultats).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("13", film.getStringExtra("code_film"));
        rangee.findViewById(R.id.item1).performClick();
        Intent programme = shadowOf(resultats).getNextStartedActivity();
        assertEquals(ProgrammeCMActivity.class.getName(), programme.getComponent().getClassName());
        assertEquals("5", programme.getStringExtra("code_film"));
        assertEquals("", programme.getStringExtra("cm"));
        // The whole salle row is clickable, not a slot inside it, and passes the salle's code as
        // id_salle.
        salles.getChildAt(0).performClick();
        Intent salle = shadowOf(resultats).getNextStartedActivity();
        assertEquals(FilmParSalleActivity.class.getName(), salle.getComponent().getClassName());
        assertEquals("5", salle.getStringExtra("id_salle"));
    }

    @Test
    public void theKeyboardSearchOfEveryOtherBarOpensTheResultsUnderThreeCharactersOnlyAMessage() throws Exception {
        Ecrans.serveur();
        // Each screen's bar is driven from the keyboard's search action instead of the button.
        // HomeActivity is covered by both paths.
        for (Class<? extends Activity> ecran : new Class[] {Jcc2016Activity.class, ProgrammeActivity.class,
                ActualitesActivity.class, Rejoigner_nous_Activity.class, HomeActivity.class}) {
            final Activity activity = Robolectric.buildActivity(ecran).setup().get();
            EditText barre = (EditText) activity.findViewById(R.id.edit_recherche);
            activity.findViewById(R.id.btn_recherche).performClick();
            // "ab" has two characters, under the three needed, so the search is refused on the
            // spot.
            barre.setText("ab");
            barre.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Ecrans.attendreEnAvancant(() -> Const.msgErreurRecherche.equals(Ecrans.snackbar(activity)));
            // Null proves the refused key started no screen.
            assertNull(shadowOf(activity).getNextStartedActivity());

            barre.setText("Sahara");
            barre.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent recherche = shadowOf(activity).getNextStartedActivity();
            assertEquals(RechercheActivity.class.getName(), recherche.getComponent().getClassName());
            // The key goes through unchanged in "mot".
            assertEquals("Sahara", recherche.getStringExtra("mot"));
        }
    }

    @Test
    public void aKeyThatMatchesNothingShowsNoResult() throws Exception {
        Ecrans.serveur();
        // The intent names no component; buildActivity supplies the class, so only the "mot" extra
        // matters.
        final RechercheActivity resultats = Robolectric.buildActivity(RechercheActivity.class,
                new Intent().putExtra("mot", "Sahara")).setup().get();
        Ecrans.attendreEnAvancant(() -> Const.msgAucunResultat.equals(Ecrans.snackbar(resultats)));
        assertEquals(0, ((LinearLayout) resultats.findViewById(R.id.layoutCM)).getChildCount());
        // With no films, the films heading is hidden as well as the list being empty.
        assertEquals(View.GONE, resultats.findViewById(R.id.txtCM).getVisibility());
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }
}
