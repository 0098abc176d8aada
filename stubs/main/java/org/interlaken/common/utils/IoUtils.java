package org.interlaken.common.utils;

import java.io.Closeable;

/**
 * Stand-in for the interlaken library's stream helper: hands on to commons-io.
 */
public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        org.apache.commons.io.IOUtils.closeQuietly(closeable);
    }
}
