/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): common.api.GoogleApiClient.
 * It holds the stand-in's state, which a test may set: the device's one Google account (accountId,
 * accountDisplayName, accountName = its email; accountName null = no account on the device) and
 * servicesMissing. connect() reports on the main thread, from the state when the report runs: with
 * services missing, onConnectionFailed(SERVICE_MISSING, no resolution); with no account,
 * onConnectionFailed(SIGN_IN_REQUIRED) whose resolution opens the add-account screen; else onConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    public static String accountId = "100000000000000000001";
    public static String accountDisplayName = "Google User";
    public static String accountName = "user@example.com";
    public static boolean servicesMissing = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * No code in this stub calls onConnectionSuspended, while the library calls it when the
         * connection to the service drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;
    private Runnable pending;

    GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** Does nothing while connected or connecting. */
    public void connect() {
        if (connected || pending != null) return;
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                ConnectionResult failure = servicesMissing ? new ConnectionResult(ConnectionResult.SERVICE_MISSING, null)
                        : accountName == null ? new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                                new Intent(Settings.ACTION_ADD_ACCOUNT)
                                        .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"}))
                        : null;
                connected = failure == null;
                if (connected) {
                    for (ConnectionCallbacks c : callbacks) c.onConnected(null);
                } else {
                    for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(failure);
                }
            }
        };
        main.post(pending);
    }

    /** Also drops a connect() not yet reported. */
    public void disconnect() {
        if (pending != null) main.removeCallbacks(pending);
        pending = null;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean hasApi;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            // Only the fact that an API was added is kept, while the library's builder keeps each
            // API the client connects to.
            hasApi = true;
            return this;
        }

        public Builder addScope(Scope scope) {
            // The scope is dropped here, while the library's builder adds it to the scopes the
            // client asks for.
            return this;
        }

        public GoogleApiClient build() {
            if (!hasApi) throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new GoogleApiClient(this) {
            };
        }
    }
}
