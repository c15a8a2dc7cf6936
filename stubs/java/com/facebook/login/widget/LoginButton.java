/*
 * Stand-in for Facebook's LoginButton: a sign-in service is not rebuilt here. A tap signs in the
 * account that the system properties facebook.id, facebook.first_name, facebook.last_name and
 * facebook.email give and reports onSuccess; with no facebook.id it reports onCancel.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Se connecter avec Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The manager is ignored here; the real button delivers its result through the manager's
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        if (callback == null) {
            return;
        }
        String id = System.getProperty("facebook.id");
        if (id == null || id.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(id, System.getProperty("facebook.first_name", ""),
                System.getProperty("facebook.last_name", ""), System.getProperty("facebook.email", ""));
        callback.onSuccess(new LoginResult(token));
    }
}
