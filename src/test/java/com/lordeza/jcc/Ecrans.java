package com.lordeza.jcc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordeza.serveur.ServeurJcc;

import java.util.concurrent.Callable;

/**
 * What the tests share: the replacement server that the app is pointed at, and the wait for the
 * answers that reach the main thread.
 */
final class Ecrans {

    private static ServeurJcc serveur;

    private Ecrans() {
    }

    /** Starts the replacement server once and points the app's requests at it. */
    static synchronized ServeurJcc serveur() throws Exception {
        if (serveur == null) {
            serveur = ServeurJcc.demarrer();
            System.setProperty("jcc.serveur", serveur.adresse());
        }
        return serveur;
    }

    /** Runs the main thread's work until the condition holds; fails after ten seconds. */
    static void attendre(Callable<Boolean> condition) throws Exception {
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("the screen did not reach the expected state in time");
    }
}
