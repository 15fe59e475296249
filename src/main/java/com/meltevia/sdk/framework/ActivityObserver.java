/*
 * Gives IActivityListener empty default bodies and adds onStart and onStop hooks, so a subclass
 * overrides only the host events it needs; by default every method does nothing.
 */
package com.meltevia.sdk.framework;

import android.content.Intent;
import android.os.Bundle;

import com.meltevia.sdk.interfaces.IActivityListener;

/**
 * Relays the host activity's events to the flow in progress; override what is needed.
 */
public abstract class ActivityObserver implements IActivityListener {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
