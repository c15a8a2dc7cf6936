/*
 * Shows the jury members in four sections of a fragment, all fetched in one JSON object over HTTP
 * with Volley. onCreateView inflates the layout, sends a screen-view hit, stores an inflater and
 * the image loader, then calls LoadJury. LoadJury shows the progress bar and queues the request.
 * On success each non-empty array (jury_lm, jury_pp, jury_cm, jury_ccp) reveals its section title,
 * clears its container and adds one row per member; each row loads its photo on its own and opens
 * EditoActivity on tap. A false status, bad JSON or a network error ends in an error snackbar that
 * can retry.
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
 * parentView and inflater are fields because LoadJury's callbacks run after onCreateView has
 * returned and still need them to build rows.
 */
public class JuryFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView from AppController. Every row's photo request in LoadJury goes through
     * it.
     */
    private ImageLoader imageLoader ;
    // the request under way, cancelled when the view goes
    private JsonObjectRequest req;
    /**
     * Set from the host activity in onCreateView and fetched again before each of the last three
     * sections. It inflates one item_jury row per member.
     */
    LayoutInflater inflater ;
    /**
     * Root of fragment_jurys. The progress bar, the snackbar anchor and the four section
     * containers are all looked up under it, including from the response callbacks.
     */
    View parentView ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        parentView = inflater.inflate(R.layout.fragment_jurys, container, false);

        // The application context is cast to AppController, so the app's Application class must be
        // AppController. A null tracker only skips the screen hit.
        Tracker mTracker = ((AppController)getActivity().getApplicationContext()).getTracker(AppController.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName("Jury JCC "  );
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        // The parameter named inflater hides the field, so this. is needed to store an
        // activity-based inflater for the rows.
        this.inflater = LayoutInflater.from(JuryFragment.this.getActivity());
        imageLoader = AppController.getInstance().getImageLoader();


        // Must come after the assignments above. LoadJury reads parentView at once, and its
        // callbacks later use inflater and imageLoader.
        LoadJury();

        return parentView ;

    }

    /**
     * Shows an indefinite error snackbar whose action retries the whole load. Each retry calls
     * LoadJury again, which turns the progress bar back on and clears and rebuilds each section
     * that has entries.
     */
    private void snackbarErreur(String message){
        // It stays on screen with LENGTH_INDEFINITE. On retry, the action's own "Chargement"
        // snackbar takes its place.
        Snackbar snackbarErreur = Snackbar
        .make(parentView.findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
        .setAction("Réessayer", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                LoadJury();
            }
        });

        snackbarErreur.setActionTextColor(Color.RED);

        View sbView = snackbarErreur.getView();
        // The message TextView is found by the design library's snackbar_text id so it can be
        // recoloured.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);

        snackbarErreur.show();

    }

    // Loads the jury lists
    private void LoadJury() {
        // Showing progress bar before making http request
         parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // The response must be a JSON object with a boolean status. When status is true it holds
        // the four arrays jury_lm, jury_pp, jury_cm and jury_ccp; when false it holds a message
        // string.
        String url = "http://203.0.113.10/JCC/index.php/api/json_get_jury" ;

        // Creating volley request obj
        req = new JsonObjectRequest(  url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray juryArray  ;
                try {

                    // getBoolean throws JSONException if status is missing or not a boolean, which
                    // ends in the generic error snackbar below.
                    if (response.getBoolean("status")) {
                        // getJSONArray throws if a key is missing. A later missing key aborts
                        // after the earlier sections have already been rebuilt.
                        juryArray = response.getJSONArray("jury_lm");
                        // An empty array leaves the section's title visibility and its old rows
                        // unchanged, so a retry that returns nothing here keeps the previous list.
                        if (juryArray.length() > 0) {

                            // Clearing before the loop stops a retry from adding a second copy of
                            // every row.
                            parentView.findViewById(R.id.txtLM).setVisibility(View.VISIBLE);
                            ((LinearLayout) parentView.findViewById(R.id.layoutLM)).removeAllViews();


                            // Rows are added in array order. For example, three entries give three
                            // item_jury rows, the first at the top.
                            for (int i = 0; i < juryArray.length(); i++) {

                                // Final because the photo and click listeners below capture it and
                                // run after the loop has moved on.
                                final JSONObject lmJury = juryArray.getJSONObject(i);


                                // Inflated with no parent, so attributes that need a parent on the
                                // row's root are not applied. The row is then added to the section
                                // container.
                                final View lmView = inflater.inflate(R.layout.item_jury, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutLM)).addView(lmView);

                                ((TextView) lmView.findViewById(R.id.nom)).setText(lmJury.getString("nom"));
                                ((TextView) lmView.findViewById(R.id.description)).setText(lmJury.getString("description"));

                                // type is compared as a string. Only "1" sets the president label;
                                // any other value hides the label. A missing type key throws and
                                // aborts the rest of the response.
                                if (lmJury.getString("type").equals("1")) {
                                    ((TextView) lmView.findViewById(R.id.designation)).setText("Président du jury");
                                } else {
                                    // GONE rather than INVISIBLE, so the hidden label takes no
                                    // space in the row.
                                    lmView.findViewById(R.id.designation).setVisibility(View.GONE);
                                }

                                // load the jury photo
                                imageLoader.get("http://203.0.113.10/JCC/"+lmJury.getString("image"), new ImageLoader.ImageListener() {
                                    // The URL is a fixed base path plus the entry's image field.
                                    // Volley's ImageLoader may first call back at once with a null
                                    // bitmap while the download runs, so only a later call with a
                                    // bitmap fills the ImageView.
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (response.getBitmap() != null)
                                            ((ImageView) lmView.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                    }

                                    // A failed photo download is ignored; the ImageView keeps
                                    // whatever the layout gives it.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });


                                // image_couverture and image_cercle are read only on tap. A row
                                // whose entry lacks them still shows, but a tap only logs the
                                // exception and opens nothing.
                                lmView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(getActivity(), EditoActivity.class);
                                            // image_detail is filled from the entry's
                                            // image_couverture field. prenom is always empty.
                                            Bundle b = new Bundle();
                                            b.putString("image_detail", lmJury.getString("image_couverture"));
                                            b.putString("image_cercle", lmJury.getString("image_cercle"));
                                            b.putString("nom", lmJury.getString("nom"));
                                            b.putString("prenom", "");
                                            b.putString("description", lmJury.getString("description"));

                                            intent.putExtras(b);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }

                        // Second section, built the same way into layout_1euv under txt1euv.
                        juryArray = response.getJSONArray("jury_pp");
                        if(juryArray.length() > 0 ) {
                             inflater = LayoutInflater.from(JuryFragment.this.getActivity());

                            parentView.findViewById(R.id.txt1euv).setVisibility(View.VISIBLE);
                            ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).removeAllViews();

                            for (int i = 0; i < juryArray.length(); i++) {
                                final JSONObject euvJury = juryArray.getJSONObject(i);

                                final  View euvView = inflater.inflate(R.layout.item_jury, null);
                                ((LinearLayout) parentView.findViewById(R.id.layout_1euv)).addView(euvView);

                                ((TextView) euvView.findViewById(R.id.nom)).setText(euvJury.getString("nom"));
                                ((TextView) euvView.findViewById(R.id.description)).setText(euvJury.getString("description"));

                                if (euvJury.getString("type").equals("1")) {
                                    ((TextView) euvView.findViewById(R.id.designation)).setText("Président du jury");
                                } else {
                                    euvView.findViewById(R.id.designation).setVisibility(View.GONE);
                                }

                                // load the jury photo
                                imageLoader.get("http://203.0.113.10/JCC/"+euvJury.getString("image"), new ImageLoader.ImageListener() {
                                    // Same null-bitmap check as in the first section: the
                                    // immediate callback may have no bitmap yet.
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (response.getBitmap() != null)
                                            ((ImageView) euvView.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });


                                // Tapping opens EditoActivity with this member's fields, as in the
                                // first section.
                                euvView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(getActivity(), EditoActivity.class);
                                            Bundle b = new Bundle();
                                            b.putString("image_detail", euvJury.getString("image_couverture"));
                                            b.putString("image_cercle", euvJury.getString("image_cercle"));
                                            b.putString("nom", euvJury.getString("nom"));
                                            b.putString("prenom", "");
                                            b.putString("description", euvJury.getString("description"));

                                            intent.putExtras(b);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }
                        // Third section, built the same way into layoutCM under txtCM.
                        juryArray = response.getJSONArray("jury_cm");
                        if(juryArray.length() > 0 ) {

                             inflater = LayoutInflater.from(JuryFragment.this.getActivity());

                            parentView.findViewById(R.id.txtCM).setVisibility(View.VISIBLE);

                            ((LinearLayout) parentView.findViewById(R.id.layoutCM)).removeAllViews();

                            for (int i = 0; i < juryArray.length(); i++) {

                                final JSONObject cmJury = juryArray.getJSONObject(i);

                                final  View cmView = inflater.inflate(R.layout.item_jury, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutCM)).addView(cmView);

                                ((TextView) cmView.findViewById(R.id.nom)).setText(cmJury.getString("nom"));
                                ((TextView) cmView.findViewById(R.id.description)).setText(cmJury.getString("description"));

                                if (cmJury.getString("type").equals("1")) {
                                    ((TextView) cmView.findViewById(R.id.designation)).setText("Président du jury");
                                } else {
                                    cmView.findViewById(R.id.designation).setVisibility(View.GONE);
                                }

                                // load the jury photo
                                imageLoader.get("http://203.0.113.10/JCC/"+cmJury.getString("image"), new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (response.getBitmap() != null)
                                            ((ImageView) cmView.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });


                                cmView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(getActivity(), EditoActivity.class);
                                            Bundle b = new Bundle();
                                            b.putString("image_detail", cmJury.getString("image_couverture"));
                                            b.putString("image_cercle", cmJury.getString("image_cercle"));
                                            b.putString("nom", cmJury.getString("nom"));
                                            b.putString("prenom", "");
                                            b.putString("description", cmJury.getString("description"));

                                            intent.putExtras(b);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }


                        // Fourth and last section, into layoutCCP under txtCCP. A missing jury_ccp
                        // key still fails the response after the first three sections are built.
                        juryArray = response.getJSONArray("jury_ccp");
                        if(juryArray.length() > 0 ) {


                             inflater = LayoutInflater.from(JuryFragment.this.getActivity());

                            parentView.findViewById(R.id.txtCCP).setVisibility(View.VISIBLE);
                            ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).removeAllViews();

                            for (int i = 0; i < juryArray.length(); i++) {

                                final JSONObject ccpJury = juryArray.getJSONObject(i);

                                final  View ccpView = inflater.inflate(R.layout.item_jury, null);
                                ((LinearLayout) parentView.findViewById(R.id.layoutCCP)).addView(ccpView);

                                ((TextView) ccpView.findViewById(R.id.nom)).setText(ccpJury.getString("nom"));
                                ((TextView) ccpView.findViewById(R.id.description)).setText(ccpJury.getString("description"));

                                if (ccpJury.getString("type").equals("1")) {
                                    ((TextView) ccpView.findViewById(R.id.designation)).setText("Président du jury");
                                } else {
                                    ccpView.findViewById(R.id.designation).setVisibility(View.GONE);
                                }

                                // load the jury photo
                                imageLoader.get("http://203.0.113.10/JCC/"+ccpJury.getString("image"), new ImageLoader.ImageListener() {
                                    // Same photo handling as the other sections.
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (response.getBitmap() != null)
                                            ((ImageView) ccpView.findViewById(R.id.imageJury)).setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });


                                ccpView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(getActivity(), EditoActivity.class);
                                            Bundle b = new Bundle();
                                            b.putString("image_detail", ccpJury.getString("image_couverture"));
                                            b.putString("image_cercle", ccpJury.getString("image_cercle"));
                                            b.putString("nom", ccpJury.getString("nom"));
                                            b.putString("prenom", "");
                                            b.putString("description", ccpJury.getString("description"));

                                            intent.putExtras(b);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        // A failure reported by the server shows its own message. If message is
                        // absent, getString throws and the catch below shows the generic text.
                        snackbarErreur(response.getString("message"));
                    }

                } catch (JSONException e) {
                    // Any missing or wrongly typed key ends here. The progress bar is still hidden
                    // after the try, whichever path ran.
                    snackbarErreur(Const.msgErreur);
                    e.printStackTrace();
                }

                // Hiding the progress bar after all task complete.
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            // Called for network, timeout or HTTP error status. No section is touched, so lists
            // from an earlier success stay on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                // Offers the retry action, which calls LoadJury again.
                snackbarErreur(Const.msgErreurInternet);
                // Hide the progress bar
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start to Google Analytics while this fragment is started.
        // onStop below reports the matching stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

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
        // LoadJury sets req on every onCreateView, so it is non-null here. Once cancelled, Volley
        // calls neither listener, so no callback touches the released views.
        req.cancel();
    }
}
