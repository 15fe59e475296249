/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): plus.Plus. Its account and
 * people calls need a connected client (else IllegalStateException) and answer from the device's
 * account held in GoogleApiClient. With one account on the device there is nothing to pick again, so
 * clearDefaultAccount changes nothing.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            checkConnected(client);
            return GoogleApiClient.accountName;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            // This only checks the connection, while the library clears the chosen account so that
            // the next connect asks for one again.
            checkConnected(client);
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            checkConnected(client);
            if (GoogleApiClient.accountName == null) return null;
            final String id = GoogleApiClient.accountId;
            final String name = GoogleApiClient.accountDisplayName;
            return new Person() {
                @Override
                public String getDisplayName() {
                    return name;
                }

                @Override
                public String getId() {
                    return id;
                }
            };
        }
    }
}
