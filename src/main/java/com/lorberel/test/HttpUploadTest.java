package com.lorberel.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Measures the upload rate in Mbps by POSTing random data to the given URL, which answers the
 * number of bytes it read. It uploads chunk after chunk for up to DURATION_MS or MAX_BYTES.
 * instantUploadRate follows the bytes written so far; finalUploadRate counts only the bytes the
 * server confirmed (0.0 when none), then finished is set.
 */
public class HttpUploadTest extends Thread {
    private static final int CHUNK_BYTES = 1024 * 1024;
    private static final long MAX_BYTES = 32L * 1024 * 1024;
    private static final long DURATION_MS = 10000;

    private final String uploadUrl;
    public volatile double instantUploadRate = 0.0;
    public volatile double finalUploadRate = 0.0;
    public volatile boolean finished = false;

    public HttpUploadTest(String url) {
        uploadUrl = url;
    }

    @Override
    public void run() {
        byte[] data = new byte[CHUNK_BYTES];
        new Random().nextBytes(data);
        long start = System.nanoTime();
        long written = 0;
        long confirmed = 0;
        try {
            while (confirmed < MAX_BYTES && elapsedMs(start) < DURATION_MS) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setFixedLengthStreamingMode(data.length);
                try {
                    try (OutputStream out = connection.getOutputStream()) {
                        for (int offset = 0; offset < data.length; offset += 16 * 1024) {
                            int count = Math.min(16 * 1024, data.length - offset);
                            out.write(data, offset, count);
                            written += count;
                            instantUploadRate = mbps(written, start);
                        }
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + uploadUrl);
                    }
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        confirmed += Long.parseLong(reader.readLine().trim());
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Upload failed: " + e.getMessage());
        }
        finalUploadRate = mbps(confirmed, start);
        finished = true;
    }

    /** value rounded half up to the given number of decimal places. */
    public double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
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
