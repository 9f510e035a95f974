package com.lorberel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the client's own location and the speed-test host list from serverUrl, then sets
 * finished. "location" answers one line "lat,lon". "servers" answers one host a line, fields
 * separated by tabs: upload URL, lat, lon, name, country, provider, id, host:port. mapKey holds
 * the upload URL of each line; mapValue holds the other fields, so index 0 is lat, 1 lon, 5 the
 * id (the blacklist key) and 6 host:port. If a fetch fails, finished stays false and the caller
 * gives up after its own timeout.
 */
public class GetSpeedTestHostsHandler extends Thread {
    /** Base URL of the speed-test service; tests and local runs point it at a loopback server. */
    public static String serverUrl = "https://speedtest.example.com/speedtest";

    public Map<Integer, String> mapKey = new HashMap<>();
    public Map<Integer, List<String>> mapValue = new HashMap<>();
    public double selfLat = 0.0;
    public double selfLon = 0.0;
    public volatile boolean finished = false;

    @Override
    public void run() {
        try {
            String[] self = fetch(serverUrl + "/location").get(0).split(",");
            selfLat = Double.parseDouble(self[0].trim());
            selfLon = Double.parseDouble(self[1].trim());
            int index = 0;
            for (String line : fetch(serverUrl + "/servers")) {
                String[] fields = line.split("\t");
                if (fields.length < 8) {
                    continue;
                }
                mapKey.put(index, fields[0]);
                mapValue.put(index, new ArrayList<>(Arrays.asList(fields).subList(1, 8)));
                index++;
            }
            // Set last, so a reader that sees it also sees the maps and the location.
            finished = true;
        } catch (IOException | RuntimeException e) {
            System.out.println("Speed-test host lookup failed: " + e);
        }
    }

    private static List<String> fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            }
            if (lines.isEmpty()) {
                throw new IOException("Empty answer from " + url);
            }
            return lines;
        } finally {
            connection.disconnect();
        }
    }
}
