/*
 * Shows up to three partner logos. Each is downloaded with the shared Volley image loader and set
 * as the background of image1, image2 or image3. The caller passes the file names in the arguments
 * bundle under "image1", "image2" and "image3". "image1" is read without a presence check and so
 * must be supplied. When "image2" or "image3" is absent, that image view is hidden and its partner
 * frame's background is cleared. A screen view is sent on creation, and analytics start and stop
 * follow onStart and onStop.
 */
package com.lordeza.jcc;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class PartenaireFragment extends Fragment implements OnClickListener{

    View parentView;
    /**
     * File names from the arguments, appended to the server base path when the request is made.
     */
    String image_url1;
    String image_url2;
    String image_url3;
    /**
     * All three loaders hold the same instance returned by AppController.getInstance().
     */
    private ImageLoader imageLoader1;
    private ImageLoader imageLoader2;
    private ImageLoader imageLoader3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.item_partenaire, container, false);

        AppController application = (AppController) getActivity().getApplicationContext();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        if (mTracker != null) {
            mTracker.setScreenName("Les partenaires du JCC");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The bundle given through setArguments before the fragment was attached.
        Bundle args = getArguments();

                image_url1 = args.getString("image1");
                imageLoader1 =  AppController.getInstance().getImageLoader();
                imageLoader1.get("http://203.0.113.10/JCC/"+image_url1, new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError error) {}
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The first, immediate callback can carry no bitmap when the image is not cached,
                // and the background is set on the later callback that has one.
                if (response.getBitmap() != null) {
                BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                        parentView.findViewById(R.id.image1).setBackgroundDrawable(ob);
                }
                }
            });

        // Whether the key is present, not its value, decides between loading and hiding. Example:
        // arguments holding only image1 and image2 show two logos, while image3 is gone and
        // partenaire3 is transparent.
        if (args.containsKey("image2")){
            image_url2 = args.getString("image2");
            imageLoader2 =  AppController.getInstance().getImageLoader();
            imageLoader2.get("http://203.0.113.10/JCC/"+image_url2, new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError error) {}
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                        parentView.findViewById(R.id.image2).setBackgroundDrawable(ob);
                    }
                }
            });
        }else {
            parentView.findViewById(R.id.image2).setVisibility(View.GONE);
            parentView.findViewById(R.id.partenaire2).setBackgroundColor(Color.TRANSPARENT);
        }

        // Same rule for the third logo.
        if (args.containsKey("image3")){
            image_url3 = args.getString("image3");

            imageLoader3 =  AppController.getInstance().getImageLoader();
            imageLoader3.get("http://203.0.113.10/JCC/"+image_url3, new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError error) {}
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                        parentView.findViewById(R.id.image3).setBackgroundDrawable(ob);
                    }
                }
            });
        }else {
            parentView.findViewById(R.id.image3).setVisibility(View.GONE);
            parentView.findViewById(R.id.partenaire3).setBackgroundColor(Color.TRANSPARENT);
        }

        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity's start and stop to Google Analytics.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
