package org.interlaken.common.net;

import org.apache.http.client.methods.HttpGet;

/**
 * Stand-in for the interlaken library's plain HTTP client, on Apache HttpClient 4.0.3: its answers are
 * taken as they come.
 */
public class CommonHttpClient extends ManagedHttpClient {
    public void prepareRequest(HttpGet request) {
        request.setHeader("Accept-Encoding", "identity");
    }

    public void close() {
        shutdown();
    }
}
