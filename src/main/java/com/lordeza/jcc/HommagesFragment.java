/*
 * Fetches a JSON array of categories from a web API and builds a vertical list from it. Each
 * category becomes a titled block made of rows, and each row holds up to three film slots taken
 * from that category's "film" array. onCreateView inflates the layout, sends an analytics screen
 * view and calls LoadFilms. LoadFilms issues a Volley request, and its callback rebuilds
 * layout_content and hands each film to setValues, which fills one slot, loads its poster
 * asynchronously and wires a click that opens a detail activity. On a network failure, an empty
 * response or bad JSON, snackbarErreur shows a persistent message whose retry action calls
 * LoadFilms again.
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

public class HommagesFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view set in onCreateView; every lookup here goes through it, including those made later
     * in network and image callbacks.
     */
    View parentView;
    /**
     * Built from the activity in onCreateView and used by the response callback to inflate
     * category blocks and rows, so it must be set before LoadFilms runs.
     */
    LayoutInflater inflater;
    public boolean show = false;
    /**
     * App-wide Volley image loader taken from AppController; every poster request in setValues
     * goes through it.
     */
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_hommage, container, false);

        // The tracker comes from the application context cast to AppController; if it is null the
        // screen view is skipped instead of failing.
        Tracker t = ((AppController)getActivity().getApplicationContext()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        if(t != null) {
            t.setScreenName(" Les Hommages des  JCC ");
            t.send( new HitBuilders.ScreenViewBuilder().build());
        }

        this.inflater = LayoutInflater.from(getActivity());
        imageLoader = AppController.getInstance().getImageLoader();

        // Loading starts on every view creation, so recreating the view fetches the list again.
        LoadFilms();
        return parentView;
    }

    /**
     * The bar stays up until dismissed or its action is tapped. The action shows a short
     * "Chargement" notice and reruns LoadFilms, which clears and rebuilds the content on success.
     */
    private void snackbarErreur(String message)
    {
        Snackbar snackbarErreur = Snackbar.make(parentView.findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                        LoadFilms();
                    }
                });
        snackbarErreur.setActionTextColor(Color.RED );
        View snackbarErreurView = snackbarErreur.getView();
        // Reaches into the Snackbar's own message view by the design library id to recolour the
        // text; the action text colour is set separately just above.
        TextView textView = (TextView)snackbarErreurView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * Fills slot 1, 2 or 3 of a row view with one film and attaches that slot's click listener;
     * any other position sets nothing.
     */
    private void setValues(final View vi, String titre, String realisateur, final String image, String id_film, int position)
    {
        // The three cases differ only in the ids they target: nom, realisateur, id_film and
        // affiche, with the suffix 1, 2 or 3.
        switch (position)
        {
            case 1:
                ((TextView)vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film1)).setText(id_film);

                // A non-empty image name is appended to the server base path and fetched
                // asynchronously; an empty one shows the default programme poster at once.
                if (image.length()>0) {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        // Load errors are ignored, so the ImageView keeps whatever it already
                        // shows.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can call onResponse first with a null bitmap
                            // while the download is pending, then again with the bitmap; the null
                            // check skips the first call.
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche1))
                                        .setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
                else
                    ((ImageView)vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                break;

            case 2:
                ((TextView)vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film2)).setText(id_film);

                if (image.length()>0)
                {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche2))
                                        .setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
                else
                    ((ImageView)vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);
                break;

            case 3:
                ((TextView)vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film3)).setText(id_film);
                if (image.length()>0)
                {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche3))
                                        .setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
                else
                    ((ImageView)vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                break;
        }

        // Only the filled slot gets a listener, so its own film's image decides whether
        // FilmActivity or ProgrammeCMActivity opens.
        if (position == 1)
        vi.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the image captured when the slot was filled. With an image it opens
                // FilmActivity; without one it opens ProgrammeCMActivity with the extra "cm" set
                // to "true". Both branches pass the id and title read back from this slot's text
                // views, which setValues has just filled.
                if (image.length()>0) {
                    String id = ((TextView)vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
                else
                {
                    String id = ((TextView)vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });

        if (position == 2)
        vi.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as slot 1, reading the views with suffix 2.
                if (image.length()>0) {
                    String id = ((TextView)vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
                else
                {
                    String id = ((TextView)vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });

        if (position == 3)
        vi.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as slot 1, reading the views with suffix 3.
                if (image.length()>0) {
                    String id = ((TextView)vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
                else
                {
                    String id = ((TextView)vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView)vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the progress bar and queues the request; all UI work happens in the Volley callbacks,
     * and both callbacks hide the bar again.
     */
    private void LoadFilms()
    {
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10/JCC/index.php/api/getfilm_hommage";
        JsonArrayRequest jreq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array is treated as an error, like a JSON failure, and leaves
                        // the previous content on screen.
                        if (response.length() > 0) {

                            try {
                                ((LinearLayout)parentView.findViewById(R.id.layout_content)).removeAllViews();

                                // Each element must be an object with a "film" array and a
                                // "libelle_categorie" string; a missing key throws JSONException
                                // and ends the loop in the catch below.
                                for (int j = 0; j < response.length(); j++) {
                                    View item_categorie = inflater.inflate(R.layout.item_hommage_categorie, null);

                                    JSONObject categorie = response.getJSONObject(j);

                                    JSONArray ja = categorie.getJSONArray("film");

                                    // A category with an empty film list is still added, but it
                                    // has no rows and its title is not set or made visible.
                                    if (ja.length()>0)
                                    {
                                        ((LinearLayout)item_categorie.findViewById(R.id.layoutLM)).removeAllViews();

                                        // Steps by three, one row per step. For 7 films, i takes
                                        // 0, 3 and 6; at i = 6 only slot 1 is filled, and slots 2
                                        // and 3 get transparent backgrounds.
                                        for (int i = 0; i < ja.length(); i+=3) {

                                            JSONObject jo = ja.getJSONObject(i);

                                            View vi = inflater.inflate(R.layout.item_films, null);

                                            ((LinearLayout)item_categorie.findViewById(R.id.layoutLM)).addView(vi);

                                            ((TextView)item_categorie.findViewById(R.id.txtLM)).setText(categorie.getString("libelle_categorie"));
                                            item_categorie.findViewById(R.id.txtLM).setVisibility(View.VISIBLE);

                                            // Recuperation du premier film
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1);

                                            // RECUPERATION DE SECOND FILM
                                            if (i + 1 < ja.length()) {
                                                jo = ja.getJSONObject(i + 1);
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2);
                                            } else {
                                                // An unused slot keeps its layout's default content
                                                // and gets no click listener; only its background is
                                                // cleared.
                                                vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                            }

                                            // RECUPERATION DU TROISIEME FILM
                                            if (i + 2 < ja.length()) {
                                                jo = ja.getJSONObject(i + 2);
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3);
                                            } else {
                                                vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                            }
                                        }
                                    }

                                    ((LinearLayout)parentView.findViewById(R.id.layout_content)).addView(item_categorie);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The progress bar is still hidden below after this, since the
                                // catch falls through to it.
                                snackbarErreur(Const.msgErreur);
                            }
                        }
                        else
                            snackbarErreur(Const.msgErreur);

                        // Reached after the success, empty and exception paths alike.
                        parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures use a different message from the empty-response and
                // parse cases.
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });

        // Queued under the tag "jarray_req" on the app-wide Volley queue held by AppController.
        AppController.getInstance().addToRequestQueue(jreq, "jarray_req");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported for the host activity, paired with this fragment's own
        // onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
