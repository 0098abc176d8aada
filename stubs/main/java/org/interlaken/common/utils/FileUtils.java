package org.interlaken.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the interlaken library's file helper: hands on to commons-io.
 */
public class FileUtils {
    public static String readString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    public static void writeStream(InputStream in, File file) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
    }
}
