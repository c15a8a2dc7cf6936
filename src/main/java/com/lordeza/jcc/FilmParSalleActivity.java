/*
 * Shows the films screened in one hall, chosen by the id_salle extra, laid out three to a row.
 * onCreate sets up the drawer and side menu, logs a screen view, then calls Recherche, which
 * queues a Volley JSON request. Its success listener clears layoutCM, inflates one item_films row
 * per group of three entries and passes each entry to setValues with its slot (1 to 3) and a type
 * code. setValues writes the type code as text into the slot's type view, and the row's click
 * listeners read it back to choose the next screen. Errors show an indefinite snackbar whose
 * action calls Recherche again with the stored id_salle.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class FilmParSalleActivity extends Activity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Shared loader from AppController that setValues uses to fetch posters asynchronously.
     */
    private ImageLoader imageLoader;
    /**
     * Set inside Recherche's success listener before rows are inflated.
     */
    LayoutInflater inflater;
    /**
     * Kept in a field so the snackbar retry action can repeat the same request; onCreate sets it
     * from the launching intent.
     */
    private String id_salle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must provide drawer_layout, lay_menu, content, progress_bar, layoutCM and
        // btn_retour, because the code below, Recherche and snackbarErreur all look them up in it.
        setContentView(R.layout.activity_recherche);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Défini ce qui se passe quand on appui sur le bouton du drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world)
        {

        };
        // Registering the toggle as the drawer listener lets it follow the drawer opening and
        // closing.
        drawerLayout.setDrawerListener(drawerToggle);

        new MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),this);
        // We instantiate the ImageLoader
        imageLoader = AppController.getInstance().getImageLoader();

        Bundle extras = getIntent().getExtras();
        // Recherche puts this value straight into the request's query string.
        id_salle = extras.getString("id_salle");
        Log.e("titre salle","fff "+extras.getString("titre"));

        ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        Tracker t = ((AppController)getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // The hall title from the "titre" extra is part of the screen name, so each hall is logged
        // as its own screen.
        t.setScreenName("liste des films dans la salle : "+extras.getString("titre"));
        t.send(new HitBuilders.ScreenViewBuilder().build());
        Recherche(id_salle);
        // Routes the back button to this activity's onClick, which finishes the activity.
        findViewById(R.id.btn_retour).setOnClickListener(this);
    }
    protected void onResume() { super.onResume();  }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until the user acts. The action shows a short
     * "Chargement" notice and reruns Recherche with the stored id_salle.
     */
    private void snackbarErreur(String message)
    {
        Snackbar snackbarErreur = Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE).setAction("Réessayer", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
                Recherche(id_salle);
            }
        });
        snackbarErreur.setActionTextColor(Color.RED);
        View sbView = snackbarErreur.getView();
        // snackbar_text is the design library's message view; it is looked up only so the message
        // text can be coloured yellow.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * vi is one item_films row with three slots whose view ids end in 1, 2 and 3, and position
     * picks the slot. CM is the type code that the click listeners branch on. With 0 the slot
     * opens FilmActivity. With 1 it opens ProgrammeCMActivity with cm "true", and with 2 it opens
     * the same screen with cm "". A position outside 1 to 3 fills no slot but still attaches the
     * listeners.
     */
    private void setValues(final View vi, String titre, String realisateur, String image, final String id_film, int position, int CM)
    {
        Log.e("juyhberfnozlkntgoilzk,t", titre + " CM : " + CM);
        switch (position) {
            case 1:
                ((TextView) vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type1)).setText(""+CM);
                // Recherche passes an empty image for types 1 and 2, so those slots get the
                // affiche_programme placeholder and only type 0 slots fetch a poster.
                if (image.length() > 0)
                {
                    // A bitmap is set only when it is non-null; on a cache miss the loader can
                    // call back first with no bitmap and again once the image arrives. A load
                    // error leaves the ImageView unchanged.
                    imageLoader.get("http://203.0.113.10/JCC/"+image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView)vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                } else {
                    ((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                }
                break;
            case 2:
                ((TextView) vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type2)).setText(""+CM);
                if (image.length() > 0)
                {
                    imageLoader.get("http://203.0.113.10/JCC/"+image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView)vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                } else {
                    ((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);
                }
                break;
            case 3:
                ((TextView) vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type3)).setText(""+CM);
                if (image.length() > 0)
                {
                    imageLoader.get("http://203.0.113.10/JCC/"+image, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                ((ImageView)vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
                            }
                        }
                    });
                } else {
                    ((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                }
                break;
        }
        // All three item listeners are reattached on every call, so a row gets them up to three
        // times and each replaces the last. They read the id, title and type back from the slot's
        // views at click time, so they act on whatever setValues last wrote there.
        vi.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The type is parsed from the text written by setValues. Values other than 0, 1
                // and 2 start no activity.
                int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type1)).getText().toString());
                if (type == 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, FilmActivity.class);
                    Bundle b = new Bundle();
                    // FilmActivity receives the film id under "code_film" and the displayed title
                    // under "titre".
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    // The "cm" extra is what separates type 1 from type 2; both open
                    // ProgrammeCMActivity.
                    b.putString("cm", "true");
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    // Type 2 passes an empty "cm" string rather than leaving the key out.
                    b.putString("cm", "");
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        // Same dispatch as item1, reading the slot-2 views.
        vi.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type2)).getText().toString());
                if (type == 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "");
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
        // Same dispatch as item1, reading the slot-3 views.
        vi.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type3)).getText().toString());
                if (type == 0) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, FilmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 1) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "true");
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (type == 2) {
                    String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                    String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                    Intent intent = new Intent(FilmParSalleActivity.this, ProgrammeCMActivity.class);
                    Bundle b = new Bundle();
                    b.putString("code_film", id);
                    b.putString("titre", titre);
                    b.putString("cm", "");
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * The response is expected to hold a boolean "status", and then either a "film" array or a
     * "message" string. Each film entry needs id, titre, realisateur, programme and programme_cp,
     * and type 0 entries also need image. The progress bar shown here is hidden again by both
     * listeners.
     */
    private void Recherche(String id)
    {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // The hall id is concatenated directly into the query string.
        String url = "http://203.0.113.10/JCC/index.php/api/json_get_film_par_salle/?id_salle=" + id;
        // Passing null as the request body makes Volley send a GET.
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "status", or any other missing key read below, throws
                            // JSONException. The catch then shows the generic error, and rows
                            // already added stay on screen.
                            if (response.getBoolean("status")) {
                                JSONArray ja = response.getJSONArray("film");
                                // With an empty array the Const.msgAucunFilm notice is shown and
                                // rows from an earlier load are left in place, because
                                // removeAllViews runs only in this branch.
                                if (ja.length() > 0)
                                {
                                    // Clearing layoutCM first keeps a retry or repeated load from
                                    // stacking duplicate rows.
                                    inflater = LayoutInflater.from(getApplicationContext());
                                    ((LinearLayout) findViewById(R.id.layoutCM)).removeAllViews();

                                    // Steps by three, one row per step. For example, 7 films give
                                    // i = 0, 3 and 6, so three rows. The last row holds film 6 in
                                    // slot 1, and its slots 2 and 3 are left empty with
                                    // transparent backgrounds.
                                    for (int i = 0; i < ja.length(); i = i + 3)
                                    {
                                        JSONObject jo = ja.getJSONObject(i);
                                        final View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout) findViewById(R.id.layoutCM)).addView(vi);
                                        // The type is chosen in this order. If programme is "1" or
                                        // id is "3", the type is 1 with no image. Otherwise, if
                                        // programme_cp is "1", it is 2 with no image. Any other
                                        // entry is 0 with its image. An entry that has both flags
                                        // set therefore becomes type 1.
                                        if (jo.getString("programme").equals("1") || jo.getString("id").equals("3"))
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 1, 1);
                                        else if(jo.getString("programme_cp").equals("1"))
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 1, 2);
                                        else
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 1, 0);

                                        // Slot 2 is filled only when entry i+1 exists.
                                        if ((i+1) < ja.length()) {
                                            jo = ja.getJSONObject(i + 1);
                                            if (jo.getString("programme").equals("1") || jo.getString("id").equals("3"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 2, 1);
                                            else if(jo.getString("programme_cp").equals("1"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 2, 2);
                                            else
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 2,0);
                                        } else {
                                            // An unused slot loses its background so the partial
                                            // row does not show an empty card.
                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                        // Slot 3 is filled only when entry i+2 exists, using the
                                        // same rules as slots 1 and 2.
                                        if ((i + 2) < ja.length())
                                        {
                                            jo = ja.getJSONObject(i + 2);
                                            if (jo.getString("programme").equals("1") || jo.getString("id").equals("3"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 3, 1);
                                            else if(jo.getString("programme_cp").equals("1"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id"), 3, 2);
                                            else
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id"), 3,0);
                                        } else {
                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                    } //FIN FOR
                                } else {
                                    // The request succeeded but this hall has no films.
                                    Snackbar.make(findViewById(R.id.content), Const.msgAucunFilm, Snackbar.LENGTH_LONG).show();
                                }
                            }
                            else{
                                // With status false, the server's own message is shown with the
                                // retry action.
                                snackbarErreur(response.getString("message"));
                            }
                        }catch(JSONException e){
                            // Malformed or incomplete JSON falls back to the generic error
                            // message.
                            snackbarErreur(Const.msgErreur);
                            e.printStackTrace();
                        }
                        // Runs after every handled outcome, including the caught JSONException, so
                        // the spinner does not stay up.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures arrive here instead of in the success
                        // listener.
                        error.printStackTrace();
                        snackbarErreur(Const.msgErreurInternet);
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                });
        // Adds the request to the shared Volley queue under the "jarray_req" tag.
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }
    @Override
    public void onClick(View v) {
        // Only btn_retour is registered with this listener in onCreate.
        switch(v.getId())
        {
            case R.id.btn_retour :
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics can track when this
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
