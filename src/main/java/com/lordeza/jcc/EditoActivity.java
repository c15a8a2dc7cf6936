/*
 * Shows either a default editorial or a person's detail page in the same layout. onCreate sends a
 * default Analytics screen view, sets up the drawer and side menu, then branches on the launch
 * intent. If the extras contain "nom", the heading, description and two image file names come from
 * the extras, and a second screen view names the person. Otherwise hard-coded editorial text is
 * used and the image names stay empty. Each image then loads through the shared Volley ImageLoader
 * from a fixed server path when its name is non-empty, and falls back to a bundled mipmap when it
 * is empty.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class EditoActivity extends Activity implements View.OnClickListener{
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	/**
	 * Assigned in onCreate before the two image requests at the end of that method, which use it
	 * through the listeners.
	 */
	public ImageLoader imageLoader;
	String nom="";
	String prenom="";
	String description="";
	String image_detail="";
	/**
	 * The empty defaults matter. In the editorial branch, image_detail and image_cercle are never
	 * set, so their zero length selects the bundled images below.
	 */
	String image_cercle="";


	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edito);

		// Get tracker.
		AppController application = (AppController) getApplication();
		// The cast requires the application object to be an AppController; otherwise onCreate
		// fails with ClassCastException.
		Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);

		 // Get tracker.
	    t = ((AppController) getApplication()).getTracker(
	        AppController.TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName("Edito Brahim ltaief");

	    // Send a screen view.
	    t.send(new HitBuilders.ScreenViewBuilder().build());

		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new  ActionBarDrawerToggle(this,drawerLayout, R.mipmap.ic_launcher,R.string.hello_world ,R.string.hello_world) {
			
			
		};
		drawerLayout.setDrawerListener(drawerToggle);
		
		// The side menu receives the menu container, the content view, the drawer and both
		// contexts; the instance is not kept.
		MenuLeft menuLeft = new  MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),EditoActivity.this);

		
		imageLoader = AppController.getInstance().getImageLoader();

		
		// getExtras() returns null when the intent has no extras. The null check and the "nom" key
		// together pick the branch, so extras without "nom" fall back to the editorial.
		Bundle bundle = getIntent().getExtras();
			if(bundle!=null && bundle.containsKey("nom")){
				nom = bundle.getString("nom");
				// Only "nom" is checked. A caller opening the detail view is expected to supply
				// prenom, image_detail, image_cercle and description alongside it.
				prenom = bundle.getString("prenom");
				image_detail = bundle.getString("image_detail");
				image_cercle = bundle.getString("image_cercle");
				description = bundle.getString("description");
				Log.e("detail personne" , "fff "+prenom+" "+nom);
				
				// Get tracker.
			    t = application.getTracker(AppController.TrackerName.APP_TRACKER);

				// Get tracker.
			    t = ((AppController) getApplication()).getTracker(
			        AppController.TrackerName.APP_TRACKER);
			    // Set screen name.
			    t.setScreenName("Details personne: "+ prenom + " "+ nom);

			    // Send a screen view.
			    t.send(new HitBuilders.ScreenViewBuilder().build());
				((TextView) findViewById(R.id.titre)).setText("");
		
		   }
			else{
				((TextView) findViewById(R.id.titre)).setText("Edito de Brahim Letaif");
				// As in the detail branch, the heading is nom + " " + prenom, so an empty prenom
				// leaves a trailing space.
				nom = "50 ans … et ça tourne encore !";
				prenom = "";
				description = "Les Journées Cinématographiques de Carthage souf ent leur cinquantième bougie. Quelques décennies de pellicules d’un festival qui a toujours parlé de son époque, dans lequel la caméra se fait témoin de l’histoire et de l’actualité et où les  lms révèlent les préoccupations des auteurs et sortent des conventions. C’est un festival qui a grandi, qui a pris de l’ampleur et de l’assurance et qui continue à gagner plus de liberté à chacune de ses éditions. C’est un festival qui a joué un rôle important dans l’édi cation de la Tunisie moderne et a contribué à l’émergence de nouveaux talents et au développement du goût des citoyens. Il a aussi œuvré à la sensibilisation aux grandes questions de société et aux préoccupations des citoyens en Tunisie, en Afrique et dans le monde arabe.\n" +
"A sa naissance et alors que la colonisation évacuait toute forme d’expression nationale, il a été en Afrique un outil participatif d’expression dans l’épopée de la libération du continent, contribuant à l’œuvre de civilisation que nos pays ont connue.\n" +
"C’est aussi un festival qui a poussé les hommes, qui ont vite épousé le septième art, à lutter contre les phénomènes d’acculturation et à jouer un rôle important dans la préservation des identités nationales. Au  l de cinq décennies, on ne peut que s’enorgueillir d’avoir compté parmi nos cinéastes tunisiens, arabes et africains, des hommes illustres qui ont façonné l’industrie du cinéma Arabe et Africain. Une industrie qui joue désormais sans complexes dans la cour des grands du cinéma mondial.\n" +
"Certes, les JCC ont parfois connu quelques vicissitudes, mais leur parcours garde une cohérence, installée en grande partie par la sagesse de ses fondateurs visionnaires. Aujourd’hui les JCC ont besoin d’un nouveau format, d’une nouvelle structure et d’une autre vision a n d’af cher de nouvelles ambitions, et elles sont nombreuses. Le Festival doit faire face aux nouveaux dé s, et ils sont multiples. Il est vrai que l’emprise de l’État sur la manifestation pendant des décennies, a laissé ses traces sur les JCC. Les responsables institutionnels et les acteurs de la société civile culturelle ont grandement conscience des problèmes et des besoins du festival et travaillent de concert pour apporter leur contribution à la construction des nouvelles JCC a n qu’elles demeurent l’événement artistique le plus convoité en Afrique et dans le monde Arabe et le plus important en nombre de participants et de spectateurs.\n" +
"C’est un festival qui a besoin d’une indépendance et d’une stabilité qui aident dans la prise de décision a n d’être à la hauteur de ses responsabilités historiques.\n" +
"50 ans après, aujourd’hui plus que jamais la question de l’autonomie des JCC est à l’ordre du jour.";

				
			}
		
		((TextView) findViewById(R.id.titreEdito)).setText(nom+" "+prenom);
		((TextView) findViewById(R.id.txtEdito)).setText(
				description
				);



	// A non-empty name is appended to the fixed base path and fetched asynchronously; for example,
	// "a.jpg" requests the base path followed by "a.jpg". An empty name shows the bundled portrait
	// at once.
	if(image_cercle.length()>0){
		imageLoader.get("http://203.0.113.10/JCC/"+image_cercle,new ImageLoader.ImageListener() {
	       
	        // Failures are ignored, so the portrait keeps whatever image the layout already gave
	        // it.
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        }

	        @Override
	        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
	        	
	        	// Volley can call onResponse right away with isImmediate true and a null bitmap
	        	// before the network result arrives. The null check skips that call and waits for
	        	// the later one.
	        	if(response.getBitmap() != null) {
		        	((ImageView) findViewById(R.id.imagePersonne)).setImageBitmap(response.getBitmap());
		        }
	        	
	        }
	    });
	}else ((ImageView) findViewById(R.id.imagePersonne)).setImageResource(R.mipmap.brahim);
	if(image_detail.length()>0){
		Log.e("image details", "image = "+image_detail);
		// The header uses the same base path and the same immediate-null pattern as the portrait
		// request above.
		imageLoader.get("http://203.0.113.10/JCC/"+image_detail,new ImageLoader.ImageListener() {
	       
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        }

	        @Override
	        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
	        	
	        	if(response.getBitmap() != null) {
				   // The bitmap is wrapped in a drawable because a view background takes a
				   // Drawable, not a Bitmap.
				   BitmapDrawable ob = new BitmapDrawable(response.getBitmap());
				   findViewById(R.id.headerImage).setBackgroundDrawable(ob);
		        	}
	        }	
					    
	});
	}else findViewById(R.id.headerImage).setBackgroundResource(R.mipmap.bg_edito);
	// The back button is wired last, after both image branches; the activity itself is the
	// listener.
	findViewById(R.id.btn_retour).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only btn_retour is handled; any other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.btn_retour:

			finish();
			break;

		default:
			break;
		}
		
	}

	// Ensure Google Analytics is started.
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with reportActivityStop in onStop, so each start report for this activity gets a
	  // matching stop report.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Ensure Google Analytics stops tracking this activity.
	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


}
