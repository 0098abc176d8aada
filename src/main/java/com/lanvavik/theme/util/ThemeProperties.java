/*
 * Reads key-value settings from the theme.prop asset once per instance and builds URLs from them.
 * A missing asset or a load error leaves the set empty, so getProperty returns null for every key.
 */
package com.lanvavik.theme.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ThemeProperties {
    private final Properties properties = new Properties();

    public ThemeProperties(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("theme.prop");
            properties.load(in);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getRandomHost() {
        // Picks one of rt.host1 to rt.host4 from the current time. Example: millis ending in 1002
        // give 1002 % 4 + 1 = 3, so rt.host3 is used.
        int index = (int) (System.currentTimeMillis() % 4 + 1);
        return getProperty("rt.host" + index);
    }

    public String getRealtimeUrl() {
        return "http://" + getRandomHost() + getProperty("rt.path");
    }

    public String getLauncherUrl() {
        return getProperty("apus.theme.host") + "/" +
                "getLauncherFromBooster.php";
    }
}
