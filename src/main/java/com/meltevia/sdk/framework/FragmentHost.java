/*
 * Contract for the window that hosts MelteviaFragments: fragments get their Context from it, ask
 * it to show another fragment or change mode, and close it when they are done.
 */
package com.meltevia.sdk.framework;

import android.content.Context;

import com.meltevia.sdk.widget.MelteviaFragment;

/**
 * A window that shows MelteviaFragments (the pay dialogs).
 */
public interface FragmentHost {
    /** Closes the host. */
    void close();

    Context getContext();

    /** Shows the fragment as the host's current content. */
    void showFragment(MelteviaFragment fragment);

    /** Switches the host to a mode (2 = ask for the phone number), asked by the given fragment. */
    void setMode(int mode, MelteviaFragment from);
}
