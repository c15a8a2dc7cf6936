/*
 * Runs a keyword search against a remote JSON API and shows the matches as film cards, three per
 * row, followed by venue cards, one per row. onCreate reads the "mot" extra, sets up the drawer
 * and side menu, reports an analytics screen view, then calls Recherche. Recherche sends a Volley
 * request; its response listener clears and refills layoutCM and layoutSalle, delegating each film
 * slot to setValues. Every failure path ends in snackbarErreur, whose retry action calls Recherche
 * again with the field mot. setValues stores each film's id and type code as text in the card, and
 * its click handlers read them back to choose the next screen.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RechercheActivity extends Activity implements View.OnClickListener
{
	/**
	 * Taken from the shared AppController in onCreate before Recherche runs, so it is set before
	 * setValues can use it.
	 */
	private ImageLoader imageLoader;
	/**
	 * Assigned in the response listener just before either result loop inflates its cards.
	 */
	LayoutInflater inflater;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recherche);

		//Initialisation de drawerLayout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world) {};


		drawerLayout.setDrawerListener(drawerToggle);
		// The MenuLeft instance is not kept in a field; it receives the menu view, the content
		// view, the drawer and both contexts.
		new MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout, getApplicationContext(),this);


		imageLoader = AppController.getInstance().getImageLoader();

		// getExtras() must not be null or this throws. If the "mot" key is absent, mot becomes
		// null, and String.valueOf in Recherche then searches for the text "null".
		mot = getIntent().getExtras().getString("mot");

		//Google analytics
		// Obtain the shared Tracker instance.
		((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// The screen name carries the search word, e.g. a search for "cinema" is reported as
		// "recherche: cinema".
		Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("recherche: " + mot);
		t.send(new HitBuilders.ScreenViewBuilder().build());

		Recherche(mot);

		findViewById(R.id.btn_retour).setOnClickListener(this);
	}

	/**
	 * Only calls super, so returning to this screen does not rerun the search.
	 */
	@Override
	protected void onResume() {
		super.onResume();


	}

	/**
	 * The snackbar is indefinite and stays until it is dismissed or its action is used. Retry
	 * shows a long "Chargement" notice and reruns the search with the field mot. Each failure
	 * creates a new snackbar.
	 */
	private void snackbarErreur(String msg)
	{
		Snackbar snackbarErreur = Snackbar.make(findViewById(R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
				.setAction("Réessayer", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();

						Recherche(mot);
					}
				});
		snackbarErreur.setActionTextColor(Color.RED);
		View snackbarView = snackbarErreur.getView();
		// snackbar_text is the design library's id for the snackbar's message view; only the
		// message is recoloured.
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.YELLOW);
		snackbarErreur.show();
	}

	/**
	 * position picks slot 1, 2 or 3 of a card; any other value skips the switch but still attaches
	 * the listeners. CM is the type code 0, 1 or 2, stored as text so the click handlers can
	 * recover it. image must not be null because its length is read.
	 */
	private void setValues(final View vi, String titre, String realisateur, String image, String id_film, final int position, int CM) {

		Log.e("juyhberfnozlkntgoilzk,t", titre+ " CM : "+CM);
		switch (position) {
			case 1:
				((TextView) vi.findViewById(R.id.nom1)).setText(titre);
				((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
				((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
				((TextView) vi.findViewById(R.id.type1)).setText(""+CM);


				// An empty path means the placeholder poster. Recherche passes "" for both
				// programme types, so only type 0 films load a remote image.
				if(image.length()>0){
					// The relative image path is appended to the server base. Volley's ImageLoader
					// can call onResponse immediately with a null bitmap while the download is
					// pending, hence the null check.
					imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

						// Load errors are ignored and the slot keeps the image its layout already
						// shows.
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							if (response.getBitmap() != null) {
								((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response.getBitmap());
							}
						}
					});
				}
				else{
					((ImageView) vi.findViewById(R.id.affiche1)).setImageResource(R.mipmap.affiche_programme);
				}

				break;
			// Same as slot 1, writing to the views with suffix 2.
			case 2:
				((TextView) vi.findViewById(R.id.nom2)).setText(titre);
				((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
				((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
				((TextView) vi.findViewById(R.id.type2)).setText(""+CM);

				if(image.length()>0){
					imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							if (response.getBitmap() != null) {
								((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response.getBitmap());
							}
						}
					});
				}else{
					((ImageView) vi.findViewById(R.id.affiche2)).setImageResource(R.mipmap.affiche_programme);
				}


				break;
			// Same as slot 1, writing to the views with suffix 3.
			case 3:
				((TextView) vi.findViewById(R.id.nom3)).setText(titre);
				((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
				((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
				((TextView) vi.findViewById(R.id.type3)).setText(""+CM);

				if(image.length()>0){
					imageLoader.get("http://203.0.113.10/JCC/" + image, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							if (response.getBitmap() != null) {
								((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response.getBitmap());
							}
						}
					});
				} else{
					((ImageView) vi.findViewById(R.id.affiche3)).setImageResource(R.mipmap.affiche_programme);
				}

				break;
		}

		// type: 0 = film, 1 = programme CM, 2 = programme CP
		vi.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the type code that setValues wrote into type1 at click time. These
				// listeners are reattached on each setValues call for the same card, so the last
				// one wins, but all of them behave the same.
				int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type1)).getText().toString());
				// Type 0 opens the film detail screen, passing only code_film.
				if(type == 0){
					String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, FilmActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 1){
					String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					// Types 1 and 2 both open ProgrammeCMActivity and differ only in the "cm"
					// extra: "true" for type 1 and an empty string for type 2.
					b.putString("cm", "true");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 2){
					String id = ((TextView) vi.findViewById(R.id.id_film1)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					b.putString("cm", "");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
			}
		});

		// Same dispatch for slot 2, reading type2 and id_film2.
		vi.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type2)).getText().toString());
				if(type == 0){
					String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, FilmActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 1){
					String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					b.putString("cm", "true");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 2){
					String id = ((TextView) vi.findViewById(R.id.id_film2)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					b.putString("cm", "");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
			}
		});

		// Same dispatch for slot 3, reading type3 and id_film3.
		vi.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = Integer.parseInt(((TextView) vi.findViewById(R.id.type3)).getText().toString());
				if(type == 0){
					String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, FilmActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 1){
					String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					b.putString("cm", "true");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
				else if(type == 2){
					String id = ((TextView) vi.findViewById(R.id.id_film3)).getText().toString();
					Intent intent = new Intent(RechercheActivity.this, ProgrammeCMActivity.class);
					Bundle b = new Bundle();
					b.putString("code_film", id); //Your id
					b.putString("cm", "");
					intent.putExtras(b); //Put your id to your next Intent
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Defaults to "", is overwritten in onCreate and is read by the retry action in
	 * snackbarErreur.
	 */
	private String mot = "";
	private void Recherche(String mot)
	{
		// Made visible here and hidden again at the end of the success listener and in the error
		// listener.
		findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		String key;
		try {
			// Encodes the word for a query string, e.g. "la vie" becomes "la+vie" and "é" becomes
			// "%C3%A9". UTF-8 is a charset every Java platform must support, so the raw fallback
			// is not expected to run.
			key = URLEncoder.encode(String.valueOf(mot), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			key = mot;
		}
		String url = "http://203.0.113.10/JCC/index.php/api/get_recherche/?key="+key;
		// Creating volley request obj
		JsonObjectRequest movieReq = new JsonObjectRequest(
				url,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing or non-boolean "status" throws JSONException and leads to the
					// generic error snackbar.
					if(response.getBoolean("status")==true){
						JSONArray ja = response.getJSONArray("film");
						JSONArray salles = response.getJSONArray("salle");

						// The no-result notice appears only when both arrays are empty. In that
						// branch nothing is cleared, so any rows from an earlier search stay on
						// screen.
						if(ja.length() <=0 && salles.length() <= 0)
							Snackbar.make(findViewById(R.id.content), Const.msgAucunResultat,Snackbar.LENGTH_LONG).show();
						else{


							JSONObject jo;

							inflater = LayoutInflater.from(RechercheActivity.this.getApplicationContext());
							((LinearLayout)findViewById(R.id.layoutCM)).removeAllViews();
							// three films per row
							for (int i = 0; i < ja.length(); i += 3) {
								findViewById(R.id.txtCM).setVisibility(View.VISIBLE);
								jo = ja.getJSONObject(i);
								View vi = RechercheActivity.this.inflater.inflate(R.layout.item_films, null);

								((LinearLayout)findViewById(R.id.layoutCM)).addView(vi);


								// A film with programme "1" or id "3" becomes type 1 without an
								// image. Otherwise programme_cp "1" gives type 2 without an image,
								// and anything else is type 0 with its image. For example,
								// programme "0", id "12" and programme_cp "1" give type 2.
								if (!jo.getString("programme").equals("1") && !jo.getString("id").equals("3")) {
									if(jo.getString("programme_cp").equals("1")){
										setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),1, 2);
									}
									else{
										setValues(vi, jo.getString("titre"),jo.getString("realisateur"),jo.getString("image"),jo.getString("id"),1, 0);
									}

								}
								else{
									setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),1,1);
								}



								// When there is no second film, slot 2 is only made transparent.
								// Its click listener is still attached by the slot 1 call.
								if (i + 1 < ja.length()) {
									jo = ja.getJSONObject(i + 1);

									if (!jo.getString("programme").equals("1") && !jo.getString("id").equals("3")) {

										if(jo.getString("programme_cp").equals("1")){
											setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),2, 2);
										}
										else{
											setValues(vi, jo.getString("titre"),jo.getString("realisateur"),jo.getString("image"),jo.getString("id"),2,0);
										}

									}
									else {
										setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),2, 1);
									}

								}
								else
									vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);

								// The same rule applies to slot 3 when fewer than i + 3 films
								// exist.
								if (i + 2 < ja.length()) {
									jo = ja.getJSONObject(i + 2);

									if (!jo.getString("programme").equals("1") && !jo.getString("id").equals("3")) {

										if(jo.getString("programme_cp").equals("1")){
											setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),3, 2);
										}
										else{
											setValues(vi, jo.getString("titre"),jo.getString("realisateur"),jo.getString("image"),jo.getString("id"),3, 0);
										}

									}
									else{
										setValues(vi, jo.getString("titre"),jo.getString("realisateur"),"",jo.getString("id"),3, 1);
									}


								}
								else
									vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
							}

							((LinearLayout)findViewById(R.id.layoutSalle)).removeAllViews();
							for (int i = 0; i < salles.length(); i++) {
								findViewById(R.id.txtSalle).setVisibility(View.VISIBLE);
								jo = salles.getJSONObject(i);
								final View vi = RechercheActivity.this.inflater.inflate(R.layout.item_sale, null);
								vi.findViewById(R.id.lay2).setVisibility(View.GONE);
								vi.findViewById(R.id.lay3).setVisibility(View.GONE);
								vi.findViewById(R.id.ic_agenda_bottom).setVisibility(View.GONE);
								((LinearLayout)findViewById(R.id.layoutSalle)).addView(vi);

								((TextView)vi.findViewById(R.id.libelle_sale)).setText(jo.getString("nom"));
								((TextView)vi.findViewById(R.id.adresse_sale)).setText(jo.getString("adresse"));
								((TextView)vi.findViewById(R.id.id_salle)).setText(jo.getString("id"));


								// A click on the whole card reads the venue id back from its
								// hidden text view and opens FilmParSalleActivity with "id_salle".
								vi.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String id = ((TextView)vi.findViewById(R.id.id_salle)).getText().toString();

										Intent i = new Intent(RechercheActivity.this,FilmParSalleActivity.class);
										Bundle b = new Bundle();
										b.putString("id_salle", id); //Your id
										i.putExtras(b); //Put your id to your next Intent
										startActivity(i);
									}
								});
							}
						}

					}
					else{
						// A false status shows the server's "message". If that key is missing,
						// getString throws and the generic error message is shown instead.
						snackbarErreur(response.getString("message"));
					}

				} catch (JSONException e) {
					snackbarErreur(Const.msgErreur);
					e.printStackTrace();
				}

				// This runs after both branches and after the catch, because the catch does not
				// return.
				findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				snackbarErreur(Const.msgErreurInternet);
				findViewById(R.id.progress_bar).setVisibility(View.GONE);

			}
		});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(movieReq, "jarray_req");
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_retour:
				finish();
				break;
		}
	}

	//Google analytics
	@Override
	public void onStart() {
		super.onStart();
		// reportActivityStart and reportActivityStop are paired across onStart and onStop for
		// Google Analytics activity reporting.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
