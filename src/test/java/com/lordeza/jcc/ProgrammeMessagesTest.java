/*
 * Starts a server whose data holds one salle and nothing else, then opens three screens that each
 * load a list: the programme, a short-film programme and that salle's films. Each answer is empty
 * or a refusal, so each screen must show its own snackbar message. The server is stopped in
 * finally, so a failed assertion does not leave it running for later tests.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lordeza.object.Const;
import com.lordeza.serveur.ServeurJcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5, 6 and 8 before the programme is out: an empty list or a refusal shows the screen's message. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeMessagesTest {

    private static String message(final Activity activity) throws Exception {
        // Polls until a snackbar text appears, then reads it again to return it.
        Ecrans.attendre(() -> Ecrans.snackbar(activity) != null);
        return Ecrans.snackbar(activity);
    }

    @Test
    public void anEmptyListOrARefusalShowsTheScreensMessage() throws Exception {
        ServeurJcc vide = Ecrans.serveurAvec(
                "{\"salles\": [{\"id\": \"1\", \"nom\": \"Le Colisée\", \"adresse\": \"Tunis\"}]}");
        try {
            Activity programme = Robolectric.buildActivity(ProgrammeActivity.class).setup().get();
            assertEquals(Const.msgAucunResultat, message(programme));

            Intent courts = new Intent(RuntimeEnvironment.getApplication(), ProgrammeCMActivity.class)
                    .putExtra("code_film", "3").putExtra("cm", "true");
            Activity programmeCM = Robolectric.buildActivity(ProgrammeCMActivity.class, courts).setup().get();
            // The refusal for an unknown programme names the requested code, here "3", in its
            // message.
            assertEquals("Aucun programme de courts métrages ne porte l'identifiant « 3 ».", message(programmeCM));

            Intent colisee = new Intent(RuntimeEnvironment.getApplication(), FilmParSalleActivity.class)
                    .putExtra("id_salle", "1").putExtra("titre", "Le Colisée");
            // Salle "1" exists in the data but has no films, which gives msgAucunFilm, not
            // msgAucunResultat.
            Activity salle = Robolectric.buildActivity(FilmParSalleActivity.class, colisee).setup().get();
            assertEquals(Const.msgAucunFilm, message(salle));
        } finally {
            vide.arreter();
        }
    }
}
