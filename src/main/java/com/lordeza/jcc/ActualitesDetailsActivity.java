/*
 * Shows the detail screen for one news item, built only from the starting intent's extras: image
 * path, date, title, description, a YouTube link and a JSON array of gallery images. onCreate sets
 * up the side drawer and back button, derives the video key, fills texts and image through
 * setcontent, reports a screen view, then builds the gallery pager and fills it through
 * LoadGallery. A failed image load shows a snackbar whose retry runs setcontent again with the
 * same extras. The play button opens Youtube_activity with the derived key.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.GalerryPagerAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualitesDetailsActivity extends FragmentActivity implements View.OnClickListener {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    Bundle extras;
    public ImageLoader imageLoader;
    public ImageView image_actu;
    /**
     * Holds the text after the last "?v=" of the youtube_key extra; it is assigned only when that
     * extra is non-empty, otherwise it stays null.
     */
    String yout_key;
    private ArrayList<JSONObject> listResult_Gallery = new ArrayList<>();
    private ViewPager pager_Gallery;
    /**
     * The list shared with mPagerAdapter_Gallery; LoadGallery clears and refills it, so the
     * adapter sees the new pages without being rebuilt.
     */
    List<Fragment> fragments_Gallery;
    private GalerryPagerAdapter mPagerAdapter_Gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualite_detail);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world){};
        drawerLayout.setDrawerListener(drawerToggle);

        // The MenuLeft instance is not stored; it receives the menu view, the content view, the
        // drawer and both contexts at construction.
        new MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),this);
        findViewById(R.id.btn_retour).setOnClickListener(this);

        // Every later step reads from these extras, so the activity expects to be started with a
        // Bundle carrying youtube_key, image, date, titre, description and liste_gallery.
        extras = getIntent().getExtras();

        String url = extras.getString("youtube_key");
        if (url.length() > 0) {
            yout_key = url.substring(url.lastIndexOf("?v=") + 3);
        } else {

            // With no link the play button is hidden, so the key-based branch in onClick is not
            // reached through a visible button.
            findViewById(R.id.btnPlay).setVisibility(View.GONE);
            findViewById(R.id.btnPlay).setClickable(false);

        }

        Log.e("extraaaa",extras.getString("liste_gallery"));
        setcontent(extras.getString("image"),extras.getString("date"),extras.getString("titre"),extras.getString("description"));
        // Assigned after setcontent has already started the image load; the load callback looks
        // the view up by id itself and does not rely on this field.
        image_actu=(ImageView)findViewById(R.id.imageActus);
        //traker
        ((AppController) getApplication()).getTracker( AppController.TrackerName.APP_TRACKER);

        Tracker t = ((AppController)getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        // The news title is part of the screen name, so each item is reported as a separate
        // screen.
        t.setScreenName("Details Actualités: " + extras.getString("titre"));
        t.send(new HitBuilders.ScreenViewBuilder().build());


        //gallery
        fragments_Gallery = new Vector<>();
        // The adapter holds the same list that LoadGallery fills later. That is why
        // notifyDataSetChanged is enough to show the new pages.
        mPagerAdapter_Gallery = new GalerryPagerAdapter(super.getSupportFragmentManager(), fragments_Gallery);
        pager_Gallery = (ViewPager) super.findViewById(R.id.pagerActus);
        pager_Gallery.setAdapter(mPagerAdapter_Gallery);
        // Must run after the pager has its adapter, because LoadGallery calls
        // notifyDataSetChanged on it and may hide the pager.
        LoadGallery(extras.getString("liste_gallery"));
        findViewById(R.id.btnPlay).setOnClickListener(this);
    }

    /**
     * Date must contain a space, as in "2015-10-24 18:30:00". The date view gets "2015-10-24" and
     * the time view gets "18:30" (HH:mm), so "20:00:00" becomes "20:00". Without a space,
     * dateTime[1] throws.
     */
    public void setcontent(String image_actu, String Date, String titre, String description){
        Log.e("descccc",description);
        String[] dateTime = Date.split(" ");
        ((TextView) findViewById(R.id.date)).setText(dateTime[0]);
        ((TextView) findViewById(R.id.time)).setText(dateTime[1].substring(0, 5));

        ((TextView) findViewById(R.id.titreActus)).setText(titre);
        ((TextView) findViewById(R.id.descActus)).setText(description);
        imageLoader = AppController.getInstance().getImageLoader();
        // The image extra is a path relative to the server's JCC folder; the callbacks below
        // either set the bitmap or offer a retry.
        imageLoader.get("http://203.0.113.10/JCC/" + image_actu, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry in snackbarErreur calls setcontent again, which rewrites all texts and
                // requests the image a second time.
                snackbarErreur(Const.msgErreur);

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // Volley's ImageLoader first calls onResponse with isImmediate true and a null
                // bitmap when the image is not cached; the null check skips that call and waits
                // for the one carrying the bitmap.
                if (response.getBitmap() != null) {
                    ((ImageView) findViewById(R.id.imageActus)).setImageBitmap(response.getBitmap());

                }
            }
        });
    }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until the user taps the retry action or it is
     * replaced by another snackbar.
     */
    private void snackbarErreur(String message) {
            /*Show Snackbar*/
        Snackbar snackbarErreur = Snackbar
                .make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                        // The retry rereads the original extras, so it repeats exactly the first
                        // request.
                        setcontent(extras.getString("image"),extras.getString("date"),extras.getString("titre"),extras.getString("description"));

                    }
                });

        snackbarErreur.setActionTextColor(Color.RED);
        View sbView = snackbarErreur.getView();
        // Looks up the snackbar's message view by the design library's id so its text can be
        // recolored yellow.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }
    /**
     * Splits the gallery JSON array into pages of up to three images. For example, 7 entries give
     * pages of 3, 3 and 1. Only "image1" is always present in a page's arguments. An empty array
     * hides the pager. Invalid JSON is only logged; the pages read before it stay, and the
     * adapter is told of them.
     */
    public void LoadGallery(String liste_gallery) {
        try {
            JSONArray ja = new JSONArray(liste_gallery);
            if (ja.length() > 0) {
                Log.e("length", "length ja : " + ja.length() + " : " + ja.toString());
                // Clearing first means a second call replaces the pages instead of appending to
                // them.
                fragments_Gallery.clear();
                // up to three images per page
                for (int i = 0; i < ja.length(); i = i + 3) {
                    Bundle bun = new Bundle();

                    // A missing "image" key throws JSONException here, ending the loop; the pages
                    // added for earlier indexes stay in the list.
                    String image1 = ja.getJSONObject(i).getString("image");
                    bun.putString("image1", image1);
                    // With 5 entries, the page for i = 3 gets image1 and image2, and this check
                    // for image3 fails because 5 is not less than 5.
                    if (i + 1 < ja.length()) {
                        String image2 = ja.getJSONObject(i + 1).getString("image");
                        bun.putString("image2",image2);
                    }

                    if (i + 2 < ja.length()) {
                        String image3 = ja.getJSONObject(i + 2).getString("image");
                        bun.putString("image3",image3);
                    }
                    GalleryFragment frag0 = new GalleryFragment();
                    frag0.setArguments(bun);
                    fragments_Gallery.add(frag0);

                }
                Log.e("length", "length fragments : " + fragments_Gallery.size());
                mPagerAdapter_Gallery.notifyDataSetChanged();
            } else {
                Log.e("pager ", " visibility gone");
                // Only the pager is hidden; the fragment list keeps whatever it held, which is
                // empty on the first call from onCreate.
                pager_Gallery.setVisibility(View.GONE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            mPagerAdapter_Gallery.notifyDataSetChanged();

        }


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retour:
                finish();
                break;
            case R.id.btnPlay:
                // Starts the player only for a non-empty key; a link ending in "?v=" yields "" and
                // is ignored here.
                if (yout_key.length()>0) {
                    Log.e("youtube key", yout_key);
                    Intent intent = new Intent(this, Youtube_activity.class);
                    intent.putExtra("video", yout_key);
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and the matching stop to analytics so the activity's visible time is
        // recorded.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
