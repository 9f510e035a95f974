/*
 * Gives the process one shared, blocking way to obtain the IVpnUnlimitedService binder.
 * connectService starts VPNUService unless both the service and its process are running, binds,
 * and blocks on a one-permit semaphore until onServiceConnected or onServiceDisconnected releases
 * it. Later calls return the cached binder until disconnectService or shutdownService unbinds and
 * clears it; shutdownService also shuts the service down if it is still running.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnIntentActions;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.IVpnUnlimitedService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * use this class to establish connection with VPNu service,
 * synchronously connect to vpnu service
 */
public class VpnServiceConnection implements ServiceConnection {
    private static final String TAG = VpnServiceConnection.class.getSimpleName();

    /**
     * Recreated on each connect; its single permit is taken before binding so the second acquire
     * waits for a binding callback.
     */
    private Semaphore connectSemaphore;
    /**
     * Cached binder; null means not bound.
     */
    private IVpnUnlimitedService boundService;
    private static VpnServiceConnection instance;

    private VpnServiceConnection() {
    }

    public static synchronized VpnServiceConnection getInstance() {
        if (instance == null) instance = new VpnServiceConnection();
        return instance;
    }

    //  bind service and start it if not running
    private void bindVpnService(Context context) throws KSException {
        if (!isVpnServiceRunning(context)) {
            VPNUService.start(context);
        }
        context.bindService(new Intent(context, VPNUService.class), this, Context.BIND_ABOVE_CLIENT);
    }

    /**
     * True only when ActivityManager lists the service class as started and some app process name
     * contains "vpnuservice"; either check failing gives false.
     */
    private boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                serviceRunning = service.started;
                break;
            }
        }

        boolean processRunning = false;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            String processName = p.processName;
            VpnIntentActions.getInstance();
            if (processName.contains("vpnuservice")) {
                processRunning = true;
                break;
            }
        }

        return serviceRunning && processRunning;
    }

    /**
     * Does nothing when not bound; an unbind that throws still clears boundService.
     */
    private void unbindVpnService(Context context) {
        // Does nothing when not bound. An unbind that throws still clears boundService.
        if (boundService == null) return;
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        boundService = null;
    }

    /**
     * Synchronized, so one caller binds at a time while the others wait. The caller blocks until a
     * binding callback, and those callbacks arrive on the main thread, so this must be called off
     * it. A disconnect callback releases the wait and null is returned; an interrupt becomes a
     * KSException with code -1.
     */
    public synchronized IVpnUnlimitedService connectService(Context context) throws KSException {
        if (boundService != null) return boundService;
        try {
            connectSemaphore = new Semaphore(1);
            connectSemaphore.acquire();

            bindVpnService(context);

            connectSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new KSException(new KSDefaultResponse(-1, "Unexpected error while connecting to service!"));
        }
        return boundService;
    }

    public boolean isVpnServiceRunning(Context context) {
        return isServiceRunning(context, VPNUService.class);
    }

    /**
     * Unbinds whether or not the remote call succeeds; a RemoteException leads to the same unbind.
     */
    public void disconnectService(Context context) throws KSException {
        IVpnUnlimitedService service = boundService;
        try {
            if (service != null) {
                boolean isVpnEnabled = service.isVpnEnabled();
                unbindVpnService(context);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            unbindVpnService(context);
        }
    }

    public void stopVpnService(Context context) {
        VPNUService.stop(context);
    }

    /**
     * Unbinds first, then checks with the same service-and-process test before shutting the
     * service down.
     */
    public void shutdownService(Context context) throws KSException {
        disconnectService(context);
        if (isServiceRunning(context, VPNUService.class)) {
            VPNUService.shutdown(context);
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder and wakes the connectService call waiting on the semaphore.
        boundService = IVpnUnlimitedService.STUB.asInterface(service);
        connectSemaphore.release();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Also releases the semaphore so a waiting connectService returns null instead of
        // blocking.
        boundService = null;
        connectSemaphore.release();
    }
}
