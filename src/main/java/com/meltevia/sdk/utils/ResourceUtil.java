/*
 * Resolves resource ids by name and type in the running app's package, so the SDK's layouts, ids,
 * strings, drawables and animations must be merged into the host app under exactly these names.
 */
package com.meltevia.sdk.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host app, which ships them.
 */
public final class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a misspelled name shows up later, as a
        // null view or a resource-not-found exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
