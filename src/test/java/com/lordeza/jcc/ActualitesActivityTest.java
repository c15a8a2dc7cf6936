/*
 * Drives the news list and the news detail screen under Robolectric against the replacement
 * server. Each test first points the app at a server through Ecrans, then builds
 * ActualitesActivity and waits for its four rows. Next it taps a row, rebuilds the detail screen
 * from the intent that the tap started, and checks its texts, gallery pages and video button. The
 * third test skips the list and builds the detail screen straight from extras, so it can feed it a
 * gallery that the server data never holds.
 */
package com.lordeza.jcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.adapters.MyPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ActualitesActivityTest {

    @Test
    public void theNewsAreListedAndATapOpensTheNewsWithItsGalleryAndItsVideo() throws Exception {
        // the gallery's first image is one that the server does not have
        Ecrans.serveurAvec(new String(Files.readAllBytes(Paths.get("stubs/serveur/donnees.json")), StandardCharsets.UTF_8)
                .replace("\"galerie\": [\"images/galerie1.png\"", "\"galerie\": [\"images/absente.png\""));
        ActualitesActivity actualites = Robolectric.buildActivity(ActualitesActivity.class).setup().get();
        final ListView liste = ouvrirLaListe(actualites);
        // The clock must advance because the image loader delivers its bitmaps after a delay. Row
        // 3's background serves as the sign that the list's images have arrived.
        Ecrans.attendreEnAvancant(() -> liste.getChildAt(3).findViewById(R.id.imageAct).getBackground() instanceof BitmapDrawable);
        assertEquals("Palmarès : les Tanit de l'édition 2016", texte(liste.getChildAt(0), R.id.titre));
        assertEquals("2016-11-05", texte(liste.getChildAt(0), R.id.date));
        assertEquals("22:00", texte(liste.getChildAt(0), R.id.time));
        // Rows 0 and 1 carry different times, which shows that each row splits its own date and
        // time.
        assertEquals("11:30", texte(liste.getChildAt(1), R.id.time));

        // Row 2 is the news item that has both a gallery and a video.
        final ActualitesDetailsActivity details = taper(actualites, liste, 2);
        assertEquals("Cérémonie d'ouverture au Colisée", texte(details, R.id.titreActus));
        assertEquals("Le festival s'est ouvert vendredi soir avec La Nuit des lampions, en présence de l'équipe du film.",
                texte(details, R.id.descActus));
        assertEquals("2016-10-28", texte(details, R.id.date));
        assertEquals("20:00", texte(details, R.id.time));
        // four images, three a page
        final ViewPager galerie = (ViewPager) details.findViewById(R.id.pagerActus);
        assertEquals(View.VISIBLE, galerie.getVisibility());
        // Four images at three a page give two pages: three on the first, one on the second.
        assertEquals(2, galerie.getAdapter().getCount());
        final MyPagerAdapter pages = (MyPagerAdapter) galerie.getAdapter();
        final View premiere = pages.getItem(0).getView();
        // The missing first image leaves image1 of the first page GONE. The other three slots
        // receive bitmaps, including image1 of the second page.
        Ecrans.attendreEnAvancant(() -> ((ImageView) details.findViewById(R.id.imageActus)).getDrawable() instanceof BitmapDrawable
                && premiere.findViewById(R.id.image1).getVisibility() == View.GONE
                && premiere.findViewById(R.id.image2).getBackground() instanceof BitmapDrawable
                && premiere.findViewById(R.id.image3).getBackground() instanceof BitmapDrawable
                && pages.getItem(1).getView().findViewById(R.id.image1).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, premiere.findViewById(R.id.image2).getVisibility());
        // The second page holds only the fourth image, so its second slot stays hidden.
        assertEquals(View.GONE, pages.getItem(1).getView().findViewById(R.id.image2).getVisibility());

        details.findViewById(R.id.btnPlay).performClick();
        Intent video = shadowOf(details).getNextStartedActivity();
        assertEquals(Youtube_activity.class.getName(), video.getComponent().getClassName());
        assertEquals("Jcc2016Ouv1", video.getStringExtra("video"));
        // The started intent is replayed into a real Youtube_activity to check the URL it loads,
        // not just the extra it was given.
        Youtube_activity lecteur = Robolectric.buildActivity(Youtube_activity.class, video).setup().get();
        // VimeoActivity sets a bare WebView as the content view, so it is the only child of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) lecteur.findViewById(android.R.id.content)).getChildAt(0);
        // The "video" extra is appended to YouTube's embed path by the lienVideo override.
        assertEquals("https://www.youtube.com/embed/Jcc2016Ouv1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNewsWithNoGalleryAndNoVideoHidesThePagerAndThePlayButton() throws Exception {
        Ecrans.serveur();
        ActualitesActivity actualites = Robolectric.buildActivity(ActualitesActivity.class).setup().get();
        // With newest first, row 3 is the last news item, the one with neither gallery nor video.
        ActualitesDetailsActivity details = taper(actualites, ouvrirLaListe(actualites), 3);
        assertEquals("Le programme complet est en ligne", texte(details, R.id.titreActus));
        assertEquals(View.GONE, details.findViewById(R.id.pagerActus).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnPlay).getVisibility());
    }

    @Test
    public void aGalleryEntryWithNoImageShowsThePagesBeforeIt() throws Exception {
        Ecrans.serveur();
        // Four gallery entries whose last one has no image: three images fill page 0. A single
        // page is expected, so the entry without an image ends the pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActualitesDetailsActivity.class)
                .putExtra("titre", "Galerie").putExtra("image", "images/galerie1.png").putExtra("description", "")
                .putExtra("date", "2016-10-28 20:00:00").putExtra("youtube_key", "")
                .putExtra("liste_gallery", "[{\"image\": \"images/galerie1.png\"}, {\"image\": \"images/galerie1.png\"}, "
                        + "{\"image\": \"images/galerie1.png\"}, {}]");
        final ActualitesDetailsActivity details = Robolectric.buildActivity(ActualitesDetailsActivity.class, intent).setup().get();
        final ViewPager galerie = (ViewPager) details.findViewById(R.id.pagerActus);
        // Waits only until the first page's view exists, because the count is fixed once the
        // adapter is filled.
        Ecrans.attendreEnAvancant(() -> ((MyPagerAdapter) galerie.getAdapter()).getItem(0).getView() != null);
        assertEquals(1, galerie.getAdapter().getCount());
    }

    /** Waits for the four rows of the news list (newest first). */
    private static ListView ouvrirLaListe(ActualitesActivity actualites) throws Exception {
        final ListView liste = (ListView) actualites.findViewById(R.id.list);
        // No clock advance is needed here, since the rows come from the server answer and not from
        // a delayed task.
        Ecrans.attendre(() -> liste.getChildCount() == 4);
        return liste;
    }

    /** Taps the row at that position and opens the screen that it starts. */
    private static ActualitesDetailsActivity taper(ActualitesActivity actualites, ListView liste, int position) {
        // The shadow click goes through the list's item listener, which starts the detail screen.
        // getNextStartedActivity then returns the intent it sent.
        shadowOf(liste).performItemClick(position);
        Intent nouvelle = shadowOf(actualites).getNextStartedActivity();
        assertEquals(ActualitesDetailsActivity.class.getName(), nouvelle.getComponent().getClassName());
        return Robolectric.buildActivity(ActualitesDetailsActivity.class, nouvelle).setup().get();
    }

    private static String texte(ActualitesDetailsActivity activity, int id) {
        // Searches the whole decor view so ids anywhere in the window are found.
        return texte(activity.getWindow().getDecorView(), id);
    }

    private static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }
}
