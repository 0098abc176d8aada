package com.lanvavik.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A theme bundle: the title, preview items and levels of one theme.
 */
public abstract class ThemeBundle {
    protected final Context context;
    private final ThemeBundleDesc desc;

    public ThemeBundle(ThemeBundleDesc desc, Context context, ThemeManager mgr) {
        this.desc = desc;
        this.context = context;
    }

    /**
     * Create and load the bundle that desc describes; null when it can't be loaded.
     */
    static ThemeBundle create(ThemeManager mgr, Context context, ThemeBundleDesc desc, boolean lazy) {
        ThemeBundle bundle = new ThemeBundleLoader(desc, context, mgr);
        try {
            bundle.load();
        } catch (ThemeException e) {
            return null;
        }
        return bundle;
    }

    public ThemeBundleDesc getDesc() {
        return desc;
    }

    protected abstract void load() throws ThemeException;

    public abstract void unload();

    public abstract boolean isValid();

    public abstract CharSequence getTitle();

    public abstract List<Entry> getItems();

    public abstract int getPriority();

    /**
     * A preview item: a drawable resource id in drawableId, or the drawable itself in icon.
     */
    public static abstract class Entry {
        public int drawableId;
        public Drawable icon;

        public abstract Drawable getIcon();
    }
}
