/*
 * Shows the films of one programme as rows of three poster slots, loaded as JSON through Volley
 * from one of two endpoints that the "cm" extra chooses. onCreate stores the "code_film" and "cm"
 * extras in fields, sets up the side drawer and menu, and starts a load. onResume and the error
 * snackbar's retry action run the same branch again. Each successful load clears the container and
 * inflates one row per three films, handing every film to setValues, which fills a slot and makes
 * a tap open FilmActivity with the film id and the programme id. Screen views and activity
 * start/stop are reported to Google Analytics.
 */
package com.lordeza.jcc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammeCMActivity  extends FragmentActivity implements OnClickListener {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ImageLoader imageLoader;
	/**
	 * Only id_film_CM gets the empty-string initializer; cm stays null until onCreate assigns it.
	 * cm picks the endpoint and id_film_CM is the programme id sent as id_prog and later passed to
	 * FilmActivity as code_film_salle.
	 */
	String cm,id_film_CM = "";
	/**
	 * Reassigned on every non-empty load just before rows are inflated, so it is only set once a
	 * load has returned films.
	 */
	LayoutInflater inflater ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_programme_cm);
    	drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	// The anonymous subclass adds nothing; the toggle is only registered as the drawer's
    	// listener below.
    	drawerToggle = new ActionBarDrawerToggle(ProgrammeCMActivity.this, drawerLayout
				,R.mipmap.ic_launcher, R.string.hello_world, R.string.hello_world)
		{
		};
		drawerLayout.setDrawerListener(drawerToggle);
		
		new MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),ProgrammeCMActivity.this);
		this.imageLoader = AppController.getInstance().getImageLoader();
		
		// The starting intent must carry extras with a "cm" string, because cm.length() below
		// throws NullPointerException when it is absent.
		Bundle bundle = this.getIntent().getExtras();
		id_film_CM = bundle.getString("code_film");  
		cm = bundle.getString("cm");
		// Example: cm "1" has length 1 and calls LoadFilms; cm "" has length 0 and calls
		// LoadFilmsCinePromesse, both with the same programme id.
		if(cm.length() > 0){
    		LoadFilms(id_film_CM);
    	} else {
    		LoadFilmsCinePromesse(id_film_CM);
    	}
		Log.e("titre", "fff "+bundle.getString("titre"));
		// Get tracker.
		((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// If the "titre" extra is missing, string concatenation puts the text "null" in the screen
		// name.
		Tracker t = ((AppController) getApplication()).getTracker(
				AppController.TrackerName.APP_TRACKER);

		t.setScreenName("Details Actualités: " +bundle.getString("titre"));
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The back button is routed to onClick below, which finishes the activity.
		findViewById(R.id.btn_retour).setOnClickListener(this);
		
	}
    
    
  	@Override
  	protected void onResume() {
  	    super.onResume();
  	    // onResume also runs right after onCreate, and again on each return to the foreground, and
  	    // every run starts a fresh request by the same cm rule.
  	    if(cm.length() > 0){
      		LoadFilms(id_film_CM);
      	} else {
      		LoadFilmsCinePromesse(id_film_CM);
      	}
  	}

  	  private void snackbarErreur(String message){
  	        
  	        // LENGTH_INDEFINITE keeps the message up until it is dismissed or its action is
  	        // tapped. The retry action shows a short loading notice and then repeats the cm-based
  	        // load.
  	        Snackbar snackbarErreur = Snackbar
  	                .make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
  	                .setAction("Réessayer", new View.OnClickListener() {
  	                    @Override
  	                    public void onClick(View view) {
  	                        Snackbar snackbar = Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG);
  	                        snackbar.show();
  	                        if(cm.length() > 0){
  	  	                		LoadFilms(id_film_CM);
  	  	                	} else {
  	  	                		LoadFilmsCinePromesse(id_film_CM);
  	  	                	}
  	                    }
  	                });
  	 
  	        snackbarErreur.setActionTextColor(Color.RED);
  	 
  	        View sbView = snackbarErreur.getView();
  	        // The message text view is looked up through the design library's snackbar_text id so
  	        // its color can be changed.
  	        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
  	        textView.setTextColor(Color.YELLOW);
  	        
  	        snackbarErreur.show();
  	    }
    
    /**
     * This fills one slot (1 to 3) of a row with a film's text and poster, then sets that slot's
     * tap handler, so a slot left empty opens nothing. Any other position sets nothing.
     */
    private  void setValues(final View vi,String titre,String realisateur, String image, String id_film, int position){
    	
    	// Each case fills the three text views of its slot, then asks the shared ImageLoader for
    	// the poster at a fixed base plus the image field. Load errors are ignored, which leaves
    	// the ImageView as it was.
    	switch (position) {
		case 1: 
			((TextView) vi.findViewById(R.id.nom1)).setText(titre);
	    	((TextView) vi.findViewById(R.id.realisateur1)).setText(realisateur);
	    	((TextView) vi.findViewById(R.id.id_film1)).setText(id_film);
	    	imageLoader.get("http://203.0.113.10/JCC/" + image,
        			new ImageListener() {

        				@Override
        				public void onErrorResponse(VolleyError error) {

        				}

        				@Override
        				public void onResponse(ImageContainer response,
        						boolean isImmediate) {
        					// Volley's ImageLoader can call onResponse at once with a null bitmap
        					// when the image is not cached, then again with the real bitmap. This
        					// check skips the first call.
        					if (response.getBitmap() != null) {

        						((ImageView) vi.findViewById(R.id.affiche1)).setImageBitmap(response
        								.getBitmap());
        					}
        				}
        			});
			break;
		case 2 : 
			((TextView) vi.findViewById(R.id.nom2)).setText(titre);
	    	((TextView) vi.findViewById(R.id.realisateur2)).setText(realisateur);
	    	((TextView) vi.findViewById(R.id.id_film2)).setText(id_film);
	    	imageLoader.get("http://203.0.113.10/JCC/" + image,
        			new ImageListener() {

        				@Override
        				public void onErrorResponse(VolleyError error) {

        				}

        				@Override
        				public void onResponse(ImageContainer response,
        						boolean isImmediate) {
        					if (response.getBitmap() != null) {

        						((ImageView) vi.findViewById(R.id.affiche2)).setImageBitmap(response
        								.getBitmap());
        					}
        				}
        			});
			break;
		case 3 : 
			((TextView) vi.findViewById(R.id.nom3)).setText(titre);
	    	((TextView) vi.findViewById(R.id.realisateur3)).setText(realisateur);
	    	((TextView) vi.findViewById(R.id.id_film3)).setText(id_film);
	    	imageLoader.get("http://203.0.113.10/JCC/" + image,
        			new ImageListener() {

        				@Override
        				public void onErrorResponse(VolleyError error) {

        				}

        				@Override
        				public void onResponse(ImageContainer response,
        						boolean isImmediate) {
        					if (response.getBitmap() != null) {

        						((ImageView) vi.findViewById(R.id.affiche3)).setImageBitmap(response
        								.getBitmap());
        					}
        				}
        			});
			break;

		default:
			break;
		}

    	
    	// Listeners are attached only for positions 1 to 3. Each reads the id from its slot's text
    	// view and sends it as "code_film", with id_film_CM as "code_film_salle". For example, a
    	// film with id "42" in a programme with id "7" opens FilmActivity with code_film "42" and
    	// code_film_salle "7".
    	if (position == 1)
    	vi.findViewById(R.id.item1).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				 String id = ((TextView) vi.findViewById(R.id.id_film1))
	                        .getText().toString();
				 Intent intent = new Intent(ProgrammeCMActivity.this,
                         FilmActivity.class);
	     Bundle b = new Bundle();
	     b.putString("code_film", id);// id film
	     b.putString("code_film_salle", id_film_CM);// id cm
	    // Add the bundle to the intent
	     intent.putExtras(b);
	    
	     // start the FilmActivity
	     startActivity(intent);
			}
    	});
    	
    	// Same as slot 1, but it reads id_film2 and listens on item2.
    	if (position == 2)
    	vi.findViewById(R.id.item2).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				 String id = ((TextView) vi.findViewById(R.id.id_film2))
	                        .getText().toString();
				 Intent intent = new Intent(ProgrammeCMActivity.this,
                         FilmActivity.class);
	     Bundle b = new Bundle();
	     b.putString("code_film", id);// id film
	     b.putString("code_film_salle", id_film_CM);// id cm
	    // Add the bundle to the intent
	     intent.putExtras(b);
	    
	     // start the FilmActivity
	     startActivity(intent);
				
			}
		});
    	
// Same as slot 1, but it reads id_film3 and listens on item3.
if (position == 3)
vi.findViewById(R.id.item3).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				String id = ((TextView) vi.findViewById(R.id.id_film3))
                        .getText().toString();
				 Intent intent = new Intent(ProgrammeCMActivity.this,
                        FilmActivity.class);
			     Bundle b = new Bundle();
			     b.putString("code_film", id);// id film
			     b.putString("code_film_salle", id_film_CM);// id cm
			    // Add the bundle to the intent
			     intent.putExtras(b);
			    
			     // start the FilmActivity
			     startActivity(intent);	
			}
		});
		
	}
    /**
     * Shows the progress bar and sends a GET with the id appended as id_prog without URL encoding.
     * The reply needs a boolean "status", then a "film" array whose objects each have "titre",
     * "realisateur", "image" and "id", or a "message" when status is false.
     */
    private void LoadFilms(String id)
    {   
        	  findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    	    	String url = "http://203.0.113.10/JCC/index.php/api/getfilm_by_programme/?id_prog="+id;
    	    	 Log.e("url ", url);
    	      JsonObjectRequest req = new JsonObjectRequest(url, null, 
    	    		  new Response.Listener<JSONObject>() {
    	                
    	                @Override
    	                public void onResponse(JSONObject response) {
    	                   
    	                    try {
    	                    	// A false status shows the server's message, an empty array shows
    	                    	// the no-results message, and a missing key or wrong type shows
    	                    	// the generic error. Rows drawn before a JSONException stay on
    	                    	// screen.
    	                    	if(response.getBoolean("status")) {
    	                    		
    	                    	JSONArray ja = response.getJSONArray("film");
    	                       Log.e("ja", "length : " + ja.length());
    	    					 if (ja.length() > 0) {
    	    					 	
    	    					// Old rows are removed only here, so a reload from onResume or
    	    					// retry replaces the grid. A failed or empty reply leaves the
    	    					// previous rows in place.
    	    					inflater =  LayoutInflater.from(getApplicationContext());
    	    					((LinearLayout)findViewById(R.id.layoutCM)).removeAllViews();
    	    					// three films per row
    	    					for(int i=0;i<ja.length();i+=3){
    	    						
    	    						// i steps by 3 and each row takes films i, i+1 and i+2.
    	    						// Example: 7 films give i = 0, 3, 6, so the rows hold films
    	    						// 0–2, 3–5 and film 6 alone, with slots 2 and 3 of the last
    	    						// row left unfilled.
    	    						JSONObject jo = ja.getJSONObject(i);
    	    						final View vi = inflater.inflate(R.layout.item_films, null);
    	    						
    	    						((LinearLayout)findViewById(R.id.layoutCM)).addView(vi);
    	    						// Runs once per row, but the header only needs to be shown
    	    						// once.
    	    						findViewById(R.id.txtCM).setVisibility(View.VISIBLE);
    	    						setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 1);
    	    						if((i+1) < ja.length()) {
    	    						 jo = ja.getJSONObject(i+1);
    	    						 setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 2);
    	    						} else {
    	    							// An unfilled slot only gets a transparent background; its
    	    							// texts and poster keep the layout's defaults and it gets
    	    							// no click listener.
    	    							vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
    	    						}
    	    						if((i+2) < ja.length()) {
    	    						jo = ja.getJSONObject(i+2);
    	    						setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 3);
    	    						} else {
    	    							vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
    	    						}
    	    					}
    	    					 } else {
 	    	    					snackbarErreur(Const.msgAucunResultat);
 	    	    				}
    	                	} else {
	    	    					snackbarErreur(response.getString("message"));
	    	    				}
    	                    	
    	                    } catch (JSONException e) {
    	                    	snackbarErreur(Const.msgErreur);
    	                        e.printStackTrace();
    	                    }
    	                	// Runs after the try/catch, so the progress bar is hidden on every
    	                	// parsed reply, including error statuses and JSON failures.
    	                	findViewById(R.id.progress_bar).setVisibility(View.GONE);
    	                }
    	            }, new Response.ErrorListener() {
    	                @Override
    	                public void onErrorResponse(VolleyError error) {
    	                	error.printStackTrace();
    	                	 // Network and HTTP failures reach here instead of onResponse and show
    	                	 // the connection error message.
    	                	 snackbarErreur(Const.msgErreurInternet);
    	                	 findViewById(R.id.progress_bar).setVisibility(View.GONE);
    	                }
    	            });

    	  // Adding request to request queue
    	        AppController.getInstance().addToRequestQueue(req,"jarray_req");
     
    }
    /**
     * Works like LoadFilms, but calls the "_cp" variant of the endpoint and also sets the header
     * text on each row.
     */
    private void LoadFilmsCinePromesse(String id)
    {   
        	  findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    	    	String url = "http://203.0.113.10/JCC/index.php/api/getfilm_by_programme_cp/?id_prog="+id;
    	    	 Log.e("url ", url);
    	      JsonObjectRequest req = new JsonObjectRequest(url, null, 
    	    		  new Response.Listener<JSONObject>() {
    	                
    	                @Override
    	                public void onResponse(JSONObject response) {
    	                   
    	                    try {
    	                    	if(response.getBoolean("status")) {
    	                    		
    	                    		JSONArray ja = response.getJSONArray("film");
    		                       Log.e("ja", "length : " + ja.length());
    		    					 if (ja.length() > 0) {
    		    					 	
    		    					inflater =  LayoutInflater.from(getApplicationContext());
    		    					((LinearLayout)findViewById(R.id.layoutCM)).removeAllViews();
    		    					// three films per row
    		    					for(int i=0;i<ja.length();i+=3){
    		    						
    		    						JSONObject jo = ja.getJSONObject(i);
    		    						final View vi = inflater.inflate(R.layout.item_films, null);
    		    						
    		    						((LinearLayout)findViewById(R.id.layoutCM)).addView(vi);
    		    						((TextView)findViewById(R.id.txtCM)).setText("CARTHAGE CINÉ-PROMESSE");
    		    						findViewById(R.id.txtCM).setVisibility(View.VISIBLE);
    		    						setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 1);
    		    						if((i+1) < ja.length()) {
    		    						 jo = ja.getJSONObject(i+1);
    		    						 setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 2);
    		    						} else {
    		    							vi.findViewById(R.id.item2).setBackgroundColor(Color.TRANSPARENT);
    		    						}
    		    						if((i+2) < ja.length()) {
    		    						jo = ja.getJSONObject(i+2);
    		    						setValues(vi,jo.getString("titre"),jo.getString("realisateur"), jo.getString("image"),jo.getString("id"), 3);
    		    						} else {
    		    							vi.findViewById(R.id.item3).setBackgroundColor(Color.TRANSPARENT);
    		    						}
    		    					}
    		    					 } else {
 	    	    					snackbarErreur(Const.msgAucunResultat);
 	    	    				}
    	                		
    	                	} else {
	    	    					snackbarErreur(response.getString("message"));
	    	    				}
    	                    	
    	                    } catch (JSONException e) {
    	                    	snackbarErreur(Const.msgErreur);
    	                        e.printStackTrace();
    	                    }
    	                	// Hides the progress bar after any parsed reply, as in LoadFilms.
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
    	        AppController.getInstance().addToRequestQueue(req,"jarray_req");
     
    }


	@Override
	public void onClick(View v) {
		// btn_retour is the only view registered with this activity as its listener; any other id
		// is ignored.
		switch (v.getId()) {
		case R.id.btn_retour:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// reportActivityStart and reportActivityStop are paired in onStart and onStop so Analytics
		// can time the visible period of this activity.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
}
