/*
 * Shows a fixed editorial page. onCreate inflates the shared edito layout and sends one Google
 * Analytics screen view under a hard-coded screen name. It then wires the navigation drawer and
 * side menu, and fills the title, heading, body text and both images from constants and bundled
 * resources. Nothing is read from the launching intent or the network, so every launch shows the
 * same content. The back button closes the activity through onClick, and onStart and onStop report
 * the visible period to Analytics.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.object.AppController;

public class Edito2Activity extends Activity implements View.OnClickListener{
	/**
	 * Kept only so it can be registered as the drawer listener in onCreate; no other method of
	 * this class reads it.
	 */
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	public ImageLoader imageLoader;
	/**
	 * These start empty. onCreate overwrites nom, prenom and description before they are shown,
	 * and the heading is built as nom + " " + prenom.
	 */
	String nom="";
	String prenom="";
	String description="";
	String image_detail="";
	String image_cercle="";


	
	/**
	 * setContentView must run first, because every findViewById below resolves against
	 * activity_edito and would return null before it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edito);

		// Get tracker.
		AppController application = (AppController) getApplication();
		// The cast requires the application object to be an AppController; otherwise onCreate
		// fails with ClassCastException before any view is filled.
		Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);

		 // Get tracker.
	    t = ((AppController) getApplication()).getTracker(
	        AppController.TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName("Edito Mohamed Challouf");

	    // Send a screen view.
	    t.send(new HitBuilders.ScreenViewBuilder().build());

		
		// drawer_layout must exist in activity_edito for the toggle and the side menu below to
		// attach to it.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The anonymous subclass overrides nothing. Both the open and close descriptions point to
		// the same string resource, and the launcher mipmap serves as the drawer icon.
		drawerToggle = new  ActionBarDrawerToggle(this,drawerLayout, R.mipmap.ic_launcher,R.string.hello_world ,R.string.hello_world) {
			
			
		};
		// Registering the toggle lets it receive the drawer's open, close and slide events.
		drawerLayout.setDrawerListener(drawerToggle);
		
		// The side menu receives the menu container, the content view, the drawer, the application
		// context and this activity; the instance is not kept in a field.
		MenuLeft menuLeft = new  MenuLeft(findViewById(R.id.lay_menu),findViewById(R.id.content),drawerLayout,getApplicationContext(),Edito2Activity.this);

		((TextView) findViewById(R.id.titre)).setText("Edito Mohamed Challouf");
				
				// nom carries the whole heading. Because prenom is empty, the heading shown is nom
				// followed by a single space.
				nom = "50ÈME  ANNIVERSAIRE DES JCC : EDITO MOHAMED CHALLOUF 50ème.";
				prenom = "";
				// The explicit \n breaks force line ends in the TextView in addition to its own
				// wrapping at the view width.
				description = "Fêter les 50 ans d’une manifestation culturelle comme les Journées Cinématographiques de Carthage\n"+
"ce n’est certainement pas dérouler le tapis rouge, dresser des podiums, lancer des feux d’artifices ou\n"+
"multiplier les mondanités et les soirées dansantes.\n" +
"La liesse consiste d’abord à reconnaître ce qu’il y a d’irréductible dans les cinémas arabes et africains\n" +
"en rappelant fièrement le combat des cinéastes tout au long de ces cinquante dernières années. Les\n" +
"générations se sont succédées et le festival a entretenu comme il a pu, une inextinguible flamme. Le\n" +
"rôle de cette édition anniversaire, consistera donc à la raviver en transmettant la passion et l’intégrité\n" +
"des pionniers, aux cinéastes de demain.\n" +
"Fêter les 50 ans des JCC, c’est avant tout sauvegarder des pans entiers de notre mémoire en\n" +
"rappelant que le premier des Festivals d’Afrique et du Monde Arabe reste celui qui défend avec\n" +
"autant de vigueur des mots d’ordres qui résonnent encore secrètement dans le coeur des cinéastes\n" +
"malgré les vicissitudes des temps présents. Avec une ambition de promouvoir les cinémas naissants, les\n" +
"cinémas fragiles, les films précaires et les auteurs originaux et audacieux, le festival est devenu le fer\n" +
"de lance des cinémas du Sud du monde en général.\n" +
"50 ans de festival et de dialogue inlassable entre les pays d’Afrique et du Monde Arabe qui ont\n" +
"révélés au monde entier des noms comme : Sembène Ousmane, Tewfik Salah, Youssef Chahine, Med\n" +
"Hondo, Souleymane Cissé, Gaston Kaboré, Merzak Allouache, Mohamed Malas, Michel Khleifi, Nacer\n" +
"Khémir et tant d’autres qui à l’époque faisaient leurs premiers pas et qui, après leur participation aux\n" +
"J.C.C, sont devenus de très grands noms.\n" +
"En accueillant à Tunis les réalisateurs, producteurs, acteurs, arabes et africains qui ont été témoins de\n" +
"cette passionnante aventure, le festival se doit de les honorer particulièrement, ceux encore en vie,\n" +
"qui ont accompagné le fondateur, feu Tahar Chériaa et ses compagnons de la Fédération Tunisienne\n" +
"des Ciné Clubs.\n" +
"Pour organiser ce 50ème anniversaire nous avons tenu à associer une institution historique du cinéma\n" +
"africain, elle aussi née à Tunis en 1970, la FEPACI (Fédération Panafricaine des Cinéastes). Nous avons\n" +
"également sollicité la participation de la Fédération Africaine des Critiques Cinématographiques pour\n" +
"qu’elle soit de la fête car la critique cinématographique a énormément contribué à faire connaitre\n" +
"nos cinémas et c’est pourquoi nous voulons à cette occasion, rendre hommage à de grands critiques\n" +
"disparus qui ont avec beaucoup d’enthousiasme assuré le rayonnement de notre festival ainsi que la\n" +
"promotion des films arabes et africains les plus novateurs.\n" +
"\n" +
"Nous pensons avec émotion à l’égyptien Samy Salamouny, au Burkinabé Jean Servais Bakyono,\n" +
"à l’algérien Abdou B et au critique Français Serge Daney qui ne s’est jamais départi de notre cause.\n" +
"Le samedi 29 Octobre, un programme spécial, riche en événements, proposera différentes activités\n" +
"cinématographiques et musicales. Ce sera la journée du cinquantenaire, une journée à marquer d’une\n" +
"pierre blanche car ce sera l’occasion d’envisager l’avenir des cinémas arabes et africains en puisant\n" +
"à la source d’un rêve d’indépendance, de fraternité et de paix.\n" +
"Cette journée de la Mémoire débutera par l’ouverture d’un colloque international où une pléiade\n" +
"d’invités sera conviée à faire le point et à réfléchir sur la meilleure manière de sauvegarder le\n" +
"patrimoine cinématographique très menacé des pays du Sud et se poursuivra de manière festive\n" +
"par des rétrospectives en hommage a des grands auteurs du cinéma arabe et africain (Djibril Diop\n" +
"Mambéty, Youssef Chahine et Idrissa Ouedraogo), des projections de films, des concerts de musique,\n" +
"des expositions et, des rencontres avec les initiateurs du cinéma en Tunisie, en Afrique et dans le\n" +
"Monde Arabe comme Dikongue Pipa (Cameroun), Mohamed Malas (Syrie), Ola Balogun (Nigeria),\n" +
"Michel Khleifi (Palestine), Timité Bassori (Côte d’Ivoire), Kaled Sadik (Kuweit), Djingarey Maiga (Niger).\n" +
"Ce sera une grande occasion pour les nouvelles générations de découvrir des oeuvres et des auteurs\n" +
"qui ont marqué la longue histoire de ce pionnier des festivals du Sud du monde. Une manière de\n" +
"s’orienter, d’identifier les vrais repères pour ne pas perdre le Sud et envisager dignement l’action.\n" +
"Le programme présentera une centaine de films ; non seulement des documentaires historiques\n" +
"sur le festival et sur des pionniers comme Sembène Ousmane, Sotigui Kouyaté, Gadalla Gubara,\n" +
"Moustapha Alassane mais aussi et surtout plusieurs oeuvres cinématographiques majeures qui sont\n" +
"désormais inscrites en lettres d’or et pour toujours dans le palmarès des Journées Cinématographique\n" +
"de Carthage.";

		
		((TextView) findViewById(R.id.titreEdito)).setText(nom+" "+prenom);
		((TextView) findViewById(R.id.txtEdito)).setText(
				description
				);



	// GONE rather than INVISIBLE removes the overlay from layout entirely, so it takes no space in
	// the header.
	findViewById(R.id.imageTansparent).setVisibility(View.GONE);
	((ImageView) findViewById(R.id.imagePersonne)).setImageResource(R.mipmap.img_challouf_c);
	// Both the portrait and the header background come from bundled mipmaps, so they appear
	// immediately with no loading step.
	findViewById(R.id.headerImage).setBackgroundResource(R.mipmap.img_challouf_f);
	// The activity itself is the click listener, so clicks on btn_retour reach onClick below.
	findViewById(R.id.btn_retour).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatch on the clicked view's id. Only btn_retour is acted on; any other id reaches
		// default and does nothing.
		switch (v.getId()) {
		case R.id.btn_retour:

			// finish() closes this screen and returns to whatever activity launched it.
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
	  // Paired with reportActivityStop in onStop, so each start report gets a matching stop report
	  // for this activity.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	// Ensure Google Analytics stops tracking this activity.
	@Override
	public void onStop() {
	  super.onStop();
	  // super.onStop() runs before the stop report, mirroring onStart, where super runs before the
	  // start report.
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


}
