/*
 * Parcelable that carries one IBinder inside a Bundle. writeToParcel and the Parcel constructor
 * write and read a single strong binder, so the sender and BinderLocator.extractBinder agree on
 * the layout. CREATOR is what the Bundle uses to rebuild it.
 */
package com.lanvavik.core.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelBinderDescriptor implements Parcelable {
    public static final Parcelable.Creator<ParcelBinderDescriptor> CREATOR =
        new Parcelable.Creator<ParcelBinderDescriptor>() {

            public ParcelBinderDescriptor createFromParcel(Parcel in) {
                return new ParcelBinderDescriptor(in);
            }

            public ParcelBinderDescriptor[] newArray(int size) {
                return new ParcelBinderDescriptor[size];
            }
        };
    private IBinder binder;

    public ParcelBinderDescriptor(Parcel parcel) {
        binder = parcel.readStrongBinder();
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }
}
