/*
 * Fills a news list: each JSONObject in the list becomes one freshly inflated row showing its
 * titre, the date and time split out of its date field, and an image fetched through the app's
 * Volley loader. The list is held by reference, so its owner refills it and calls
 * notifyDataSetChanged to refresh the rows.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.jcc.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActualiteAdapter extends BaseAdapter {
	private ArrayList<JSONObject> data;
	public ImageLoader imageLoader;
	LayoutInflater inflater;
	Context context;
	String mode;

	public ActualiteAdapter(Context context, ArrayList<JSONObject> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = AppController.getInstance().getImageLoader();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the index, not the JSON object; ActualitesActivity reads the object from its own
		// list by position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.item_actualite, null);
		JSONObject map = data.get(position);
		try {
			
			
			((TextView) vi.findViewById(R.id.titre)).setText(map.getString("titre"));
			// date must have two space-separated parts: the first is shown as it is, and the time
			// part is cut to its first five characters, so 14:30:00 shows as 14:30. A value
			// without a space or with a shorter time throws into the catch.
			String date[]  =map.getString("date").split(" ");
			((TextView) vi.findViewById(R.id.date)).setText(date[0]);
			((TextView) vi.findViewById(R.id.time)).setText(date[1].substring(0,5));

			// Copied to a final local so the image callback, which can run later, can still reach
			// this row.
			final View view =vi;
				final RelativeLayout item = (RelativeLayout) vi.findViewById(R.id.item);	

			imageLoader.get("http://203.0.113.10/JCC/"+map.getString("image"),

					new ImageLoader.ImageListener() {

						public void onErrorResponse(VolleyError error) {

							error.printStackTrace();
						}

						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// The immediate callback can carry no bitmap before the download ends;
							// only a real bitmap replaces the background.
							if (response.getBitmap() != null) {
								BitmapDrawable ob = new BitmapDrawable( response.getBitmap());
								((ImageView) view.findViewById(R.id.imageAct)).setBackgroundDrawable(ob);

							}
						}
					});
			
		} catch (Exception e) {
			// A missing field stops filling at that point, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}
		return vi;
	}

}
