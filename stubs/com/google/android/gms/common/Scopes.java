/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): common.Scopes, names of
 * OAuth scopes.
 */
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
