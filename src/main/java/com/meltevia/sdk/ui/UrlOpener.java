/*
 * Shows a web page in a full-screen dialog: the cg_dialog_web layout is inflated, its title view
 * gets the given text, its close view dismisses the dialog, and its web view loads the URL with
 * JavaScript enabled before the dialog is shown.
 */
package com.meltevia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltevia.sdk.utils.ResourceUtil;

/**
 * Full-screen web page with a title bar and a close button.
 */
public final class UrlOpener {

    public static void open(Context context, String url, String title) {
        final Dialog dialog = new DialogHelper.SdkDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Ids are looked up by name at run time, so the layout must contain cg_web_title,
        // cg_web_close and cg_web_view; otherwise findViewById returns null and the calls below
        // throw.
        dialog.setContentView(ResourceUtil.getLayoutId(context, "cg_dialog_web"));
        ((TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_web_title"))).setText(title);
        dialog.findViewById(ResourceUtil.getId(context, "cg_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WebView webView = (WebView) dialog.findViewById(ResourceUtil.getId(context, "cg_web_view"));
        // Links open in the same view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        dialog.show();
    }
}
