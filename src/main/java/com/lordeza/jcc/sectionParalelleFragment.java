/*
 * Fetches one JSON object listing films in ten named arrays and lays out each array as rows of
 * three film cards under its own header. Tapping a card opens FilmActivity for that film.
 * onCreateView inflates the layout, sends an analytics screen view, keeps the inflater and the
 * shared image loader in fields, then calls LoadFilms, which queues a Volley request and keeps it
 * in req. The success listener walks the arrays in a fixed order, inflates one row per three films
 * and calls setValues once per filled slot; setValues writes the texts, starts the poster download
 * and attaches that slot's click listener. Every failure ends in snackbarErreur, whose action
 * calls LoadFilms again, and onDestroyView cancels req.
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
 * Declares View.OnClickListener, but card taps are handled by the anonymous listeners that
 * setValues attaches to each slot, not by this class's onClick.
 */
public class sectionParalelleFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. The network listeners, the snackbar action and setValues'
     * callers all find their views through it, so it must be set before LoadFilms runs.
     */
    View parentView;
    public boolean show = false;
    /**
     * Inflates one item_films row per three films. onCreateView sets it before the first
     * LoadFilms, and the response listener sets it again from the current activity before each
     * category after the first.
     */
    LayoutInflater inflater;
    /**
     * Volley image loader taken from the AppController singleton; setValues issues one get call on
     * it for every filled slot, so each card loads its own poster.
     */
    private ImageLoader imageLoader;
    // the request under way, cancelled when the view goes
    private JsonObjectRequest req;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment after a
     * configuration change or process restart, so all setup is left to onCreateView.
     */
    public sectionParalelleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; the inflater must not attach it as well.
        parentView = inflater.inflate(R.layout.fragment_section_parallele, container, false);


        // The tracker comes from the application object reached through getActivity(), which is
        // non-null while onCreateView runs.
        Tracker t = ((AppController)getActivity().getApplicationContext()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        // When no tracker is available the screen view is skipped, but loading still goes ahead
        // below.
        if (t != null) {

            // The screen name is set on the tracker before the hit is built, so the ScreenView hit
            // sent next is recorded under this name.
            t.setScreenName(" Films de la section paralelle du JCC ");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Kept in the field because the rows are inflated later, inside the response listener,
        // long after this method has returned.
        this.inflater =  LayoutInflater.from(getActivity());

        imageLoader = AppController.getInstance().getImageLoader();

        // Loading starts only after parentView, inflater and imageLoader are set, because the
        // listeners and setValues read all three.
        LoadFilms();

        return parentView;
    }

    /**
     * Shows an error that stays up until the user acts on it. Network failures, refused answers
     * and malformed answers all come here, and the action button reloads the whole listing.
     */
    private void snackbarErreur(String Erreur)
    {

        // LENGTH_INDEFINITE keeps the bar on screen until its action is pressed or another
        // snackbar replaces it, so a failed load always leaves a retry button visible.
        Snackbar s = Snackbar
                .make(parentView.findViewById(R.id.content), Erreur, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // This short notice replaces the error bar, and LoadFilms then shows the
                        // progress bar again. If the load fails again, a new error bar with its
                        // own retry appears.
                        Snackbar.make(parentView.findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();


                        // A retry builds a fresh request and overwrites req, so onDestroyView
                        // cancels the latest one. Categories that come back non-empty are cleared
                        // before they are refilled, so their rows are not duplicated.
                        LoadFilms();
                    }
                });

        // Both colors are set before show, so the bar appears already recolored: red action text
        // here and yellow message text below.
        s.setActionTextColor( Color.RED);

        // getView returns the snackbar's own layout, and the message view is reached through it.
        View sbView = s.getView();
        // snackbar_text is the design library's id for the message view inside the snackbar; the
        // cast relies on that view being a TextView.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        s.show();

    }


    /**
     * Writes one film into one of the three slots of a row view. position must be 1, 2 or 3. Any
     * other value sets no texts, loads no image and attaches no click listener.
     */
    private void setValues(final View vi, String titre, String realisateur, String image, String id_film, int position)
    {
        // Each case writes to its own set of view ids, the nom, realisateur, id_film and affiche
        // ids ending in 1, 2 or 3. Three calls with positions 1 to 3 therefore fill one row
        // without any slot overwriting another.
        switch (position)
        {
            case 1:
                ((TextView)vi.findViewById(R.id.nom1)).setText( titre );
                ((TextView)vi.findViewById(R.id.realisateur1)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film1)).setText(id_film);

                // The poster path from the film's image field is appended to a fixed server prefix
                // exactly as received. Only the listener writes the bitmap into the slot, and it
                // may run after this method has returned.
                imageLoader.get("http://203.0.113.10/JCC/" + image,
                        new ImageLoader.ImageListener() {
                            // A failed download is ignored, so the ImageView keeps whatever image
                            // the item_films layout gives it.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                                // Volley's ImageLoader calls onResponse at once with a null bitmap
                                // when the image is not cached, then again with the bitmap once it
                                // arrives. This check skips the empty first call.
                                if (response.getBitmap() != null)

                                    ((ImageView)vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());

                            }
                        });

                break;
            case 2:
                ((TextView)vi.findViewById(R.id.nom2)).setText( titre );
                ((TextView)vi.findViewById(R.id.realisateur2)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film2)).setText(id_film);

                // Same download as slot 1, aimed at affiche2. The listener captures vi, so a late
                // bitmap still lands in the row it was requested for.
                imageLoader.get("http://203.0.113.10/JCC/" + image,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                                if (response.getBitmap() != null)

                                    ((ImageView)vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());

                            }
                        });
                break;
            case 3:
                ((TextView)vi.findViewById(R.id.nom3)).setText( titre );
                ((TextView)vi.findViewById(R.id.realisateur3)).setText(realisateur);
                ((TextView)vi.findViewById(R.id.id_film3)).setText(id_film);

                // As for the other slots. On a cache hit the bitmap is set during this call,
                // before the click listener below is attached.
                imageLoader.get("http://203.0.113.10/JCC/" + image,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                                if (response.getBitmap() != null)

                                    ((ImageView)vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());

                            }
                        });
                break;
        }


        // These listeners read the id and title back from the slot's hidden TextViews at click
        // time, not from the values passed in. Each call attaches only the listener of the slot
        // that it fills, so a slot left empty opens nothing.
        if (position == 1)
        vi.findViewById(R.id.item1).setOnClickListener(
                new View.OnClickListener() {

                    // Runs on the main thread when the card is tapped. It needs the fragment to be
                    // attached, since getActivity() supplies both the intent's context and
                    // startActivity.
                    @Override
                    public void onClick(View v) {

                        // The film code is taken from the id_film TextView that setValues filled.
                        final String id  = ((TextView)vi.findViewById(R.id.id_film1)).getText().toString();
                        final String titre  = ((TextView)vi.findViewById(R.id.nom1)).getText().toString();

                        // The intent targets FilmActivity explicitly; the film is passed only
                        // through the two string extras put in the bundle below.
                        Intent intent = new Intent(getActivity(), FilmActivity.class);
                        Bundle b = new Bundle(); //Parameters

                        // The film code travels under the key code_film and the title under titre.
                        // The receiving activity has to read these exact key names.
                        b.putString("code_film", id); //Your id
                        b.putString("titre", titre);

                        intent.putExtras(b); //Put your id to your next Intent
                        getActivity().startActivity(intent);

                    }

                });

        if (position == 2)
        vi.findViewById(R.id.item2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Slot 2 reads its own id_film2 and nom2 views, so the listeners of
                        // different slots in one row never pick up each other's film.
                        final String id  = ((TextView)vi.findViewById(R.id.id_film2)).getText().toString();
                        final String titre  = ((TextView)vi.findViewById(R.id.nom2)).getText().toString();

                        Intent intent = new Intent(getActivity(), FilmActivity.class);
                        Bundle b = new Bundle(); //Parameters

                        b.putString("code_film", id); //Your id
                        b.putString("titre", titre);

                        intent.putExtras(b); //Put your id to your next Intent
                        // Started from the host activity rather than the fragment, so the result,
                        // if any, goes to the activity.
                        getActivity().startActivity(intent);

                    }

                });

        if (position == 3)
        vi.findViewById(R.id.item3).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Slot 3 reads id_film3 and nom3, which the case 3 branch above filled for
                        // this same row view.
                        final String id  = ((TextView)vi.findViewById(R.id.id_film3)).getText().toString();
                        final String titre  = ((TextView)vi.findViewById(R.id.nom3)).getText().toString();

                        Intent intent = new Intent(getActivity(), FilmActivity.class);
                        Bundle b = new Bundle(); //Parameters

                        // The two extras are put in the opposite order from the other slots.
                        // Bundle keys are looked up by name, so the order has no effect.
                        b.putString("titre", titre);
                        b.putString("code_film", id); //Your id

                        intent.putExtras(b); //Put your id to your next Intent
                        getActivity().startActivity(intent);


                    }

                });
    }

    /**
     * Shows the progress bar, builds a GET request for the full listing and queues it. Both
     * listeners hide the progress bar again when they finish.
     */
    private void LoadFilms()
    {

        parentView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // A fixed endpoint with no parameters, so every call, including a retry, asks for the same
        // complete listing.
        String url = "http://203.0.113.10/JCC/index.php/api/json_get_section_paralelle";

        // With a null request body, this JsonObjectRequest constructor sends a GET. The result
        // arrives later in one of the two listeners.
        req = new JsonObjectRequest( url, null,
                new Response.Listener<JSONObject>() {
                    // Volley delivers this on the main thread, so views can be changed directly.
                    // It runs only for a successful reply whose body parsed as a JSON object.
                    @Override
                    public void onResponse(JSONObject response) {

                        try
                        {
                            // A missing status field throws JSONException and ends in the generic
                            // error. A false status shows the server's own message instead.
                            if(response.getBoolean("status"))
                            {
                                JSONObject jo;
                                // Every category key is required. getJSONArray throws if a key is
                                // missing or is not an array, which stops filling at that point,
                                // leaves the earlier categories filled and shows the generic
                                // error.
                                JSONArray ja = response.getJSONArray("film_russe");
                                // An empty array skips the category entirely: its container is not
                                // cleared and its header is not touched, so any rows from an
                                // earlier successful load stay.
                                if(ja.length() > 0 )
                                {

                                    ((LinearLayout)parentView.findViewById(R.id.layout_film_russe)).removeAllViews();

                                    // Each pass fills one row with films i, i+1 and i+2, so n
                                    // films need ceil(n/3) rows. With 7 films, i takes 0, 3 and 6,
                                    // and the last row holds only film 6.
                                    for (int i = 0; i < ja.length(); i +=3) {
                                        jo = ja.getJSONObject(i);
                                        // Each row is a new item_films view inflated without a
                                        // parent and then added to the category's container, so
                                        // rows stack in array order.
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_film_russe)).addView(vi);
                                        // The header id film_russe is paired with the container
                                        // layout_film_russe. Every category below pairs a header
                                        // id with its layout_ container the same way.
                                        parentView.findViewById(R.id.film_russe).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        // Slot 2 is filled only if a film exists after i. For 7
                                        // films, the row at i=6 fails this test because 7 is not
                                        // less than 7.
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            // An unused slot gets a fully transparent background
                                            // so it does not look like a card. Its texts stay as
                                            // the layout defines them, and it gets no click
                                            // listener.
                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        // Slot 3 needs two films after i. With 8 films, the row at
                                        // i=6 fills slot 2 with film 7, but 8 is not less than 8,
                                        // so slot 3 stays empty.
                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                    }

                                }

                                // ja is reused, so from here on it holds only the panorama array.
                                // Rows go into layout_panorama under the panorama header.
                                ja = response.getJSONArray("panorama");
                                if(ja.length() > 0 )
                                {

                                    // The inflater is fetched again from the activity the fragment
                                    // is attached to before filling this category; rows inflate
                                    // the same way as in the first category.
                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_panorama)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i+=3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_panorama)).addView(vi);
                                        // The panorama header is made visible only from inside the
                                        // loop, so an empty panorama array leaves it as it was.
                                        parentView.findViewById(R.id.panorama).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                    }

                                }

                                // This line is reached only if every earlier category parsed,
                                // because any JSONException above jumps straight to the catch
                                // block.
                                ja = response.getJSONArray("asiatique");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_asiatique)).removeAllViews();

                                    // As in every loop, a film object lacking titre, realisateur,
                                    // image or id makes getString throw. That leaves this row half
                                    // filled and the remaining categories unshown.
                                    for (int i = 0; i < ja.length(); i+=3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_asiatique)).addView(vi);
                                        parentView.findViewById(R.id.asiatique).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // The monde array fills layout_monde under the monde header, using
                                // the same three-per-row pattern.
                                ja = response.getJSONArray("monde");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_monde)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_monde)).addView(vi);
                                        parentView.findViewById(R.id.monde).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // The la_derniere_seance array fills layout_la_derniere_seance,
                                // using the same three-per-row pattern.
                                ja = response.getJSONArray("la_derniere_seance");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_la_derniere_seance)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_la_derniere_seance)).addView(vi);
                                        parentView.findViewById(R.id.la_derniere_seance).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }


                                // JSON keys are case-sensitive, so the server must send Haydee
                                // with this exact capitalisation, as with Seance_speciales below;
                                // any other spelling counts as a missing key.
                                ja = response.getJSONArray("Haydee");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_Haydee)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_Haydee)).addView(vi);
                                        parentView.findViewById(R.id.Haydee).setVisibility(View.VISIBLE);


                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // The olivier array fills layout_olivier, using the same
                                // three-per-row pattern.
                                ja = response.getJSONArray("olivier");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_olivier)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_olivier)).addView(vi);
                                        parentView.findViewById(R.id.olivier).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // The carte array fills layout_carte, using the same three-per-row
                                // pattern.
                                ja = response.getJSONArray("carte");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_carte)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_carte)).addView(vi);
                                        parentView.findViewById(R.id.carte).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // The Seance_speciales array fills layout_Seance_speciales, using
                                // the same three-per-row pattern.
                                ja = response.getJSONArray("Seance_speciales");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_Seance_speciales)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_Seance_speciales)).addView(vi);
                                        parentView.findViewById(R.id.Seance_speciales).setVisibility(View.VISIBLE);

                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }
                                    }

                                }

                                // focus is the last category read. A missing focus key still
                                // throws and shows the generic error, even though all the other
                                // categories are already on screen.
                                ja = response.getJSONArray("focus");
                                if(ja.length() > 0 )
                                {

                                    inflater =  LayoutInflater.from(getActivity());

                                    ((LinearLayout)parentView.findViewById(R.id.layout_focus)).removeAllViews();

                                    for (int i = 0; i < ja.length(); i += 3) {
                                        jo = ja.getJSONObject(i);
                                        View vi = inflater.inflate(R.layout.item_films, null);
                                        ((LinearLayout)parentView.findViewById(R.id.layout_focus)).addView(vi);
                                        ((TextView)parentView.findViewById(R.id.focus)).setText( "FOCUS \"KAMEL CHERIF\"");
                                        parentView.findViewById(R.id.focus).setVisibility(View.VISIBLE);


                                        setValues( vi,
                                                jo.getString("titre"),
                                                jo.getString("realisateur"),
                                                jo.getString("image"),
                                                jo.getString("id"),
                                                1);
                                        if(i+1 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+1);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    2);
                                        }else
                                        {

                                            vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
                                        }


                                        if(i+2 < ja.length())
                                        {
                                            jo = ja.getJSONObject(i+2);
                                            setValues( vi,
                                                    jo.getString("titre"),
                                                    jo.getString("realisateur"),
                                                    jo.getString("image"),
                                                    jo.getString("id"),
                                                    3);
                                        }else
                                        {

                                            vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
                                        }

                                    }

                                }

                            }else
                            {
                                // Shown when status is false. If message is missing too, getString
                                // throws and the catch shows Const.msgErreur instead.
                                snackbarErreur(response.getString("message") );
                            }

                        }catch(JSONException e)
                        {

                            // Reached for a missing or mistyped field anywhere in the answer. Rows
                            // added before the failure stay on screen behind the error bar.
                            snackbarErreur(Const.msgErreur);
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the progress bar is hidden both after a
                        // full load and after a JSON error.
                        parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // Network failures, timeouts, non-success replies and bodies that are not a JSON
                // object all end here. No category is cleared, so rows from a previous load stay
                // visible.
                error.printStackTrace();
                // The snackbar's retry action is the only way to load again without recreating the
                // view.
                snackbarErreur(Const.msgErreurInternet);
                parentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
        // The request is handed to the shared queue through AppController with the tag jarray_req.
        // req keeps a reference to it so onDestroyView can cancel it.
        AppController.getInstance().addToRequestQueue(req,"jarray_req" );
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
        }
    }

    @Override
    public void onStart() {
        // super.onStart runs first, then the host activity is reported as started, so analytics
        // sees a start each time this fragment starts.
        super.onStart();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart, so each start reported for the host activity
        // gets a matching stop.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * The answer fills this view and reads the activity: a request still under way when the view
     * goes is cancelled, and onCreateView sends it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When cancel is called on the main thread, Volley delivers neither listener afterwards,
        // so no callback reaches parentView or getActivity() once the view is gone.
        req.cancel();
    }
}
