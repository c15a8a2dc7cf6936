/*
 * Builds the pages of a ViewPager, each page showing up to three actors taken from one map whose
 * keys carry the suffix 1, 2 or 3. instantiateItem inflates a page and fills each actor block from
 * its suffixed keys. It starts one asynchronous Volley image fetch per block, makes a tap on each
 * block open EditoActivity, and adds the page to the pager; destroyItem removes it again. The page
 * view itself is the page key, which is why isViewFromObject compares by identity. The list is
 * read on each call, not copied.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.jcc.EditoActivity;
import com.lordeza.jcc.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class ActeurAdapter extends PagerAdapter {
    /**
     * One map per page: keys such as nom1, prenom1, conteur1, image_cercle1, description1 and
     * image_detail1 describe the first actor, and suffixes 2 and 3 describe the others.
     */
    ArrayList<HashMap<String, String>> listActeur;
    Context context;
    LayoutInflater inflater;
    /**
     * The application-wide Volley image loader, also used by ActualiteAdapter.
     */
    public ImageLoader imageLoader;

    public ActeurAdapter(Context context, ArrayList<HashMap<String, String>> listActeur) {
        this.listActeur = listActeur;
        this.context = context;

        inflater = LayoutInflater.from(context);
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // Counts pages, one per map, not one per actor.
        return listActeur.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        // Inflated without a parent; it is attached to the pager only by the addView near the end
        // of this method.
        final View vi = inflater.inflate(R.layout.item_acteur, null);
        final HashMap<String, String> map = listActeur.get(position);

        // String concatenation turns a missing nom1 or prenom1 into the text null, and replace
        // turns that into a space so an absent part shows blank.
        try {
            ((TextView) vi.findViewById(R.id.libelle_acteur1)).setText((map.get("nom1") + " " + map.get("prenom1")).replace("null", " "));
            ((TextView) vi.findViewById(R.id.numero_acteur1)).setText(map.get("conteur1"));
            Log.e("img", "fzefze"+map.toString());
            // Volley can call onResponse once with no bitmap while the fetch runs and again when
            // it arrives, hence the null check; errors leave the background unchanged.
            imageLoader.get("http://203.0.113.10/JCC/"+map.get("image_cercle1"), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        BitmapDrawable ob = new BitmapDrawable( response.getBitmap());
                        ((ImageView) vi.findViewById(R.id.img_acteur1)).setBackgroundDrawable(ob);

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            vi.findViewById(R.id.acteur1).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If anything for actor 1 fails, its block is hidden; if even hiding fails, the page
            // is returned at once, without its other blocks, listeners or addView.
            try {
                vi.findViewById(R.id.acteur1).setVisibility(View.INVISIBLE);
            } catch (Exception e1) {
                return vi;
            }
        }
        // Everything from actor 2 on, including the tap listeners and addView, runs inside this
        // try, and its failures are ignored.
        try {
            // Actors 2 and 3 each have their own try, so a failure in one block hides only that
            // block and the later steps still run.
            try {
                ((TextView) vi.findViewById(R.id.libelle_acteur2)).setText((map.get("nom2") + " " + map.get("prenom2")).replace("null", " "));
                ((TextView) vi.findViewById(R.id.numero_acteur2)).setText(map.get("conteur2"));
                imageLoader.get("http://203.0.113.10/JCC/"+map.get("image_cercle2"), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            BitmapDrawable ob = new BitmapDrawable( response.getBitmap());
                            ((ImageView) vi.findViewById(R.id.img_acteur2)).setBackgroundDrawable(ob);

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                vi.findViewById(R.id.acteur2).setVisibility(View.VISIBLE);
            } catch (Exception e) {

                vi.findViewById(R.id.acteur2).setVisibility(View.INVISIBLE);
            }
            try {
                ((TextView) vi.findViewById(R.id.libelle_acteur3)).setText((map.get("nom3") + " " + map.get("prenom3")).replace("null", " "));
                ((TextView) vi.findViewById(R.id.numero_acteur3)).setText(map.get("conteur3"));
                imageLoader.get("http://203.0.113.10/JCC/"+map.get("image_cercle3"), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            BitmapDrawable ob = new BitmapDrawable( response.getBitmap());
                            ((ImageView) vi.findViewById(R.id.img_acteur3)).setBackgroundDrawable(ob);

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                vi.findViewById(R.id.acteur3).setVisibility(View.VISIBLE);
            } catch (Exception e) {

                vi.findViewById(R.id.acteur3).setVisibility(View.INVISIBLE);
            }

            // A tap on an actor's block opens EditoActivity with that actor's details.
            final Intent myIntent = new Intent(context,EditoActivity.class);
            // The adapter holds a plain Context rather than an Activity, and starting an activity
            // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int[] blocs = {R.id.acteur1, R.id.acteur2, R.id.acteur3};
            for (int k = 0; k < blocs.length; k++) {
                // k runs from 0 to 2, so n is 1 to 3 and matches the key suffix of the block; for
                // example, tapping acteur2 sends nom2, prenom2, description2, image_detail2 and
                // image_cercle2 under their unsuffixed names.
                final String n = String.valueOf(k + 1);
                vi.findViewById(blocs[k]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap copies the shared template intent, so extras added on one tap
                        // never carry over into the next.
                        Intent intent = new Intent(myIntent);
                        for (String cle : new String[]{"nom", "prenom", "description", "image_detail", "image_cercle"})
                            intent.putExtra(cle, map.get(cle + n));
                        context.startActivity(intent);
                    }
                });
            }

            ((ViewPager) collection).addView(vi, 0);

        } catch (Exception e) {
        }
        return vi;
    }


    /**
     * Removes the same view that instantiateItem returned as the page key.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so only identity matches.
        return view == object;
    }


    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is kept, and restoreState likewise ignores what it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
