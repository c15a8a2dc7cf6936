/*
 * A Robolectric test of the screen that lists a salle's films in rows of two entries. A tap on an
 * entry starts either FilmActivity or ProgrammeCMActivity, and the code_film and cm extras are
 * checked for each case.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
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

/** Job 8: the films of a salle; a tap opens the film, or the programme by its flags. */
@RunWith(RobolectricTestRunner.class)
public class FilmParSalleActivityTest {

    private static String texte(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aSalleListsItsFilmsAndATapOpensTheFilmOrTheProgramme() throws Exception {
        Ecrans.serveur();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmParSalleActivity.class)
                .putExtra("id_salle", "1").putExtra("titre", "Le Colisée");
        final FilmParSalleActivity salle = Robolectric.buildActivity(FilmParSalleActivity.class, intent).setup().get();
        final ViewGroup liste = (ViewGroup) salle.findViewById(R.id.layoutCM);
        // The list and the progress bar are both checked, so the wait ends only once loading is
        // over and every row has been added.
        Ecrans.attendre(() -> liste.getChildCount() > 0 && salle.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The salle's answer fills five rows.
        assertEquals(5, liste.getChildCount());
        View rangee = liste.getChildAt(0);
        assertEquals("La Nuit des lampions", texte(rangee, R.id.nom1));
        assertEquals("Ciné-promesse - programme 2", texte(rangee, R.id.nom2));
        assertEquals("Courts métrages - programme 2", texte(liste.getChildAt(1), R.id.nom2));

        // item1 of the first row is an ordinary film, so it opens FilmActivity with code 1.
        rangee.findViewById(R.id.item1).performClick();
        Intent film = shadowOf(salle).getNextStartedActivity();
        assertEquals(FilmActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("1", film.getStringExtra("code_film"));
        rangee.findViewById(R.id.item2).performClick();
        Intent promesse = shadowOf(salle).getNextStartedActivity();
        assertEquals(ProgrammeCMActivity.class.getName(), promesse.getComponent().getClassName());
        assertEquals("6", promesse.getStringExtra("code_film"));
        assertEquals("", promesse.getStringExtra("cm"));
        liste.getChildAt(1).findViewById(R.id.item2).performClick();
        Intent courts = shadowOf(salle).getNextStartedActivity();
        assertEquals("4", courts.getStringExtra("code_film"));
        assertEquals("true", courts.getStringExtra("cm"));
    }
}
