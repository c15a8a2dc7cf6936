/*
 * Checks the editorial screens and the reuse of EditoActivity as a person's page. The first test
 * needs no server: both editorials show bundled text and mipmap images, which it identifies by the
 * resource each drawable was created from. The second test passes the extras that a jury row
 * sends. The screen then shows those extras instead of the editorial, and loads its two images
 * from the replacement server through the shared image loader.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditoActivityTest {

    @Test
    public void theTwoEditorialsShowTheirTextAndTheirBundledImages() {
        // Built with no extras, EditoActivity falls back to its own editorial.
        EditoActivity edito = Robolectric.buildActivity(EditoActivity.class).setup().get();
        assertEquals("Edito de Brahim Letaif", texte(edito, R.id.titre));
        assertEquals("50 ans … et ça tourne encore ! ", texte(edito, R.id.titreEdito));
        assertTrue(texte(edito, R.id.txtEdito).startsWith("Les Journées Cinématographiques de Carthage"));
        // Checks which resource the drawable came from, not its pixels, so swapping the mipmap is
        // enough to fail the test.
        assertEquals(R.mipmap.brahim, ressource(((ImageView) edito.findViewById(R.id.imagePersonne)).getDrawable()));
        assertEquals(R.mipmap.bg_edito, ressource(edito.findViewById(R.id.headerImage).getBackground()));

        Edito2Activity edito2 = Robolectric.buildActivity(Edito2Activity.class).setup().get();
        assertEquals("Edito Mohamed Challouf", texte(edito2, R.id.titre));
        assertTrue(texte(edito2, R.id.titreEdito).startsWith("50ÈME  ANNIVERSAIRE DES JCC"));
        assertTrue(texte(edito2, R.id.txtEdito).startsWith("Fêter les 50 ans d’une manifestation culturelle"));
        // The second editorial hides the transparent overlay that the first one keeps.
        assertEquals(View.GONE, edito2.findViewById(R.id.imageTansparent).getVisibility());
        assertEquals(R.mipmap.img_challouf_c, ressource(((ImageView) edito2.findViewById(R.id.imagePersonne)).getDrawable()));
        assertEquals(R.mipmap.img_challouf_f, ressource(edito2.findViewById(R.id.headerImage).getBackground()));
    }

    @Test
    public void aPersonsPageShowsTheExtrasAndTheImagesFromTheServer() throws Exception {
        // Needed only for the person's page, whose images are fetched from the server.
        Ecrans.serveur();
        // as a jury row sends them
        Intent personne = new Intent().putExtra("nom", "Farid Belhadj").putExtra("prenom", "")
                .putExtra("description", "Cinéaste et historien du cinéma, président du jury des longs métrages.")
                .putExtra("image_detail", "images/couverture2.png").putExtra("image_cercle", "images/portrait2.png");
        final EditoActivity edito = Robolectric.buildActivity(EditoActivity.class, personne).setup().get();
        // With a person's extras, the upper title is left empty.
        assertEquals("", texte(edito, R.id.titre));
        // The expected trailing space fits the name, a space and the empty prenom extra.
        assertEquals("Farid Belhadj ", texte(edito, R.id.titreEdito));
        assertEquals("Cinéaste et historien du cinéma, président du jury des longs métrages.", texte(edito, R.id.txtEdito));
        // The images come from the server's paths through the image loader, which delivers them
        // after a delay, so the clock must advance.
        Ecrans.attendreEnAvancant(() -> ((ImageView) edito.findViewById(R.id.imagePersonne)).getDrawable() instanceof BitmapDrawable
                && edito.findViewById(R.id.headerImage).getBackground() instanceof BitmapDrawable);
    }

    private static String texte(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric records the resource id a drawable was inflated from, which is how bundled
     * images are told apart here.
     */
    private static int ressource(Drawable image) {
        return shadowOf(image).getCreatedFromResId();
    }
}
