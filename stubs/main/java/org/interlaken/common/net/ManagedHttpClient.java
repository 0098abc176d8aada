package org.interlaken.common.net;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Stand-in for the interlaken library's HTTP client, on Apache HttpClient 4.0.3.
 */
public class ManagedHttpClient extends DefaultHttpClient {
    public void setTimeouts(int connectTimeout, int readTimeout) {
        HttpConnectionParams.setConnectionTimeout(getParams(), connectTimeout);
        HttpConnectionParams.setSoTimeout(getParams(), readTimeout);
    }

    /**
     * Ask for a gzipped answer; HttpTask inflates it.
     */
    public void prepare(HttpUriRequest request) {
        request.setHeader("Accept-Encoding", "gzip");
    }

    public void shutdown() {
        getConnectionManager().shutdown();
    }
}
