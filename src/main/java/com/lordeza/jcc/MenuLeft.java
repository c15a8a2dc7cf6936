/*
 * Wires the buttons of a side drawer view. Each tap closes the drawer from its start edge and
 * starts one activity through the given context with FLAG_ACTIVITY_NEW_TASK. The constructor also
 * builds an indefinite error snackbar on the content view and stores it in a public static field
 * without showing it. Each new MenuLeft replaces that field.
 */
package com.lordeza.jcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lordeza.object.Const;

public class MenuLeft implements View.OnClickListener {
   /**
    * view holds the drawer buttons; content is the view the snackbar attaches to.
    */
   private View content , view ;
   
   private Context context ;
   DrawerLayout drawerLayout ;
   Activity activity ;
   
   /**
    * Public and static, so any code can show it, and it holds the snackbar of the most recently
    * built instance.
    */
   public static Snackbar snackbarErreur ;

public MenuLeft(View view, View content , DrawerLayout drawerLayout, Context context,Activity activity) {
this.view = view ;
this.content = content;
this.context = context ;
this.drawerLayout = drawerLayout;
this.activity = activity ;

// The action only shows another short snackbar on content and starts no reload.
snackbarErreur = Snackbar.make(content, Const.msgErreurInternet , Snackbar.LENGTH_INDEFINITE)
		.setAction("RETRY", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(content, "Simple Snackbar", Snackbar.LENGTH_LONG).show();
			}
		});

snackbarErreur.setActionTextColor(Color.RED);

View sbView = snackbarErreur.getView();
TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
textView.setTextColor(Color.YELLOW);

 // Seven buttons are routed to onClick below. view must contain each id, or findViewById returns
 // null and the call throws.
 view.findViewById(R.id.btn_jcc).setOnClickListener(this);
 view.findViewById(R.id.btn_edito).setOnClickListener(this);
 view.findViewById(R.id.btn_edito2).setOnClickListener(this);

 view.findViewById(R.id.btn_actu).setOnClickListener(this);
 view.findViewById(R.id.btn_rejoin).setOnClickListener(this);

    view.findViewById(R.id.btn_prog).setOnClickListener(this);
    view.findViewById(R.id.btn_calendrier).setOnClickListener(this);

}
@Override
public void onClick(View v) {
	Intent i        ;
	// Each case follows the same order: close the drawer, then start the target activity.
	// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an application
	// context.
	switch (v.getId()) {
    case R.id.btn_jcc:

       drawerLayout.closeDrawer(Gravity.START);
       i = new Intent(context, Jcc2016Activity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(i);

       break;

    case R.id.btn_prog:
       drawerLayout.closeDrawer(Gravity.START);
       i = new Intent(context, ProgrammeActivity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(i);
       break;


        case R.id.btn_calendrier:
            drawerLayout.closeDrawer(Gravity.START);
            i = new Intent(context, CalendrierActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            break;

    case R.id.btn_actu:
       drawerLayout.closeDrawer(Gravity.START);
       i = new Intent(context, ActualitesActivity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(i);
       break;

    case R.id.btn_rejoin:
       drawerLayout.closeDrawer(Gravity.START);
       i = new Intent(context, Rejoigner_nous_Activity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(i);
       break;
       
    // EditoActivity is started here with no extras, unlike the jury rows, which pass a member's
    // details.
    case R.id.btn_edito:
        drawerLayout.closeDrawer(Gravity.START);
        i = new Intent(context, EditoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        break;
        
    case R.id.btn_edito2:
       drawerLayout.closeDrawer(Gravity.START);
       i = new Intent(context, Edito2Activity.class);
       i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(i);
       break;

    
    
	}
    
    
}
}
