/*
 * Hosts the festival programme: a ViewPager of five section fragments, with a row of tab views
 * that jump to pages 0 to 4 and an underline indicator bound to the pager. It also sets up a left
 * drawer menu through MenuLeft, and a search bar that swaps places with the title. Search text of
 * at least three characters opens RechercheActivity. The visibility of lay_search is the shared
 * state that onClick, onBackPressed and onResume read to decide whether to open, submit or close
 * the search bar.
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
import android.view.View.OnClickListener;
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

public class ProgrammeActivity extends FragmentActivity implements OnClickListener {

    private ViewPager pager;
    private MyPagerAdapter mPagerAdapter;

    List<Fragment> fragments ;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_programme);

        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        // Sends the "Programme" screen view. Here the tracker is used without a null check.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Programme");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {};
        drawerLayout.setDrawerListener(drawerToggle);
        // MenuLeft receives the menu view, the content view, the drawer and this activity. The
        // instance is kept only in a local variable.
        MenuLeft menu = new MenuLeft (findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);

        ((EditText) findViewById(R.id.edit_recherche)).setHintTextColor(getResources().getColor(R.color.blanc));

        ((EditText) findViewById(R.id.edit_recherche)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search. Other actions return false and
                // fall through to default handling. Unlike the button path, the search bar stays
                // open afterwards.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
                    String mot = ((EditText) findViewById(R.id.edit_recherche)).getText().toString();
                    Recherche(mot);
                    handled = true;
                }
                return handled;
            }
        });
        findViewById(R.id.btn_recherche).setOnClickListener(this);

        // The order of this list sets the page indices that the tab clicks in onClick use:
        // OuvertureFragment is page 0, and AnniversaireFragment is page 4.
        fragments= new Vector<>();
        OuvertureFragment frag0 = new OuvertureFragment();
        CompetitionFragment frag1 = new CompetitionFragment();
        sectionParalelleFragment frag2 = new sectionParalelleFragment();
        HommagesFragment frag3 = new HommagesFragment();
        AnniversaireFragment frag4 = new AnniversaireFragment();
        fragments.add(frag0);
        fragments.add(frag1);
        fragments.add(frag2);
        fragments.add(frag3);
        fragments.add(frag4);

        // The adapter gets the support fragment manager and the fragment list built above.
        mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
        pager = (ViewPager) super.findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // With fading off, the underline stays visible at all times.
        indicator.setFades(false);

        findViewById(R.id.tabOuv).setOnClickListener(this);
        findViewById(R.id.tabCompetition).setOnClickListener(this);
        findViewById(R.id.tabParalleles).setOnClickListener(this);
        findViewById(R.id.tabHommages).setOnClickListener(this);
        findViewById(R.id.tabAnniversaire).setOnClickListener(this);
        findViewById(R.id.btn_retour).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When coming back to this screen, a search bar left open is closed, the keyboard is
        // hidden and the title is shown again.
        if(findViewById(R.id.lay_search).getVisibility()==View.VISIBLE){
            findViewById(R.id.lay_search).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
            findViewById(R.id.titre).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the raw text length, counting spaces. Example: "ab" shows the search error snackbar,
     * while "abc" starts RechercheActivity with the extra "mot" set to "abc".
     */
    private void Recherche(String mot) {
        if(mot.length()<3){
            Snackbar.make(findViewById(R.id.content), Const.msgErreurRecherche, Snackbar.LENGTH_LONG).show();
        }else {
            Intent i= new Intent(ProgrammeActivity.this, RechercheActivity.class);
            Bundle b = new Bundle();
            b.putString("mot",mot);
            i.putExtras(b);

            ProgrammeActivity.this.startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then an open search bar, and only otherwise finishes the
        // activity.
        if(this.drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if(findViewById(R.id.lay_search).getVisibility()==View.VISIBLE){
            findViewById(R.id.lay_search).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
            findViewById(R.id.titre).setVisibility(View.VISIBLE);
        } else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retour:
                finish();
                break;
            case R.id.btn_recherche:
                // With the bar open, the button submits the current text and then closes the bar,
                // whether or not the search started. With the bar closed, it opens the bar with an
                // empty, focused field, shows the keyboard and hides the title.
                if(findViewById(R.id.lay_search).getVisibility()==View.VISIBLE){
                    String mot = ((EditText) findViewById(R.id.edit_recherche)).getText().toString();
                    Recherche(mot);

                    findViewById(R.id.lay_search).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
                    findViewById(R.id.titre).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.edit_recherche)).setText("");
                    ((EditText) findViewById(R.id.edit_recherche)).requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(findViewById(R.id.edit_recherche), InputMethodManager.SHOW_IMPLICIT);
                    findViewById(R.id.titre).setVisibility(View.GONE);
                }
                break;
            // Tab indices match the order of the fragments list built in onCreate.
            case R.id.tabOuv:
                pager.setCurrentItem(0);
                break;
            case R.id.tabCompetition:
                pager.setCurrentItem(1);
                break;
            case R.id.tabParalleles:
                pager.setCurrentItem(2);
                break;
            case R.id.tabHommages:
                pager.setCurrentItem(3);
                break;
            case R.id.tabAnniversaire:
                pager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start and stop to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
