package com.lorberel.test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the round-trip time to a host by timing TCP connects, so it needs no system ping
 * command. host is "name" or "name:port" (port 80 when none is given). instantRtt is the last
 * connect time in ms, avgRtt the mean of the successful ones (0.0 when none succeeded), and
 * finished is set after count tries.
 */
public class PingTest extends Thread {
    private static final int TIMEOUT_MS = 3000;

    private final String host;
    private final int port;
    private final int count;
    public volatile double instantRtt = 0.0;
    public volatile double avgRtt = 0.0;
    public volatile boolean finished = false;

    public PingTest(String host, int count) {
        int colon = host.lastIndexOf(':');
        int parsedPort = 80;
        String name = host;
        if (colon > 0 && host.indexOf(':') == colon) {
            try {
                parsedPort = Integer.parseInt(host.substring(colon + 1));
                name = host.substring(0, colon);
            } catch (NumberFormatException e) {
                // not a port: the whole string is the host name
            }
        }
        this.host = name;
        this.port = parsedPort;
        this.count = count;
    }

    @Override
    public void run() {
        double total = 0.0;
        int successes = 0;
        for (int i = 0; i < count; i++) {
            try (Socket socket = new Socket()) {
                // Resolved before the clock starts, so the time is the connect alone.
                InetSocketAddress address = new InetSocketAddress(host, port);
                long start = System.nanoTime();
                socket.connect(address, TIMEOUT_MS);
                instantRtt = (System.nanoTime() - start) / 1e6;
                total += instantRtt;
                successes++;
            } catch (IOException e) {
                System.out.println("Ping to " + host + ":" + port + " failed: " + e.getMessage());
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        avgRtt = successes == 0 ? 0.0 : total / successes;
        finished = true;
    }
}
