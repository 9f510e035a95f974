package com.lorberel.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the download rate in Mbps. The data comes from "download?size=N" in the directory of
 * the given URL (the URL cut back after its last "/"), which answers N bytes. It downloads chunk
 * after chunk for up to DURATION_MS or MAX_BYTES. instantDownloadRate follows the bytes read so
 * far; finalDownloadRate is set at the end (0.0 when nothing arrived), then finished.
 */
public class HttpDownloadTest extends Thread {
    private static final int CHUNK_BYTES = 4 * 1024 * 1024;
    private static final long MAX_BYTES = 64L * 1024 * 1024;
    private static final long DURATION_MS = 10000;

    private final String downloadUrl;
    public volatile double instantDownloadRate = 0.0;
    public volatile double finalDownloadRate = 0.0;
    public volatile boolean finished = false;

    public HttpDownloadTest(String url) {
        downloadUrl = url.substring(0, url.lastIndexOf('/') + 1) + "download?size=" + CHUNK_BYTES;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        long total = 0;
        byte[] buffer = new byte[16 * 1024];
        try {
            while (total < MAX_BYTES && elapsedMs(start) < DURATION_MS) {
                HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + downloadUrl);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            total += count;
                            instantDownloadRate = mbps(total, start);
                            if (elapsedMs(start) >= DURATION_MS) {
                                break;
                            }
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            System.out.println("Download failed: " + e.getMessage());
        }
        finalDownloadRate = mbps(total, start);
        finished = true;
    }

    private static long elapsedMs(long start) {
        return (System.nanoTime() - start) / 1000000;
    }

    /** Bits per microsecond, which is megabits per second. */
    private static double mbps(long bytes, long start) {
        long micros = Math.max(1, (System.nanoTime() - start) / 1000);
        return bytes * 8.0 / micros;
    }
}
