/*
 * Shows one film's detail screen and runs a one-time vote for the film. onCreate reads the film
 * code and an optional second code from the intent extras, then calls loadContent. loadContent
 * fetches the film's JSON with Volley and fills the text views, three images, an actor pager and a
 * list of screenings. When the second code is present, loadSalleCM fetches the screenings from
 * that code instead. Voting is gated by two SharedPreferences flags: the rules popup (popup2) sets
 * the accepted-conditions flag, and a Facebook login leads to adduser and then addVote, which sets
 * the voted flag.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordeza.adapters.ActeurAdapter;
import com.lordeza.object.AppController;
import com.lordeza.object.Const;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button registered in onCreate, so all of those
 * clicks go through the single onClick switch at the end of the class.
 */
public class FilmActivity extends Activity implements OnClickListener {

	/**
	 * All start empty and are only filled from the intent extras or by loadContent. Until the
	 * response arrives, the length checks in onClick see "" and the play button does nothing.
	 */
	String code_film = "", code_film_salle = "", titre_film = "",
			lien_film = "", yout_key = "", lien_vimeo = "";
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Shared Volley image loader from the application singleton, used for the cover, poster and
	 * director images.
	 */
	public ImageLoader imageLoader;

	LoginButton loginButton;
	/**
	 * It must receive onActivityResult, or the LoginButton callbacks registered in onCreate never
	 * run.
	 */
	CallbackManager callbackManager;
	/**
	 * Only assigned inside the login success callback.
	 */
	AccessTokenTracker accessTokenTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the inflated layout contains the SDK's LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_film);
		imageLoader = AppController.getInstance().getImageLoader();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.mipmap.ic_launcher, R.string.hello_world,
				R.string.hello_world) {
		};
		drawerLayout.setDrawerListener(drawerToggle);
		new MenuLeft(findViewById(R.id.lay_menu), findViewById(R.id.content),
				drawerLayout, getApplicationContext(), this);

		// A missing key leaves the code as "". An empty code_film_salle makes loadContent take
		// screenings from its own response rather than calling loadSalleCM.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("code_film"))
			code_film = bundle.getString("code_film");
		if (bundle != null && bundle.containsKey("code_film_salle"))
			code_film_salle = bundle.getString("code_film_salle");
		Log.e("titre film", "fff " + bundle.getString("titre"));
		((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// The screen name includes the "titre" extra, so each film is tracked as its own screen
		// view.
		Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("Details film: " + bundle.getString("titre"));
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// The request is asynchronous, so the click listeners below are in place before any
		// response can fill the fields they read.
		loadContent();

		findViewById(R.id.info_generale).setOnClickListener(this);
		findViewById(R.id.btnPlay).setOnClickListener(this);
		findViewById(R.id.btn_retour).setOnClickListener(this);
		findViewById(R.id.btn_partager).setOnClickListener(this);
		findViewById(R.id.btn_agenda_top).setOnClickListener(this);
		findViewById(R.id.btn_info).setOnClickListener(this);
		findViewById(R.id.btn_favoris).setOnClickListener(this);
		findViewById(R.id.cache).setOnClickListener(this);

		// Facebook login used to register the user before voting
		loginButton = (LoginButton) findViewById(R.id.connectWithFbButton);
		// Asks for read permissions on the Facebook profile that the Graph request in onSuccess
		// then reads.
		loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));
		callbackManager = CallbackManager.Factory.create();
		// A successful login fetches the user's profile, then hands its fields to adduser, which
		// registers the user and then calls addVote. onCancel and onError leave the screen
		// unchanged.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
				        // Graph "me" request for the logged-in account. The reply arrives in
				        // onCompleted below, not on this line.
				        GraphRequest request = GraphRequest.newMeRequest(
				        		loginResult.getAccessToken(),
				                new GraphRequest.GraphJSONObjectCallback() {
				                    @Override
				                    public void onCompleted(JSONObject object, GraphResponse response) {
				                        try {
				                        	((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
				                			Tracker t2 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
				                			t2.send(new HitBuilders.EventBuilder()
				                			.setCategory("vote pur un film ")
				                			.setAction("l'UTILISATEUR se connecte via facebook pour voter pour un film  ")
				                			.setLabel(titre_film).build());
				                        	// getString throws JSONException when a field is
				                        	// absent, for example an email the user did not grant.
				                        	// The catch then skips adduser and leaves the popup
				                        	// visible.
				                        	Log.e("info", " prenom = " + object.getString("last_name") + " nom = " + object.getString("first_name") 
				                        			+ " email = " + object.getString("email") + " id = " + object.getString("id"));
				                        	// The last name goes to adduser's nom parameter and
				                        	// the first name to prenom.
				                        	adduser(object.getString("last_name"), object.getString("first_name"), 
				                        			object.getString("email"), object.getString("id"));
				                            
				                        	findViewById(R.id.popup).setVisibility(View.GONE);
				                        	
				                        	// Logging out right after the request is queued means
				                        	// the next attempt needs a fresh login.
				                        	LoginManager.getInstance().logOut();
				                        	
										} catch (JSONException e) {
											e.printStackTrace();
										}
				                    }
				                });
				        // The "fields" parameter selects which profile attributes the Graph reply
				        // contains. onCompleted reads only id, email, first_name and last_name.
				        Bundle parameters = new Bundle();
				        parameters.putString("fields", "id,name,email,gender, birthday,first_name,last_name");
				        request.setParameters(parameters);
				        request.executeAsync();
				        accessTokenTracker = new AccessTokenTracker() {
				            @Override
				            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

				            }
				        };
				    }
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the Facebook login activity result to the callback manager; without this the
		// onSuccess above would not fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Shows an indefinite error bar whose "Réessayer" action always reruns loadContent, including
	 * when the error came from adduser or addVote.
	 */
	private void snackbarErreur(String message) {
		Snackbar snackbarErreur = Snackbar
				.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
				.setAction("Réessayer", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Snackbar.make(findViewById(R.id.content), "Chargement", Snackbar.LENGTH_LONG).show();
						loadContent();
					}
				});

		// Changing action button text color
		snackbarErreur.setActionTextColor(Color.RED);

		// Changing message text color
		View sbView = snackbarErreur.getView();
		// The snackbar_text id comes from the design support library and locates the message view
		// so its colour can be changed.
		TextView textView = (TextView) sbView
				.findViewById(android.support.design.R.id.snackbar_text);
		textView.setTextColor(Color.YELLOW);
		snackbarErreur.show();
	}

	/**
	 * Centred info popup anchored to the vote block's view. It closes on an outside touch or on
	 * txtContinuer, and the message is supplied by the caller.
	 */
	private void popup(String message) {
		final PopupWindow popup1 = new PopupWindow(getApplicationContext());
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popup, null);
		((TextView) view.findViewById(R.id.txt)).setText(message);
		popup1.setContentView(view);
		popup1.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup1.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup1.setOutsideTouchable(true);
		popup1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		view.findViewById(R.id.txtContinuer).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popup1.dismiss();
					}
				});
		popup1.showAtLocation((View) findViewById(R.id.lay_favoris), Gravity.CENTER, 0, 0);
	}

	/**
	 * Rules popup for the vote. The link text opens the rules PDF. Continue only acts when the
	 * checkbox is ticked; otherwise the tap does nothing and the popup stays open.
	 */
	private void popup2(String message, String lien) {
		final PopupWindow popup1 = new PopupWindow(getApplicationContext());
		final View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popup_vote, null);
		((TextView) view.findViewById(R.id.txt)).setText(message);
		((TextView) view.findViewById(R.id.txtLien)).setText(lien);
		popup1.setContentView(view);
		popup1.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup1.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup1.setOutsideTouchable(true);
		popup1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		view.findViewById(R.id.txtLien).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copies and opens the rules PDF before the analytics event is sent.
						CopyReadAssets();
						((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
            			Tracker t4 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
            			t4.send(new HitBuilders.EventBuilder()
            			.setCategory("affichage du pdf du reglement")
            			.setAction("les information le reglement ")
            			.setLabel(titre_film).build());
					}
				});
		view.findViewById(R.id.txtContinuer).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ticking the box stores the accepted-conditions flag, so later
						// btn_favoris taps skip this popup and go straight to the vote check.
						if (((CheckBox) view.findViewById(R.id.check))
								.isChecked()) {
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
					        SharedPreferences.Editor editor = settings.edit();
							editor.putString(getString(R.string.accepte_condition), "true");
							editor.commit();
							popup1.dismiss();
							// The voted flag is written only by addVote on a successful vote. Any
							// non-empty value counts as already voted.
							String vote = settings.getString(getApplicationContext().getString(R.string.vote), "");
							Log.e("vote", "vote = " + vote);
							if (vote.length() > 0)
								Snackbar.make(findViewById(R.id.content), Const.msgErreurVote, Snackbar.LENGTH_LONG).show();
							else {
								// Toggles the Facebook login panel, which has the same effect as
								// btn_favoris once the conditions have been accepted.
								if (findViewById(R.id.popup).getVisibility() == View.VISIBLE)
									findViewById(R.id.popup).setVisibility(
											View.GONE);
								else
									findViewById(R.id.popup).setVisibility(
											View.VISIBLE);
							}
						}
					}
				});
		popup1.showAtLocation((View) findViewById(R.id.lay_favoris), Gravity.CENTER, 0, 0);
	}

	/**
	 * Copies the bundled rules PDF into the app's internal files directory, then asks another app
	 * to view it through a file URI. A copy failure is only logged, and the viewer is still
	 * launched with whatever file is at that path.
	 */
	private void CopyReadAssets() {
		AssetManager assetManager = getAssets();

		File file = new File(getFilesDir(), "reglement.pdf");
		try {
			InputStream in = assetManager.open("reglement.pdf");
			// openFileOutput takes only a name and writes into getFilesDir(), so it targets the
			// same path as the File built above.
			OutputStream out = openFileOutput(file.getName(),
					Context.MODE_WORLD_READABLE);

			// Transfer bytes from in to out
			copyFile(in, out);
			// Streams are closed here, not in copyFile. An exception before these lines skips the
			// closes.
			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/"
				+ "reglement.pdf"), "application/pdf");
		startActivity(intent);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read. For
	 * example, a 2500-byte file is written as 1024, 1024 and 452 bytes. Neither stream is closed
	 * here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Fetches the film detail JSON for code_film and fills the whole screen. On success it shows
	 * the scroll view and hides the progress bar. A false status or bad JSON shows the retry
	 * snackbar, and a network failure shows the internet error instead.
	 */
	public void loadContent() {
		// code_film is appended without encoding.
		String url = "http://203.0.113.10/JCC/index.php/api/get_detail_film_by_id"
				+ "/?id_film=" + code_film;
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							if (response.getBoolean("status")) {
								JSONArray films = response.getJSONArray("film");
								// Only the first element of the "film" array is used.
								final JSONObject film = films.getJSONObject(0);
								final String dureeFilm = film.getString("duree");
								// Splits a date such as "2016-10-29" into ["2016","10","29"];
								// date[0] is shown as the year.
								final String[] date = film.getString("date")
										.split("-");
								
								// An entry with no genre, no duration and year "0000" hides the
								// info section and synopsis and centres the poster.
								if (film.getString("genre").length() == 0
										&& film.getString("duree").length() == 0
										&& date[0].equals("0000")) {
									findViewById(R.id.info_generale).setVisibility(View.GONE);
									findViewById(R.id.lay).setVisibility(View.GONE);
									findViewById(R.id.txt_synopsis).setVisibility(View.GONE);
									RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) findViewById(
													R.id.affiche).getLayoutParams();
									layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									findViewById(R.id.affiche).setLayoutParams(layoutparams);
								}

								// These fields feed the share, play and analytics code in onClick
								// and the calendar titles.
								titre_film = film.getString("titre");
								lien_film = film.getString("url_partage");
								((TextView) findViewById(R.id.libelle_film)).setText(film.getString("titre"));
								((TextView) findViewById(R.id.genre))
										.setText(film.getString("genre"));
								((TextView) findViewById(R.id.duree))
										.setText(film.getString("duree"));
								((TextView) findViewById(R.id.pays))
										.setText(film.getString("pays"));
								((TextView) findViewById(R.id.annee))
										.setText(date[0]);
								
								((TextView) findViewById(R.id.synopsis))
										.setText(film.getString("description_film"));
								
								// A categorie of 1 shows the vote block. The value is parsed from
								// a string, so "1" matches.
								if (Integer.parseInt(film.getString("categorie")) == 1) {
									findViewById(R.id.lay_favoris).setVisibility(
											View.VISIBLE);
								}
								
								// youtube_key is either empty, a YouTube URL or a Vimeo URL. An
								// empty value hides and disables the play controls. A value
								// matching neither keeps the button, but it does nothing.
								if (film.getString("youtube_key").length() == 0) {
									findViewById(R.id.btnPlay).setVisibility(
											View.GONE);
									findViewById(R.id.btnPlay).setClickable(false);
									findViewById(R.id.imageTansparent).setClickable(
											false);
								} else if (film.getString("youtube_key")
										.contains("youtube")) {
									String url = film.getString("youtube_key");
									// Keeps the text after the last "?v=", so a value ending in
									// "watch?v=abc123" gives "abc123". Without "?v=", lastIndexOf
									// returns -1 and the substring starts at index 2.
									yout_key = url.substring(url
											.lastIndexOf("?v=") + 3);
								} else if (film.getString("youtube_key")
										.contains("vimeo")) {
									lien_vimeo = film.getString("youtube_key");
								}
								// Image paths in the JSON are relative and are prefixed with the
								// server base. Volley's ImageLoader first calls onResponse with a
								// null bitmap when the image is not cached, hence the null check;
								// load errors are ignored.
								imageLoader.get("http://203.0.113.10/JCC/"
										+ film.getString("image_couverture"),
										new ImageListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

											}

											@Override
											public void onResponse(
													ImageContainer response,
													boolean isImmediate) {
												if (response.getBitmap() != null) {
													BitmapDrawable ob = new BitmapDrawable(
															response.getBitmap());
													((ImageView) findViewById(R.id.imageFilm))
															.setBackgroundDrawable(ob);
												}
											}
										});

								imageLoader.get("http://203.0.113.10/JCC/"
										+ film.getString("image"),
										new ImageListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

											}

											@Override
											public void onResponse(
													ImageContainer response,
													boolean isImmediate) {
												if (response.getBitmap() != null) {
													BitmapDrawable ob = new BitmapDrawable(
															response.getBitmap());
													((ImageView) findViewById(R.id.affiche))
															.setBackgroundDrawable(ob);
												}
											}
										});

								// An empty director name hides the block. Its text views are still
								// set below.
								if (film.getString("realisateur").length() == 0)
									findViewById(R.id.realisateur)
											.setVisibility(View.GONE);
								((TextView) findViewById(R.id.titre_realisateur))
										.setText(film
												.getString("realisateur"));
								((TextView) findViewById(R.id.description_realisateur))
										.setText(film
												.getString("desc_realisateur"));
								imageLoader.get("http://203.0.113.10/JCC/"
										+ film.getString("image_realisateur"),
										new ImageListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

											}

											@Override
											public void onResponse(
													ImageContainer response,
													boolean isImmediate) {
												if (response.getBitmap() != null) {
													BitmapDrawable ob = new BitmapDrawable(
															response.getBitmap());
													((ImageView) findViewById(R.id.img_realisateur))
															.setBackgroundDrawable(ob);
												}
											}
										});

								// Opens EditoActivity with the director's data. The final film
								// object is captured, so the click reads the fields from this
								// response; prenom is always "".
								findViewById(R.id.realisateur)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														try {
															Intent i = new Intent(
																	FilmActivity.this,
																	EditoActivity.class);
															Bundle b = new Bundle();
															b.putString(
																	"image_detail",
																	film.getString("image_realisateur_cov"));
															b.putString(
																	"image_cercle",
																	film.getString("image_realisateur_cercle"));
															b.putString(
																	"nom",
																	film.getString("realisateur"));
															b.putString(
																	"prenom",
																	"");
															b.putString(
																	"description",
																	film.getString("desc_realisateur"));
															i.putExtras(b);
															startActivity(i);
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});

								// The header shows the count, for example "Les acteurs ( 4 )".
								JSONArray acteurs = response.getJSONArray("acteur");
								if (acteurs.length() == 0) 
									findViewById(R.id.acteurs).setVisibility(View.GONE);
								((TextView) findViewById(R.id.count_acteur)).setText("Les acteurs ( "+ acteurs.length() + " )");
								ArrayList<HashMap<String, String>> listActeur = new ArrayList<>();
								HashMap<String, String> map;
								// each page of the pager holds up to three actors
								for (int i = 0; i < acteurs.length(); i += 3) {
									map = new HashMap<>();
									try {
										JSONObject acteur = acteurs.getJSONObject(i);
										map.put("nom1", acteur.getString("nom"));
										map.put("prenom1", acteur.getString("prenom"));
										map.put("description1", acteur.getString("description"));
										map.put("image_liste1", acteur.getString("image_liste"));
										map.put("image_detail1", acteur.getString("image_detail"));
										map.put("image_cercle1", acteur.getString("image_cercle"));
										map.put("conteur1", (i + 1) + "");
									} catch (Exception e) {
										Log.e("exception", e.getMessage());
									}
									try {
										if (i + 1 < acteurs.length()) {
											JSONObject acteur = acteurs.getJSONObject(i + 1);
											map.put("nom2", acteur.getString("nom"));
											map.put("prenom2", acteur.getString("prenom"));
											map.put("description2", acteur.getString("description"));
											map.put("image_liste2", acteur.getString("image_liste"));
											map.put("image_detail2", acteur.getString("image_detail"));
											map.put("image_cercle2", acteur.getString("image_cercle"));
											map.put("conteur2", (i + 2) + "");
										}
									} catch (Exception e) {
										Log.e("exception1", e.getMessage());
									}
									try {
										if (i + 2 < acteurs.length()) {
											JSONObject acteur = acteurs.getJSONObject(i + 2);
											map.put("nom3", acteur.getString("nom"));
											map.put("prenom3", acteur.getString("prenom"));
											map.put("description3", acteur.getString("description"));
											map.put("image_liste3", acteur.getString("image_liste"));
											map.put("image_detail3", acteur.getString("image_detail"));
											map.put("image_cercle3", acteur.getString("image_cercle"));
											map.put("conteur3", (i + 3) + "");
										}
									} catch (Exception e) {
										Log.e("exception2", e.getMessage());
									}
									listActeur.add(map);
								}
								// One map per pager page, handed to ActeurAdapter.
								ActeurAdapter adapter = new ActeurAdapter(
										getApplicationContext(), listActeur);
								ViewPager pagerActeur = (ViewPager) findViewById(R.id.pagerActeur);
								pagerActeur.setAdapter(adapter);

								// With no second code, screenings come from this response.
								// Otherwise loadSalleCM fetches them using code_film_salle,
								// passing this film's duration.
								if (code_film_salle.length() == 0) {
									JSONArray salles = response.getJSONArray("salle");
									if (salles.length() == 0)
										findViewById(R.id.salles).setVisibility(View.GONE);
									LinearLayout layout = (LinearLayout) findViewById(R.id.list_salle);
									((TextView) findViewById(R.id.list_salles)).setText("");
									for (int i = 0; i < salles.length(); i++) {
										final JSONObject salle = salles.getJSONObject(i);
										// One item_sale row per screening, appended to list_salle.
										// Nothing clears list_salle before appending.
										View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sale, null);
										((TextView) view.findViewById(R.id.libelle_sale)).setText(salle.getString("nom"));
										((TextView) view.findViewById(R.id.adresse_sale)).setText(salle.getString("adresse"));
										((TextView) view.findViewById(R.id.date_film)).setText(salle.getString("date"));
										((TextView) view.findViewById(R.id.heure_film)).setText(salle.getString("horaire"));
										String txt = ((TextView) findViewById(R.id.list_salles)).getText().toString();
										((TextView) findViewById(R.id.list_salles)).setText(txt + salle.getString("nom") + "\n");
										view.findViewById(R.id.ic_agenda_bottom).setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Opens the calendar's event editor prefilled from
												// this screening. Dates are "yyyy-MM-dd", times
												// "HH:mm" and the duration "H:mm".
												try {
													String[] date = salle.getString("date").split("-");
													String[] time = salle.getString("horaire").split(":"); 
													String[] duree = dureeFilm.split(":");
													Calendar cal = Calendar.getInstance();
													Intent intent = new Intent(Intent.ACTION_EDIT);
													intent.setType("vnd.android.cursor.item/event");
													// Calendar months are zero-based, so "2016-10-29" at
													// "18:30" becomes set(2016, 9, 29, 18, 30).
													cal.set(Integer.parseInt(date[0]),Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]),
															Integer.parseInt(time[0]), Integer.parseInt(time[1])); 
													long startMillis = cal.getTimeInMillis();
													// Hours and minutes are turned into milliseconds;
													// for example, "1:45" gives 1*3600000 + 45*60000 =
													// 6300000, which is added to the start to give
													// endTime.
													long dureeMillis = Integer.parseInt(duree[0]) * 3600000 + Integer.parseInt(duree[1]) * 60000; 
													intent.putExtra("beginTime", startMillis);
													intent.putExtra("allDay", false);
													// The yearly rule with COUNT=1 makes a single
													// occurrence.
													intent.putExtra("rrule", "FREQ=YEARLY;COUNT=1");
													intent.putExtra("endTime", startMillis + dureeMillis);
													intent.putExtra("title", "Film JCC " + titre_film);
													startActivity(intent);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
										layout.addView(view);
									}
								} else {
									// dureeFilm comes from this film, so calendar end times use
									// this film's duration even though the screenings come from
									// the other code.
									loadSalleCM(code_film_salle, dureeFilm);
								}
								
								// Reached only after the whole response has been applied. An
								// exception above jumps to the catch instead.
								findViewById(R.id.scroll).setVisibility(View.VISIBLE);
								findViewById(R.id.progress).setVisibility(View.GONE);
								
							} else {
								snackbarErreur(Const.msgErreur);
							}
						} catch (JSONException e) {
							// Malformed or missing JSON fields end here with a retry snackbar;
							// views already filled stay as they are.
							e.printStackTrace();
							snackbarErreur(Const.msgErreur);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley network or HTTP failure.
						error.printStackTrace();
						snackbarErreur(Const.msgErreurInternet);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
		// All four requests in this class share the same queue tag.
		AppController.getInstance().addToRequestQueue(req, "jarray_req");
	}

	/**
	 * Requests the same detail endpoint with another code and uses only its "salle" array to fill
	 * list_salle. Unlike loadContent, it leaves the list_salles text alone and sends an analytics
	 * event on each calendar tap.
	 */
	public void loadSalleCM(String code, final String dureeFilm) {
		String url = "http://203.0.113.10/JCC/index.php/api/get_detail_film_by_id"
				+ "/?id_film=" + code;
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("status")) {
								JSONArray salles = response.getJSONArray("salle");
								if (salles.length() == 0) 
									findViewById(R.id.salles).setVisibility(View.GONE);
								LinearLayout layout = (LinearLayout) findViewById(R.id.list_salle);
								for (int i = 0; i < salles.length(); i++) {
									final JSONObject salle = salles.getJSONObject(i);
									View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_sale, null);
									((TextView) view.findViewById(R.id.libelle_sale)).setText(salle.getString("nom"));
									((TextView) view.findViewById(R.id.adresse_sale)).setText(salle.getString("adresse"));
									((TextView) view.findViewById(R.id.date_film)).setText(salle.getString("date"));
									((TextView) view.findViewById(R.id.heure_film)).setText(salle.getString("horaire"));
									view.findViewById(R.id.ic_agenda_bottom).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												String[] date = salle.getString("date").split("-");
												String[] time = salle.getString("horaire").split(":"); 
												String[] duree = dureeFilm.split(":");
												Calendar cal = Calendar.getInstance();
												Intent intent = new Intent(Intent.ACTION_EDIT);
												intent.setType("vnd.android.cursor.item/event");
												cal.set(Integer.parseInt(date[0]),Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]),
														Integer.parseInt(time[0]), Integer.parseInt(time[1])); 
												long startMillis = cal.getTimeInMillis();
												// Same arithmetic as loadContent; for example,
												// "2:00" gives 7200000 ms.
												long dureeMillis = Integer.parseInt(duree[0]) * 3600000 + Integer.parseInt(duree[1]) * 60000; 
												((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			                        			Tracker t3 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			                        			t3.send(new HitBuilders.EventBuilder()
			                        			.setCategory("Ajouter un film au agenda")
			                        			.setAction("Ajouter film à l'agenda")
			                        			.setLabel("Film : "+titre_film+", dans la salle : "+
			                        					salle.getString("nom")+" horaire : "+salle.getString("date")+"à"+salle.getString("horaire"))
			                        			.build());
			                        			intent.putExtra("beginTime", startMillis);
												intent.putExtra("allDay", false);
												intent.putExtra("rrule", "FREQ=YEARLY;COUNT=1");
												intent.putExtra("endTime", startMillis + dureeMillis);
												intent.putExtra("title", "Film JCC " + titre_film);
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									layout.addView(view);
								}
								findViewById(R.id.scroll).setVisibility(View.VISIBLE);
								findViewById(R.id.progress).setVisibility(View.GONE);	
							} else
								snackbarErreur(Const.msgErreur);
						} catch (JSONException e) {
							e.printStackTrace();
							snackbarErreur(Const.msgErreur);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						snackbarErreur(Const.msgErreurInternet);
						findViewById(R.id.progress).setVisibility(View.GONE);
					}
				});
		AppController.getInstance().addToRequestQueue(req, "jarray_req");
	}

	/**
	 * Registers the Facebook user on the server, then votes with the returned id_user for
	 * code_film. A false status shows the vote error message.
	 */
	public void adduser(String nom, String prenom, String email, String id) {
		// Each value is encoded with Uri.encode, which already turns spaces into "%20", so the
		// replace has nothing left to change in these values.
		String url = ("http://203.0.113.10/JCC/index.php/api/add_user/?nom="
				+ Uri.encode(nom) + "&prenom=" + Uri.encode(prenom) + "&email=" + Uri.encode(email)
				+ "&id_compte=" + Uri.encode(id)).replace(" ", "%20");
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("status")) {
								// The new user id is read from the first element of "info" and
								// passed straight to addVote.
								String id = response.getJSONArray("info").getJSONObject(0).getString("id_user");
								addVote(id, code_film);
							} else {
								Snackbar.make(findViewById(R.id.content), Const.msgErreurVote, Snackbar.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						snackbarErreur(Const.msgErreurInternet);
					}
				});
		AppController.getInstance().addToRequestQueue(req, "jarray_req");
	}

	/**
	 * Sends the vote. On success it stores the voted flag that btn_favoris and popup2 check. On
	 * failure it shows the server's "message" text.
	 */
	public void addVote(String id_user, String id_film) {
		// Ids are not encoded; only literal spaces are replaced with "%20".
		String url = ("http://203.0.113.10/JCC/index.php/api/add_vote/?id_film="
				+ id_film + "&id_user=" + id_user).replace(" ", "%20");
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("status")) {
								Snackbar.make(findViewById(R.id.content), Const.msgSuccesVote, Snackbar.LENGTH_LONG).show();
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						        SharedPreferences.Editor editor = settings.edit();
								// Any non-empty value blocks later votes; the check only tests
								// length.
								editor.putString(getString(R.string.vote), "true");
								editor.commit();
							} else {
								Snackbar.make(findViewById(R.id.content), response.getString("message"), Snackbar.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						snackbarErreur(Const.msgErreurInternet);
					}
				});
		AppController.getInstance().addToRequestQueue(req, "jarray_req");
	}

	/**
	 * One handler for every view registered in onCreate, dispatched on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retour:
			finish();
			break;
		case R.id.btnPlay:
			// YouTube takes priority over Vimeo. When both are empty, because there is no trailer
			// or the load has not finished, the tap does nothing.
			if (yout_key.length() > 0) {
				Log.e("youtube key", yout_key);
				Intent intent = new Intent(FilmActivity.this, Youtube_activity.class);
				intent.putExtra("video", yout_key);
				intent.putExtra("titre", titre_film);
				startActivity(intent);
			} else if (lien_vimeo.length() > 0) {
				Intent i = new Intent(FilmActivity.this, VimeoActivity.class);
				Bundle b = new Bundle();
				b.putString("url", lien_vimeo);
				b.putString("titre", titre_film);
				i.putExtras(b);
				startActivity(i);
			}
			break;
		case R.id.btn_partager:
			Log.e("titre film", titre_film);
			((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			Tracker t2 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			t2.send(new HitBuilders.EventBuilder()
			.setCategory("Partage film")
			.setAction("Partage film via reseau social")
			.setLabel(titre_film)
			.build());
			// Shares the film's url_partage link as plain text through the system chooser.
			Intent MessIntent = new Intent(Intent.ACTION_SEND);
			MessIntent.setType("text/plain");
			MessIntent.putExtra(Intent.EXTRA_SUBJECT, "Film " + titre_film);
			MessIntent.putExtra(Intent.EXTRA_TEXT, lien_film);
			startActivity(Intent.createChooser(MessIntent, "Partager avec..."));
			break;
		case R.id.btn_info:
			((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			Tracker t22 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			t22.send(new HitBuilders.EventBuilder()
			.setCategory("info pariez")
			.setAction("les information sur le pari ")
			.setLabel(titre_film).build());
			// Shows an explanatory popup about the vote.
			popup("Pariez sur votre film qui va remporter le Tanit D’or et vous pouvez peut-être entrer "
					+ "dans notre tirage au sort pour gagner deux nuitées pour deux personnes dans l’un des 10 hôtels de Magic Hôtels.");
			break;
		// Conditions not yet accepted: show the rules popup. Accepted and already voted: show the
		// vote error. Otherwise toggle the Facebook login panel.
		case R.id.btn_favoris:

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String accepte_condition = settings.getString(getApplicationContext().getString(R.string.accepte_condition), "");
			Log.e("accepte_condition", "accepte_condition = " + accepte_condition);
			if (accepte_condition.length() > 0) {
				String vote = settings.getString(getApplicationContext().getString(R.string.vote), "");
				Log.e("vote", "vote = " + vote);
				if (vote.length() > 0)
					Snackbar.make(findViewById(R.id.content), Const.msgErreurVote, Snackbar.LENGTH_LONG).show();
				else {
					if (findViewById(R.id.popup).getVisibility() == View.VISIBLE)
						findViewById(R.id.popup).setVisibility(View.GONE);
					else
						findViewById(R.id.popup).setVisibility(View.VISIBLE);
				}
			} else {
				((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
				Tracker t33 = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
				t33.send(new HitBuilders.EventBuilder()
				.setCategory("affichage des conditions generales du jeu")
				.setAction("les information sur les conditions generales ")
				.setLabel(titre_film).build());
				popup2("Qui va remporter le Tanit d'or", "Règlement du jeu");
			}
			break;
		// Collapses or expands the general-info section and swaps the arrow icon to match.
		case R.id.info_generale:
			((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Afficher/cacher infos generales du film ")
			.setAction("Afficher/cacher")
			.setLabel(titre_film).build());
			if (findViewById(R.id.lay_infos).getVisibility() == View.VISIBLE) {
				findViewById(R.id.lay_infos).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.ic_flech)).setImageResource(R.mipmap.ic_flech_close);
			} else {
				findViewById(R.id.lay_infos).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.ic_flech)).setImageResource(R.mipmap.ic_flech_open);
			}
			break;
		// Tapping the overlay behind the login panel hides it.
		case R.id.cache:
			findViewById(R.id.popup).setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Starts Google Analytics activity tracking; it is paired with reportActivityStop in onStop.
	 */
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
