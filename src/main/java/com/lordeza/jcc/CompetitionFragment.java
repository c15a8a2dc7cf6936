/*
 * Loads the official-competition film list with one JSON request and lays it out in four sections,
 * each made of rows holding up to three films. onCreateView inflates the root view, sends a
 * screen-view hit, gets the shared image loader and calls LoadFilms. LoadFilms queues the request.
 * Its success handler walks the arrays lm, pp, cm and ccp in that order and hands each film to
 * setValues. setValues fills one slot of a row, loads its poster and wires a click that opens
 * FilmActivity or ProgrammeCMActivity. On failure, snackbarErreur shows a message with a retry
 * action that calls LoadFilms again; parentView, inflater, imageLoader and req are the state these
 * steps share.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a View.OnClickListener, but film slots are clicked through the anonymous listeners
 * that setValues attaches.
 */
public class CompetitionFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView. The section layouts, the headers, the progress bar and
     * the snackbar anchor are all looked up through it, so it must be set before LoadFilms runs.
     */
    View parentView;
    /**
     * Holds an inflater built from the hosting activity and is used to inflate each item_films
     * row. The response handler builds it again before the pp, cm and ccp sections.
     */
    LayoutInflater inflater;
    public boolean show = false;
    /**
     * Comes from the AppController singleton, so every poster request in every slot goes through
     * the same loader.
     */
    private ImageLoader imageLoader;
    // the request under way, cancelled when the view goes
    private JsonObjectRequest req;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        parentView = inflater.inflate(R.layout.fragment_competition, container, false);

        // The tracker comes from the application context cast to AppController. If it is null, the
        // screen-view hit is skipped rather than failing.
        Tracker mTracker = ((AppController) getActivity().getApplicationContext()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(" Les film de la competition officielle des  JCC ");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The inflater parameter hides the field of the same name, so the field is set explicitly
        // here from the activity.
        this.inflater = LayoutInflater.from(getActivity());

        imageLoader = AppController.getInstance().getImageLoader();

        // Must follow the assignments above, because LoadFilms and its callbacks read parentView,
        // inflater and imageLoader.
        LoadFilms();

        return parentView;
    }

    /**
     * The indefinite snackbar stays until it is dismissed or its action is tapped. The retry shows
     * a long "Chargement" snackbar and calls LoadFilms again, which shows the progress bar and
     * replaces req.
     */
    private void snackbarErreur(String message) {
        Snackbar snackbarErreur = Snackbar.make(parentView.findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE).setAction("Réessayer", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                LoadFilms();
            }
        });
        snackbarErreur.setActionTextColor(Color.RED);
        View sbView = snackbarErreur.getView();
        // snackbar_text is the message view inside the design library's snackbar layout; the
        // message is coloured yellow and the action red.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * Fills one of the three slots of a row inflated from item_films. Position 1, 2 or 3 picks the
     * slot and gets that slot's click listener; any other value fills nothing. An empty
     * image shows the affiche_programme placeholder instead of loading a poster.
     */
    private void setValues(final View vi, final String titre, final String realisateur, final String image, final String id_film, int position, final int CM) {
        // Each case writes to its own set of view ids (nom1/2/3, realisateur1/2/3, id_film1/2/3,
        // affiche1/2/3), so three calls with positions 1 to 3 fill one row without overlap.
        switch (position) {
            case 1:
                ((TextView) vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
                if (image.length() > 0) {
                    Log.e("imageeee", "url = " + image);
                    // The image field is a path appended to a fixed server base. Volley's
                    // ImageLoader can call onResponse at once with a null bitmap when the image is
                    // not cached, then again once it is loaded; the null check skips that first
                    // call.
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
                            }
                        }


                        // If loading fails, the slot keeps whatever image the item_films layout
                        // already shows.
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } else
                    ((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                break;
            // Same as slot 1, writing to the second slot's views, without the log line.
            case 2:
                ((TextView) vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
                // For an empty image the else branch shows the placeholder; otherwise the poster
                // arrives later through the listener.
                if (image.length() > 0)
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
                            }

                        }

                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                else
                    ((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);
                break;
            // Same as slot 1, writing to the third slot's views.
            case 3:
                ((TextView) vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
                if (image.length() > 0)
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
                            }
                        }

                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                else
                    ((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                break;
        }

        // Only the filled slot gets a listener, capturing its own film's image and CM.
        if (position == 1)
        vi.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and title are read from the slot's text views at click time, not from the
                // parameters. A non-empty image opens FilmActivity. An empty image with CM 0 does
                // nothing on click.
                if (image.length() > 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "");
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Slot 2 branches the same way as slot 1 but reads id_film2 and nom2.
        if (position == 2)
        vi.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image.length() > 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("cm", "true");
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Slot 3 branches the same way but reads id_film3 and nom3.
        if (position == 3)
        vi.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image.length() > 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else if (CM == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            }
        });

    }

    /**
     * Sends one request for all sections. Every call builds a new request and stores it in req, so
     * only the latest one can be cancelled from onDestroyView.
     */
    private void LoadFilms() {
        // Hidden again at the end of the success handler, after any JSONException, and in the
        // error listener.
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10/JCC/index.php/api/get_film_par_categorie";
        // A null body makes Volley's JsonObjectRequest send a GET. Both callbacks run on the main
        // thread, so they may change views directly.
        req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false status shows the server's message field. A missing status or message
                    // key throws a JSONException, which falls back to the generic error text.
                    if (response.getBoolean("status")) {
                        // Each inflated row holds up to three films
                        JSONArray ja = response.getJSONArray("lm");
                        // An empty array leaves the section untouched. A non-empty one clears the
                        // section first, so a retry does not stack rows twice.
                        if (ja.length() > 0) {
                            ((LinearLayout) parentView.findViewById(R.id.layoutLM)).removeAllViews();
                            // For example, with 7 films i takes the values 0, 3 and 6, giving rows
                            // [0,1,2], [3,4,5] and [6]; in the last row slots 2 and 3 stay empty.
                            for (int i = 0; i < ja.length(); i += 3) {
                                JSONObject jo = ja.getJSONObject(i);
                                // Inflated with no parent, so addView gives the row the
                                // LinearLayout's default layout params.
                                final View vi = inflater.inflate(R.layout.item_films, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutLM)).addView(vi);
                                // The section header becomes visible once the section has at least
                                // one row; setting it on each pass is harmless.
                                parentView.findViewById(R.id.txtLM).setVisibility(View.VISIBLE);
                                // Slot 1 is always filled because i is below the length. CM 0
                                // means a film with a poster opens FilmActivity, and one without a
                                // poster does nothing when tapped.
                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1, 0);
                                if (i + 1 < ja.length()) {
                                    jo = ja.getJSONObject(i + 1);
                                    setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2, 0);
                                } else
                                    vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                if (i + 2 < ja.length()) {
                                    jo = ja.getJSONObject(i + 2);
                                    setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3, 0);
                                } else
                                    vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);

                            }
                        }
                        // Sections are read in a fixed order. If a key is missing, the
                        // JSONException stops the remaining sections, while those already built
                        // stay on screen.
                        ja = response.getJSONArray("pp");
                        if (ja.length() > 0) {
                            // The inflater is rebuilt from the current activity before this
                            // section is inflated.
                            inflater = LayoutInflater.from(getActivity());
                            ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).removeAllViews();
                            for (int i = 0; i < ja.length(); i += 3) {
                                JSONObject jo = ja.getJSONObject(i);
                                final View vi = inflater.inflate(R.layout.item_films, null);
                                ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).addView(vi);
                                parentView.findViewById(R.id.txt1euv).setVisibility(View.VISIBLE);
                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1, 0);
                                if (i + 1 < ja.length()) {
                                    jo = ja.getJSONObject(i + 1);
                                    setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2, 0);
                                } else
                                    vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                if (i + 2 < ja.length()) {
                                    jo = ja.getJSONObject(i + 2);
                                    setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3, 0);
                                } else
                                    vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);

                            }
                        }
                        // cm entries have no poster. Passing "" makes setValues show the
                        // placeholder and send taps to ProgrammeCMActivity (CM 1), and the id
                        // comes from id_film instead of id.
                        ja = response.getJSONArray("cm");
                        if (ja.length() > 0) {
                            inflater = LayoutInflater.from(getActivity());
                            ((LinearLayout) parentView.findViewById(R.id.layoutCM)).removeAllViews();
                            for (int i = 0; i < ja.length(); i += 3) {
                                JSONObject jo = ja.getJSONObject(i);
                                final View vi = inflater.inflate(R.layout.item_films, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutCM)).addView(vi);
                                parentView.findViewById(R.id.txtCM).setVisibility(View.VISIBLE);
                                // The director line shows the count instead, e.g. a total_cm of
                                // "4" is displayed as "4 CM".
                                setValues(vi, jo.getString("titre"), jo.getString("total_cm") + " CM", "", jo.getString("id_film"), 1, 1);

                                if (i + 1 < ja.length()) {
                                    jo = ja.getJSONObject(i + 1);
                                    setValues(vi, jo.getString("titre"), jo.getString("total_cm") + " CM", "", jo.getString("id_film"), 2, 1);
                                } else
                                    vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                if (i + 2 < ja.length()) {
                                    jo = ja.getJSONObject(i + 2);
                                    setValues(vi, jo.getString("titre"), jo.getString("total_cm") + " CM", "", jo.getString("id_film"), 3, 1);
                                } else
                                    vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);

                            }
                        }
                        // ccp entries read their count from total_cp, also with the " CM" suffix,
                        // and pass CM 2, so taps send an empty cm extra.
                        ja = response.getJSONArray("ccp");
                        if (ja.length() > 0) {
                            inflater = LayoutInflater.from(getActivity());
                            ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).removeAllViews();
                            for (int i = 0; i < ja.length(); i += 3) {
                                JSONObject jo = ja.getJSONObject(i);
                                final View vi = inflater.inflate(R.layout.item_films, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).addView(vi);
                                parentView.findViewById(R.id.txtCCP).setVisibility(View.VISIBLE);
                                setValues(vi, jo.getString("titre"), jo.getString("total_cp") + " CM", "", jo.getString("id_film"), 1, 2);

                                if (i + 1 < ja.length()) {
                                    jo = ja.getJSONObject(i + 1);
                                    setValues(vi, jo.getString("titre"), jo.getString("total_cp") + " CM", "", jo.getString("id_film"), 2, 2);
                                } else
                                    vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                if (i + 2 < ja.length()) {
                                    jo = ja.getJSONObject(i + 2);
                                    setValues(vi, jo.getString("titre"), jo.getString("total_cp") + " CM", "", jo.getString("id_film"), 3, 2);
                                } else
                                    vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);

                            }
                        }
                    } else {
                        // The server's own message is shown, with the retry action.
                        snackbarErreur(response.getString("message"));
                    }
                } catch (JSONException e) {
                    // Bad or missing JSON fields show the generic error text from Const. Rows
                    // built before the failure remain.
                    snackbarErreur(Const.msgErreur);
                    e.printStackTrace();
                }
                // Runs after the try and after the catch, so the spinner goes away whatever the
                // parse result.
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures reach this listener instead of the response handler and
                // show the connection-error text from Const.
                error.printStackTrace();
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
        // The request is tagged and queued through the AppController singleton. The reference
        // stays in req for onDestroyView.
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }


    /**
     * No view id is handled here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * Reports the hosting activity's start to Google Analytics whenever this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    /**
     * Reports the hosting activity's stop to match the start reported in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * The answer fills this view and reads the activity: a request still under way when the view
     * goes is cancelled, and onCreateView sends it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // req is already set here, because onCreateView always calls LoadFilms, which assigns it
        // before returning.
        req.cancel();
    }
}
