/*
 * Opens the given URL in a full-screen dialog, building the WebView and the Dialog on the UI
 * thread as Android requires.
 */
package com.jaltalin.base;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a page in a full-screen web view over the game; BACK closes it. */
public class scWebview {

    public static void scOpenWebview(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps followed links inside this WebView instead of
                // handing them to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }
}
