package org.interlaken.common.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Stand-in for the interlaken library's HTTP helper.
 */
public class HttpUtils {
    public static boolean isGzipped(HttpResponse response) {
        Header encoding = response.getFirstHeader("Content-Encoding");
        return encoding != null && encoding.getValue().toLowerCase().contains("gzip");
    }
}
