/*
 * Hosts a three-page ViewPager (jury, prizes, overview) under a header with tabs, a navigation
 * drawer and a search bar that can be shown or hidden. onCreate sends an analytics screen view,
 * sets up the drawer and MenuLeft, wires the search field and buttons, and binds the pager to an
 * underline indicator. The visibility of lay_search is the shared state: opening the bar hides the
 * title and shows the keyboard, while onResume, onBackPressed and a second button press close it
 * again. Every search goes through Recherche, which needs at least three characters before it
 * starts RechercheActivity.
 */
package com.lordeza.jcc;

import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.MyPagerAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;
import java.util.Vector;

public class Jcc2016Activity extends FragmentActivity implements View.OnClickListener
{
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MyPagerAdapter mPagerAdapter;
    private ViewPager pager;
    List<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcc2016);

        ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

        // The tracker is used without a null check, so a null tracker would throw during onCreate.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("JCC 2016");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The anonymous subclass overrides nothing; the toggle is only registered as the drawer's
        // listener.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher,
                R.string.hello_world, R.string.hello_world) {
        };

        drawerLayout.setDrawerListener(drawerToggle);

        // The MenuLeft instance is not kept; it gets the menu view, the content view, the drawer,
        // a context and this activity.
        new MenuLeft(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);


        ((EditText)findViewById(R.id.edit_recherche)).setHintTextColor(getResources().getColor(R.color.blanc));
        ((EditText)findViewById(R.id.edit_recherche)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden before searching, but the bar stays open until
                    // onResume closes it when this activity comes back.
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);

                    Recherche(((EditText)findViewById(R.id.edit_recherche)).getText().toString());

                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_recherche).setOnClickListener(this);

        // gestion du viewpager
        fragments = new Vector<Fragment>();
        Fragment frag;

        frag = new JuryFragment();
        fragments.add(frag);

        frag = new PrixFragment();
        fragments.add(frag);

        frag = new VueEnsembleFragment();
        fragments.add(frag);

        mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);

        pager = (ViewPager) super.findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);

        // gestion de l'indicateur
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setFades(false);  // indicateur toujours visible

        // navigation tab click
        findViewById(R.id.tabJury).setOnClickListener(this);
        findViewById(R.id.tabPrix).setOnClickListener(this);
        findViewById(R.id.tabVueEnsemble).setOnClickListener(this);

        findViewById(R.id.btn_retour).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When returning from another screen, such as RechercheActivity, an open search bar is
        // collapsed and the title restored.
        if (findViewById(R.id.lay_search).getVisibility()==View.VISIBLE)
        {
            findViewById(R.id.lay_search).setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);

            findViewById(R.id.titre).setVisibility(View.VISIBLE);
        }
    }

    private void Recherche(String mot)
    {
        // Fewer than three characters, an empty field included, only shows a message. For example
        // "ab" stays here, while "abc" opens RechercheActivity with the extra "mot".
        if (mot.length()<3)
            Snackbar.make(findViewById(R.id.content), Const.msgErreurRecherche, Snackbar.LENGTH_LONG).show();
        else
        {
            Intent i = new Intent(this, RechercheActivity.class);
            Bundle b = new Bundle();
            b.putString("mot", mot);
            i.putExtras(b);

            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the search bar, and only then finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            if (findViewById(R.id.lay_search).getVisibility()==View.VISIBLE)
            {
                findViewById(R.id.lay_search).setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);

                findViewById(R.id.titre).setVisibility(View.VISIBLE);
            }
            else
                finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_retour:
                finish();
                break;

            case R.id.btn_recherche:
                // A press while the bar is open searches the current text and closes the bar, even
                // when Recherche rejects the text as too short.
                if (findViewById(R.id.lay_search).getVisibility()==View.VISIBLE)
                {
                    Recherche(((EditText)findViewById(R.id.edit_recherche)).getText().toString());

                    findViewById(R.id.lay_search).setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);

                    findViewById(R.id.titre).setVisibility(View.VISIBLE);
                }
                else
                {
                    // Opening clears any earlier text and focuses the field so the keyboard shows
                    // for it.
                    findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                    ((EditText)findViewById(R.id.edit_recherche)).setText("");
                    ((EditText)findViewById(R.id.edit_recherche)).requestFocus();

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(findViewById(R.id.edit_recherche), InputMethodManager.SHOW_IMPLICIT);

                    findViewById(R.id.titre).setVisibility(View.GONE);
                }
                break;

            case R.id.tabJury:
                // Tab indexes match the order in which the fragments were added in onCreate.
                pager.setCurrentItem(0);
                break;

            case R.id.tabPrix:
                pager.setCurrentItem(1);
                break;

            case R.id.tabVueEnsemble:
                pager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the visible period of this
        // activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
