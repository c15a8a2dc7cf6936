/*
 * Stand-in for the Facebook SDK: a sign-in service is not rebuilt here. The LoginButton signs in
 * the account that the system properties facebook.id, facebook.first_name, facebook.last_name and
 * facebook.email give; with none given, the sign-in is cancelled.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing here; the real call sets up the SDK for the application.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
