package com.lordeza.jcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lordeza.adapters.MyPagerAdapter;
import com.lordeza.object.AppController;
import com.lordeza.serveur.ServeurJcc;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the replacement server that the app is pointed at, and the wait for the
 * answers that reach the main thread.
 */
final class Ecrans {

    /**
     * One replacement server for the whole run, started on first use.
     */
    private static ServeurJcc serveur;
    /**
     * The previous test's queue, whose requests are cancelled when the next test starts.
     */
    private static RequestQueue requetes;

    private Ecrans() {
    }

    /**
     * Starts the replacement server on its shipped data once, and points the app's requests at it.
     * Each screen test starts here, or at serveurAvec.
     */
    static synchronized ServeurJcc serveur() throws Exception {
        if (serveur == null) {
            serveur = ServeurJcc.demarrer();
        }
        // Set on every call, as serveurAvec or serveurBrut may have pointed the app elsewhere.
        System.setProperty("jcc.serveur", serveur.adresse());
        sansSnackbarPrecedente();
        return serveur;
    }

    /**
     * Starts a server on the test's own data, in a folder of its own under target with a copy of
     * the shipped images, and points the app's requests at it.
     */
    static ServeurJcc serveurAvec(String donnees) throws Exception {
        // A fresh folder each call, so two tests' data never mix.
        Path dossier = Files.createTempDirectory(Paths.get("target"), "donnees");
        Path images = Files.createDirectory(dossier.resolve("images"));
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        for (File image : new File("stubs/serveur/images").listFiles()) {
            Files.copy(image.toPath(), images.resolve(image.getName()));
        }
        Path fichier = Files.write(dossier.resolve("donnees.json"), donnees.getBytes(StandardCharsets.UTF_8));
        // ServeurJcc.demarrer reads jcc.donnees; it is cleared afterwards so that a later start
        // uses the shipped data.
        System.setProperty("jcc.donnees", fichier.toString());
        try {
            ServeurJcc autre = ServeurJcc.demarrer();
            System.setProperty("jcc.serveur", autre.adresse());
            sansSnackbarPrecedente();
            return autre;
        } finally {
            System.clearProperty("jcc.donnees");
        }
    }

    /**
     * Starts a server that answers each endpoint of the API with the given text, for answers that
     * the replacement server never gives, and points the app's requests at it.
     */
    static HttpServer serveurBrut(final Map<String, String> reponses) throws Exception {
        // Port 0 lets the system choose a free port, read back below for jcc.serveur.
        HttpServer brut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        brut.createContext("/JCC/index.php/api/", echange -> {
            // The endpoint is the path after the prefix: /JCC/index.php/api/liste gives liste.
            String point = echange.getRequestURI().getPath().substring("/JCC/index.php/api/".length());
            // An endpoint missing from the map gets an empty JSON object; every answer has status
            // 200.
            byte[] corps = reponses.getOrDefault(point, "{}").getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, not characters, so accented text is not cut off: "é"
            // is 2 bytes.
            echange.sendResponseHeaders(200, corps.length);
            echange.getResponseBody().write(corps);
            echange.close();
        });
        brut.start();
        System.setProperty("jcc.serveur", "http://127.0.0.1:" + brut.getAddress().getPort() + "/");
        sansSnackbarPrecedente();
        return brut;
    }

    /**
     * The design library queues every snackbar behind the one shown last, in a singleton that
     * outlives the test that showed it: a new one is started so that no earlier test's snackbar
     * holds this test's back. The earlier test's requests are cancelled, so that no late answer
     * shows one of its snackbars during this test.
     */
    private static void sansSnackbarPrecedente() throws Exception {
        if (requetes != null) {
            // Cancels every request, whatever its tag.
            requetes.cancelAll(requete -> true);
        }
        requetes = AppController.getInstance().getRequestQueue();
        // The field name must match the design library's, or reflection throws.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"),
                "sSnackbarManager", null);
    }

    /**
     * Taps a tab button of the screen's pager and waits until that tab's list has arrived; gives
     * back the tab's view.
     */
    static View onglet(Activity ecran, int bouton, final int page, final int liste) throws Exception {
        ecran.findViewById(bouton).performClick();
        final ViewPager pager = (ViewPager) ecran.findViewById(R.id.pager);
        final MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
        // The tab counts as loaded when it is current, its view exists, its list has at least one
        // child and its progress bar is gone; a tab whose list stays empty never passes.
        attendre(() -> pager.getCurrentItem() == page && adapter.getItem(page).getView() != null
                && ((ViewGroup) adapter.getItem(page).getView().findViewById(liste)).getChildCount() > 0
                && adapter.getItem(page).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return adapter.getItem(page).getView();
    }

    /**
     * Opens a screen while the requests are held back and leaves it, then lets the requests go and
     * runs the main thread until each one has ended.
     */
    static void quitterAvantLesReponses(Callable<ActivityController<?>> ouvrir) throws Exception {
        RequestQueue file = AppController.getInstance().getRequestQueue();
        // Stopping the queue holds the requests back, so none answers before the screen is
        // destroyed.
        file.stop();
        try {
            ouvrir.call().pause().stop().destroy();
        } finally {
            // Restarted in finally, so a failing screen never leaves the queue stopped for later
            // tests.
            file.start();
        }
        // mCurrentRequests is the queue's set of unfinished requests; it is read under its own
        // lock.
        final Set<?> enCours = ReflectionHelpers.getField(file, "mCurrentRequests");
        attendre(() -> {
            synchronized (enCours) {
                return enCours.isEmpty();
            }
        });
    }

    /** The message of the snackbar that the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView texte = (TextView) activity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text);
        return texte == null ? null : texte.getText().toString();
    }

    /** Runs the main thread's work until the condition holds; fails after ten seconds. */
    static void attendre(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms for up to 10 000 ms of the host's wall clock, not the looper's.
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            // idle runs only work already due; delayed messages stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("the screen did not reach the expected state in time");
    }

    /**
     * As attendre, with the clock running meanwhile: for what comes after a delay, such as the
     * image loader's bitmaps or a snackbar that waits for the previous one to leave.
     */
    static void attendreEnAvancant(final Callable<Boolean> condition) throws Exception {
        attendre(() -> {
            // Each round moves the looper's clock on by 100 ms, so posted delays come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }
}
