/*
 * Tests the vote on the film page: the rules popup, the sign-in panel and the server's acceptance
 * or refusal. compte supplies the signed-in account through facebook.* system properties, and
 * sansCompte clears them after each test. The test that sets no account checks that the sign-in
 * sends nothing and shows no message. One test first records a vote directly through the stub
 * server's API, so the app's own attempt is refused with the server's message.
 */
package com.lordeza.jcc;

import static com.lordeza.jcc.FilmActivityTest.filmIntent;
import static com.lordeza.jcc.FilmActivityTest.ouvrir;
import static com.lordeza.jcc.FilmActivityTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FilmVoteTest {

    @After
    public void sansCompte() {
        // Clearing every field keeps one test's account from signing in during the next.
        for (String champ : new String[] {"id", "first_name", "last_name", "email"}) {
            System.clearProperty("facebook." + champ);
        }
    }

    @Test
    public void aNewUserAcceptsTheRulesSignsInAndVotesOnce() throws Exception {
        Ecrans.serveur();
        compte("fb-vote-film-10");
        final FilmActivity film = ouvrir(filmIntent("10"));
        // The vote block is shown for film 10; for programme 3 it stays hidden.
        assertEquals(View.VISIBLE, film.findViewById(R.id.lay_favoris).getVisibility());

        film.findViewById(R.id.btn_favoris).performClick();
        PopupWindow regles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = regles.getContentView();
        assertEquals("Qui va remporter le Tanit d'or", texte(popup, R.id.txt));
        popup.findViewById(R.id.txtLien).performClick();
        Intent pdf = shadowOf(film).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The PDF is read from the path of the intent's URI. ISO-8859-1 maps each byte to one
        // char, so the "%PDF" header check works on any binary content.
        assertTrue(new String(Files.readAllBytes(Paths.get(pdf.getData().getPath())), StandardCharsets.ISO_8859_1)
                .startsWith("%PDF"));

        // Continuer does nothing until the box is checked
        popup.findViewById(R.id.txtContinuer).performClick();
        // The popup still showing proves the tap was ignored while the box was unchecked.
        assertTrue(regles.isShowing());
        ((CheckBox) popup.findViewById(R.id.check)).setChecked(true);
        popup.findViewById(R.id.txtContinuer).performClick();
        assertFalse(regles.isShowing());
        // Accepting the rules closes the popup and opens the sign-in panel R.id.popup.
        assertEquals(View.VISIBLE, film.findViewById(R.id.popup).getVisibility());

        film.findViewById(R.id.connectWithFbButton).performClick();
        Ecrans.attendre(() -> Const.msgSuccesVote.equals(Ecrans.snackbar(film)));
        assertEquals(View.GONE, film.findViewById(R.id.popup).getVisibility());

        // A second tap on the same device shows the vote error and does not reopen the panel.
        film.findViewById(R.id.btn_favoris).performClick();
        Ecrans.attendre(() -> Const.msgErreurVote.equals(Ecrans.snackbar(film)));
        assertEquals(View.GONE, film.findViewById(R.id.popup).getVisibility());
    }

    @Test
    public void aUserWhoVotedOnAnotherDeviceIsRefusedWithTheServersMessage() throws Exception {
        // The user is registered and the vote recorded straight through the stub server's API,
        // outside the app. The server then already holds a vote for this account.
        String serveur = Ecrans.serveur().adresse() + "JCC/index.php/api/";
        // The new user's id is the id_user of the first entry in the answer's "info" array.
        String idUser = new JSONObject(lire(serveur + "add_user/?nom=Haddad&prenom=Sami&email=&id_compte=fb-deja-vote"))
                .getJSONArray("info").getJSONObject(0).getString("id_user");
        assertTrue(new JSONObject(lire(serveur + "add_vote/?id_film=11&id_user=" + idUser)).getBoolean("status"));

        compte("fb-deja-vote");
        final FilmActivity film = ouvrirPanneau();
        film.findViewById(R.id.connectWithFbButton).performClick();
        // The wait accepts any snackbar. The next line checks the exact refusal text sent by the
        // server.
        Ecrans.attendre(() -> Ecrans.snackbar(film) != null);
        assertEquals("Vous avez déjà voté pour « Les Vents de Dakar » : un seul vote est permis.", Ecrans.snackbar(film));
        // this device recorded no vote: the next tap opens the sign-in again
        film.findViewById(R.id.btn_favoris).performClick();
        assertEquals(View.VISIBLE, film.findViewById(R.id.popup).getVisibility());
    }

    @Test
    public void aCancelledSignInSendsNothing() throws Exception {
        Ecrans.serveur();
        FilmActivity film = ouvrirPanneau();
        final List<String> envoyees = new ArrayList<>();
        // From here on, the listener records the URL of every request added to the app's shared
        // Volley queue. Requests queued before this point are not seen.
        AppController.getInstance().getRequestQueue().addRequestEventListener((requete, evenement) -> {
            if (evenement == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                envoyees.add(requete.getUrl());
            }
        });
        film.findViewById(R.id.connectWithFbButton).performClick();
        // The condition always holds. The call only lets the work posted by the click run before
        // the list is read.
        Ecrans.attendre(() -> true);
        assertEquals(new ArrayList<String>(), envoyees);
        assertNull(Ecrans.snackbar(film));
        assertEquals(View.VISIBLE, film.findViewById(R.id.popup).getVisibility());
    }

    /**
     * Sets the four fields the sign-in reads as the Facebook account.
     */
    private static void compte(String id) {
        System.setProperty("facebook.id", id);
        System.setProperty("facebook.first_name", "Sami");
        System.setProperty("facebook.last_name", "Haddad");
        System.setProperty("facebook.email", "sami.haddad@example.org");
    }

    /** The film page of a competition film, the rules already accepted on this device, its sign-in panel open. */
    private static FilmActivity ouvrirPanneau() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storing "true" under the accepte_condition key marks the rules as accepted, so
        // btn_favoris opens the panel directly. commit writes synchronously, before the page is
        // opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.accepte_condition), "true").commit();
        FilmActivity film = ouvrir(filmIntent("10"));
        film.findViewById(R.id.btn_favoris).performClick();
        assertEquals(View.VISIBLE, film.findViewById(R.id.popup).getVisibility());
        return film;
    }

    private static String lire(String adresse) throws Exception {
        try (InputStream in = new URL(adresse).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body a single token. An empty body makes next
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
