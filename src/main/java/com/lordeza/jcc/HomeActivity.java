/*
 * Shows the home screen, with a pager of banner fragments for the films of the day, a pager of
 * partner logos, a slide-in menu and a search bar. onCreate records an analytics screen view,
 * wires the buttons and the search field, queues two Volley JSON requests and then builds the
 * fragment lists and adapters for both pagers. Each response handler clears and refills its list
 * and then notifies its adapter. Search text from the keyboard action or the search button goes
 * through Recherche, which opens RechercheActivity. onResume and onBackPressed close the search
 * bar and bring back the title.
 */
package com.lordeza.jcc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.MyPagerAdapter;
import com.lordeza.adapters.PartenairePagerAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    private ArrayList<JSONObject> listResult = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> listResult_Partenaire = new ArrayList<JSONObject>();
    /**
     * Passed unchanged as current_date in the arguments of every banner fragment that LoadBanners
     * builds.
     */
    String date = "";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Backs the banner pager. LoadBanners clears and refills this same list and calls
     * notifyDataSetChanged instead of making a new adapter, and onClick uses its size to bound the
     * next button.
     */
    List<Fragment> fragments;
    private MyPagerAdapter mPagerAdapter;
    CirclePageIndicator mIndicator;
    private ViewPager pager;

    /**
     * Backs the partner pager in the same way, refilled by LoadPartenaires with one fragment per
     * group of up to three images.
     */
    List<Fragment> fragments_Partenaire;
    private PartenairePagerAdapter mPagerAdapter_Partenaire;
    private ViewPager pager_Partenaire;

    LoginButton loginButton;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;

    String txtProgJour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Tracker
        ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);
        // The screen name is set on the shared tracker before sending, so the hit below is
        // recorded as a view of this screen; each onCreate, including re-creation, sends one.
        t.setScreenName("Accueil");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // The home screen shows the menu button and hides the back button in its header.
        findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_retour).setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is only registered as the drawer listener; onClick opens the drawer directly,
        // and onBackPressed closes it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {
        };
        drawerLayout.setDrawerListener(drawerToggle);

        new MenuLeft(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), HomeActivity.this);

        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_recherche).setOnClickListener(this);

        // Both requests are queued before the fragment lists and adapters below exist. This works
        // because Volley delivers responses on the main thread, which cannot happen until onCreate
        // returns. Delivering them sooner would meet null lists.
        LoadBanners();

        LoadPartenaires();

        txtProgJour = "Programme du jour";
        ((TextView) findViewById(R.id.txtProgJour)).setText(txtProgJour);

        ((EditText)findViewById(R.id.edit_recherche)).setHintTextColor(getResources().getColor(R.color.blanc));
        ((EditText) findViewById(R.id.edit_recherche)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // the default handling in place.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);

                    // Unlike the search button path, this leaves the search bar open; onResume
                    // closes it when the user comes back from the results screen.
                    Recherche(((EditText) findViewById(R.id.edit_recherche)).getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        findViewById(R.id.btn_suiv).setOnClickListener(this);
        findViewById(R.id.btn_pred).setOnClickListener(this);

        fragments = new Vector<Fragment>();
        mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
        pager =(ViewPager)super.findViewById(R.id.banner);
        pager.setAdapter(this.mPagerAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Only the banner pager gets a page indicator; the partner pager has none.
        mIndicator.setViewPager(pager);

        fragments_Partenaire = new Vector<Fragment>();
        mPagerAdapter_Partenaire = new PartenairePagerAdapter(super.getSupportFragmentManager(), fragments_Partenaire);
        pager_Partenaire =(ViewPager)super.findViewById(R.id.partenaires);
        pager_Partenaire.setAdapter(this.mPagerAdapter_Partenaire);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity returns to the foreground, so a search bar left open by a
        // keyboard search is closed and the title shown again.
        findViewById(R.id.lay_search).setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
        findViewById(R.id.titre).setVisibility(View.VISIBLE);
    }

    /**
     * Shows an error that stays until dismissed. Its retry action reloads both partners and
     * banners, even though only the banner request reports errors here. Each reload clears and
     * rebuilds its own list.
     */
    private void snackbarErreur(String message) {
        Snackbar snackbarErreur = Snackbar
                .make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();

                        LoadPartenaires();
                        LoadBanners();
                    }
                });
        snackbarErreur.setActionTextColor(Color.RED);
        View snackbarView = snackbarErreur.getView();
        // The design library's snackbar_text id is the message view inside the snackbar, looked up
        // so its colour can be changed.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbarErreur.show();
    }

    /**
     * The progress view is shared with LoadPartenaires, so whichever response arrives first hides
     * it while the other request may still be pending.
     */
    private void LoadBanners() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        String url = "http://203.0.113.10/JCC/index.php/api/get_film_du_jour";

        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false status shows the server's message. A missing status or film key
                    // throws and falls to the generic error below.
                    if (response.getBoolean("status")) {
                        listResult.clear();

                        JSONArray ja = response.getJSONArray("film");
                        // An empty film array keeps the previous fragments and only hides the
                        // heading, because the list is cleared only when there is something to
                        // replace it.
                        if (ja.length() > 0) {
                            fragments.clear();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                // getString throws JSONException if any key is absent, which
                                // abandons the whole list mid-loop and shows the generic error;
                                // the films read so far stay, and the adapter is told of them.
                                String image = jo.getString("image");
                                String titre = jo.getString("titre");
                                String realisateur = jo.getString("realisateur");
                                String nom = jo.getString("nom");
                                String horaire = jo.getString("horaire");
                                String code_film = jo.getString("id_film");
                                String programme = jo.getString("programme");
                                String programme_cp = jo.getString("programme_cp");

                                Bundle bun = new Bundle();
                                bun.putString("image", image);
                                bun.putString("titre", titre);
                                bun.putString("realisateur", realisateur);
                                bun.putString("nom", nom);
                                bun.putString("horaire", horaire);
                                bun.putString("code_film", code_film);
                                bun.putString("programme", programme);
                                bun.putString("programme_cp", programme_cp);
                                bun.putString("current_date", date);

                                BannerFragment frag0 = new BannerFragment();
                                frag0.setArguments(bun);
                                fragments.add(frag0);
                            }
                            // The heading and the prev/next buttons are shown only once the whole
                            // array has been turned into fragments.
                            findViewById(R.id.txtProgJour).setVisibility(View.VISIBLE);
                            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
                            mPagerAdapter.notifyDataSetChanged();
                        } else {
                            findViewById(R.id.txtProgJour).setVisibility(View.GONE);
                        }
                    } else {
                        snackbarErreur(response.getString("message"));
                    }
                } catch (JSONException e) {
                    mPagerAdapter.notifyDataSetChanged();
                    snackbarErreur(Const.msgErreur);
                    e.printStackTrace();
                }
                // Reached after a status reply, an empty list or a parse failure. Network failures
                // hide the progress view in the error listener instead.
                findViewById(R.id.progress).setVisibility(View.GONE);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for connection failures and for error HTTP statuses, and the
                // listener above never runs for them.
                error.printStackTrace();

                findViewById(R.id.progress).setVisibility(View.GONE);
                snackbarErreur(Const.msgErreurInternet);
            }
        });

        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }

    /**
     * Loads partner images from the array under the stade key. Any failure, network or parsing, is
     * only printed and leaves the previous partner pages in place.
     */
    private void LoadPartenaires() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        String url = "http://203.0.113.10/JCC/index.php/api/json_get_partenaire";

        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    listResult.clear();
                    if(response.getBoolean("status")) {
                        JSONArray ja = response.getJSONArray("stade");
                        if (ja.length() > 0) {
                            fragments_Partenaire.clear();

                            // une page par groupe de trois partenaires
                            for (int i = 0; i < ja.length(); i += 3) {
                                Bundle bun = new Bundle();
                                JSONObject jo = ja.getJSONObject(i);
                                String image1 = jo.getString("image");
                                bun.putString("image1", image1);

                                // The bounds checks leave image2 and image3 out of the bundle when
                                // the last group is short, instead of reading past the array.
                                if (i + 1 < ja.length()) {
                                    JSONObject jo2 = ja.getJSONObject(i + 1);
                                    String image2 = jo2.getString("image");
                                    bun.putString("image2", image2);
                                }
                                if (i + 2 < ja.length()) {
                                    JSONObject jo3 = ja.getJSONObject(i + 2);
                                    String image3 = jo3.getString("image");
                                    bun.putString("image3", image3);
                                }

                                PartenaireFragment frag0 = new PartenaireFragment();
                                frag0.setArguments(bun);
                                fragments_Partenaire.add(frag0);
                            }

                            mPagerAdapter_Partenaire.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // The list may already have been cleared and partly refilled before the
                    // exception, so the adapter is told of its current contents.
                    mPagerAdapter_Partenaire.notifyDataSetChanged();
                    e.printStackTrace();
                }
                findViewById(R.id.progress).setVisibility(View.GONE);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                findViewById(R.id.progress).setVisibility(View.GONE);
            }
        });

        AppController.getInstance().addToRequestQueue(req, "jarray_req");
    }

    /**
     * Requires at least three characters, counted without trimming. For example, "ab" only shows a
     * message, while "abc" starts RechercheActivity with the text under the key mot.
     */
    private void Recherche(String mot) {
        if (mot.length() < 3) {
            Snackbar.make(findViewById(R.id.content), Const.msgErreurRecherche, Snackbar.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(HomeActivity.this, RechercheActivity.class);
            Bundle b = new Bundle();
            b.putString("mot", mot);
            i.putExtras(b);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the search bar, and only then finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (findViewById(R.id.lay_search).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lay_search).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
            findViewById(R.id.titre).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Builds a yyyy-MM-dd string. Calendar.MONTH counts from zero, hence the +1, and one-digit
     * values get a leading zero: month index 2 gives 3, written "03"; day 5 gives "05"; day 12
     * stays "12".
     */
    private String getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int yyyy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        String strDate = yyyy + "-";
        if((mm + "").length() < 2) {
            strDate += "0" + mm + "-";
        } else {
            strDate += mm + "-";
        }
        if((dd + "").length() < 2) {
            strDate += "0" + dd;
        } else {
            strDate += dd;
        }
        return strDate;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks of the four buttons that onCreate registers this activity for.
        switch (v.getId()) {
            case R.id.btn_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.btn_recherche:
                // The search button toggles. When the bar is open it submits the text and closes
                // the bar; otherwise it opens an empty bar, focuses it and raises the keyboard.
                if (findViewById(R.id.lay_search).getVisibility() == View.VISIBLE) {
                    // The bar closes even when Recherche rejects text that is too short, so the
                    // user sees the message with the bar gone.
                    Recherche(((EditText) findViewById(R.id.edit_recherche)).getText().toString());

                    findViewById(R.id.lay_search).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
                    findViewById(R.id.titre).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.edit_recherche)).setText("");
                    ((EditText) findViewById(R.id.edit_recherche)).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT asks for the keyboard without forcing it, and requestFocus
                    // just above gives the field focus first.
                    imm.showSoftInput(findViewById(R.id.edit_recherche), InputMethodManager.SHOW_IMPLICIT);
                    findViewById(R.id.titre).setVisibility(View.GONE);
                }
                break;
            case R.id.btn_suiv:
                // Stops at the last banner. With 4 fragments the items are 0 to 3, and at item 3
                // the test 3 + 1 < 4 fails, so nothing moves.
                if (pager.getCurrentItem() + 1 < fragments.size()) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                break;
            case R.id.btn_pred:
                // Stops at the first banner, so item 0 is never decremented.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart and the matching reportActivityStop in onStop let the analytics
        // library track the time this activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
