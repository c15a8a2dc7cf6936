/*
 * Stand-in for Facebook's GraphRequest: the "me" request answers, from the stand-in's signed-in
 * account, the fields that its "fields" parameter asks for (id, first_name, last_name, name,
 * email); nothing is sent.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, after the caller's current work, as a network answer would. */
    public void executeAsync() {
        // Only these five fields are filled and nothing is sent; the real request asks the Graph
        // API over the network.
        final JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.userId);
                } else if (field.equals("first_name")) {
                    me.put("first_name", accessToken.firstName);
                } else if (field.equals("last_name")) {
                    me.put("last_name", accessToken.lastName);
                } else if (field.equals("name")) {
                    me.put("name", accessToken.firstName + " " + accessToken.lastName);
                } else if (field.equals("email")) {
                    me.put("email", accessToken.email);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
