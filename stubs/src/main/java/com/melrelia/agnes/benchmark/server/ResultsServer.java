/*
 * Stand-in for the Headline Benchmark results server (not rebuilt): on this machine's port 8080 it
 * answers the benchmark's requests (/submit, /error-rpt, /manual) with 200 and prints each
 * request's path and parameters.
 */
package com.melrelia.agnes.benchmark.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ResultsServer {

    public static final int PORT = 8080;

    /** Starts the server on the port; every request is printed to the log. */
    public static HttpServer start(int port, final PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String path : new String[] {"/submit", "/error-rpt", "/manual"}) {
            server.createContext(path, exchange -> {
                StringBuilder line = new StringBuilder(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI().getPath());
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String param : query.split("&")) {
                        String[] pair = param.split("=", 2);
                        line.append("\n    ").append(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))
                            .append(" = ").append(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
                    }
                }
                log.println(line);
                byte[] answer = ("Received " + exchange.getRequestURI().getPath() + "\n").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
        }
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, System.out);
        System.out.println("Results server stand-in listening on http://localhost:" + PORT);
    }
}
