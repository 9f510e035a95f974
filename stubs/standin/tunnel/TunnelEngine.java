/*
 * Stand-in for the native tunnel engines (the IKEv2 daemon, the WireGuard backend and the OpenVPN
 * process), which no machine here runs. It negotiates nothing and carries no traffic: it builds
 * the tun interface through the service's own builder (so the excluded apps apply) and reports
 * the statuses an engine reports: 2 while connecting, 7 once the interface is up, then the code
 * its controller asks for when it stops (1 on disconnect, 11 when the network is gone).
 */
package standin.tunnel;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;

import java.io.IOException;
import java.net.InetAddress;

public class TunnelEngine {

    /** Receives the engine's status codes and thread failures. */
    public interface Listener {
        void onStatus(int statusCode);

        void onError(Exception e);
    }

    private final String protocol;
    private final Listener listener;
    private ParcelFileDescriptor tun;
    private int session;

    public TunnelEngine(String protocol, Listener listener) {
        this.protocol = protocol;
        this.listener = listener;
    }

    /**
     * Brings the tunnel to the server up on a worker thread. Without a tunnel address the engine
     * takes the one a server would assign.
     */
    public synchronized void connect(final OpenVpnService service, final String serverAddress, final String tunAddress) {
        final int mySession = ++session;
        listener.onStatus(2);
        new Thread(() -> {
            try {
                VpnService.Builder builder = service.getVpnBuilder();
                builder.setSession(protocol + " " + serverAddress)
                        .addAddress(InetAddress.getByName(tunAddress != null ? tunAddress : "10.8.0.2"), 32)
                        .addRoute(InetAddress.getByName("0.0.0.0"), 0);
                ParcelFileDescriptor fd = builder.establish();
                synchronized (TunnelEngine.this) {
                    if (mySession != session) {
                        close(fd);
                        return;
                    }
                    tun = fd;
                    listener.onStatus(7);
                }
            } catch (IOException | RuntimeException e) {
                synchronized (TunnelEngine.this) {
                    if (mySession == session) {
                        session++;
                        listener.onError(e);
                        listener.onStatus(1);
                    }
                }
            }
        }, protocol + "-engine").start();
    }

    /**
     * Takes the tunnel down and reports the given status.
     */
    public synchronized void stop(int statusCode) {
        session++;
        close(tun);
        tun = null;
        listener.onStatus(statusCode);
    }

    private static void close(ParcelFileDescriptor fd) {
        try {
            if (fd != null) fd.close();
        } catch (IOException ignored) {
        }
    }
}
