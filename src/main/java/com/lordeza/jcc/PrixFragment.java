/*
 * Fetches the festival's prize list as JSON and lays it out as five sections of tappable rows.
 * onCreateView inflates the screen, logs a screen view and calls LoadPrix, which shows the spinner
 * and queues one Volley request. On success the listener checks "status", then walks the arrays
 * "or", "argent", "bronze", "autre" and "paralelle" in that order, filling each section's
 * container with item_prix rows. Each row takes its text and picture from the first film or actor
 * entry picked by the prize's ids, loads the picture asynchronously and opens EditoActivity when
 * tapped. Either failure path shows a persistent snackbar whose retry action calls LoadPrix again.
 * The callbacks run after onCreateView returns and read the shared fields parentView, inflater and
 * imageLoader, so those are set before LoadPrix runs, and onDestroyView cancels the request held
 * in req.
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
 * A support-library Fragment, so getActivity() gives the host activity used for analytics,
 * inflation and starting EditoActivity; it returns null while the fragment is not attached.
 */
public class PrixFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflates the item_prix rows inside the response callback. onCreateView sets it, and the
     * silver, bronze, other and parallel sections reset it from the current activity before use.
     * The gold section uses whatever value the field holds at that moment.
     */
    LayoutInflater inflater;
    /**
     * Volley ImageLoader from the application object, shared by every row's picture request.
     */
    private ImageLoader imageLoader;
    // the request under way, cancelled when the view goes
    private JsonObjectRequest req;
    /**
     * Root of the inflated layout. Every findViewById in the snackbar and response callbacks goes
     * through it, so it must be assigned before LoadPrix runs, because LoadPrix touches the
     * progress bar straight away.
     */
    View parentView;
    public boolean show=false;

    /**
     * Inflates the screen, reports a screen view to analytics and starts the first load. The view
     * is only returned once the request is queued, so the spinner shown by LoadPrix is part of the
     * first layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_jurys, container, false);

        // The cast needs the application class to be AppController; any other application class
        // would throw ClassCastException here.
        Tracker mTracker = ((AppController) getActivity().getApplicationContext()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        // getTracker may hand back null, and in that case the screen view is simply not reported.
        if (mTracker != null) {
            mTracker.setScreenName("Les prix des JCC");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // this. is required because the parameter with the same name hides the field; the field is
        // what the response callback reads later.
        this.inflater =  LayoutInflater.from(getActivity());

        // Set before LoadPrix because the response callback requests every row picture through
        // this loader.
        imageLoader = AppController.getInstance().getImageLoader();
        // Runs after parentView is assigned: LoadPrix immediately looks up progress_bar inside it.
        LoadPrix();


        return parentView;
    }

    /**
     * Shows an error bar that stays until it is dismissed. Its "Réessayer" action runs LoadPrix
     * again, which can run as often as the user taps it.
     */
    private void snackbarErreur(String message) {

        // Anchored on the content view of this fragment's layout. LENGTH_INDEFINITE keeps the bar
        // on screen until the user taps the action or it is dismissed some other way.
        Snackbar snackbarErreur = Snackbar
                .make(parentView.findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a Snackbar action also dismisses the error bar. This short
                        // "Chargement" bar then stands in while the new request runs, and LoadPrix
                        // shows the spinner again and replaces req.
                        final Snackbar snackbarRetry = Snackbar
                                .make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG);
                        snackbarRetry.show();
                        LoadPrix();

                    }
                });

        // Changing action button text color
        snackbarErreur.setActionTextColor(Color.RED);

        // Changing message text color
        View sbView = snackbarErreur.getView();
        // The design library's snackbar_text id is the only way to reach the message TextView,
        // since Snackbar itself offers no setter for the message colour.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * Starts one load of the prize list. It shows the spinner, builds the request with a success
     * listener and an error listener, and queues it. Each listener hides the spinner as its last
     * step. Each call overwrites req with the newest request.
     */
    private void LoadPrix() {

        // The spinner stays visible until one of the two listeners below sets it back to GONE.
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // The body passed below is null, which makes Volley's JsonObjectRequest send a GET to this
        // fixed endpoint.
        String url = "http://203.0.113.10/JCC/index.php/api/get_liste_prix";
        // Logged at error level, so it shows under the default logcat filter.
        Log.e("url prix ", " prix :"+url);
        // making fresh volley request and getting json
        req = new JsonObjectRequest(
                url, null, new com.android.volley.Response.Listener<JSONObject>() {


            // Volley delivers this on the main thread, so the views can be changed directly. The
            // whole parse sits in one try block.
            @Override
            public void onResponse(JSONObject response) {
                // Any JSONException from a missing key or a wrong type in any section jumps to the
                // catch below. Rows already added stay on screen, later sections are skipped, and
                // the generic error bar is shown.
                try {
                    // getBoolean throws if "status" is missing, which also lands in the catch. A
                    // false status skips every section and shows the server's own message instead.
                    if (response.getBoolean("status")) {

                        JSONArray ja;

                        // The silver, bronze, other and parallel arrays are read after this
                        // block, so they are filled even when "or" is empty.
                        ja = response.getJSONArray("or");
                        // With an empty gold array the container and its header stay as they were,
                        // so rows from an earlier load are kept.
                        if (ja.length() > 0) {
                            ((LinearLayout) parentView.findViewById(R.id.layoutLM)).removeAllViews();
                            ((TextView) parentView.findViewById(R.id.txtLM)).setText("TANIT D'OR");
                            // The header is only made visible once there is at least one prize to
                            // list under it.
                            parentView.findViewById(R.id.txtLM).setVisibility(View.VISIBLE);
                            // One item_prix row per prize, in server order. removeAllViews above
                            // keeps a retry from duplicating rows.
                            for (int i = 0; i < ja.length(); i++) {
                                // No parent is passed, so any layout_ attributes on the item's
                                // root are dropped and the LinearLayout applies its own defaults
                                // when the row is added.
                                final View vi = inflater.inflate(R.layout.item_prix, null);

                                ((LinearLayout) parentView.findViewById(R.id.layoutLM)).addView(vi);

                                // Declared final so the click listener below can capture this
                                // prize object.
                                final JSONObject jo = ja.getJSONObject(i);

                                ((TextView) vi.findViewById(R.id.designation)).setText(jo.getString("type_prix"));

                                // Film branch. It runs when id_acteur is "0" or id_film is not
                                // "0". Example: id_film "12", id_acteur "0" runs only this branch.
                                // id_film "0", id_acteur "7" skips it, since both tests are false.
                                // Both ids "0", or both non-zero, make this branch and the actor
                                // branch below run.
                                if (jo.getString("id_acteur").equals("0") || !jo.getString("id_film").equals("0") ) {
                                    // getString throws when "info_film" is absent, which aborts
                                    // the whole parse through the outer catch.
                                    jo.getString("info_film");
                                    final JSONArray ja_film = jo.getJSONArray("info_film");
                                    // An empty info_film array leaves the row with only its
                                    // type_prix text and no picture request.
                                    if (ja_film.length() > 0) {
                                        // Only the first film entry is used; any others in the
                                        // array are ignored.
                                        JSONObject i_film = ja_film.getJSONObject(0);
                                        Log.e("film", String.valueOf(i_film));

                                        ((TextView) vi.findViewById(R.id.nom)).setText(i_film.getString("titre"));
                                        ((TextView) vi.findViewById(R.id.description)).setText(i_film.getString("realisateur"));

                                        // The picture URL is the server's base path plus the
                                        // relative "image" value. For example, "img/a.jpg" is
                                        // appended straight after the trailing slash.
                                        imageLoader.get("http://203.0.113.10/JCC/" + i_film.getString("image"), new ImageLoader.ImageListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }

                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                // Volley's ImageLoader may call back at once with
                                                // isImmediate true and no bitmap when the image is
                                                // not cached yet, so a null bitmap is skipped and
                                                // the later callback fills the view.
                                                if (response.getBitmap() != null) {
                                                    ((ImageView) vi.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                }
                                            }
                                        });
                                    }
                                }
                                // Actor branch, the mirror of the film test. It runs when id_film
                                // is "0" or id_acteur is not "0". When both branches run in this
                                // gold section, this one comes second, so the actor's name and
                                // description replace the film's title and director.
                                if (jo.getString("id_film").equals("0") || !jo.getString("id_acteur").equals("0") ) {
                                    jo.getString("info_acteur");
                                    // getJSONArray throws if "info_acteur" is absent or not an
                                    // array, ending the parse through the outer catch.
                                    final JSONArray ja_acteur = jo.getJSONArray("info_acteur");
                                    if (ja_acteur.length() > 0) {
                                        JSONObject i_acteur = ja_acteur.getJSONObject(0);
                                        Log.e("acteur", String.valueOf(i_acteur));

                                        ((TextView) vi.findViewById(R.id.nom)).setText(i_acteur.getString("nom")+" "+i_acteur.getString("prenom"));
                                        ((TextView) vi.findViewById(R.id.designation)).setText(jo.getString("type_prix"));
                                        ((TextView) vi.findViewById(R.id.description)).setText(i_acteur.getString("description"));

                                        // When both branches ran, two image requests target the
                                        // same ImageView, and the picture from whichever callback
                                        // arrives last with a bitmap is the one kept.
                                        imageLoader.get("http://203.0.113.10/JCC/" + i_acteur.getString("image_liste"), new ImageLoader.ImageListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }

                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                if (response.getBitmap() != null) {
                                                    ((ImageView) vi.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                }
                                            }
                                        });
                                    }

                                }

                                // Each row opens EditoActivity. Its extras come from the prize
                                // object jo itself, not from the film or actor entry used to fill
                                // the row.
                                vi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                            Intent intent = new Intent(getActivity(), EditoActivity.class);
                                            Bundle b = new Bundle();
                                            // If jo lacks any of these keys, getString throws, the
                                            // catch prints the trace, and no screen is opened.
                                            b.putString("image_detail", jo.getString("image_couverture"));
                                            b.putString("image_cercle", jo.getString("image_cercle"));
                                            b.putString("nom", jo.getString("nom"));
                                            // prenom is always sent empty; the surname is not
                                            // taken from the prize object.
                                            b.putString("prenom", "");
                                            b.putString("description", jo.getString("description"));
                                            intent.putExtras(b);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }
                            // Silver prizes go to layout_1euv under the header txt1euv. This array
                            // is read even when the gold array was empty.
                            ja = response.getJSONArray("argent");
                            if (ja.length() > 0) {
                                // Refreshed from the current activity before this section inflates
                                // its rows.
                                inflater = LayoutInflater.from(getActivity());

                                ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).removeAllViews();
                                ((TextView) parentView.findViewById(R.id.txt1euv)).setText("TANIT D'ARGENT");
                                // As with gold, the header is shown only when this array has at
                                // least one entry.
                                parentView.findViewById(R.id.txt1euv).setVisibility(View.VISIBLE);

                                for (int i = 0; i < ja.length(); i++) {
                                    // Final for capture by the click listener; v below is final
                                    // for the same reason.
                                    final JSONObject jo = ja.getJSONObject(i);

                                    final View v = inflater.inflate(R.layout.item_prix, null);

                                    ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).addView(v);

                                    ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));

                                    // In this section the actor test comes first, the reverse of
                                    // the gold order. When both tests hold, the film branch runs
                                    // last and its title and director are what the row ends up
                                    // showing.
                                    if (jo.getString("id_film").equals("0") || !jo.getString("id_acteur").equals("0") ) {
                                        jo.getString("info_acteur");
                                        final JSONArray ja_acteur = jo.getJSONArray("info_acteur");
                                        if (ja_acteur.length() > 0) {
                                            JSONObject i_acteur = ja_acteur.getJSONObject(0);
                                            // Only the first actor entry is read; its fields go
                                            // into the row's nom and description views.
                                            Log.e("acteur", String.valueOf(i_acteur));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_acteur.getString("nom")+" "+i_acteur.getString("prenom"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_acteur.getString("description"));

                                            imageLoader.get("http://203.0.113.10/JCC/" + i_acteur.getString("image_liste"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Same film test as in the gold section. When both ids are
                                    // "0", or both are non-zero, this runs after the actor branch
                                    // and overwrites its text.
                                    if (jo.getString("id_acteur").equals("0")|| !jo.getString("id_film").equals("0") ) {
                                        jo.getString("info_film");
                                        final JSONArray ja_film = jo.getJSONArray("info_film");
                                        if (ja_film.length() > 0) {
                                            JSONObject i_film = ja_film.getJSONObject(0);
                                            Log.e("film", String.valueOf(i_film));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_film.getString("titre"));
                                            ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_film.getString("realisateur"));

                                            // A second image request for the same ImageView when
                                            // the actor branch also ran; the last callback to
                                            // deliver a bitmap decides the picture.
                                            imageLoader.get("http://203.0.113.10/JCC/" + i_film.getString("image"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }
                                    }


                                    // The inner onClick parameter hides the row variable v, so
                                    // only jo is read inside this listener.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {

                                                Intent intent = new Intent(getActivity(), EditoActivity.class);
                                                Bundle b = new Bundle();
                                                // A missing key here is caught just below and only
                                                // printed, so the tap then does nothing visible.
                                                b.putString("image_detail", jo.getString("image_couverture"));
                                                b.putString("image_cercle", jo.getString("image_cercle"));
                                                b.putString("nom", jo.getString("nom"));
                                                b.putString("prenom", "");
                                                b.putString("description", jo.getString("description"));
                                                intent.putExtras(b);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // Bronze prizes go to layoutCM under txtCM, using the same
                            // row-building steps as silver.
                            ja = response.getJSONArray("bronze");
                            if (ja.length() > 0) {
                                inflater = LayoutInflater.from(getActivity());

                                ((LinearLayout) parentView.findViewById(R.id.layoutCM)).removeAllViews();
                                ((TextView) parentView.findViewById(R.id.txtCM)).setText("TANIT DE BRONZE");
                                parentView.findViewById(R.id.txtCM).setVisibility(View.VISIBLE);

                                for (int i = 0; i < ja.length(); i++) {
                                    final JSONObject jo = ja.getJSONObject(i);

                                    final View v = inflater.inflate(R.layout.item_prix, null);

                                    ((LinearLayout) parentView.findViewById(R.id.layoutCM)).addView(v);

                                    ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));

                                    // Actor test first, as in the silver section: film text wins
                                    // when both ids are "0" or both are non-zero.
                                    if (jo.getString("id_film").equals("0") || !jo.getString("id_acteur").equals("0") ) {
                                        jo.getString("info_acteur");
                                        final JSONArray ja_acteur = jo.getJSONArray("info_acteur");
                                        if (ja_acteur.length() > 0) {
                                            JSONObject i_acteur = ja_acteur.getJSONObject(0);
                                            Log.e("acteur", String.valueOf(i_acteur));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_acteur.getString("nom")+" "+i_acteur.getString("prenom"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_acteur.getString("description"));

                                            imageLoader.get("http://203.0.113.10/JCC/" + i_acteur.getString("image_liste"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }

                                    }
                                    // Unlike gold and silver, this section sets designation before
                                    // checking whether info_film is empty. The value is still the
                                    // same type_prix text.
                                    if (jo.getString("id_acteur").equals("0")|| !jo.getString("id_film").equals("0") ) {
                                        jo.getString("info_film");
                                        final JSONArray ja_film = jo.getJSONArray("info_film");
                                        ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));
                                        // An empty info_film array keeps whatever text the actor
                                        // branch, or the designation line, already set.
                                        if (ja_film.length() > 0) {
                                            JSONObject i_film = ja_film.getJSONObject(0);
                                            Log.e("film", String.valueOf(i_film));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_film.getString("titre"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_film.getString("realisateur"));

                                            // Film picture URL, built from the server's base path
                                            // plus the relative "image" path.
                                            imageLoader.get("http://203.0.113.10/JCC/" + i_film.getString("image"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    // Same click handling as the other sections: the prize
                                    // object's own keys feed EditoActivity.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {

                                                Intent intent = new Intent(getActivity(), EditoActivity.class);
                                                Bundle b = new Bundle();
                                                b.putString("image_detail", jo.getString("image_couverture"));
                                                b.putString("image_cercle", jo.getString("image_cercle"));
                                                b.putString("nom", jo.getString("nom"));
                                                b.putString("prenom", "");
                                                b.putString("description", jo.getString("description"));
                                                intent.putExtras(b);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // Prizes under "autre" go to layoutCCP with the header text "AUTRES".
                            ja = response.getJSONArray("autre");
                            if (ja.length() > 0) {
                                inflater = LayoutInflater.from(getActivity());

                                ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).removeAllViews();
                                ((TextView) parentView.findViewById(R.id.txtCCP)).setText("AUTRES");
                                parentView.findViewById(R.id.txtCCP).setVisibility(View.VISIBLE);

                                for (int i = 0; i < ja.length(); i++) {
                                    final JSONObject jo = ja.getJSONObject(i);

                                    final View v = inflater.inflate(R.layout.item_prix, null);

                                    ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).addView(v);

                                    ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));

                                    // Actor first, then film, so the film branch decides the final
                                    // text whenever both tests hold.
                                    if (jo.getString("id_film").equals("0") || !jo.getString("id_acteur").equals("0") ) {
                                        jo.getString("info_acteur");
                                        final JSONArray ja_acteur = jo.getJSONArray("info_acteur");
                                        if (ja_acteur.length() > 0) {
                                            JSONObject i_acteur = ja_acteur.getJSONObject(0);
                                            Log.e("acteur", String.valueOf(i_acteur));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_acteur.getString("nom")+" "+i_acteur.getString("prenom"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_acteur.getString("description"));

                                            imageLoader.get("http://203.0.113.10/JCC/" + i_acteur.getString("image_liste"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }

                                    }
                                    // designation is set before the emptiness check here too,
                                    // matching the bronze section.
                                    if (jo.getString("id_acteur").equals("0")|| !jo.getString("id_film").equals("0") ) {
                                        jo.getString("info_film");
                                        final JSONArray ja_film = jo.getJSONArray("info_film");
                                        ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));
                                        if (ja_film.length() > 0) {
                                            JSONObject i_film = ja_film.getJSONObject(0);
                                            Log.e("film", String.valueOf(i_film));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_film.getString("titre"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_film.getString("realisateur"));

                                            imageLoader.get("http://203.0.113.10/JCC/" + i_film.getString("image"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    // The prize object's image_couverture, image_cercle, nom and
                                    // description become the detail screen's extras.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {

                                                Intent intent = new Intent(getActivity(), EditoActivity.class);
                                                Bundle b = new Bundle();
                                                b.putString("image_detail", jo.getString("image_couverture"));
                                                b.putString("image_cercle", jo.getString("image_cercle"));
                                                b.putString("nom", jo.getString("nom"));
                                                b.putString("prenom", "");
                                                b.putString("description", jo.getString("description"));
                                                intent.putExtras(b);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            // The last section reads the key "paralelle" as spelled here and fills
                            // layoutParallele under txtParallele.
                            ja = response.getJSONArray("paralelle");
                            if (ja.length() > 0) {
                                inflater = LayoutInflater.from(getActivity());

                                ((LinearLayout) parentView.findViewById(R.id.layoutParallele)).removeAllViews();
                                ((TextView) parentView.findViewById(R.id.txtParallele)).setText("PARALLÈLE");
                                parentView.findViewById(R.id.txtParallele).setVisibility(View.VISIBLE);

                                for (int i = 0; i < ja.length(); i++) {
                                    final JSONObject jo = ja.getJSONObject(i);

                                    final View v = inflater.inflate(R.layout.item_prix, null);

                                    ((LinearLayout) parentView.findViewById(R.id.layoutParallele)).addView(v);

                                    ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));

                                    // Same actor test as the other sections after gold.
                                    if (jo.getString("id_film").equals("0") || !jo.getString("id_acteur").equals("0") ) {
                                        jo.getString("info_acteur");
                                        final JSONArray ja_acteur = jo.getJSONArray("info_acteur");
                                        if (ja_acteur.length() > 0) {
                                            JSONObject i_acteur = ja_acteur.getJSONObject(0);
                                            Log.e("acteur", String.valueOf(i_acteur));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_acteur.getString("nom")+" "+i_acteur.getString("prenom"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_acteur.getString("description"));

                                            imageLoader.get("http://203.0.113.10/JCC/" + i_acteur.getString("image_liste"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }

                                    }
                                    if (jo.getString("id_acteur").equals("0")|| !jo.getString("id_film").equals("0") ) {
                                        // Logs the raw info_film value; if the key is missing,
                                        // this call already throws and ends the parse.
                                        Log.e("paralelle", jo.getString("info_film"));
                                        jo.getString("info_film");
                                        final JSONArray ja_film = jo.getJSONArray("info_film");
                                        ((TextView) v.findViewById(R.id.designation)).setText(jo.getString("type_prix"));
                                        if (ja_film.length() > 0) {
                                            JSONObject i_film = ja_film.getJSONObject(0);
                                            Log.e("film", String.valueOf(i_film));

                                            ((TextView) v.findViewById(R.id.nom)).setText(i_film.getString("titre"));
                                            ((TextView) v.findViewById(R.id.description)).setText(i_film.getString("realisateur"));

                                            // Film picture for the parallel row; a failed load
                                            // leaves the ImageView as it was inflated.
                                            imageLoader.get("http://203.0.113.10/JCC/" + i_film.getString("image"), new ImageLoader.ImageListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                }

                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    if (response.getBitmap() != null) {
                                                        ((ImageView) v.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                                    }
                                                }
                                            });
                                        }
                                    }


                                    // Last section's click listener; it builds the same extras as
                                    // every other section.
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent intent = new Intent(getActivity(), EditoActivity.class);
                                                Bundle b = new Bundle();
                                                b.putString("image_detail", jo.getString("image_couverture"));
                                                b.putString("image_cercle", jo.getString("image_cercle"));
                                                b.putString("nom", jo.getString("nom"));
                                                b.putString("prenom", "");
                                                b.putString("description", jo.getString("description"));
                                                intent.putExtras(b);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }

                    }else{
                        // getString throws if "message" is missing, so a false status without a
                        // message ends up in the catch and shows the generic error instead.
                        snackbarErreur(response.getString("message") );
                    }
                } catch (JSONException e) {
                    // Reached from a JSONException anywhere in the parse; the rows built before
                    // the failure stay visible.
                    snackbarErreur(Const.msgErreur );
                    e.printStackTrace();
                }
                // Placed after the try/catch so the spinner is hidden whether parsing succeeded,
                // failed or the status was false.
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }


        }, new com.android.volley.Response.ErrorListener() {
            // Volley calls this for network failures, HTTP error statuses and a body that is not
            // valid JSON, and all three get the same message.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                snackbarErreur(Const.msgErreurInternet );

                // The spinner is hidden here as well, so after either listener the screen shows
                // only content or the error bar.
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }


    /**
     * Every id falls through to default, so a click routed to this method does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            default:break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the host activity as started to Google Analytics, paired with the stop report in
        // onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The matching stop report; it is sent only after the fragment's own onStop has run.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * The answer fills this view and reads the activity: a request still under way when the view
     * goes is cancelled, and onCreateView sends it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // req is assigned by LoadPrix during onCreateView, so it is set by now. Volley skips
        // delivering a cancelled request, so neither listener touches parentView after this.
        req.cancel();
    }
}
