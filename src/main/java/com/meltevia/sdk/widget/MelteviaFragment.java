/*
 * Base for the SDK's view-based pages, which live outside Android's fragment system: the host
 * supplies the context and receives mode requests, and an optional stack lets pages find each
 * other. The parent captured at construction links each page to the one it was opened over;
 * findParentFragment walks that chain and setParentMode notifies along it. The view is built on
 * first request and cached, so the creation hooks run once per instance.
 */
package com.meltevia.sdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.meltevia.sdk.framework.FragmentHost;

/**
 * A light fragment shown in a FragmentHost. getView() creates its view on the first call:
 * onCreateView, then onViewReady, then onInit.
 */
public abstract class MelteviaFragment {
    protected FragmentHost host;
    protected FragmentStack stack;
    /** The top of the stack when this fragment was created: the fragment that opened it. */
    private MelteviaFragment parent;
    private View view;

    /**
     * Without a stack the parent stays null, so findParentFragment, findFragment and setParentMode
     * all do nothing.
     */
    public MelteviaFragment(FragmentHost host) {
        this.host = host;
    }

    public MelteviaFragment(FragmentHost host, FragmentStack stack) {
        this.host = host;
        this.stack = stack;
        if (stack != null) {
            // The parent is read only here, so a fragment should be created while its opener is on
            // top; pushing it later does not change this.
            parent = stack.top();
        }
    }

    public abstract View onCreateView(LayoutInflater inflater);

    public void onViewReady(View root) {
    }

    public void onInit() {
    }

    /** A mode asked by a fragment opened over this one (see setParentMode). */
    public void onMode(int mode, MelteviaFragment from) {
    }

    /** The tag the stack finds this fragment by; null by default. */
    public String getTag() {
        return null;
    }

    /** The fragment's view, created on the first call. */
    public View getView() {
        if (view == null) {
            view = onCreateView(LayoutInflater.from(getContext()));
            // view is assigned before onViewReady runs, so findViewById already works inside
            // onViewReady and onInit.
            onViewReady(view);
            onInit();
        }
        return view;
    }

    public Context getContext() {
        return host.getContext();
    }

    public View findViewById(int id) {
        // Returns null until getView has built the view.
        return view == null ? null : view.findViewById(id);
    }

    /** The fragment with that tag among the ones this fragment was opened over; null if none. */
    public MelteviaFragment findParentFragment(String tag) {
        MelteviaFragment p = parent;
        // This walks the parent chain rather than the stack, so it still reaches a page's openers
        // after they have been popped.
        while (p != null && !tag.equals(p.getTag())) {
            p = p.parent;
        }
        return p;
    }

    /** The fragment with that tag in the stack; null without a stack or match. */
    public MelteviaFragment findFragment(String tag) {
        return stack == null ? null : stack.find(tag);
    }

    /** Asks the fragment this one was opened over to switch to a mode. */
    public void setParentMode(int mode) {
        if (parent != null) {
            parent.onMode(mode, this);
        }
    }

    /** Asks the host to switch to a mode. */
    public void setHostMode(int mode) {
        host.setMode(mode, this);
    }
}
