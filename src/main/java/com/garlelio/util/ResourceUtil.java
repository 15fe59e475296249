package com.garlelio.util;

import android.content.Context;

/**
 * 资源查找: the plug-in has no R class, so resources are looked up by name in the app's package.
 */
public class ResourceUtil {

    /** 0 when the app has no string of that name. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
