/*
 * Stand-in for the app's web server (MyApplication.serverDomain), which can't be had: it answers
 * only what the app itself fetches, on 127.0.0.1 at a free port.
 *   GET /                       200, so the scan's network check passes while it runs;
 *   GET /v1/index/upgrade?app_id=..&app_version=..
 *                               {"upgrade":true,"version":"V","url":"<server>/download/V.apk"} when
 *                               the version it was started with, V, is newer than app_version,
 *                               else {"upgrade":false}.
 * Alone: java stubs/server/StubServer.java [version]; it prints its address.
 */
package com.bralarex.zhuoshixiongwxhfds.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {
    private final HttpServer server;
    public final String address;

    public StubServer(String latestVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/")) {
                respond(exchange, 200, "ok");
            } else if (path.equals("/v1/index/upgrade")) {
                String asked = "";
                String query = exchange.getRequestURI().getQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("app_version=")) asked = pair.substring("app_version=".length());
                }
                respond(exchange, 200, compareVersions(latestVersion, asked) > 0
                        ? "{\"upgrade\":true,\"version\":\"" + latestVersion + "\",\"url\":\"" + address + "/download/" + latestVersion + ".apk\"}"
                        : "{\"upgrade\":false}");
            } else {
                respond(exchange, 404, "");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Compares dotted versions part by part as numbers; a missing or unreadable part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new StubServer(args.length > 0 ? args[0] : "1.0.0").address);
    }
}
