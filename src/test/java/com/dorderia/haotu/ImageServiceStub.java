/*
 * Runs the image service as a child Java process on a free loopback port and routes the test JVM's
 * HTTP traffic to it through the http.proxyHost and http.proxyPort properties. answer then swaps
 * the port to an in-process server that returns one fixed body until it is closed.
 */
package com.dorderia.haotu;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server/ImageService.java once per JVM on a free port of 127.0.0.1 and points the
 * JVM's HTTP proxy setting at it, so the app's requests reach the stand-in.
 */
public final class ImageServiceStub {

    private ImageServiceStub() {
    }

    public static synchronized void start() throws Exception {
        // A set proxy port marks the service as running, so later calls in the same JVM return at
        // once; synchronized keeps two threads from launching two processes.
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        int port;
        // Port 0 lets the system choose a free port; the socket is closed so the child process can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/server/ImageService.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // stderr is merged into stdout, so the first line is either the "listening" report or an
        // error that ends up in the exception message; readLine waits until the child prints or
        // exits.
        String line = reader.readLine();
        if (line == null || !line.startsWith("listening")) {
            throw new IllegalStateException("image service did not start: " + line);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Until closed, every request is answered "200 OK" with body, by a server on another port that
     * the proxy setting points at.
     */
    public static AutoCloseable answer(String body) throws Exception {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The current port is kept so that closing restores it.
        final String port = System.getProperty("http.proxyPort");
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Request headers are read up to the blank line and dropped; any body is
                    // ignored.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length counts UTF-8 bytes, not characters, so a body of one
                    // three-byte character declares 3.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(bytes);
                    out.flush();
                } catch (Exception e) {
                    // Closing the server makes accept throw, which ends the thread.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return () -> {
            System.setProperty("http.proxyPort", port);
            server.close();
        };
    }
}
