package com.dorderia.haotu;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts stubs/server/ImageService.java once per JVM on a free port of 127.0.0.1 and points the
 * JVM's HTTP proxy setting at it, so the app's requests reach the stand-in.
 */
public final class ImageServiceStub {

    private ImageServiceStub() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/server/ImageService.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        if (line == null || !line.startsWith("listening")) {
            throw new IllegalStateException("image service did not start: " + line);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
