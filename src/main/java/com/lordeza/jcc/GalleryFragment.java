/*
 * Shows one gallery page of up to three images named in the fragment arguments, loading each from
 * the server through the shared Volley ImageLoader. image1 is always requested, while image2 and
 * image3 are loaded only when their keys are present. An absent key or a failed load hides that
 * image view and clears the background of the partenaire container with the same number. A screen
 * view is logged when the view is created, and onStart and onStop report the host activity to
 * Google Analytics.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class GalleryFragment extends Fragment implements View.OnClickListener {

    /**
     * Relative image paths from the arguments; each is appended to the server prefix to build the
     * request URL.
     */
    String image_url1, image_url2, image_url3;
    View parentView;
    /**
     * Each is assigned from AppController's shared loader just before its request.
     */
    private ImageLoader imageLoader1,imageLoader2,imageLoader3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because the image callbacks run after onCreateView has returned and
        // still need to find views in it.
        parentView = inflater.inflate(R.layout.item_gallery_actualite, container, false);
        Tracker tracker = ((AppController)getActivity().getApplicationContext()).getTracker(AppController.TrackerName.APP_TRACKER);
        // The tracker is null-checked here, so a missing tracker only skips the screen-view hit.
        if (tracker != null) {
            tracker.setScreenName("Gallery photo  des actualites ");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The arguments must contain image1; the other two keys are optional.
        Bundle args = getArguments();
        image_url1 = args.getString("image1");
        imageLoader1 = AppController.getInstance().getImageLoader();
        imageLoader1.get("http://203.0.113.10/JCC/" + image_url1, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parentView.findViewById(R.id.image1).setVisibility(View.GONE);
                parentView.findViewById(R.id.partenaire1).setBackgroundColor(Color.TRANSPARENT);

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // The loader can call back with no bitmap on a cache miss and again once the image
                // arrives, so only a non-null bitmap is applied.
                if (response.getBitmap()!=null) {
                    BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                    // The bitmap is set as the view's background, not as an image source.
                    parentView.findViewById(R.id.image1).setBackground(ob);

                }
            }
        });



        // containsKey separates an absent image from a failed load, but both end in the same
        // hidden state.
        if (args.containsKey("image2"))
        {
            image_url2 = args.getString("image2");
            imageLoader2 = AppController.getInstance().getImageLoader();
            imageLoader2.get("http://203.0.113.10/JCC/" + image_url2, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    parentView.findViewById(R.id.image2).setVisibility(View.GONE);
                    parentView.findViewById(R.id.partenaire2).setBackgroundColor(Color.TRANSPARENT);

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if (response.getBitmap()!=null) {
                        BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                        parentView.findViewById(R.id.image2).setBackground(ob);

                    }
                }
            });

        } else {
            // Hides image2 and clears partenaire2 in the same way as a failed load.
            parentView.findViewById(R.id.image2).setVisibility(View.GONE);
            parentView.findViewById(R.id.partenaire2).setBackgroundColor(Color.TRANSPARENT);
        }

        if (args.containsKey("image3"))
        {
            image_url3 = args.getString("image3");
            imageLoader3 = AppController.getInstance().getImageLoader();
            imageLoader3.get("http://203.0.113.10/JCC/" + image_url3, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    parentView.findViewById(R.id.image3).setVisibility(View.GONE);
                    parentView.findViewById(R.id.partenaire3).setBackgroundColor(Color.TRANSPARENT);

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    if (response.getBitmap()!=null) {
                        BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
                        parentView.findViewById(R.id.image3).setBackground(ob);
                    }
                }
            });
        } else {
            parentView.findViewById(R.id.image3).setVisibility(View.GONE);
            parentView.findViewById(R.id.partenaire3).setBackgroundColor(Color.TRANSPARENT);
        }
        
        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Opens Youtube_activity and passes a fixed video id in the "video" extra.
            case R.id.image:

                Intent intent = new Intent(getActivity(), Youtube_activity.class);
                String message = "tZvGJa-kbQk";
                intent.putExtra("video", message);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity, not the fragment, so the Analytics start and stop calls track
        // that activity's visibility.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
