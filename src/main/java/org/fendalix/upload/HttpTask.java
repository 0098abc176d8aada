package org.fendalix.upload;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.interlaken.common.net.HttpUtils;
import org.interlaken.common.net.ManagedHttpClient;
import org.interlaken.io.CountingInputStream;

public abstract class HttpTask implements Callable {
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();

    private final String url;

    @Override
    public Object call() throws Exception {
        return execute();
    }

    public HttpTask(String url) {
        this.url = url;
    }

    public Future<Integer> submitAsync() {
        return EXECUTOR.submit(this);
    }

    public Integer execute() throws Exception {
        int priority = getPriority();
        if (priority <= 0) {
            return 0;
        }

        ManagedHttpClient hc = new ManagedHttpClient();
        hc.setTimeouts(5000, 10000);
        HttpPost request = new HttpPost(url);
        request.setEntity(buildBody());
        hc.prepare(request);

        request.setHeader("Content-Type", "application/octet-stream");
        request.setHeader("Connection", "Close");

        TaskResult result = new TaskResult();
        HttpResponse response = executeWithRetry(hc, request);
        if (response != null) {
            try {
                StatusLine status = response.getStatusLine();
                if (status != null) {
                    result.statusCode = status.getStatusCode();
                    if (result.statusCode < 200 || result.statusCode >= 300) {
                        result.resultCode = -3;
                    } else {
                        HttpEntity entity = response.getEntity();
                        CountingInputStream countingStream = new CountingInputStream(entity.getContent());
                        InputStream content = countingStream;
                        // uncompress content automatically
                        if (HttpUtils.isGzipped(response)) {
                            content = new GZIPInputStream(countingStream);
                        }

                        long start = System.currentTimeMillis();
                        result.resultCode = parseResponse(content);
                        long elapsed = System.currentTimeMillis() - start;
                        if (elapsed == 0) {
                            elapsed = 1;
                        }
                        long contentLength = countingStream.getCount();
                        long headerLength = entity.getContentLength();
                        if (headerLength >= 0) {
                            contentLength = headerLength;
                        }
                        result.contentLength = contentLength;
                        result.speedKbps = contentLength <= 0 ? 0 : (int)
                                (contentLength / (elapsed / 1000.0)) >> 10;
                        content.close();
                        entity.consumeContent();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        onResult(result);
        hc.shutdown();

        return result.resultCode;
    }

    private HttpResponse executeWithRetry(HttpClient hc, HttpUriRequest request) {
        for (int i = 1; i <= 3; i ++) {
            try {
                return hc.execute(request);
            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                continue;
            } catch (IOException e) {
            }
            break;
        }
        return null;
    }

    protected abstract int getPriority();
    protected abstract HttpEntity buildBody();
    protected abstract int parseResponse(InputStream content);
    protected abstract void onResult(TaskResult result);

    public class TaskResult {
        public int statusCode; // http status code
        public long contentLength;
        public int speedKbps = -1;  // <= 0 unknown
        public int resultCode = -99;
    }
}
