/*
 * Holds one host's fragments in an ArrayList whose last element is the top; pop and top return
 * null on an empty stack instead of throwing.
 */
package com.meltevia.sdk.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments shown in a host, the last pushed on top.
 */
public final class FragmentStack {
    private final List<MelteviaFragment> fragments = new ArrayList<MelteviaFragment>();

    public void push(MelteviaFragment fragment) {
        fragments.add(fragment);
    }

    /** Removes and returns the top fragment; null when empty. */
    public MelteviaFragment pop() {
        return fragments.isEmpty() ? null : fragments.remove(fragments.size() - 1);
    }

    /** The top fragment; null when empty. */
    public MelteviaFragment top() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The topmost fragment with that tag; null when there is none. */
    public MelteviaFragment find(String tag) {
        // Searching from the top down returns the most recently pushed fragment when several share
        // a tag; a null tag throws, and a fragment whose tag is null never matches.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (tag.equals(fragments.get(i).getTag())) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public int size() {
        return fragments.size();
    }
}
