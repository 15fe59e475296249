/*
 * Stand-in for the Facebook SDK's CallbackManager. Login and the dialogs register a callback here
 * under their request code; the host activity's onActivityResult, forwarded here, answers the one
 * registered for the screen that returned: RESULT_OK does the work and reports success, anything
 * else reports a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** A callback registered for one request code; result() does the work of an accepted screen. */
    abstract class Registration<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected Registration(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        protected abstract RESULT result();

        void deliver(boolean ok) {
            if (ok) callback.onSuccess(result());
            else callback.onCancel();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Registration<?>> registered = new HashMap<>();

        public void register(int requestCode, Registration<?> registration) {
            registered.put(requestCode, registration);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Registration<?> registration = registered.get(requestCode);
            if (registration == null) return false;
            // The data intent is ignored and only resultCode decides, so onError is never called
            // from here, unlike the SDK, which can report an error result.
            registration.deliver(resultCode == Activity.RESULT_OK);
            return true;
        }
    }
}
