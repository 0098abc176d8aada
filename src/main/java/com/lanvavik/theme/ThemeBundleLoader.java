/*
 * Loads a theme bundle's Resources either from an installed package (type 0) or from an apk named
 * by a file uri (type 1), first copying apks under /android_asset/ into files/themes. The title,
 * priority, level range and preview pictures are then read from the apus_theme XML through
 * XmlThemeReader, and each reader falls back to a default on failure. isValid compares the apk
 * file and its modification time with those seen at load, so ThemeManager can reload a changed
 * theme. unload closes the assets once, after which getResources and getXmlParser throw
 * ThemeException.
 */
package com.lanvavik.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Xml;

import com.lanvavik.theme.i_cricket_0524e26e88.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeBundleLoader extends ThemeBundle {
    private static final String TAG = ThemeBundleLoader.class.getSimpleName();
    /**
     * Shared by every loader in the process and guarded by the ThemeBundle.class lock taken in
     * loadFromAssets; a uri is listed once its copy is attempted and removed again if the copy
     * fails.
     */
    private static Set<Uri> copiedUris = new HashSet<Uri>();
    private Resources resources;
    File apkFile;
    Context packageContext;
    /**
     * Modification time of apkFile taken at load; isValid reports false once the file's time
     * differs.
     */
    private long apkModified;

    private boolean released = false;
    /**
     * Maps XML names other than apus_theme to resource ids, including 0 for names not found, so
     * each name is looked up only once.
     */
    private ArrayMap<String, Integer> idCache = new ArrayMap<String, Integer>();

    public ThemeBundleLoader(ThemeBundleDesc desc, Context ctx, ThemeManager mgr) {
        super(desc, ctx, mgr);
    }

    @Override
    protected void load() throws ThemeException {
        // Any other type loads nothing and leaves resources null, so getResources later throws.
        switch (getDesc().getType()) {
            case 0: // installed package
                loadFromPackage();
                break;
            case 1: // apk given by a file uri
                loadFromAssets();
                break;
        }
    }

    /**
     * Returns true without copying when the destination exists and this uri was already handled in
     * this process. Otherwise the asset is copied to a .tmp sibling; an existing destination with
     * the same length and MD5 is kept untouched, and in any other case the temp file is renamed
     * over it. Must be called with the ThemeBundle.class lock held.
     */
    private boolean copyAssetIfNeeded(final File des, Uri uri) {
        if (des.exists() && copiedUris.contains(uri)) {
            return true;
        }

        copiedUris.add(uri);

        File temp = new File(des.getParentFile(), des.getName() + ".tmp");
        String uriPath = uri.getPath();
        // Drops the leading "/android_asset/", which the caller has checked, so
        // "/android_asset/t/a.apk" opens the asset "t/a.apk".
        String assetPath = uriPath.substring("/android_asset/".length(), uriPath.length());

        // Clears a temp file left by an earlier interrupted copy.
        if (temp.exists()) {
            temp.delete();
        }

        AssetManager am = context.getAssets();
        InputStream is = null;
        FileOutputStream os = null;

        boolean result = false;
        try {
            is = am.open(assetPath);
            os = new FileOutputStream(temp);
            byte[] buff = new byte[512];
            int count = 0;
            while ((count = is.read(buff)) > 0) {
                os.write(buff, 0, count);
            }
        } catch (Exception e) {
            // a failed copy leaves the destination as it was, and is tried again next time
            copiedUris.remove(uri);
            temp.delete();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception e2) {
                }
            }
        }

        try {
            // Keeping an identical existing file leaves its modification time alone, so bundles
            // already loaded from it stay valid in isValid.
            if (des.exists() && temp.length() == des.length()) {
                final String tmpMd5 = fileMd5(temp);
                final String desMd5 = fileMd5(des);
                // The null check on tmpMd5 stops two failed digests from counting as a match.
                if (tmpMd5 != null && tmpMd5.equals(desMd5)) {
                    return true;
                }
            }

            // After a successful rename the temp file no longer exists, so the delete in finally
            // removes it only when the rename failed or the existing copy was kept.
            result = temp.renameTo(des);
        } finally {
            temp.delete();
        }
        return result;
    }

    /**
     * Returns null when the file is missing or not a regular file, or when reading or digesting
     * fails.
     */
    private static String fileMd5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        String md5 = null;
        FileInputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) > 0) {
                digester.update(buff, 0, len);
            }
            md5 = toHex(digester.digest());
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return md5;
    }

    private static String toHex(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            int b = buf[i];
            // Maps the signed byte to 0..255, so -1 becomes 255 and prints "ff"; values below 16
            // get a leading zero, so 10 prints "0a" and every byte takes two characters.
            if (b < 0) {
                b += 256;
            }

            if (b < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }


    private void loadFromAssets() throws ThemeException {
        //There will be a file copying proccess, call this method in a backgound thread.
        Resources appResources = context.getResources();
        try {
            final Uri uri = getDesc().getPath();
            final String scheme = uri.getScheme();
            // Only file uris are accepted; any other scheme, or a null path, ends in
            // ThemeException.
            if (!"file".equals(scheme)) {
                throw new ThemeException();
            }
            String path = uri.getPath();
            if (path == null) {
                throw new ThemeException();
            }
            File f = null;
            if (path.startsWith("/android_asset/")) {
                f = new File(context.getFilesDir(), "themes");
                f.mkdirs();
                // Slashes become underscores and ".apk" is appended, so "/android_asset/t/a.apk"
                // is stored as files/themes/_android_asset_t_a.apk.apk.
                f = new File(f, path.replace("/", "_") + ".apk");
                // Serialises copies and access to copiedUris across all loaders.
                synchronized (ThemeBundle.class) {
                    if (!copyAssetIfNeeded(f, uri)) {
                        throw new ThemeException();
                    }
                }
            } else {
                f = new File(path);
            }
            this.apkFile = f;
            this.apkModified = apkFile.lastModified();
            Class<?> assetManagerClass = AssetManager.class;
            // The AssetManager constructor and addAssetPath are reached by reflection; any failure
            // there is wrapped into ThemeException below.
            AssetManager am = (AssetManager) assetManagerClass.getConstructor().newInstance();
            assetManagerClass.getDeclaredMethod("addAssetPath", String.class)
                    .invoke(am, f.getAbsolutePath());

            // Create resources for the theme apk with the current configuration
            resources = new Resources(am, appResources.getDisplayMetrics(), appResources.getConfiguration());
        } catch (Exception e) {
            throw new ThemeException(e);
        }
    }

    private void loadFromPackage() throws ThemeException {
        final PackageManager pm = context.getPackageManager();
        final String packageName = getDesc().getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pi.signatures != null && pi.signatures.length > 0) {
                Signature sig = pi.signatures[0];
            }
            // The path and modification time of this file are what isValid checks later.
            apkFile = new File(pi.applicationInfo.sourceDir);
            if (!apkFile.exists()) {
                throw new ThemeException();
            }
            this.apkModified = apkFile.lastModified();
            packageContext = context.createPackageContext(packageName, 0);
            Resources resources = packageContext.getResources();
            if (resources == null) {
                throw new ThemeException();
            }
            this.resources = resources;
        } catch (Exception e) {
            throw new ThemeException(e);
        }
    }

    @Override
    public void unload() {
        // The flag is set under the lock, so the assets are closed at most once even if two calls
        // race.
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
        }

        if (resources != null) {
            resources.getAssets().close();
        }
    }

    @Override
    public boolean isValid() {
        // A missing file or a changed modification time makes the bundle invalid.
        if (apkFile == null || !apkFile.exists()
                || apkFile.lastModified() != apkModified) {
            return false;
        }

        // For installed packages the current publicSourceDir must still name the same file; if the
        // package can no longer be found, this check is skipped and the result rests on the file
        // test.
        if (getDesc().getType() == 0) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        getDesc().getPackageName(), 0);
                if (info != null) {
                    File f = new File(info.applicationInfo.publicSourceDir);
                    if (!apkFile.equals(f)) {
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return true;
    }

    /**
     * Get the title of the theme which will be displayed to the user.
     * <p/>
     * The title is read from the /theme element of apus_theme.xml.
     */
    @Override
    public CharSequence getTitle() {
        CharSequence title = null;
        XmlResourceParser parser = null;
        TypedArray atts = null;
        try {

            // obtainAttributes closes this parser itself. Index 1 of attrsAll holds the title; a
            // missing /theme element gives a null TypedArray, the call throws inside the try, and
            // the title stays null.
            parser = getXmlParser("apus_theme");
            atts = XmlThemeReader
                    .obtainAttributes(parser, "/theme", getResources(), Styleable.AttrList.attrsAll);
            title = atts.getText(1);
        } catch (Exception e) {
            // ignore
        } finally {
            if (atts != null) {
                atts.recycle();
            }
        }
        return title;
    }

    @Override
    public List<ThemeBundle.Entry> getItems() {
        // Each /theme/preview/pic element becomes a ResourceItem holding the resource id from
        // index 0 of attrsPic, or, when that id is 0 or less, a Drawable loaded at once. Returning
        // false from onPathMatched keeps parsing so every picture is collected; an element that
        // fails is skipped.
        final List<ThemeBundle.Entry> rv = new ArrayList<ThemeBundle.Entry>();
        XmlResourceParser parser = null;
        try {
            parser = getXmlParser("apus_theme");
            XmlThemeReader.parseElements(new String[]{"/theme/preview/pic"}, parser,
                    new XmlThemeReader.ParseCallback() {

                        @Override
                        public void onPathMissing(
                                XmlResourceParser parser, String path) {
                        }

                        @Override
                        public boolean onPathMatched(
                                XmlResourceParser parser, String current,
                                int count) {
                            try {
                                AttributeSet attrs = Xml.asAttributeSet(parser);
                                TypedArray atts = getResources().obtainAttributes(attrs, Styleable.AttrList.attrsPic);
                                ThemeBundle.Entry entry = new ResourceItem();
                                entry.drawableId = atts.getResourceId(0, 0);
                                if (entry.drawableId <= 0) {
                                    entry.icon = atts.getDrawable(0);
                                }
                                rv.add(entry);
                                atts.recycle();
                            } catch (Exception e) {
                            }
                            return false;
                        }

                        @Override
                        public boolean shouldStop(XmlResourceParser parser) {
                            return false;
                        }

                        @Override
                        public void onDocumentEnd(XmlResourceParser parser) {
                        }
                    });
        } catch (Exception e) {
            // ignore
        } finally {
            if (parser != null) {
                try {
                    parser.close();
                } catch (Exception e) {
                }
            }
        }


        return rv;
    }

    class ResourceItem extends ThemeBundle.Entry {
        @Override
        public Drawable getIcon() {
            // A preloaded drawable wins; otherwise drawableId is resolved now, and null comes back
            // when that fails, including after unload.
            Drawable rv = null;
            if (this.icon != null) {
                rv = this.icon;
            } else {
                try {
                    rv = getResources().getDrawable(drawableId);
                } catch (Exception e) {
                }
            }

            return rv;
        }
    }

    @Override
    public int getPriority() {
        int priority = 1;
        TypedArray atts = null;
        try {
            XmlResourceParser parser = getXmlParser("apus_theme");
            atts = XmlThemeReader
                    .obtainAttributes(parser, "/theme", getResources(), Styleable.AttrList.attrsAll);
            // Index 3 of attrsAll, defaulting to 1 when absent or unreadable.
            priority = atts.getInt(3, 1);
        } catch (Exception e) {
        } finally {
            if (atts != null) {
                atts.recycle();
            }
        }

        return priority;
    }

    /**
     * Returns {min, max} from indices 8 and 9 of attrsAll, defaulting to 1 and -1 one by one; any
     * failure leaves both defaults.
     */
    public int[] getLevels() {
        int[] range = new int[]{1, -1};
        TypedArray atts = null;
        try {
            XmlResourceParser parser = getXmlParser("apus_theme");
            atts = XmlThemeReader
                    .obtainAttributes(parser, "/theme", getResources(), Styleable.AttrList.attrsAll);
            range[0] = atts.getInt(8, 1);
            range[1] = atts.getInt(9, -1);
        } catch (Exception e) {
        } finally {
            if (atts != null) {
                atts.recycle();
            }
        }
        return range;
    }


    public Resources getResources() throws ThemeException {
        if (released) {
            throw new ThemeException();
        }

        if (resources == null) {
            throw new ThemeException("resources null");
        }

        return resources;
    }

    public XmlResourceParser getXmlParser(String name) throws ThemeException {
        if (released) {
            throw new ThemeException();
        }
        Integer id = null;
        try {
            // apus_theme uses this app's compiled id directly; other names are looked up as type
            // "xml" in the package that owns that id inside the theme resources.
            if ("apus_theme".equals(name)) {
                id = R.xml.apus_theme;
            } else {
                synchronized (idCache) {
                    id = idCache.get(name);
                    if (id == null) {
                        String pak = getResources().getResourcePackageName(R.xml.apus_theme);
                        id = getResources().getIdentifier(name, "xml", pak);
                        idCache.put(name, id);
                    }
                }
            }
            // An id of 0 means the name was not found, so it falls through to the ThemeException
            // below.
            if (id != null && id != 0) {
                return getResources().getXml(id);
            }
        } catch (Exception e) {
            throw new ThemeException(e);
        }

        throw new ThemeException();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
