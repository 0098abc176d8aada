/*
 * Identifies a theme bundle by a type code plus an optional package name and file uri: forPackage
 * makes type 0, DEFAULT is type -1, and other types come only from a Parcel or JSON. The same
 * three fields travel in a fixed order through writeToParcel and the Parcel constructor, and
 * through toJson and fromJson under the keys "t", "p" and "path". equals and hashCode let
 * ThemeManager key its bundle cache by description.
 */
package com.lanvavik.theme;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Description of a theme bundle.
 */
public class ThemeBundleDesc implements Parcelable {
    private static final String TAG = ThemeBundleDesc.class.getSimpleName();

    public static final ThemeBundleDesc DEFAULT = new ThemeBundleDesc();

    // the default description is marked by type -1
    static {
        // Runs after DEFAULT is built by the private constructor, which leaves type at 0.
        DEFAULT.type = -1;
    }

    private int type = 0;
    // set for package descriptions
    private String packageName;
    // set for descriptions that refer to a file
    private Uri path;

    /**
     * Return a description refers a theme bundle in specified package.
     */
    public static ThemeBundleDesc forPackage(String packageName) {
        ThemeBundleDesc desc = new ThemeBundleDesc();
        desc.packageName = packageName;
        desc.type = 0;
        return desc;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public Uri getPath() {
        return path;
    }


    @Override
    public int hashCode() {
        // Example: no path, no package and type -1 give ((0 + 31) * 31 + 0) * 31 - 1 = 29790.
        int hash = (path == null) ? 0 : path.hashCode();

        hash += 31;
        hash = hash * 31;
        hash += (packageName == null) ? 0 : packageName.hashCode();
        hash = hash * 31;
        hash += type;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        ThemeBundleDesc other = (ThemeBundleDesc) obj;
        if (type != other.type) {
            return false;
        }

        // Any two type -1 descriptions are equal, whatever their other fields.
        if (type == -1) {
            return true;
        }

        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;

        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;

        return true;
    }

    private ThemeBundleDesc() {
    }

    private ThemeBundleDesc(Parcel parcel) throws Exception {
        // Reads in the order writeToParcel writes: type, package name, then uri string; a null
        // string leaves path null.
        type = parcel.readInt();
        packageName = parcel.readString();
        String uriStr = parcel.readString();
        if (uriStr != null) {
            path = Uri.parse(uriStr);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(packageName);
        dest.writeString((path == null) ? null : path.toString());
    }

    public static final Parcelable.Creator<ThemeBundleDesc> CREATOR
            = new Parcelable.Creator<ThemeBundleDesc>() {
        public ThemeBundleDesc createFromParcel(Parcel in) {
            return createDesc(in);
        }

        public ThemeBundleDesc[] newArray(int size) {
            return newDescArray(size);
        }

        // A failed read yields null instead of throwing, so callers of createFromParcel must
        // handle null.
        public ThemeBundleDesc createDesc(Parcel in) {
            try {
                return new ThemeBundleDesc(in);
            } catch (Exception e) {
                return null;
            }
        }

        public ThemeBundleDesc[] newDescArray(int size) {
            return new ThemeBundleDesc[size];
        }
    };

    static ThemeBundleDesc fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            int type = json.getInt("t");

            ThemeBundleDesc desc;
            // A type of -1 returns the shared DEFAULT instance itself, not a copy carrying the
            // JSON's fields.
            if (type == ThemeBundleDesc.DEFAULT.type) {
                desc = ThemeBundleDesc.DEFAULT;
            } else {
                desc = new ThemeBundleDesc();
                desc.type = type;
                desc.packageName = json.optString("p", null);
                String uri = json.optString("path", null);
                if (uri != null) {
                    desc.path = Uri.parse(uri);
                }
            }
            return desc;
        } catch (Exception e) {
            // Malformed JSON or a missing "t" yields null.
            return null;
        }
    }

    /**
     * Null fields are left out, so forPackage("a.b") gives {"t":0,"p":"a.b"}.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", type);
            if (packageName != null) {
                json.put("p", packageName);
            }
            if (path != null) {
                json.put("path", path.toString());
            }
            return json.toString();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
