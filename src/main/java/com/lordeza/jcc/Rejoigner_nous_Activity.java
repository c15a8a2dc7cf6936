/*
 * Shows a contact screen with a left drawer menu and a search bar that can be opened and closed;
 * each tap on a phone row, the email row or one of four social links sends an analytics event and
 * then starts a call, an email chooser or a view of a web page. The search bar (lay_search) and
 * the title view swap visibility: when the bar is shown the title is hidden. onResume,
 * onBackPressed and the search button all close the bar the same way: hide it, hide the keyboard
 * and show the title again. Search text, whether sent from the keyboard's search action or the
 * search button, goes through Recherche, which either shows an error or opens RechercheActivity
 * with the word. onStart and onStop report the activity's lifecycle to Google Analytics.
 */
package com.lordeza.jcc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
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
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

/**
 * Activité de contact
 */
public class Rejoigner_nous_Activity extends Activity implements View.OnClickListener {

     /**
      * Kept as a field so onBackPressed can check and close the drawer.
      */
     private DrawerLayout drawerLayout;
     /**
      * Registered below as the drawer listener; its anonymous subclass overrides nothing.
      */
     private ActionBarDrawerToggle drawerToggle;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rejoigner_nous);
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        // One screen view hit is sent per onCreate, under the screen name "Rejoigner nous".
        Tracker mTracker2 = ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker2.setScreenName("Rejoigner nous");
        mTracker2.send(new HitBuilders.ScreenViewBuilder().build());
         //left menu
         drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
         drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {
         };
         drawerLayout.setDrawerListener(drawerToggle);
         // The MenuLeft is only held in a local variable; nothing in this class calls it
         // afterwards.
         MenuLeft menuLeft = new MenuLeft(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout, getApplicationContext(), this);

        // All eight views route to onClick below, which dispatches on the view id.
        findViewById(R.id.relative_tel).setOnClickListener(this);
        findViewById(R.id.relative_tel2).setOnClickListener(this);
        findViewById(R.id.relative_email).setOnClickListener(this);
        findViewById(R.id.fb).setOnClickListener(this);
        findViewById(R.id.insta).setOnClickListener(this);
        findViewById(R.id.tw).setOnClickListener(this);
        findViewById(R.id.yt).setOnClickListener(this);
        findViewById(R.id.btn_retour).setOnClickListener(this);
        
        ((EditText)findViewById(R.id.edit_recherche)).setHintTextColor(this.getResources().getColor(R.color.blanc));
        ((EditText) findViewById(R.id.edit_recherche)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other editor action leaves that action to the default
                // handling of the text field.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden and the text passed to Recherche, but the bar stays
                    // open on this path; onResume closes it when the user comes back.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
                    Recherche(((EditText)findViewById(R.id.edit_recherche)).getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        findViewById(R.id.btn_recherche).setOnClickListener(this);
        

    }
     @Override
     protected void onResume() {
         super.onResume();
         // Closes a search bar left open, for example after a search started from the keyboard.
         // These are the same steps as in onBackPressed and the search button's close branch.
         if(findViewById(R.id.lay_search).getVisibility() == View.VISIBLE){
             findViewById(R.id.lay_search).setVisibility(View.GONE);
             InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
             findViewById(R.id.titre).setVisibility(View.VISIBLE);
         }
     }
    /**
     * Requires at least 3 characters of raw text, with no trimming. For example, "ab" shows
     * Const.msgErreurRecherche in a long Snackbar, while " ab" (three characters) passes.
     */
    private void Recherche(String mot){
        if(mot.length() < 3){
            Snackbar.make(findViewById(R.id.content), Const.msgErreurRecherche, Snackbar.LENGTH_LONG).show();
        }
        else{
            // The word travels under the extra key "mot", which the receiving activity has to read
            // under the same key.
            Intent i = new Intent(this , RechercheActivity.class);
            Bundle b = new Bundle();
            b.putString("mot", mot);
            i.putExtras(b);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers: an open drawer is closed first, then an open search bar, and
        // the activity finishes only when both are closed.
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if(findViewById(R.id.lay_search).getVisibility() == View.VISIBLE){
            findViewById(R.id.lay_search).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
            findViewById(R.id.titre).setVisibility(View.VISIBLE);
        }
        else
            finish();
    }

     @Override
    public void onClick(View v) {
        // Ids without a matching case fall through with no effect.
        switch(v.getId()){
            case R.id.btn_retour:{
                finish();
                break;
            }
            case R.id.btn_recherche:{
                // The search button toggles. With the bar open, it submits the current text and
                // closes the bar. With the bar closed, it opens an empty bar, focuses it and asks
                // for the keyboard.
                if(findViewById(R.id.lay_search).getVisibility() == View.VISIBLE){
                    // Recherche runs before the bar closes, so a word that is too short still
                    // closes the bar behind its Snackbar. The text is then cleared the next time
                    // the bar opens.
                    Recherche(((EditText)findViewById(R.id.edit_recherche)).getText().toString());
                    findViewById(R.id.lay_search).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
                    findViewById(R.id.titre).setVisibility(View.VISIBLE);
                }
                else{
                    findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                    ((EditText)findViewById(R.id.edit_recherche)).setText("");
                    ((EditText) findViewById(R.id.edit_recherche)).requestFocus();
                    // Focus is requested first, because showSoftInput targets the edit field.
                    // SHOW_IMPLICIT marks the request as implicit rather than forced.
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(findViewById(R.id.edit_recherche), InputMethodManager.SHOW_IMPLICIT);
                    findViewById(R.id.titre).setVisibility(View.GONE);
                }
                break;
            }
            // The event is sent before the permission check, so it is recorded even when no call
            // is placed.
            case R.id.relative_tel:{
                AppController application = (AppController) getApplication();
                Tracker mTracker3 = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Appel telephonique")
                        .setAction("appeler le numero du acme")
                        .setLabel("(+000) 00 000 001")
                        .build());
                // ACTION_CALL places the call directly and needs CALL_PHONE. Without that
                // permission, the tap only sends the event: there is no request and no message.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:(+000) 00 000 001"));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                {
                    startActivity(callIntent);
                }
                break;
            }
            case R.id.relative_tel2:{
                AppController application = (AppController) getApplication();
                Tracker mTracker2 = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Appel telephonique")
                        .setAction("appeler le numero du acme")
                        .setLabel("(+000) 00 000 002")
                        .build());
                // Same sequence as relative_tel, for the second number.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // This dial string has no parentheses, unlike the tracked label just above it.
                callIntent.setData(Uri.parse("tel:+000 00 000 002"));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                {
                    startActivity(callIntent);
                }
                break;
            }
            case R.id.relative_email:{
                AppController application = (AppController) getApplication();
                Tracker mTracker1 = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Contact email du acme")
                        .setAction("Contacter ACME avec email ")
                        .setLabel("contact@acme.example")
                        .build());
                // Uri.fromParts builds a mailto URI with the address as its scheme-specific part.
                // ACTION_SENDTO with mailto targets apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts(
                                "mailto","contact@acme.example", null));
                // The subject and body extras are set to empty strings.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // createChooser shows the app picker on each tap, with the title "Send email...".
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;
            }
            // Each social case follows the same pattern: log an event whose label is the page URL,
            // then open that same URL with ACTION_VIEW so whichever app handles it opens the page.
            case R.id.fb:{
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker_facebook = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker_facebook.send(new HitBuilders.EventBuilder()
                        .setCategory("Consulter page facebook")
                        .setAction("Page facebook ")
                        .setLabel("https://www.facebook.com/ExamplePage/")
                        .build());
                String url = "https://www.facebook.com/ExamplePage/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            }
            case R.id.insta:{
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker_instagram = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker_instagram.send(new HitBuilders.EventBuilder()
                        .setCategory("Consulter page instagram")
                        .setAction("Page instagram ")
                        .setLabel("https://instagram.com/example_page/")
                        .build());
                // Same event-then-view pattern as the fb case.
                String url_insta = "https://instagram.com/example_page/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url_insta));
                startActivity(i);
                break;
            }
            case R.id.tw:{
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker_twitter = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker_twitter.send(new HitBuilders.EventBuilder()
                        .setCategory("Consulter page twitter")
                        .setAction("Page twitter ")
                        .setLabel("https://twitter.com/ExamplePage")
                        .build());
                // Same event-then-view pattern as the fb case.
                String url_twitter = "https://twitter.com/ExamplePage";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url_twitter));
                startActivity(i);
                break;
            }
            case R.id.yt:{
                AppController application = (AppController) getApplication();
                Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Build and send an Event.
                Tracker mTracker_youtube = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
                mTracker_youtube.send(new HitBuilders.EventBuilder()
                        .setCategory("Consulter page youtube")
                        .setAction("Page youtube ")
                        .setLabel("https://www.youtube.com/user/examplechannel")
                        .build());
                // Same event-then-view pattern as the fb case.
                String url_youtube = "https://www.youtube.com/user/examplechannel";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url_youtube));
                startActivity(i);
                break;
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the analytics library can track this
        // activity's start and stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
