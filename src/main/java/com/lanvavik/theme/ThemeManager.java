package com.lanvavik.theme;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.lanvavik.core.app.AppRuntime;

import java.lang.ref.WeakReference;

public class ThemeManager {
    private static final String TAG = ThemeManager.class.getSimpleName();
    private static volatile ThemeManager instance;

    private Context appContext;
    private final ArrayMap<ThemeBundleDesc, WeakReference<ThemeBundle>> descCache
            = new ArrayMap<ThemeBundleDesc, WeakReference<ThemeBundle>>();

    private ThemeManager(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static ThemeManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ThemeManager.class) {
            if (instance == null) {
                instance = new ThemeManager(AppRuntime.getContext());
            }
        }

        return instance;
    }

    /**
     * Get a theme bundle reference for this package of code.
     */
    public ThemeBundle getPackageTheme() {
        ThemeBundleDesc desc = ThemeBundleDesc.forPackage(appContext.getPackageName());
        return getTheme(desc);
    }

    /**
     * Get a theme bundle object.
     */
    public ThemeBundle getTheme(ThemeBundleDesc desc) {
        synchronized (descCache) {
            ThemeBundle bundle = null;
            WeakReference<ThemeBundle> ref = descCache.get(desc);
            if (ref != null) {
                bundle = ref.get();
            }
            if (bundle != null && bundle.isValid()) {
                return bundle;
            }
        }

        ThemeBundle bundle = ThemeBundle.create(this, appContext, desc, false);
        if (bundle == null) {
            return null;
        }

        synchronized (descCache) {
            ThemeBundle tmp = null;
            WeakReference<ThemeBundle> ref = descCache.get(desc);
            if (ref != null) {
                tmp = ref.get();
            }
            if (tmp != null && tmp.isValid()) {
                bundle.unload();
                bundle = tmp;
            } else {
                descCache.put(desc, new WeakReference<ThemeBundle>(bundle));
            }
        }
        return bundle;
    }
}
