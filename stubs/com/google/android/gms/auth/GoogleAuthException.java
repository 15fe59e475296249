/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): auth.GoogleAuthException,
 * thrown when a token cannot be had.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
