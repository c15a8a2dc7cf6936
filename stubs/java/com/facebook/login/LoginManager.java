/*
 * Stand-in for Facebook's LoginManager. The stand-in keeps no session: each tap on the LoginButton
 * signs in anew, so there is nothing to log out of.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Does nothing here; the real call clears the current access token and profile.
     */
    public void logOut() {
    }
}
