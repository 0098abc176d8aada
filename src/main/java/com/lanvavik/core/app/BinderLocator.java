/*
 * Finds named services through a central AppAidl endpoint whose binder comes from a content
 * provider. getService asks getAppAidl, which wraps the shared lazyBinder with
 * AppAidl.Stub.asInterface. Resolving lazyBinder calls the provider's getsvc method, unpacks a
 * ParcelBinderDescriptor from the returned Bundle and caches that binder. LazyBinder forwards each
 * IBinder call to the cached binder, fetches again after the remote dies, and relays death notices
 * to its own recipients. With lazy set, the named service is also wrapped, so its lookup waits
 * until first use.
 */
package com.lanvavik.core.app;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashSet;

public class BinderLocator {
    private static final String TAG = "ServiceManager";

    /**
     * Shared binder for the central endpoint. Fetches run one at a time under its lock, and any
     * exception is logged and turned into null, which resolveBinder reports as RemoteException.
     */
    static final LazyBinder lazyBinder = new LazyBinder() {
        @Override
        protected IBinder fetchBinder() throws RemoteException {
            synchronized (this) {
                Context context = AppRuntime.getContext();
                Cursor cursor = null;
                try {
                    // Releases the client from an earlier fetch, such as one made before the
                    // remote died, so only one client is held at a time.
                    if (providerClient != null) {
                        providerClient.release();
                    }
                    providerClient = context.getContentResolver()
                        .acquireContentProviderClient("com.lanvavik.launcher.provider.core");

                    // The provider's call method returns a Bundle carrying the binder, and a null
                    // Bundle means the provider offered none.
                    Bundle extra = context.getContentResolver().call
                        (
                            Uri.parse("content://com.lanvavik.launcher.provider.core"),
                            "getsvc", null, null
                        );
                    if (extra == null) {
                        return null;
                    }
                    return extractBinder(extra);
                } catch (Exception e) {
                    Log.e(TAG, "[getRealBinder]", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }
        }
    };

    private static ContentProviderClient providerClient;

    public static IBinder getService(final String name, boolean lazy) {
        IBinder binder = null;
        // Defers the lookup. A failed lookup returns null, so each use throws RemoteException
        // until a lookup succeeds.
        if (lazy) {
            binder = new LazyBinder() {
                @Override
                protected IBinder fetchBinder() throws RemoteException {
                    try {
                        return getAppAidl().getService(name);
                    } catch (RemoteException ex) {
                        return null;
                    }
                }
            };
        } else {
            // Eager path: a RemoteException is swallowed and null is returned.
            try {
                binder = getAppAidl().getService(name);
            } catch (RemoteException ignore) {
            }
        }
        return binder;
    }

    private static IBinder extractBinder(Bundle bundle) {
        // The class loader must be set before getParcelable so the Bundle can rebuild
        // ParcelBinderDescriptor. A missing key s gives null.
        bundle.setClassLoader(ParcelBinderDescriptor.class.getClassLoader());
        ParcelBinderDescriptor descriptor = bundle.getParcelable("s");
        return descriptor == null ? null : descriptor.getBinder();
    }

    private static AppAidl service;

    private static AppAidl getAppAidl() throws RemoteException {
        // Cached without locking, so two racing callers may each build a proxy, though both wrap
        // the same lazyBinder.
        AppAidl service = BinderLocator.service;
        if (service == null) {
            // asInterface calls queryLocalInterface, which already resolves lazyBinder. If that
            // fails, a Proxy over lazyBinder is built and retries the fetch on each transact.
            service = AppAidl.Stub.asInterface(lazyBinder);
            BinderLocator.service = service;
        }
        return service;
    }

    /**
     * IBinder that resolves its target through fetchBinder on first use and keeps it until the
     * target dies.
     */
    private static abstract class LazyBinder implements IBinder, IBinder.DeathRecipient {
        private IBinder binder;
        private HashSet<DeathRecipient> recipients = new HashSet<>();

        private IBinder resolveBinder() throws RemoteException {
            IBinder binder = this.binder;
            // When the fetch fails, binder stays null, so the next call tries again.
            if (binder == null) {
                binder = fetchBinder();
                this.binder = binder;
                if (binder == null) {
                    throw new RemoteException();
                }
                // Links to the real binder's death so that binderDied can clear the cache.
                binder.linkToDeath(this, 0);
            }
            return binder;
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return resolveBinder().getInterfaceDescriptor();
        }

        @Override
        public boolean pingBinder() {
            try {
                return resolveBinder().pingBinder();
            } catch (RemoteException ignore) {
            }
            return false;
        }

        @Override
        public boolean isBinderAlive() {
            try {
                return resolveBinder().isBinderAlive();
            } catch (RemoteException ignore) {
            }
            return false;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            try {
                return resolveBinder().queryLocalInterface(descriptor);
            } catch (RemoteException ignore) {
            }
            return null;
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) throws RemoteException {
            resolveBinder().dump(fd, args);
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            resolveBinder().dumpAsync(fd, args);
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws
            RemoteException {
            return resolveBinder().transact(code, data, reply, flags);
        }

        /**
         * Recipients are kept here rather than on the real binder, so they survive refetching and
         * hear of each death through binderDied.
         */
        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
            synchronized (recipients) {
                recipients.add(recipient);
            }
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            synchronized (recipients) {
                recipients.remove(recipient);
            }
            // Returns true only while a real binder is cached.
            return binder != null;
        }

        @Override
        public void binderDied() {
            Log.d(TAG, "[binderDied]");
            // Clearing the cache makes the next call fetch a fresh binder.
            binder = null;
            // Copied under the lock so callbacks run without holding it and may unlink themselves.
            ArrayList<DeathRecipient> list = new ArrayList<>();
            synchronized (recipients) {
                list.addAll(recipients);
            }
            for (DeathRecipient recipient : list) {
                recipient.binderDied();
            }
        }

        protected abstract IBinder fetchBinder() throws RemoteException;
    }
}
