/*
 * Shows one banner page for a film of the day, built entirely from the fragment's arguments:
 * title, director, hall, show time and a poster loaded from the server as the card's background.
 * Tapping the card opens ProgrammeCMActivity or FilmActivity, chosen from the programme_cp,
 * programme and code_film arguments, and passes the film code and title on.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class BannerFragment extends Fragment implements View.OnClickListener {


    View parentView;
    private ImageLoader imageLoader;
    /**
     * All values come from the arguments in onCreateView; onClick reads programme_cp, programme
     * and code_film, so those three must be present.
     */
    private String titre, realisateur, image_url, current_date, salle, horaire, code_film, programme, programme_cp;
    public BannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.item_pager_home, container, false);

        //Get tracker.

        Tracker tracker = ((AppController) getActivity().getApplicationContext()).getTracker(AppController.TrackerName.APP_TRACKER);

        // Set screen name.
        // Where path is a String representing the screen name.
        if(tracker!=null) {
            tracker.setScreenName("Les film du jour");

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        // getArguments must be set before the fragment is shown; every field below is read from
        // it.
        Bundle args = getArguments();
        image_url = args.getString("image");
        titre = args.getString("titre");
        realisateur = args.getString("realisateur");
        salle = args.getString("nom");
        horaire = args.getString("horaire");
        code_film = args.getString("code_film");
        current_date = args.getString("current_date");
        programme = args.getString("programme");
        programme_cp = args.getString("programme_cp");


        ((TextView) parentView.findViewById(R.id.nom)).setText(titre);
        ((TextView) parentView.findViewById(R.id.realisateur)).setText(realisateur);
        ((TextView) parentView.findViewById(R.id.salle)).setText(salle);
        ((TextView) parentView.findViewById(R.id.time)).setText(horaire);

        imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get("http://203.0.113.10/JCC/" + image_url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                if (response.getBitmap() != null) {
                     // The bitmap is set as the view's background drawable, which is stretched to
                     // the view's bounds.
                     BitmapDrawable ob = new BitmapDrawable(response
                     .getBitmap());
                     parentView.findViewById(R.id.affiche).setBackground(ob);

                }
            }
        });

        // The whole card is the tap target; onClick handles only this id.
        parentView.findViewById(R.id.item).setOnClickListener(this);


        return parentView;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.item:

                // programme_cp "1" opens ProgrammeCMActivity with cm "", and only that screen.
                if (programme_cp.equals("1")) {
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();

                    b.putString("titre", titre);
                    b.putString("code_film", code_film);
                    b.putString("cm", "");
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }

                else if (programme.equals("1") || code_film.equals("3")) {
                    Intent intent = new Intent(getActivity(), ProgrammeCMActivity.class);
                    Bundle b = new Bundle();

                    b.putString("code_film", code_film);
                    b.putString("titre", titre);
                    b.putString("cm", "true");

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                } else {
                    // Every other film opens FilmActivity with its code and title.
                    Intent intent = new Intent(getActivity(), FilmActivity.class);
                    Bundle b = new Bundle();

                    b.putString("code_film", code_film);
                    b.putString("titre", titre);

                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }

                break;
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are reported for the host activity when this page starts and
        // stops.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }


}
