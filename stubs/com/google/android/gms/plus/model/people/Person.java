/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): plus.model.people.Person, the
 * signed-in user's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    /**
     * The library's Person declares many more getters than these two.
     */
    String getDisplayName();

    String getId();
}
