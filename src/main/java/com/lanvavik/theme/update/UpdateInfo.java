/*
 * Holds the parsed update file: two launcher version thresholds and localized dialog text.
 */
package com.lanvavik.theme.update;

public class UpdateInfo {
    public int version;
    public int forceVersion;
    public String title;
    public String summary;
}
