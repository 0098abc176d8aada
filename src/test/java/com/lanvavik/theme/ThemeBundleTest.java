package com.lanvavik.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;

import com.lanvavik.core.app.AppRuntime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeBundleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertCricket(ThemeBundle bundle) {
        assertEquals("Cricket", bundle.getTitle().toString());
        assertEquals(2, bundle.getPriority());
        assertArrayEquals(new int[]{1, 3}, ((ThemeBundleLoader) bundle).getLevels());
        List<ThemeBundle.Entry> items = bundle.getItems();
        assertEquals(2, items.size());
        for (ThemeBundle.Entry item : items) {
            assertTrue(item.getIcon() instanceof BitmapDrawable);
        }
    }

    @Test
    public void packageThemeLoadsFromApusThemeXmlAndIsCached() {
        ThemeBundle bundle = ThemeManager.getInstance().getPackageTheme();
        assertTrue(bundle.isValid());
        assertCricket(bundle);
        assertSame(bundle, ThemeManager.getInstance().getPackageTheme());
    }

    @Test
    public void themeApkGivenByFileUriLoadsAndEqualDescsShareTheCacheEntry() throws Exception {
        File apk = new File(app.getCacheDir(), "theme.apk");
        Files.copy(Paths.get(app.getApplicationInfo().sourceDir), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ThemeBundleDesc desc = ThemeBundleDesc.fromJson("{\"t\":1,\"path\":\"" + Uri.fromFile(apk) + "\"}");

        ThemeBundle bundle = ThemeManager.getInstance().getTheme(desc);
        assertCricket(bundle);

        Parcel parcel = Parcel.obtain();
        desc.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ThemeBundleDesc fromParcel = ThemeBundleDesc.CREATOR.createFromParcel(parcel);
        ThemeBundleDesc fromJson = ThemeBundleDesc.fromJson(desc.toJson());
        assertEquals(desc, fromParcel);
        assertEquals(desc, fromJson);
        assertEquals(desc.hashCode(), fromJson.hashCode());
        assertSame(bundle, ThemeManager.getInstance().getTheme(fromParcel));
    }

    @Test
    public void assetUriIsCopiedToFilesThemes() throws Exception {
        ThemeBundleDesc desc = ThemeBundleDesc.fromJson("{\"t\":1,\"path\":\"file:///android_asset/theme.prop\"}");
        ThemeManager.getInstance().getTheme(desc);
        File copy = new File(AppRuntime.getContext().getFilesDir(), "themes/_android_asset_theme.prop.apk");
        assertArrayEquals(app.getAssets().open("theme.prop").readAllBytes(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void assetCopyThatFailsPartwayGivesNoThemeAndNoCopy() throws Exception {
        AssetManager assets = mock(AssetManager.class);
        when(assets.open("theme.prop")).thenReturn(new InputStream() {
            private int left = 600;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) {
                    throw new IOException("read failed");
                }
                return 'x';
            }
        });
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        ThemeBundleDesc desc = ThemeBundleDesc.fromJson("{\"t\":1,\"path\":\"file:///android_asset/theme.prop\"}");
        assertNull(ThemeBundle.create(ThemeManager.getInstance(), context, desc, false));
        assertFalse(new File(app.getFilesDir(), "themes/_android_asset_theme.prop.apk").exists());
    }

    @Test
    public void descThatIsNotAFileUriGivesNoTheme() {
        ThemeBundleDesc desc = ThemeBundleDesc.fromJson("{\"t\":1,\"path\":\"http://127.0.0.1/theme.apk\"}");
        assertNotNull(desc);
        assertNull(ThemeManager.getInstance().getTheme(desc));
    }
}
