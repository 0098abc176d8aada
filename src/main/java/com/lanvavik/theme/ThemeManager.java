/*
 * Two roles: an instance cache that hands out one ThemeBundle per ThemeBundleDesc, and static
 * calls to the launcher's theme service over Binder. getTheme looks in the weak cache and creates
 * a bundle outside the lock when nothing valid is there. It then rechecks, so a bundle stored
 * meanwhile by another thread wins. Each service call goes through transact, which writes the
 * interface token, a 1/0 presence flag and the description, and returns null on failure so callers
 * fall back to a default.
 */
package com.lanvavik.theme;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.lanvavik.core.app.AppRuntime;
import com.lanvavik.core.app.BinderLocator;

import java.lang.ref.WeakReference;

public class ThemeManager {
    private static final String TAG = ThemeManager.class.getSimpleName();
    /**
     * Volatile so the unlocked read in getInstance sees a fully built manager.
     */
    private static volatile ThemeManager instance;

    private Context appContext;
    /**
     * Weak values let a bundle that nobody holds be collected; its entry stays, with a cleared
     * reference, until the next put for that description.
     */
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
            // An entry whose bundle was collected or reports isValid() false is treated as missing
            // and replaced below.
            if (bundle != null && bundle.isValid()) {
                return bundle;
            }
        }

        // Created outside the lock because loading may copy files, so two threads may both reach
        // this line.
        ThemeBundle bundle = ThemeBundle.create(this, appContext, desc, false);
        if (bundle == null) {
            return null;
        }

        synchronized (descCache) {
            ThemeBundle cached = null;
            WeakReference<ThemeBundle> ref = descCache.get(desc);
            if (ref != null) {
                cached = ref.get();
            }
            // Another thread stored a valid bundle meanwhile, so the new one is unloaded and the
            // cached one returned, and callers share a single instance.
            if (cached != null && cached.isValid()) {
                bundle.unload();
                bundle = cached;
            } else {
                descCache.put(desc, new WeakReference<ThemeBundle>(bundle));
            }
        }
        return bundle;
    }

    // the launcher's theme service, reached through BinderLocator
    public static final String DESCRIPTOR = "com.lanvavik.launcher.theme.IThemeService";
    /**
     * Codes are consecutive from FIRST_CALL_TRANSACTION (1), so getCurrentTheme is 5.
     */
    public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
    public static final int TRANSACTION_getPackageState = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_uninstall = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_getCurrentTheme = IBinder.FIRST_CALL_TRANSACTION + 4;

    private static IBinder service;

    private static synchronized IBinder getService() {
        if (service == null) {
            // Cached once non-null, and a null result is retried on the next call; meanwhile the
            // null target makes transact throw a NullPointerException, which its catch turns into
            // a null reply.
            service = BinderLocator.getService("theme", true);
        }
        return service;
    }

    private static ThemeBundleDesc packageDesc() {
        return ThemeBundleDesc.forPackage(AppRuntime.getContext().getPackageName());
    }

    /**
     * Make one call to the theme service; the reply is left past its exception header, or null on failure.
     */
    private static Parcel transact(int code, ThemeBundleDesc desc) {
        // On success the caller owns the returned reply and must recycle it; data is always
        // recycled here.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (desc != null) {
                // The 1 flag precedes the description's fields; a 0 stands for no description.
                data.writeInt(1);
                desc.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            getService().transact(code, data, reply, 0);
            // A failure reported by the service is rethrown here as a RuntimeException and ends in
            // the catch below.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            return null;
        } finally {
            data.recycle();
        }
    }

    private static int readInt(int code, ThemeBundleDesc desc, int fallback) {
        Parcel reply = transact(code, desc);
        if (reply == null) {
            // Any failed call returns the fallback; getVersion, for instance, yields -1 when the
            // service is unreachable.
            return fallback;
        }
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    /**
     * The theme level that the launcher supports; -1 when it can't be reached.
     */
    public static int getVersion() {
        return readInt(TRANSACTION_getVersion, null, -1);
    }

    /**
     * The launcher's answer for this app's theme: 1 when it can load it.
     */
    public static int getPackageState() {
        return readInt(TRANSACTION_getPackageState, packageDesc(), -1);
    }

    public static void install(ThemeBundleDesc desc) {
        Parcel reply = transact(TRANSACTION_install, desc);
        if (reply != null) {
            reply.recycle();
        }
    }

    public static void uninstall(ThemeBundleDesc desc) {
        Parcel reply = transact(TRANSACTION_uninstall, desc);
        if (reply != null) {
            reply.recycle();
        }
    }

    /**
     * Whether the launcher's current theme is this app's.
     */
    public static boolean isCurrentThemeActive() {
        Parcel reply = transact(TRANSACTION_getCurrentTheme, null);
        if (reply == null) {
            return false;
        }
        // createFromParcel can also yield null, which makes the comparison below false.
        ThemeBundleDesc current = reply.readInt() != 0 ? ThemeBundleDesc.CREATOR.createFromParcel(reply) : null;
        reply.recycle();
        // True only for a type 0 description of this package with no path.
        return packageDesc().equals(current);
    }

    /**
     * This app's theme is enabled in the launcher when it is the current one.
     */
    public static boolean isEnabled() {
        return isCurrentThemeActive();
    }
}
