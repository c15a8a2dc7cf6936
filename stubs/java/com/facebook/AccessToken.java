/*
 * Stand-in for Facebook's access token: it carries the signed-in account of the stand-in
 * LoginButton.
 */
package com.facebook;

public class AccessToken {

    final String userId;
    final String firstName;
    final String lastName;
    final String email;

    public AccessToken(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }
}
