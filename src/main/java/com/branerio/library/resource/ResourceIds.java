/*
 * Resolves resource ids by name at run time. Each method asks the context's resources for one
 * resource type under the app's package name.
 */
package com.branerio.library.resource;

import android.content.Context;

public class ResourceIds {
    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so check for 0 before
     * using the id. This lookup is slower than referencing generated R constants.
     */
    public static int getArrayId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "array", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources()
            .getIdentifier(name, "style", context.getPackageName());
    }

}
