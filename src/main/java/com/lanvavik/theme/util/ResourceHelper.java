/*
 * Resolves resource ids by name at runtime through Resources.getIdentifier. The singleton keeps
 * the Resources and package name of the first context passed to getInstance and ignores later
 * contexts. Unknown names resolve to 0.
 */
package com.lanvavik.theme.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
    private static ResourceHelper instance;
    private Resources resources;
    private String packageName;

    private ResourceHelper(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static ResourceHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ResourceHelper.class) {
            if (instance == null) {
                instance = new ResourceHelper(context);
            }
        }
        return instance;
    }

    /**
     * The getters differ only in the resource type string; for example, getViewId("apply_theme")
     * looks up the id named apply_theme in that package.
     */
    public int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

    public int getLayoutId(String name) {
        return resources.getIdentifier(name, "layout", packageName);
    }

    public int getViewId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public int getStyleId(String name) {
        return resources.getIdentifier(name, "style", packageName);
    }
}
