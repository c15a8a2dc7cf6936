/*
 * Fetches the list of opening films from the server as JSON and lays it out as rows of three film
 * cards. Each row is inflated from the item_films layout and added to the layoutLM container.
 * onCreateView records a screen view, keeps an inflater and the shared Volley image loader, then
 * calls LoadFilms. That method's response listener calls setValues once per film, with card slot
 * 1, 2 or 3. Each card stores its film id in a TextView, so its click handler can read the id back
 * and open ProgrammeCMActivity or FilmActivity. Failures show an indefinite snackbar whose retry
 * action calls LoadFilms again.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OuvertureFragment extends Fragment implements OnClickListener{

    /**
     * Root of the inflated fragment. snackbarErreur, LoadFilms and every network callback find
     * their views through it, so it must be set before LoadFilms is first called.
     */
    View parentView;
    /**
     * Inflater for the film rows. It is filled from the activity in onCreateView, where a
     * parameter of the same name hides it, hence the this-qualified assignment.
     */
    LayoutInflater inflater;
    /**
     * The app-wide Volley image loader, taken from AppController and shared by every poster
     * request made in setValues.
     */
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_ouverture, container, false);

        AppController application = (AppController) getActivity().getApplicationContext();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        // The tracker may be null, and the screen hit is sent only when one is returned.
        if (mTracker != null) {
            mTracker.setScreenName("Films d'ouverture des JCC");
            mTracker.send( new HitBuilders.ScreenViewBuilder().build());
        }

        this.inflater = LayoutInflater.from(getActivity());
        imageLoader = AppController.getInstance().getImageLoader();

        // LoadFilms is asynchronous: the view is returned at once with the progress bar showing,
        // and rows are added later when the reply arrives.
        LoadFilms();
        return parentView;
    }

    /**
     * Shows msg on the content view until it is dismissed. Its action flashes "Chargement" and
     * calls LoadFilms again, which clears the old rows before adding new ones on success, so a
     * retry does not duplicate cards.
     */
    private void snackbarErreur(String msg){
        final Snackbar snackbarErreur = Snackbar.make(parentView.findViewById(R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                        LoadFilms();
                    }
                });
        snackbarErreur.setActionTextColor(Color.RED);
        View sbView = snackbarErreur.getView();
        // Recolours the snackbar's built-in message view, found by the design library's
        // snackbar_text id.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    // id "3" stands for the short film programme, shown with a fixed poster
    private void setValues(final View vi, String titre, String realisateur, String image, final String id_film, int position){
        // position selects which card slot of the row gets the data, using views suffixed 1, 2 or
        // 3. Any other value sets no text and attaches no click listener.
        switch (position){
            case 1:
                ((TextView)vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film1)).setText(id_film);
                // For id "3" the director text just set is overwritten with "8 CM" and a bundled
                // poster is shown, so no download is made.
                if(id_film.equals("3")){
                    ((TextView)vi.findViewById(R.id.realisateur1)).setText("8 CM");
                    ((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                }
                else {
                    // The poster path is the image field appended to the server base. Errors are
                    // ignored, leaving the slot's default image. Volley's ImageLoader may call
                    // onResponse first with an empty container, so the bitmap is applied only when
                    // it is non-null.
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        public void onErrorResponse(VolleyError error) {
                        }

                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
            break;
            // Same filling as slot 1, on the views suffixed 2.
            case 2:
                ((TextView)vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film2)).setText(id_film);

                if(id_film.equals("3")){
                    ((TextView)vi.findViewById(R.id.realisateur2)).setText("8 CM");
                    ((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);
                }
                else {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        public void onErrorResponse(VolleyError error) {
                        }

                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
                break;
            // Same filling as slot 1, on the views suffixed 3.
            case 3:
                ((TextView)vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView)vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film3)).setText(id_film);

                if(id_film.equals("3")){
                    ((TextView)vi.findViewById(R.id.realisateur3)).setText("8 CM");
                    ((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                }
                else {
                    imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {
                        public void onErrorResponse(VolleyError error) {
                        }

                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                }
                break;
        }

        // A listener is attached only for the slot being filled, so an unused slot in the last row
        // has no click handler.
        if (position == 1)
        vi.findViewById(R.id.item1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id and title are read back from the card's TextViews when the click happens,
                // rather than from the method's parameters.
                String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();

                // Example: a card whose id reads "3" opens ProgrammeCMActivity with code_film "3",
                // the title and cm "true". A card with id "12" opens FilmActivity with code_film
                // "12" and the title only.
                if(id.equals("3")){
                    Intent i = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    i.putExtras(b);
                    getActivity().startActivity(i);
                }else {
                    Intent i = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    i.putExtras(b);
                    getActivity().startActivity(i);
                }
            }
        });

        // Same routing as slot 1, reading the views suffixed 2.
        if (position == 2)
        vi.findViewById(R.id.item2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((TextView) vi.findViewById(R.id.id_film2)).getText().toString().equals("3")){
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();

                    Intent i = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    i.putExtras(b);
                    getActivity().startActivity(i);
                }else {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();

                    Intent i = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    i.putExtras(b);
                    getActivity().startActivity(i);
                }
            }
        });

        // Same routing as slot 1, reading the views suffixed 3.
        if (position == 3)
        vi.findViewById(R.id.item3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((TextView) vi.findViewById(R.id.id_film3)).getText().toString().equals("3")){
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();

                    Intent i = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    i.putExtras(b);

                    getActivity().startActivity(i);
                }else {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();

                    Intent i = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    i.putExtras(b);

                    getActivity().startActivity(i);
                }
            }
        });
    }

    /**
     * Shows the progress bar and sends the request through the app-wide queue. Both listeners hide
     * the bar once the reply or the error has been handled.
     */
    private void LoadFilms() {
        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        String url = "http://203.0.113.10/JCC/index.php/api/getfilm_ouverture";

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must carry a boolean status. On success it also carries a
                            // "film" array; on failure it carries a "message" string. A missing
                            // key throws JSONException, which leads to the generic error message.
                            if(response.getBoolean("status")){
                                JSONArray ja = response.getJSONArray("film");
                                // An empty array shows the no-results message and leaves any rows
                                // already on screen in place.
                                if(ja.length()>0){
                                    ((LinearLayout) parentView.findViewById(R.id.layoutLM)).removeAllViews();
                                    // three films per row
                                    for (int i=0;i<ja.length();i+=3){
                                    // i steps by 3 and indexes the first film of each row.
                                    // Example: with 7 films, rows start at 0, 3 and 6. The last
                                    // row gets film 6 in slot 1, and its slots 2 and 3 are given a
                                    // transparent background.
                                    JSONObject jo = ja.getJSONObject(i);
                                        // Inflated without a parent, then appended to layoutLM.
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout) parentView.findViewById(R.id.layoutLM)).addView(vi);
                                        setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1);

                                        // Each later slot is filled only if its index is below the
                                        // array length, so the last row never reads past the end.
                                        if(i+1<ja.length()){
                                            jo = ja.getJSONObject(i+1);
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2);
                                        }else {
                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                        if(i+2<ja.length()){
                                            jo = ja.getJSONObject(i+2);
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3);
                                        }else {
                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }else {
                                    snackbarErreur(Const.msgAucunResultat);
                                }

                            }else {
                                snackbarErreur(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // If the JSON breaks partway, the rows added before the exception stay
                            // on screen.
                            snackbarErreur(Const.msgErreur);
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, whichever branch was taken.
                        parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Network and HTTP failures show the connection message with the retry action.
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });

        // The request is queued under the tag "jarray_req".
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
        // Reports the host activity's start and stop to Google Analytics, following this
        // fragment's onStart and onStop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
