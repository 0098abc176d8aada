package com.lanvavik.launcher.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanvavik.core.app.AppAidl;
import com.lanvavik.core.app.ParcelBinderDescriptor;
import com.lanvavik.theme.ThemeBundleDesc;
import com.lanvavik.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stand-in for the launcher app com.lanvavik.launcher, a host that can't be had here: its package in the
 * host's PackageManager, its core provider (call "getsvc" hands out its service manager), that AppAidl
 * service manager, and the "theme" service that ThemeManager talks to.
 */
public class LauncherStandIn {
    public static final String PACKAGE = "com.lanvavik.launcher";
    public static final String AUTHORITY = "com.lanvavik.launcher.provider.core";

    private static final ServiceManager SERVICES = new ServiceManager();
    private static final ThemeService THEME = new ThemeService();

    /**
     * Install the launcher with the given versionCode and theme level; its current theme is its default one.
     */
    public static ThemeService install(Context context, int versionCode, int level) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(CoreProvider.class).create(AUTHORITY);
        THEME.packageManager = context.getPackageManager();
        THEME.level = level;
        THEME.current = ThemeBundleDesc.DEFAULT;
        SERVICES.services.put("theme", THEME);
        return THEME;
    }

    public static class CoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"getsvc".equals(method)) {
                return null;
            }
            Parcel parcel = Parcel.obtain();
            parcel.writeStrongBinder(SERVICES);
            parcel.setDataPosition(0);
            Bundle result = new Bundle();
            result.putParcelable("s", ParcelBinderDescriptor.CREATOR.createFromParcel(parcel));
            parcel.recycle();
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static class ServiceManager extends AppAidl.Stub {
        final Map<String, IBinder> services = new HashMap<>();

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized IBinder getService(String name) {
            return services.get(name);
        }

        @Override
        public synchronized void removeService(String name) {
            services.remove(name);
        }

        @Override
        public synchronized void addService(String name, IBinder binder, boolean setProcessBinder) {
            services.put(name, binder);
        }
    }

    /**
     * The launcher's theme service: its theme level and current theme.
     */
    public static class ThemeService extends Binder {
        public volatile int level;
        public volatile ThemeBundleDesc current;
        PackageManager packageManager;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(ThemeManager.DESCRIPTOR);
            ThemeBundleDesc desc = data.readInt() != 0 ? ThemeBundleDesc.CREATOR.createFromParcel(data) : null;
            reply.writeNoException();
            if (code == ThemeManager.TRANSACTION_getVersion) {
                reply.writeInt(level);
            } else if (code == ThemeManager.TRANSACTION_getPackageState) {
                reply.writeInt(canLoad(desc) ? 1 : 0);
            } else if (code == ThemeManager.TRANSACTION_install) {
                current = desc;
            } else if (code == ThemeManager.TRANSACTION_uninstall) {
                if (desc != null && desc.equals(current)) {
                    current = ThemeBundleDesc.DEFAULT;
                }
            } else if (code == ThemeManager.TRANSACTION_getCurrentTheme) {
                reply.writeInt(1);
                current.writeToParcel(reply, 0);
            } else {
                return false;
            }
            return true;
        }

        private boolean canLoad(ThemeBundleDesc desc) {
            try {
                return desc != null && desc.getType() == 0 && packageManager.getPackageInfo(desc.getPackageName(), 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
