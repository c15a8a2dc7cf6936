/*
 * Lists anniversary films grouped by category, fetched as a JSON array from the server's
 * getfilm_50_anniversaire endpoint. onCreateView inflates the layout, reports a screen view and
 * calls LoadFilms, which queues a Volley request; on success it rebuilds the content layout with
 * one category view per entry, each holding rows of up to three films. setValues fills one slot of
 * a row with title, director, id and poster, and attaches a click listener that opens
 * FilmActivity, or ProgrammeCMActivity with cm "true" when the film has no image. An empty
 * response, bad JSON or a network error shows a snackbar whose retry calls LoadFilms again.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnniversaireFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view set in onCreateView; LoadFilms, its callbacks and snackbarErreur all search it by
     * id, so they rely on onCreateView having run first.
     */
    View parentView;
    /**
     * Taken from the activity and used in the response callback to inflate the category and film
     * views.
     */
    LayoutInflater inflater;
    private ImageLoader imageLoader;

    public boolean show = false;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AnniversaireFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain content, progress_bar and layout_content, the ids
        // LoadFilms and snackbarErreur look up.
        parentView = inflater.inflate(R.layout.fragment_hommage, container, false);
        this.inflater = LayoutInflater.from(getActivity());

        imageLoader = AppController.getInstance().getImageLoader();

        //Get tracker.

        Tracker tracker = ((AppController) getActivity().getApplicationContext()).getTracker(AppController.TrackerName.APP_TRACKER);

        // Set screen name.
        // Where path is a String representing the screen name.
        if (tracker != null) {
            // Reported screen name; the send below happens only when the application returns a
            // tracker.
            tracker.setScreenName(" Films de l'Anniversaire  des jcc");

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The request answers asynchronously, so the callbacks run after parentView has been
        // returned and attached.
        LoadFilms();
        return parentView;
    }

    /**
     * Shows an error snackbar with a retry action.
     *
     * @param message
     */
    private void snackbarErreur(String message) {
            /*Show Snackbar*/
        Snackbar snackbarErreur = Snackbar
                .make(parentView.findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A short "Chargement" notice, then the whole list is requested and
                        // rebuilt again.
                        Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                        LoadFilms();
                    }
                });

        snackbarErreur.setActionTextColor(Color.RED);
        View sbView = snackbarErreur.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }
    //------------------------ AFFICHER LES FILMS ------------------------//

    private void setValues(final View vi, String titre, String realisateur, final String image, final String id_film, int position) {

        // The position picks slot 1, 2 or 3 of the row view vi; any other value matches no case
        // and no listener below, so nothing is filled.
        switch (position) {
            case 1:
                ((TextView) vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
                // An empty image string shows the bundled placeholder poster; any other value is
                // loaded from the server's JCC folder.
                if(image.length()>0) {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        // On a failed load the slot keeps whatever image its layout already shows.
                        @Override
                        public void onErrorResponse(VolleyError error) {


                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            // Skips Volley's first immediate call with no bitmap and sets the
                            // poster when the loaded bitmap arrives.
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
                            }

                        }
                    });
                }else  ((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                break;

            case 2:
                ((TextView) vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
                if(image.length()>0) {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
                            }

                        }
                    });
                }else  ((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);

                break;
            case 3:
                ((TextView) vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
                if(image.length()>0) {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
                            }

                        }
                    });
                }else  ((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                break;

        }

        /*Listener*/
        if (position == 1)
        vi.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image also decides where a tap leads: a film with a poster opens
                // FilmActivity with its code_film, one without opens ProgrammeCMActivity with
                // code_film and cm "true".
                if(image.length()>0) {
                    // The id is read back from the text view filled above, so it always matches
                    // the id_film passed for this slot.
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();

                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }else{
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();

                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Slot 2 follows the same rule: poster present means FilmActivity, no poster means
        // ProgrammeCMActivity with cm "true".
        if (position == 2)
        vi.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image.length()>0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();

                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }else{
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();

                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Slot 3 follows the same rule; slots left empty by LoadFilms never get a listener.
        if (position == 3)
        vi.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image.length()>0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();

                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }else{
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();

                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * The progress bar stays visible until the response or error callback hides it.
     */
    private void LoadFilms() {
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        //Query to get Data

        String url = "http://203.0.113.10/JCC/index.php/api/getfilm_50_anniversaire";

        /**Json Array Request*/

        final JsonArrayRequest jreq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array is treated like a failure and shows the generic error
                        // message.
                        if (response.length() > 0) {
                            try {
                                // Parsing json array response
                                // loop through each json object
                                ((LinearLayout) parentView.findViewById(R.id.layout_content)).removeAllViews();
                                // Each element is one category; every pass builds a new category
                                // view and adds it to layout_content at the end of the pass.
                                for (int j = 0; j < response.length(); j++) {
                                    View item_categorie = inflater.inflate(R.layout.item_hommage_categorie, null);
                                    JSONObject categorie = response.getJSONObject(j);
                                    // Each category needs a "film" array, and each film needs
                                    // titre, realisateur, image and id; a missing key throws
                                    // JSONException, so the current category is dropped while
                                    // those added before it stay on screen.
                                    JSONArray ja = categorie.getJSONArray("film");
                                    // A category with an empty film array is still added, but its
                                    // label is neither set nor made visible here.
                                    if (ja.length() > 0) {
                                        ((LinearLayout) item_categorie.findViewById(R.id.layoutLM)).removeAllViews();
                                        // Films are laid out three per row: with 5 films, i = 0
                                        // fills slots 1 to 3 with films 0, 1 and 2, and i = 3
                                        // fills slots 1 and 2 with films 3 and 4 and leaves slot 3
                                        // empty.
                                        for (int i = 0; i < ja.length(); i = i + 3) {
                                            JSONObject jo = ja.getJSONObject(i);
                                            View vi = inflater.inflate(R.layout.item_films, null);
                                            ((LinearLayout) item_categorie.findViewById(R.id.layoutLM)).addView(vi);
                                            ((TextView) item_categorie.findViewById(R.id.txtLM)).setText(categorie.getString("libelle_categorie"));
                                            item_categorie.findViewById(R.id.txtLM).setVisibility(View.VISIBLE);

                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1);
                                            if (i + 1 < ja.length()) {
                                                jo = ja.getJSONObject(i + 1);
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2);
                                            } else vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                            if (i + 2 < ja.length()) {
                                                jo = ja.getJSONObject(i + 2);
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3);
                                            } else vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                    }

                                    ((LinearLayout) parentView.findViewById(R.id.layout_content)).addView(item_categorie);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error keeps the views built so far and offers a retry,
                                // which clears layout_content and rebuilds everything.
                                snackbarErreur(Const.msgErreur);
                            }

                        } else {
                                snackbarErreur(Const.msgErreur);
                        }
                        // Runs after both the parsed and the empty-response paths, including after
                        // a caught parse error.
                        parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jreq, "jarray_req");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are reported against the host activity, not the fragment.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }


}
