/*
 * Shows the news list screen: on creation it records a screen view, sets up the side menu and
 * search bar, binds ActualiteAdapter to listResult and calls loadContent. loadContent fetches the
 * news JSON with Volley, replaces the contents of listResult and notifies the adapter, or shows a
 * retry snackbar when the request fails or the status is false. Tapping a row copies that item's
 * fields into a bundle for ActualitesDetailsActivity. A search of at least three characters opens
 * RechercheActivity, and the search bar closes again on resume, on back and after a search.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ActualiteAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActualitesActivity extends Activity implements View.OnClickListener {
	private ListView list;
	/**
	 * Shared with the adapter by reference: loadContent clears and refills this same list, and
	 * item clicks read from it by position.
	 */
	private ArrayList<JSONObject> listResult = new ArrayList<JSONObject>();
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ActualiteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualite);

		AppController application = (AppController) getApplication();
		Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);

		Tracker t1 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// Sends one screen-view hit each time the activity is created.
		t1.setScreenName("Actualites");
		t1.send(new HitBuilders.ScreenViewBuilder().build());
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world,
			R.string.hello_world) {
		};
		// Lets the toggle follow the drawer's open and close events.
		drawerLayout.setDrawerListener(drawerToggle);

		MenuLeft menu = new MenuLeft(findViewById(R.id.lay_menu), findViewById(R.id.content), drawerLayout,
			getApplicationContext(), this);
		((EditText) findViewById(R.id.edit_recherche)).setHintTextColor(getResources().getColor(R.color.blanc));
		((EditText) findViewById(R.id.edit_recherche)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action starts a search; returning false for any other
				// action leaves it to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
					Recherche(((EditText) findViewById(R.id.edit_recherche)).getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		list = (ListView) findViewById(R.id.list);
		adapter = new ActualiteAdapter(getApplicationContext(), listResult);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes listResult directly because the adapter's rows follow that
				// list's order.
				JSONObject object = listResult.get(position);
				try {
					// getString throws on any missing key, so the catch then skips opening the
					// details screen with a partial bundle.
					Bundle b = new Bundle();
					b.putString("titre", object.getString("titre"));
					b.putString("image", object.getString("image"));
					b.putString("description", object.getString("description"));
					b.putString("date", object.getString("date"));
					b.putString("youtube_key", object.getString("youtube_key"));
					// The server sends the text false when there is no gallery, and it is swapped
					// for [] so the details screen always receives array text.
					if(object.getString("liste_gallery").equals("false")){
						b.putString("liste_gallery", "[]");
					}else {
						b.putString("liste_gallery", object.getString("liste_gallery"));
					}

					
					Intent i = new Intent(getApplicationContext(), ActualitesDetailsActivity.class);
					i.putExtras(b);
					
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();

					
				}
			}
		});

		// Loads once on creation; the retry action in snackbarErreur calls it again.
		loadContent();
		findViewById(R.id.btn_retour).setOnClickListener(this);
		findViewById(R.id.btn_recherche).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the user comes back, for example from RechercheActivity, an open search bar is
		// closed, the keyboard hidden and the title shown again.
		if (findViewById(R.id.lay_search).getVisibility() == View.VISIBLE) {
			findViewById(R.id.lay_search).setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
			findViewById(R.id.titre).setVisibility(View.VISIBLE);
		}
	}

	private void snackbarErreur(String msg) {
		// Stays until dismissed or until its action is tapped; the action shows a loading notice
		// and reruns loadContent.
		Snackbar snackbarErreur = Snackbar.make(findViewById(R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
			.setAction("Réessayer", new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
					loadContent();
				}
			});

		snackbarErreur.setActionTextColor(Color.RED);

		// Finds the snackbar's own text view by the support library id so the message can be
		// recolored.
		TextView textView = (TextView) snackbarErreur.getView().findViewById(
			android.support.design.R.id.snackbar_text);
		textView.setTextColor(Color.YELLOW);

		snackbarErreur.show();
	}

	/**
	 * Volley delivers both callbacks on the main thread, so they can touch views and the adapter
	 * directly.
	 */
	public void loadContent() {
		String url = "http://203.0.113.10/JCC/index.php/api/getactualite";
		// A null body makes this a GET request.
		JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {

					// getBoolean throws if status is missing, which lands in the catch and shows
					// the empty-news message.
					boolean status = response.getBoolean("status");
					if (status != false && response != null) {
						// Cleared only after a true status, so a failed reload keeps the rows
						// already shown.
						listResult.clear();
						JSONArray ja = response.getJSONArray("actualite");
						Log.e("ja act", " ja = " + ja.toString());

						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							listResult.add(jo);
						}

						// The adapter holds this same list and redraws only after this
						// notification.
						adapter.notifyDataSetChanged();

					} else {
						snackbarErreur(Const.msgVideActus);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					snackbarErreur(Const.msgVideActus);
				}
				// Hides the progress indicator after every response, whatever the outcome.
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();
				// Network and HTTP errors show the general error message with the same retry
				// action.
				snackbarErreur(Const.msgErreur);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		});
		// The request is queued under the tag jarray_req.
		AppController.getInstance().addToRequestQueue(req, "jarray_req");
	}

	private void Recherche(String mot) {
		// Words shorter than three characters only show a notice: ab is refused, while abc opens
		// RechercheActivity with it under mot.
		if (mot.length() < 3) {
			Snackbar.make(findViewById(R.id.content), Const.msgErreurRecherche, Snackbar.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(this, RechercheActivity.class);
			Bundle b = new Bundle();
			b.putString("mot", mot);
			i.putExtras(b);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then the search bar, and only then finishes the activity.
		if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else if (findViewById(R.id.lay_search).getVisibility() == View.VISIBLE) {
			findViewById(R.id.lay_search).setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
			findViewById(R.id.titre).setVisibility(View.VISIBLE);
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retour:
			this.finish();
			break;
		case R.id.btn_recherche:
			// With the bar open, the button searches with the typed text and closes the bar
			// whatever Recherche decided; with it closed, it opens an empty bar, focuses it and
			// shows the keyboard in place of the title.
			if (findViewById(R.id.lay_search).getVisibility() == View.VISIBLE) {
				Recherche(((EditText) findViewById(R.id.edit_recherche)).getText().toString());
				findViewById(R.id.lay_search).setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(findViewById(R.id.edit_recherche).getWindowToken(), 0);
				findViewById(R.id.titre).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
				((EditText) findViewById(R.id.edit_recherche)).setText("");
				((EditText) findViewById(R.id.edit_recherche)).requestFocus();
				InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(findViewById(R.id.edit_recherche),
					InputMethodManager.SHOW_IMPLICIT);
				findViewById(R.id.titre).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop reports come in pairs so analytics can track when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
