/*
 * Opens ProgrammeCMActivity directly, with the extras the competition tab sends, for two kinds of
 * programme. A programme code with cm "true" lists short films; the same with cm "" lists a
 * Ciné-promesse programme. Each test waits for the rows, checks slot names, then taps a slot. The
 * film screen it starts must carry the film's code and the programme's code.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the films that a programme groups (cm "true": short films, cm "": Ciné-promesse); a tap opens the film. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeCMActivityTest {

    /** Opens the programme as the competition tab does and waits for its films. */
    private static ProgrammeCMActivity ouvrir(String id, String titre, String cm) throws Exception {
        Ecrans.serveur();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgrammeCMActivity.class)
                .putExtra("code_film", id).putExtra("titre", titre).putExtra("cm", cm);
        final ProgrammeCMActivity activity = Robolectric.buildActivity(ProgrammeCMActivity.class, intent).setup().get();
        // Both conditions are needed: rows may be added before the progress bar hides, and the bar
        // may hide on an empty answer, which is covered in ProgrammeMessagesTest.
        Ecrans.attendre(() -> ((ViewGroup) activity.findViewById(R.id.layoutCM)).getChildCount() > 0
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    private static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aShortFilmProgrammeListsItsFilmsAndATapOpensTheFilm() throws Exception {
        ProgrammeCMActivity activity = ouvrir("3", "Courts métrages - programme 1", "true");
        ViewGroup liste = (ViewGroup) activity.findViewById(R.id.layoutCM);
        // One row holding three films: slots 1 to 3.
        assertEquals(1, liste.getChildCount());
        View rangee = liste.getChildAt(0);
        assertEquals("Le Vélo de Yassine", texte(rangee, R.id.nom1));
        assertEquals("Minuit moins cinq", texte(rangee, R.id.nom3));
        assertEquals("Rami Saad", texte(rangee, R.id.realisateur3));

        rangee.findViewById(R.id.item3).performClick();
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("32", film.getStringExtra("code_film"));
        // The programme's own code travels on to the film screen as code_film_salle.
        assertEquals("3", film.getStringExtra("code_film_salle"));
    }

    @Test
    public void aCinePromesseProgrammeListsItsFilmsUnderItsOwnTitleAndATapOpensTheFilm() throws Exception {
        ProgrammeCMActivity activity = ouvrir("6", "Ciné-promesse - programme 2", "");
        // The heading comes from the screen itself, not from the passed titre. Here the screen is
        // opened with cm "", and that is the case whose heading is checked.
        assertEquals("CARTHAGE CINÉ-PROMESSE", texte(activity.getWindow().getDecorView(), R.id.txtCM));
        View rangee = ((ViewGroup) activity.findViewById(R.id.layoutCM)).getChildAt(0);
        assertEquals("L'Enfant et la mer", texte(rangee, R.id.nom1));
        assertEquals("Au bout du quai", texte(rangee, R.id.nom2));

        rangee.findViewById(R.id.item2).performClick();
        Intent film = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("39", film.getStringExtra("code_film"));
        assertEquals("6", film.getStringExtra("code_film_salle"));
        // the row's third slot holds no film and opens nothing
        rangee.findViewById(R.id.item3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
