package com.lanvavik.launcher.standin;

import android.content.Context;

import com.lanvavik.theme.util.ThemeProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Inflater;

/**
 * Stand-in for the report server that assets/theme.prop names (rt.host1..4 + rt.path), on this machine.
 * It decodes ConfigUploadTask's body for real (byte 2, an int length, the xor key, then the xor'ed,
 * raw-deflated {@code field=value&} text) and answers {@code id:<n>} to a report without field 2,
 * {@code 0} to one with it.
 */
public class ReportServerStandIn {
    /** The reports received, each as its fields by number. */
    public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<>();

    private static final AtomicInteger nextId = new AtomicInteger(1000);
    private static HttpServer server;

    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(new ThemeProperties(context).getRealtimeUrl());
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String answer;
            try {
                Map<String, String> report = decode(new DataInputStream(exchange.getRequestBody()));
                REPORTS.add(report);
                answer = report.containsKey("2") ? "0" : "id:" + nextId.incrementAndGet();
            } catch (Exception e) {
                answer = "error";
            }
            byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static Map<String, String> decode(DataInputStream in) throws Exception {
        if (in.read() != 2) {
            throw new IOException("unknown body version");
        }
        byte[] payload = new byte[in.readInt()];
        byte key = in.readByte();
        in.readFully(payload);
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= key;
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(payload);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && inflater.needsInput()) {
                break;
            }
            text.write(buf, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
