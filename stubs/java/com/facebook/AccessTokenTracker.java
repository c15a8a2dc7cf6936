/*
 * Stand-in for Facebook's AccessTokenTracker: the stand-in's token never changes while signed in,
 * so nothing is reported to it.
 */
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
