/*
 * Base for pages that take turns as the content of one dialog: showIn records the dialog and fills
 * it with the page's view, and handOver passes that same dialog to the next page. A page has to be
 * shown before it hands over, because handOver reuses the dialog that showIn stored.
 */
package com.meltevia.sdk.framework;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A page shown inside the login dialog. handOver puts another page in its place.
 */
public abstract class BasePage {
    private final Activity activity;
    private Dialog dialog;

    public BasePage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The dialog showing this page, null until showIn. */
    public Dialog getDialog() {
        return dialog;
    }

    /** Makes this page the content of dialog. */
    public void showIn(Dialog dialog) {
        this.dialog = dialog;
        // onCreateView runs on every showIn call, so showing a page again builds a fresh view.
        dialog.setContentView(onCreateView(LayoutInflater.from(activity)));
    }

    /** Replaces this page with next in the same dialog. */
    public void handOver(BasePage next) {
        next.showIn(dialog);
    }

    /** Builds the page's view. */
    protected abstract View onCreateView(LayoutInflater inflater);
}
