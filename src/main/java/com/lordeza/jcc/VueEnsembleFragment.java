/*
 * Loads the list of cinema rooms from a JSON endpoint with Volley and fills layoutLM with one row
 * per room; tapping a row opens FilmParSalleActivity with that room's id and name. LoadSalle runs
 * from onCreateView and again from the retry action of an indefinite error Snackbar, and shows the
 * progress bar until a response or an error arrives. The response is read as a boolean "status"
 * plus an array under "banner" whose items carry "nom", "adresse" and "id" strings, or a "message"
 * string when status is false.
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
 * Voir les salles
 */
public class VueEnsembleFragment extends Fragment implements View.OnClickListener{
    /**
     * Root view assigned in onCreateView. LoadSalle and its callbacks look up every child through
     * it, so it must be set before LoadSalle runs.
     */
    View parentView;
    private ImageLoader imageLoader;
    public boolean show=false;
    /**
     * Inflater taken from the hosting activity and used in the response callback to build each
     * row.
     */
    LayoutInflater inflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentView = inflater.inflate(R.layout.fragment_jurys, container, false);

        // The screen view is only sent when the application returns a tracker.
        Tracker tracker = ((AppController) getActivity().getApplicationContext()).getTracker(AppController.TrackerName.APP_TRACKER);
//        Enregistrement de la page en cours en google analytics
        if (tracker != null) {
            tracker.setScreenName("les salles qui diffusent les film des ACME");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        this.inflater = LayoutInflater.from(getActivity());
        imageLoader = AppController.getInstance().getImageLoader();

        LoadSalle();
        return parentView;
    }
    /**
     * The indefinite Snackbar stays until the user acts. Retry shows a long "Chargement" notice
     * and calls LoadSalle again, so each failed retry brings up a new error Snackbar.
     */
    private void snackbarErreur(String message){
        Snackbar snackbarErreur = Snackbar
                .make(parentView.findViewById(R.id.content), message , Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                        LoadSalle();
                    }
                });

// Changing action button text color
        snackbarErreur.setActionTextColor(Color.RED);

// Changing message text color
        View sbView = snackbarErreur.getView();
        // snackbar_text is the design library's id for the Snackbar's message view, recoloured
        // yellow here; the action text is red.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }
    private void LoadSalle(){
        // Each outcome hides the bar again: success, status false and JSON errors at the end of
        // onResponse, network errors in onErrorResponse.
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10/JCC/index.php/api/json_get_salle";
        // With a null request body, Volley sends this JsonObjectRequest as a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "status" or "banner" key throws JSONException, which leads
                            // to the generic Const.msgErreur.
                            if(response.getBoolean("status")) {
                                JSONArray salles = response.getJSONArray("banner");
                                // Old rows are removed only when the new list is non-empty, so an
                                // empty array leaves any earlier rows in place and shows no
                                // message.
                                if (salles.length() > 0) {
                                    ((LinearLayout) parentView.findViewById(R.id.layoutLM)).removeAllViews();
                                    for (int i = 0; i < salles.length(); i++)
                                    {
                                        // Each row is added to the list before its texts are set.
                                        // If the third item lacks "adresse", rows one and two stay
                                        // complete, row three stays with only its name set, and
                                        // the catch shows Const.msgErreur.
                                        final JSONObject jo = salles.getJSONObject(i);
                                        // Inflating with a null parent means the layout parameters
                                        // declared on the row's root are not applied.
                                        final View vi = inflater.inflate(R.layout.item_sale, null);
                                        // lay2, lay3 and ic_agenda_bottom are hidden in this list.
                                        vi.findViewById(R.id.lay2).setVisibility(View.GONE);
                                        vi.findViewById(R.id.lay3).setVisibility(View.GONE);
                                        vi.findViewById(R.id.ic_agenda_bottom).setVisibility(View.GONE);
                                        ((LinearLayout) parentView.findViewById(R.id.layoutLM)).addView(vi);
                                        ((TextView)vi.findViewById(R.id.libelle_sale)).setText(jo.getString("nom"));
                                        ((TextView)vi.findViewById(R.id.adresse_sale)).setText(jo.getString("adresse"));
                                        ((TextView)vi.findViewById(R.id.id_salle)).setText(jo.getString("id"));
                                        // The click reads the id and name back from the row's own
                                        // TextViews, so it sends exactly what the row holds.
                                        vi.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String id = ((TextView)vi.findViewById(R.id.id_salle)).getText().toString();
                                                String titre = ((TextView)vi.findViewById(R.id.libelle_sale)).getText().toString();
                                                // The room travels under the extras "id_salle" and
                                                // "titre".
                                                Intent i = new Intent(getActivity(), FilmParSalleActivity.class);
                                                Bundle b = new Bundle();
                                                b.putString("id_salle", id);
                                                b.putString("titre", titre);
                                                i.putExtras(b);
                                                startActivity(i);
                                            }
                                        });
                                    }
                                }
                            }else{
                                // When status is false, the server's own message is shown, with a
                                // retry action.
                                snackbarErreur(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            snackbarErreur(Const.msgErreur);
                            e.printStackTrace();
                        }
                        parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows Const.msgErreurInternet, with a retry action.
                error.printStackTrace();
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }
    @Override
    public void onClick(View v) {

        switch(v.getId()){
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The lifecycle is reported on behalf of the hosting activity, paired with onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
