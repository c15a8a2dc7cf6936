/*
 * Splash screen: it sends a screen-view hit, then starts a background task that counts to 100 in
 * 30 ms steps before opening TrailerActivity and finishing. onDestroy cancels the task, and
 * onPostExecute skips the launch once the task is cancelled.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class MainActivity extends Activity{

	Chargement chargement ;


	    @Override
	    protected void onCreate ( Bundle savedInstanceState ){
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);


        ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // getApplication is cast to AppController, so the app's Application class must be
        // AppController.
        Tracker t = ((AppController) getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Splash Screen");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());



        // Kept in a field so onDestroy can cancel it.
        chargement = new Chargement();
        chargement.execute() ;

	    }
	

    @Override
    public void onDestroy() {
        chargement.cancel(true);
        super.onDestroy();
        finish();
    }

    // Splash delay: counts to 100 with 30 ms steps, then opens the trailer
    public class Chargement extends AsyncTask<Void, Integer , Object>{
        int myProgress;

        @Override
        protected Object doInBackground(Void... params) {
            // 100 steps of 30 ms come to about 3 s before onPostExecute. Each step publishes the
            // count, and onProgressUpdate does nothing with it.
            while(myProgress < 100) {
                myProgress++;
                publishProgress(myProgress);
                SystemClock.sleep(30);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loop starts from 0.
            myProgress = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Object result) {
            // finish takes the splash off the back stack, so Back from the trailer does not return
            // to it.
            if(!isCancelled()) {
                Intent i = new Intent(getApplicationContext(), TrailerActivity.class );
                startActivity(i);
                chargement.cancel(true);
                finish();
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
