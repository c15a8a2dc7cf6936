/*
 * Displays a day-by-day film schedule fetched from a web API. onCreate builds the drawer menu,
 * sets strDate to today's date as yyyy-MM-dd, reports an analytics screen view and calls
 * Recherche, which requests that date's films and lays them out three per inflated row through
 * setValues. The previous and next buttons shift strDate by one day within fixed bounds and
 * reload. strDate is the shared state read by the buttons, by the date label and by the retry
 * action of the error snackbar. Tapping a film cell opens FilmActivity or ProgrammeCMActivity,
 * chosen by a type code stored as text in that cell.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, previous and next buttons; onClick
 * dispatches on the view id.
 */
public class CalendrierActivity extends Activity implements View.OnClickListener{

    private DrawerLayout drawerLayout;
    /**
     * Set as the drawer's listener; the anonymous subclass overrides nothing.
     */
    private ActionBarDrawerToggle drawerToggle;

    private int yyyy;
    /**
     * Filled by getCurrentDay; mm is 1-based because Calendar.MONTH counts from 0.
     */
    private int mm;
    private int dd;

    /**
     * The date currently shown, as yyyy-MM-dd. getCurrentDay, getSuivDay and getPrevDay each
     * overwrite it as well as return it, and Recherche calls and the retry action read it.
     */
    private String strDate;

    /**
     * Volley image loader taken from the application-wide AppController, used for poster
     * downloads.
     */
    private ImageLoader imageLoader;

    /**
     * The last indefinite error snackbar, kept so Recherche can dismiss it before a new request;
     * null until the first error.
     */
    Snackbar snackbarErreur;

    /**
     * Reassigned on every non-empty response before rows are inflated.
     */
    LayoutInflater inflater ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendrier);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The same string resource is used for both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // The MenuLeft instance is not stored after construction.
        MenuLeft menuLeft = new MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),CalendrierActivity.this);

        ((TextView)findViewById(R.id.titre)).setText("Calendrier");


        imageLoader = AppController.getInstance().getImageLoader();

        // The first load uses today's date even if it lies outside the bounds that the previous
        // and next buttons enforce.
        strDate = getCurrentDay();
        ((TextView)findViewById(R.id.txt_date)).setText(strDate);

        // Obtain the shared Tracker instance.
        ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

        // Screen name is set before the hit is built, so the view hit is recorded under
        // "Calendrier".
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Calendrier");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Loads today's films immediately; results arrive asynchronously on the Volley response
        // callbacks.
        Recherche(strDate);


        findViewById(R.id.btn_retour).setOnClickListener(this);
        findViewById(R.id.btn_suiv).setOnClickListener(this);
        findViewById(R.id.btn_pred).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows an indefinite snackbar with a retry action. Retry shows a short loading notice and
     * calls Recherche with strDate as it is at tap time, not as it was when the failure happened.
     */
    private void snackbarErreur(String message){
        snackbarErreur = Snackbar.make(
                findViewById(R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE
        ).setAction("Réessayer", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Snackbar.make(
                        findViewById(R.id.content),
                        "Chargement",
                        Snackbar.LENGTH_LONG
                ).show();

                Recherche(strDate);
            }
        });

        snackbarErreur.setActionTextColor(Color.RED);
        View snackbarView = snackbarErreur.getView();

        // snackbar_text is the design library's id for the snackbar's message view, recoloured
        // here for contrast.
        final TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * Fills cell 1, 2 or 3 of an item_films row; any other position fills nothing but still
     * installs the listeners. CM is written as text into the cell's type view and parsed back on
     * click: 0 opens FilmActivity, 1 opens ProgrammeCMActivity with cm "true", 2 opens it with cm
     * empty. An empty image string shows the default poster instead of loading one.
     */
    private void setValues(final View vi,final String titre, final String realisateur, final String image, final String id_film,int position, final int CM) {

        switch (position) {
            case 1:
                ((TextView) vi.findViewById(R.id.nom1)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type1)).setText("" + CM);

                // The download is asynchronous and the listener keeps vi to set the bitmap later;
                // Volley's ImageLoader may call onResponse at once with a null bitmap before the
                // real one arrives, hence the null check.
                if (image.length() > 0)
                    imageLoader.get(
                            "http://203.0.113.10/JCC/" + image,
                            new ImageLoader.ImageListener() {
                                public void onErrorResponse(VolleyError error) {

                                }

                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response.getBitmap() != null) {
                                        ((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
                                    }
                                }
                            });
                else
                    ((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
                break;
            case 2:
                ((TextView) vi.findViewById(R.id.nom2)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type2)).setText("" + CM);

                if (image.length() > 0)
                    imageLoader.get(
                            "http://203.0.113.10/JCC/" + image,
                            new ImageLoader.ImageListener() {
                                public void onErrorResponse(VolleyError error) {

                                }

                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response.getBitmap() != null) {
                                        ((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
                                    }
                                }
                            });
                else
                    ((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);

                break;
            case 3:
                ((TextView) vi.findViewById(R.id.nom3)).setText(titre);
                ((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
                ((TextView) vi.findViewById(R.id.type3)).setText("" + CM);

                if (image.length() > 0)
                    imageLoader.get(
                            "http://203.0.113.10/JCC/" + image,
                            new ImageLoader.ImageListener() {
                                public void onErrorResponse(VolleyError error) {

                                }

                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response.getBitmap() != null) {
                                        ((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
                                    }
                                }
                            });
                else
                    ((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
                break;
        }

        // All three cell listeners are set on every call, so a row gets them up to three times and
        // the last set stays. Each listener reads the cell's views at click time rather than
        // capturing the arguments, so it sees whatever the latest setValues call wrote.
        vi.findViewById(R.id.item1).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Type values other than 0, 1 and 2 match no branch and the tap does
                        // nothing.
                        int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type1)).getText().toString());
                        if(type == 0){
                            String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, FilmActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 1){
                            String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            // Type 1 passes cm as "true".
                            b.putString("cm", "true");
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 2){
                            String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom1)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            // Type 2 passes cm as an empty string, the only difference from type
                            // 1.
                            b.putString("cm", "");
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                });

        // Same dispatch as cell 1, reading the views of cell 2.
        vi.findViewById(R.id.item2).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type2)).getText().toString());
                        if(type == 0){
                            String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, FilmActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 1){
                            String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            b.putString("cm", "true");
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 2){
                            String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom2)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            b.putString("cm", "");
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                });

        // Same dispatch as cell 1, reading the views of cell 3.
        vi.findViewById(R.id.item3).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type3)).getText().toString());
                        if(type == 0){
                            String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, FilmActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 1){
                            String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
                            Bundle b = new Bundle();

                            b.putString("code_film", id);
                            b.putString("titre", titre);
                            b.putString("cm", "true");
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                        else if(type == 2){
                            String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
                            String titre = ((TextView) vi.findViewById(R.id.nom3)).getText().toString();
                            Intent intent = new Intent(CalendrierActivity.this, ProgrammeCMActivity.class);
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
     * Loads the films for date: shows the progress bar, dismisses any pending error snackbar and
     * queues a Volley request. Status true rebuilds layoutCM; status false or a JSONException
     * shows the retryable error; a network failure shows the connection message. Each of these
     * paths hides the progress bar.
     */
    private void Recherche(String date){
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        if(snackbarErreur != null)
            snackbarErreur.dismiss();


        // The yyyy-MM-dd date needs no URL encoding when appended to the query string.
        String url = "http://203.0.113.10/JCC/index.php/api/getfilm_par_date/?date="+date;

        // Passing a null body makes Volley send this as a GET.
        JsonObjectRequest req = new JsonObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getBoolean throws JSONException when "status" is missing or not
                            // boolean, which lands in the catch below.
                            if (response.getBoolean("status")) {
                                JSONArray ja = response.getJSONArray("film");

                                // An empty list clears the previous date's rows and shows a message.
                                ((LinearLayout) findViewById(R.id.layoutCM)).removeAllViews();
                                // Because the rows were cleared just above, an empty list leaves
                                // the layout empty rather than showing the previous date.
                                if (ja.length() > 0) {
                                    inflater = LayoutInflater.from(getApplicationContext());

                                    // each item_films row holds up to three films
                                    for (int i = 0; i < ja.length(); i = i+3) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        // Inflated without a parent and then appended to layoutCM,
                                        // one row per three films.
                                        View vi = inflater.inflate(R.layout.item_films,null);
                                        ((LinearLayout) findViewById(R.id.layoutCM)).addView(vi);


                                        // programme "1" or id_film "3" gives type 1 with no
                                        // poster; otherwise programme_cp "1" gives type 2 with no
                                        // poster; anything else gives type 0 and uses the image
                                        // field. getString throws if a key is absent, which stops
                                        // the loop and leaves earlier rows in place.
                                        if (jo.getString("programme").equals("1") || jo.getString("id_film").equals("3"))
                                            setValues(vi,jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"),1,1);
                                        else if (jo.getString("programme_cp").equals("1"))
                                            setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"), 1, 2);
                                        else
                                            setValues(vi,jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id_film"),1,0);

                                        // Cell 2 is filled only when a second film exists in this
                                        // group of three.
                                        if((i+1) < ja.length() ){
                                            jo = ja.getJSONObject(i+1);
                                            if (jo.getString("programme").equals("1") || jo.getString("id_film").equals("3"))
                                                setValues(vi,jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"),2,1);
                                            else if (jo.getString("programme_cp").equals("1"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"), 2, 2);
                                            else
                                                setValues(vi,jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id_film"),2,0);
                                        }else{
                                            // A missing film leaves the cell's default content and
                                            // listener; only its background is cleared.
                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                        // Cell 3 follows the same rule as cell 2, using the third
                                        // film of the group.
                                        if((i+2) < ja.length() ){
                                            jo = ja.getJSONObject(i+2);
                                            if (jo.getString("programme").equals("1") || jo.getString("id_film").equals("3"))
                                                setValues(vi,jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"),3,1);
                                            else if (jo.getString("programme_cp").equals("1"))
                                                setValues(vi, jo.getString("titre"), jo.getString("realisateur"), "", jo.getString("id_film"), 3, 2);
                                            else
                                                setValues(vi,jo.getString("titre"), jo.getString("realisateur"), jo.getString("image"), jo.getString("id_film"),3,0);
                                        }else{
                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }
                                } else {
                                    // The no-film message is a plain timed snackbar with no retry
                                    // action.
                                    Snackbar.make(
                                            findViewById(R.id.content),
                                            Const.msgAucunFilm,
                                            Snackbar.LENGTH_LONG
                                    ).show();
                                }
                            } else {
                                // Status false is treated like a parse failure and offers a retry.
                                snackbarErreur(Const.msgErreur);
                            }
                        } catch (JSONException e) {
                            snackbarErreur(Const.msgErreur);
                            e.printStackTrace();
                        }

                        // Runs after the catch as well, so the spinner hides even when parsing
                        // fails part-way.
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and HTTP failures get a different message from parse errors, but the
                // same retry action.
                snackbarErreur(Const.msgErreurInternet);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }
        }
        );
        // Queued on the shared AppController request queue under the tag "jarray_req".
        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }

    /**
     * Builds today's date by hand with zero padding. Example: the 5th of March gives mm 3 and dd
     * 5, each padded to two digits, producing yyyy-03-05. Also overwrites strDate.
     */
    private String getCurrentDay(){
        Calendar calendar = Calendar.getInstance();
        yyyy=calendar.get(Calendar.YEAR);
        mm=calendar.get(Calendar.MONTH)+1;
        dd=calendar.get(Calendar.DAY_OF_MONTH);

        strDate = yyyy+"-";

        // A one-digit value gets a leading zero so the string matches the yyyy-MM-dd pattern the
        // other methods parse.
        if((""+mm).length() < 2)
            strDate += "0" + mm+"-";
        else
            strDate += mm+"-";

        if((""+dd).length() < 2)
            strDate += "0" + dd;
        else
            strDate += dd;


        return strDate;
    }

    /**
     * Parses strDate, adds one day through Calendar so month and year boundaries roll over (the
     * 31st of a month becomes the 1st of the next), then stores and returns the result. If strDate
     * fails to parse, it is returned unchanged.
     */
    private String getSuivDay(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(strDate));
            c.add(Calendar.DATE, 1);  // number of days to add
            strDate = sdf.format(c.getTime());


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Same as getSuivDay but subtracts one day; the 1st of March becomes the last day of February,
     * the 28th or 29th depending on the year. An unparsable strDate is returned unchanged.
     */
    private String getPrevDay(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(strDate));
            c.add(Calendar.DATE, -1);
            strDate = sdf.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_retour:
                // Closes this screen and returns to the one beneath it.
                finish();
                break;
            case R.id.btn_pred:
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                Date dateCurrent1 = null;
                Date limit1 = null;
                try {
                    dateCurrent1 = format1.parse(strDate);
                    limit1 = format1.parse("2016-10-28");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Steps back only while the current date is strictly after the lower bound, so the
                // earliest reachable date is the bound itself.
                if(limit1.before(dateCurrent1)){
                    // getPrevDay has already written strDate; the label and the reload both use
                    // the new value.
                    strDate = getPrevDay();
                    ((TextView)findViewById(R.id.txt_date)).setText(strDate);
                    Recherche(strDate);
                }
                break;
            case R.id.btn_suiv:
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date dateCurrent = null;
                Date limit = null;
                try {
                    dateCurrent = format.parse(strDate);
                    limit = format.parse("2016-11-05");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Steps forward only while the current date is strictly before the upper bound, so
                // the latest reachable date is the bound itself.
                if(limit.after(dateCurrent)){
                    // getSuivDay has already written strDate; the label and the reload both use
                    // the new value.
                    strDate = getSuivDay();
                    ((TextView)findViewById(R.id.txt_date)).setText(strDate);
                    Recherche(strDate);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the analytics library can track the visible
        // period of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
