/*
 * Runs the VPN as an Android foreground service that owns one active VpnManager, chosen from the
 * OpenVPN, IKEv2 or WireGuard controllers by the saved or configured protocol type. Callers reach
 * it through the binder callback, through static helpers that start or stop it, and through
 * broadcasts handled by VpnActionReceiver. initializeService selects the manager and sets
 * reconnectController, so methods that touch either depend on it having run, and getVpnStatus
 * reports code 1 until then. Status changes from the manager come back through statusListener,
 * which broadcasts them, may trigger a re-enable, redraws the notification and informs the
 * reconnect controller.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dordezo.androidkeepsolidcommon.R;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils.StringUtils;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.AsyncDialogsManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnIntentActions;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnReconnectController;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.IkeV2Controller;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard.WireGuardController;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * VPNService subclass for VpnUnlimitedSDK
 */
public class VPNUService extends VpnService implements OpenVpnService, VpnReconnectController.VpnControllerListener {

    public static final String TAG = VPNUService.class.getSimpleName();

    /**
     * Action of the broadcast sent when the notification body is tapped; NOTIFICATION_CLICK_ACTION
     * is the same string.
     */
    public static final String ACTION_CONTENT = VpnIntentActions.getInstance().contentAction;

    public static final String NOTIFICATION_CLICK_ACTION = ACTION_CONTENT;

    /**
     * The action strings are read once, at class load, from the shared VpnIntentActions instance.
     * onStartCommand and onDestroy broadcast the start and stop actions, which the sync helpers
     * wait for, and VpnActionReceiver handles toggle and cancel.
     */
    private static final String ACTION_SERVICE_START = VpnIntentActions.getInstance().serviceStartAction;
    private static final String ACTION_SERVICE_STOP = VpnIntentActions.getInstance().serviceStopAction;
    private static final String ACTION_TOGGLE_VPN = VpnIntentActions.getInstance().toggleAction;
    private static final String ACTION_CANCEL_VPN = VpnIntentActions.getInstance().cancelAction;

    /**
     * Manager for the current protocol. It stays null until switchProtocol first runs and is
     * replaced whenever the protocol type changes.
     */
    private VpnManager vpnManager;

    /**
     * initializeService sets this once it has picked the manager and registered the action
     * receiver; onCreate resets it so that each new instance initializes again.
     */
    private boolean serviceStarted = false;
    /**
     * When true, updateNotification returns at once; the cancel action sets it so the notification
     * is not rebuilt while the service shuts down.
     */
    private boolean suppressNotification = false;
    private VpnReconnectController reconnectController;

    /**
     * Binder-facing adapter returned by onBind. It forwards each call to the service and turns a
     * KSException into that exception's response code, returning 4000 when the call completes
     * without an exception.
     */
    private final IVpnUnlimitedService.VpnServiceCallback vpnServiceCallback = new IVpnUnlimitedService.VpnServiceCallback() {

        @Override
        public int setConfiguration(VpnConfiguration configuration) {
            try {
                VPNUService.this.setConfiguration(configuration);
                return 4000;
            } catch (KSException e) {
                e.printStackTrace();

                return e.getResponse().getResponseCode();
            }
        }

        @Override
        public String getServerInfo() {
            return VPNUService.this.getServerInfo();
        }

        @Override
        public void clearConfiguration() {
            VPNUService.this.clearConfiguration();
        }

        @Override
        public int disableVPN() {
            // disableVPN declares no checked exception, so no error code is mapped here.
            VPNUService.this.disableVPN();
            return 4000;
        }

        @Override
        public int enableVPN() {
            try {
                VPNUService.this.enableVPN();
                return 4000;
            } catch (KSException e) {
                e.printStackTrace();

                return e.getResponse().getResponseCode();
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        public int getStatus() {
            return VPNUService.this.getVpnStatus().getStatusCode();
        }

        @Override
        public boolean isConfigurationSetupCompleted() {
            return VPNUService.this.isConfigurationSetupCompleted();
        }

        @Override
        public boolean isVpnEnabled() {
            return VPNUService.this.isVpnEnabled();
        }

        @Override
        public void notifyTrustedNetworksListChanged() {
            VPNUService.this.notifyTrustedNetworksListChanged();
        }

        @Override
        public void setReconnectMode(VPNUReconnectMode reconnectMode) {
            VPNUService.this.setReconnectMode(reconnectMode);
        }
    };

    /**
     * Receives the notification's toggle and cancel actions and calls back into this service
     * through the static helpers; initializeService registers it and onDestroy unregisters it.
     */
    private VpnActionReceiver actionReceiver = new VpnActionReceiver(this);

    /**
     * Listener for VPN status changes received from VpnManager
     */
    private VpnStatusChangedListener statusListener = new VpnStatusChangedListener() {
        @Override
        public void onStatusChanged(VpnStatus status) {
            // The status is broadcast first, then a re-enable is tried, then the notification is
            // redrawn, and the reconnect controller is told last.
            notifyStatus(VPNUService.this, status);
            // Code 11 skips the call; scheduleEnableIfIdle itself acts only on code 1.
            if (status.getStatusCode() != 11) {
                scheduleEnableIfIdle(VPNUService.this);
            }
            refreshNotification(VPNUService.this);
            getReconnectController(VPNUService.this).onVpnStatusChanged(status);
        }
    };

    private OpenVpnThreadListener threadListener = new OpenVpnThreadListener() {
        @Override
        public void onError(Exception e) {
            // An error in the worker thread triggers a status-request broadcast that asks
            // receivers to provide the current status; finishing needs no action.
            sendStatusRequest(VPNUService.this);
        }

        @Override
        public void onFinished() {
            // Nothing to do
        }
    };

    /**
     * Builds the service notification for the current VPN status
     *
     * @param manager notification manager
     * @return built notification
     */
    private Notification buildNotification(NotificationManager manager) {

        // Tapping the notification body sends ACTION_CONTENT as a broadcast limited to the
        // facade's package.
        Intent intent = new Intent(ACTION_CONTENT);
        intent.setPackage(VPNUFacade.getInstance().getPackageName());

        PendingIntent contentIntent;

        // From API 31 (S) every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT lets each rebuild refresh the existing PendingIntent.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            contentIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        // By default the text is the status's string form. At code 7 with a known server name it
        // becomes the connected-to template filled with name and location: template "To %s", name
        // "srv1" and location "loc1" give "To srv1 loc1".
        VpnStatus vpnStatus = getVpnStatus();
        String notificationContentText = vpnStatus.toString();

        if(vpnStatus.getStatusCode() == 7 && vpnManager.getServerName() != null) {
            String name = vpnManager.getServerName() + " " + vpnManager.getServerLocation();
            String template = getResources().getString(R.string.S_VPN_SERVICE_NOTIFICATION_CONNECTED_TO);
            // If the resource has no %s placeholder, the name is appended after a space instead of
            // being formatted in.
            if (template.contains("%s")) {
                notificationContentText = String.format(template, name);
            } else {
                notificationContentText = template + " " + name;
            }
        }


        Context context = getApplicationContext();
        // Toggle and cancel are package-scoped broadcasts, so the not-exported action receiver
        // still gets them. Request codes 1 and 2 keep their PendingIntents apart from the content
        // intent's code 0.
        Intent toggleIntent = new Intent(ACTION_TOGGLE_VPN);
        toggleIntent.setPackage(context.getPackageName());

        Intent cancelActionIntent = new Intent(ACTION_CANCEL_VPN);
        cancelActionIntent.setPackage(context.getPackageName());

        PendingIntent pendingIntent;
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1,
                    toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            pendingIntent = PendingIntent.getBroadcast(
                    context,
                    1,
                    toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        PendingIntent cancelIntent;

        if (currentApiVersion >= Build.VERSION_CODES.S) {
            cancelIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(),
                    2,
                    cancelActionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            cancelIntent = PendingIntent.getBroadcast(
                    this.getApplicationContext(),
                    2,
                    cancelActionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }


        // The toggle button defaults to the off icon and the Connect label. It switches to on and
        // Disconnect while isVpnActive holds, which is true when the VPN is enabled or the status
        // is code 11.
        int actionDrawable = R.drawable.notification_button_off;
        String actionText = getString(R.string.S_CONNECT);

        boolean isVpnActive = false;
        // When onCreate builds the first notification, vpnManager is still null, so isVpnActive
        // and isConfigurationSetupCompleted can throw. Runtime errors are swallowed and the
        // defaults kept. The code-7 branch above is not reached in that case because getVpnStatus
        // then returns code 1.
        try {
            isVpnActive = isVpnActive();
        } catch (RuntimeException ex) {
            //ignore
        }
        if (isVpnActive) {
            actionDrawable = R.drawable.notification_button_on;
            actionText = getString(R.string.S_DISCONNECT);
        }

        int defaultDrawableId = 0;

        // The host app may supply its own drawable named ic_vpnu_sdk_notification. getIdentifier
        // returns 0 when it is absent, and the SDK icon is then used.
        try {
            defaultDrawableId =
                    getApplicationContext().getResources().getIdentifier(
                            "ic_vpnu_sdk_notification", "drawable", getPackageName()
                    );
        } catch (Exception e) {
            // Not found
        }
        int drawableId = defaultDrawableId != 0 ? defaultDrawableId : R.drawable.notification_vpn_icon;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1")
                .setSmallIcon(drawableId)
                .setContentTitle(StringUtils.getStringById(this, R.string.S_VPN_SERVICE_NOTIFICATION_TITLE))
                .setContentIntent(contentIntent)
                .setContentText(notificationContentText)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        boolean isConfiguredSetupCompleted = false;
        try {
            isConfiguredSetupCompleted = isConfigurationSetupCompleted();
        } catch (RuntimeException ex) {
            //ignore
        }
        // The toggle button is offered only once a configuration exists; the cancel button is
        // always added.
        if (isConfiguredSetupCompleted) {
            builder.addAction(actionDrawable, actionText, pendingIntent);
        }

        builder.addAction(R.drawable.notification_close_btn, getString(R.string.S_CANCEL), cancelIntent);

        // Intermediate states show a determinate bar with a maximum of 100, so a progress of 40
        // fills 40 percent.
        if (vpnStatus.isIntermediateState()) {
            int percentage = vpnStatus.getConnectionProgress();

            builder.setProgress(100, percentage, false)
                    .setContentText(notificationContentText);
        }

        // Notification channels exist from API 26 (O). Creating a channel whose id already exists
        // does not reset the user's settings for it, so each rebuild keeps using the one channel
        // "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "Main", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            manager.createNotificationChannel(notificationChannel);

            builder.setChannelId(notificationChannel.getId());
        }

        return builder.build();
    }

    /**
     * Convenience method to start VPNService with waiting for successful start event response
     * Should be used in separate thread
     *
     * @param context application context
     * @throws KSException if waiting for the service start is interrupted
     */
    public static void startServiceSync(Context context) throws KSException {

        Context applicationContext = context.getApplicationContext();
        SignalReceiver signalReceiver = new SignalReceiver();

        try {
            // The receiver is registered before the service is started so the start broadcast
            // cannot arrive unobserved.
            applicationContext.registerReceiver(signalReceiver,
                    new IntentFilter(ACTION_SERVICE_START)
            );
            // The semaphore starts with one permit, so this first acquire returns at once and the
            // second one blocks until SignalReceiver releases a permit.
            signalReceiver.getSemaphore().acquire();

            startService(applicationContext);

            // This waits for onStartCommand's ACTION_SERVICE_START broadcast. That broadcast is
            // delivered on the main thread, so waiting there would block its own release.
            signalReceiver.getSemaphore().acquire();

            applicationContext.unregisterReceiver(signalReceiver);

        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interruption the receiver is still unregistered, and the error is rethrown as a
            // KSException with code -1.
            applicationContext.unregisterReceiver(signalReceiver);

            String message = new StringBuilder("Unexpected error while starting service! ").append(e.getMessage()).toString();
            throw new KSException(new KSDefaultResponse(-1, message));
        }
    }

    /**
     * Saves protocol type to preferences
     *
     * @param type type
     */
    private void saveProtocolType(VPNUProtoConfig.ProtocolType type) {
        try {
            // type.value() is stored as an int; getSavedProtocolType maps it back with
            // ProtocolType.valueOf. If the preferences layer throws a NullPointerException, the
            // type is simply not saved.
            KSPreferencesManager.getInstance().saveIntPreference(VpnServiceConstants.PREF_PROTOCOL_TYPE, type.value());

        } catch (NullPointerException ex) {
            // ignore
        }
    }

    /**
     * Sends broadcast with VPN status
     *
     * @param status VPN status
     */
    private void broadcastStatus(VpnStatus status) {
        // The broadcast is limited to the facade's package and carries only the numeric status
        // code under EXTRA_STATUS_CODE.
        Intent intent = new Intent(VpnServiceConstants.ACTION_STATUS_CHANGED);
        intent.setPackage(VPNUFacade.getInstance().getPackageName());
        intent.putExtra(VpnServiceConstants.EXTRA_STATUS_CODE, status.getStatusCode());
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Static entry points like this one let the listener and VpnActionReceiver reach private
     * instance members.
     */
    public static void notifyStatus(VPNUService service, VpnStatus status) {
        service.broadcastStatus(status);
    }

    /**
     * Handles error received as a result of trying to enable VPN
     *
     * @param e KSException object received
     * @return always false
     */
    private boolean handleEnableError(KSException e) {
        // Only response code 4004 shows the TUN error dialog and disables the VPN. The method
        // returns false in every case, so enableVPN still disables and rethrows afterwards.
        if (e.getResponse().getResponseCode() == 4004) {
            showTunErrorDialog();
            disableVPN();
        }

        return false;
    }

    public static boolean setSuppressNotification(VPNUService service, boolean suppressNotification) {
        service.suppressNotification = suppressNotification;
        return suppressNotification;
    }

    public static VpnManager getVpnManager(VPNUService service) {
        return service.vpnManager;
    }

    public static String getToggleActionName() {
        return ACTION_TOGGLE_VPN;
    }

    /**
     * Convenience method to start VPNService without checking results asynchronously
     *
     * @param context application context
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), VPNUService.class);

        // From API 26 a background start must go through startForegroundService; onCreate meets
        // that requirement by calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Method used to switch vpn protocol during service run
     *
     * @param type needed protocol type
     */
    private void switchProtocol(VPNUProtoConfig.ProtocolType type) {

        // If the current manager already handles the type, nothing is torn down. Otherwise an
        // enabled VPN is disabled and the old manager's listeners are detached, so it no longer
        // drives this service's status or notification.
        if (vpnManager != null) {
            if (vpnManager.usesProtocol(type)) {
                return;
            }

            if (isVpnEnabled()) {
                disableVPN();
            }

            vpnManager.setStatusListener(null);
            vpnManager.setThreadListener(null);
        }

        // OVPN, WISE and WISE_TLS all map to OpenVpnManager.
        switch (type) {
            case OVPN:
            case WISE:
            case WISE_TLS:
                vpnManager = OpenVpnManager.getInstance();
                break;

            case IKEV2:
                vpnManager = IkeV2Controller.getInstance();
                break;

            case WIREGUARD:
                vpnManager = WireGuardController.getInstance();
                break;

        }

        // The new manager is prepared, given the application context and wired to this service's
        // listeners before the notification, which reads its state, is redrawn.
        vpnManager.prepare();
        vpnManager.setContext(getApplicationContext());
        vpnManager.setStatusListener(statusListener);
        vpnManager.setThreadListener(threadListener);
        updateNotification();
    }

    public static String getCancelActionName() {
        return ACTION_CANCEL_VPN;
    }

    /**
     * Convenience method to stop VPNService with waiting for successful stop event response
     * Should be used in separate thread
     *
     * @param context application context
     * @throws KSException if waiting for the service stop is interrupted
     */
    public static void stopServiceSync(Context context) throws KSException {
        // Uses the same permit handshake as startServiceSync, waiting for the ACTION_SERVICE_STOP
        // broadcast from onDestroy.
        SignalReceiver signalReceiver = new SignalReceiver();

        try {
            context.registerReceiver(signalReceiver, new IntentFilter(ACTION_SERVICE_STOP));
            signalReceiver.getSemaphore().acquire();

            stopService(context);

            signalReceiver.getSemaphore().acquire();

            context.unregisterReceiver(signalReceiver);

        } catch (InterruptedException e) {
            e.printStackTrace();
            context.unregisterReceiver(signalReceiver);
            String message = new StringBuilder("Unexpected error while starting service! ").append(e.getMessage()).toString();

            throw new KSException(new KSDefaultResponse(-1, message));
        }
    }

    public static void stopSelfService(VPNUService service) {
        service.stopService();
    }

    /**
     * Schedules starting VPN if we are disconnected now
     */
    private void scheduleEnableIfIdle() {

        // Acts only when the manager is enabled and reports status code 1. enableVpnSafely runs on
        // a new thread, and a failure there ends in disableVPN.
        if (isVpnEnabled() && getVpnStatus().getStatusCode() == 1) {
            new Thread(this::enableVpnSafely).start();
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, VPNUService.class);
        context.stopService(intent);
    }

    public static void start(Context context) {
        startService(context);
    }

    public static void stop(Context context) {
        stopService(context);
    }

    /**
     * Disables the VPN and stops the service, as the notification's cancel action does.
     */
    public static void shutdown(Context context) {
        // The broadcast targets this app's package, so it reaches the action receiver, but only
        // while the service is initialized and the receiver registered.
        Intent intent = new Intent(ACTION_CANCEL_VPN);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void scheduleEnableIfIdle(VPNUService service) {
        service.scheduleEnableIfIdle();
    }

    /**
     * Cancels pending connection
     */
    private void cancelPendingConnection() {
        if (getVpnStatus().getStatusCode() == 11) {
            vpnManager.cancelConnection();
        }
    }

    public static void refreshNotification(VPNUService service) {
        service.updateNotification();
    }

    public static VpnReconnectController getReconnectController(VPNUService service) {
        return service.reconnectController;
    }

    /**
     * Gets current connected server information
     *
     * @return server information, or null if there is no VPN manager
     */
    private String getServerInfo() {
        if (vpnManager == null) {
            return null;
        }
        return vpnManager.getServerInfo();
    }

    /**
     * Retrieves saved protocol type from preferences. OpenVPN protocol is set as default.
     *
     * @return saved protocol type or OVPN protocol type if preferences are not available
     */
    private VPNUProtoConfig.ProtocolType getSavedProtocolType() {
        VPNUProtoConfig.ProtocolType result = VPNUProtoConfig.ProtocolType.OVPN;
        try {
            // Only a NullPointerException falls back to the OVPN default; other values pass
            // through valueOf unchanged.
            int value = KSPreferencesManager.getInstance().getIntPreference(VpnServiceConstants.PREF_PROTOCOL_TYPE);
            result = VPNUProtoConfig.ProtocolType.valueOf(value);
        } catch (NullPointerException e) {
            // ignore
        }

        return result;
    }

    public static void sendStatusRequest(VPNUService service) {
        service.sendStatusRequest();
    }

    public static boolean checkAppProcessRunning(VPNUService service) {
        return service.isAppProcessRunning();
    }

    /**
     * Initialization work needed before service can be safely used
     */
    private void initializeService() {

        // The serviceStarted guard stops repeated onStartCommand calls, and the enableVPN path,
        // from reselecting the manager or registering the receiver twice.
        if (serviceStarted) {
            return;
        }

        // The saved protocol is restored first, so a restarted service uses the last configured
        // manager before the reconnect controller is initialized with this service as its
        // listener.
        switchProtocol(getSavedProtocolType());

        reconnectController = VpnReconnectController.getInstance();
        reconnectController.initialize(getApplicationContext(), this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TOGGLE_VPN);
        intentFilter.addAction(ACTION_CANCEL_VPN);
        // Not exported, so only broadcasts from this app, such as the notification's
        // PendingIntents, reach the receiver.
        // The AndroidX core here predates ContextCompat.registerReceiver, so the flag goes to the
        // platform call, which requires it from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(actionReceiver, intentFilter);
        }

        // The flag is set last, so isServiceStarted, and with it getVpnStatus, turns true only
        // after the manager and receiver are in place.
        serviceStarted = true;
    }

    public static boolean isVpnActive(VPNUService service) {
        return service.isVpnActive();
    }

    private boolean isServiceStarted() {
        return serviceStarted;
    }

    private boolean isAppProcessRunning() {
        // Scans the running processes for one whose name equals this app's package name.
        ActivityManager manager = (ActivityManager)getApplicationContext ().getSystemService (ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>  processList = manager.getRunningAppProcesses();

        for (int i = 0; i < processList.size (); i++) {
            String processName = processList.get (i).processName;
            if(processName.equals (getApplicationContext().getPackageName ())){
                return true;
            }
        }

        return false;

    }

    private boolean isVpnActive () {
        // && binds tighter than ||, so this reads as enabled OR (status present AND code 11).
        return isVpnEnabled() || getVpnStatus() != null && getVpnStatus().getStatusCode() == 11;
    }

    /**
     * Enables VPN. Handles exceptions inside
     *
     */
    private void enableVpnSafely() {
        try {
            // A failed enable is logged and followed by disableVPN instead of surfacing to the
            // thread that started it.
            enableVPN();
        } catch (KSException e) {
            e.printStackTrace();
            disableVPN();
        }
    }

    /**
     * Sends status request broadcast asking receivers to provide the status.
     */
    private void sendStatusRequest() {
        Intent intent = new Intent(VpnServiceConstants.ACTION_STATUS_REQUEST);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Disconnect method. Handles exceptions inside
     *
     */
    private void disconnectSafely() {
        try {
            vpnManager.disconnect();
        } catch (KSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts VPN Manager
     *
     * @throws KSException if the VPN manager fails to start
     */
    private void startVpnManager() throws KSException {
        vpnManager.start();
    }

    /**
     * Helper method to stop service, calls static method from inside
     */
    private void stopService() {
        stopService(getApplicationContext());
    }

    /**
     * Unregisters the action receiver, ignoring a receiver that is not registered
     */
    private void unregisterActionReceiver() {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, as when onDestroy runs on an instance whose initializeService never
            // ran.
            getApplicationContext().unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the notification based on current status unless notifications are suppressed
     */
    private void updateNotification() {
        if (suppressNotification) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting with id 3000, the id startForeground used in onCreate, replaces the foreground
        // notification in place.
        notificationManager.notify(3000, buildNotification(notificationManager));
    }

    @Override
    public void onDisableRequested() {
        // Reached through the reconnect controller's listener interface and from enableVPN when no
        // connection exists. The manager's connection is aborted before disableVPN runs.
        vpnManager.abortConnection();
        disableVPN();
    }

    @Override
    public void onConnectionStateChanged(boolean isDisconnected) {
        vpnManager.onConnectionStateChanged(isDisconnected);
    }

    // ***** OpenVpnService implementation **** //

    public void setConfiguration(VpnConfiguration config) throws KSException {
        // Any enabled VPN is disabled before switchProtocol can swap managers. The type is saved
        // only after the manager accepts the configuration, so a KSException from
        // vpnManager.setConfiguration leaves the saved type unchanged.
        if (isVpnEnabled()) {
            disableVPN();
        }

        switchProtocol(config.getVpnuProtoConfig().getProtocolType());

        vpnManager.setConfiguration(config);
        saveProtocolType(config.getVpnuProtoConfig().getProtocolType());
        updateNotification();
    }

    @Override
    public void clearConfiguration() {
        // Without a configuration nothing is cleared and the notification is not redrawn.
        if (isConfigurationSetupCompleted()) {
            vpnManager.clearConfiguration();
            updateNotification();
        }
    }

    @Override
    public void disableVPN() {
        // When the VPN is not enabled, the only work is cancelling a connection at status code 11.
        // Otherwise the method disconnects, redraws, broadcasts ACTION_VPN_DISABLED, informs the
        // manager and updates the timing preferences.
        if (!isVpnEnabled()) {
            if (getVpnStatus() != null && getVpnStatus().getStatusCode() == 11) {
                cancelPendingConnection();
            }
            return;
        }

        disconnectSafely();
        updateNotification();

        Intent i = new Intent(VpnServiceConstants.ACTION_VPN_DISABLED);
        i.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(i);

        vpnManager.onDisconnected();
        // The backup key is read because this method zeroes only LAST_VPN_START_TIME_PREF;
        // enableVPN writes both keys just before connecting.
        long lastVpnStartTime = KSPreferencesManager.getInstance().getLongPreference("LAST_VPN_START_TIME_BACKUP_PREF");

        // Connections that lasted at least five minutes are counted as successful
        if (lastVpnStartTime > 0 && System.currentTimeMillis() - lastVpnStartTime >= 300000L) {
            int successfulConnectionsCounter = KSPreferencesManager.getInstance().getIntPreference("SUCCESSFUL_CONN_COUNTER_PREF", 0);
            KSPreferencesManager.getInstance().saveIntPreference("SUCCESSFUL_CONN_COUNTER_PREF", ++successfulConnectionsCounter);
        }

        KSPreferencesManager.getInstance().saveLongPreference("LAST_VPN_START_TIME_PREF", 0);
        KSPreferencesManager.getInstance().saveLongPreference("LAST_VPN_FINISH_TIME_PREF", System.currentTimeMillis());

        updateNotification();
    }

    @Override
    public void enableVPN() throws KSException {
        // Initialize the service here if it was not initialized yet
        if (!isServiceStarted()) {
            initializeService();
        }

        // Missing configuration fails with 4001, a NullPointerException while checking permission
        // becomes -999, and a refused permission request becomes 4002, all before the manager
        // starts.
        if (!isConfigurationSetupCompleted()) {
            throw new KSException(new KSDefaultResponse(4001, "You should setup with valid configuration first!"));
        }

        boolean hasPermission;

        try {
            hasPermission = VpnPermissionHelper.hasPermission(getApplicationContext());

        } catch (NullPointerException e) {
            throw new KSException(new KSDefaultResponse(-999, "Can't access system VPN component!"));
        }

        if (!hasPermission) {

            if (!VpnPermissionHelper.requestPermission(getApplicationContext())) {
                throw new KSException(new KSDefaultResponse(4002, "User refused to grant permission!"));
            }

        }

        // The manager is started and ACTION_VPN_ENABLED broadcast before connecting. If the
        // reconnect controller then reports no connection, onDisableRequested turns the VPN back
        // off.
        startVpnManager();
        updateNotification();

        Intent intent = new Intent(VpnServiceConstants.ACTION_VPN_ENABLED);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);

        try {
            if (reconnectController.isConnected()) {

                // Both start-time keys are written just before connect; disableVPN later measures
                // session length from the backup key.
                KSPreferencesManager.getInstance().saveLongPreference("LAST_VPN_START_TIME_PREF", System.currentTimeMillis());
                KSPreferencesManager.getInstance().saveLongPreference("LAST_VPN_START_TIME_BACKUP_PREF", System.currentTimeMillis());

                vpnManager.connect(this);

            } else {
                onDisableRequested();
            }
        } catch (KSException e) {
            // Because handleEnableError always returns false, every KSException from connect ends
            // in disableVPN and a rethrow of its response. A 4004 code also shows the TUN dialog
            // first.
            if (!handleEnableError(e)) {
                disableVPN();
                throw new KSException(e.getResponse());
            }
        } finally {
            // The notification is redrawn whether connect succeeded, failed or was skipped.
            updateNotification();
        }
    }

    @Override
    public Builder getVpnBuilder() {
        Builder builder = new Builder();
        // Excluded apps apply only when the set is non-empty and the enabled flag is set. Each
        // package that throws NameNotFoundException (not installed) or
        // UnsupportedOperationException (allowed apps already added) is skipped on its own.
        Set<String> excludedApps = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("EXCLUDED_APPS_LIST_KEY");
        if (excludedApps == null || excludedApps.isEmpty()) return builder;
        boolean isExcludedAppsEnabled = KSPreferencesManager.getInstance().getBooleanPreference("EXCLUDED_APPS_ENABLED_KEY");
        if (isExcludedAppsEnabled) {
            for (String excludedApp : excludedApps) {
                try {
                    builder.addDisallowedApplication(excludedApp);
                } catch (PackageManager.NameNotFoundException | UnsupportedOperationException ignored) {
                }
            }
        }
        return builder;
    }

    public VpnStatus getVpnStatus() {
        // Before initialization or without a manager this returns a new status with code 1, so
        // callers never get null from it.
        if (isServiceStarted() && vpnManager != null) {
            return vpnManager.getVpnStatus();
        }

        return new VpnStatus(1);
    }

    @Override
    public boolean isConfigurationSetupCompleted() {
        return vpnManager.isConfigured();
    }

    @Override
    public boolean isVpnEnabled() {
        return vpnManager.isVpnEnabled();
    }

    @Override
    public void notifyTrustedNetworksListChanged() {
        reconnectController.refreshSettings();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // VpnService.onBind returns the platform binder for the system's VPN service interface
        // intent and null otherwise; every other bind gets the in-app callback.
        IBinder result = super.onBind(intent);

        if (result != null) {
            return result;
        }

        return vpnServiceCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground is called at creation so the startForegroundService requirement is met,
        // using the same id that updateNotification reposts.
        serviceStarted = false;
        startForeground(3000, buildNotification((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterActionReceiver();

        // This broadcast releases a thread waiting in stopServiceSync.
        getApplicationContext().sendBroadcast(new Intent(ACTION_SERVICE_STOP));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRevoke() {
        // Called when the system withdraws VPN rights, for example when another VPN app takes
        // over; disableVPN runs before the platform's handling in super.onRevoke.
        disableVPN();
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The preferences manager is initialized before initializeService because
        // getSavedProtocolType reads from it.
        KSPreferencesManager.getInstance().init(getApplicationContext());

        initializeService();
        updateNotification();
        // A service restarted by the system reconnects here if its manager is still enabled at
        // status code 1.
        scheduleEnableIfIdle();

        // This broadcast releases a thread waiting in startServiceSync.
        getApplicationContext().sendBroadcast(new Intent(ACTION_SERVICE_START));

        // START_REDELIVER_INTENT asks the system to recreate the service with the last intent if
        // its process is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean protect(int socket) {
        return super.protect(socket);
    }

    public void showTunErrorDialog() {
        try {
            AsyncDialogsManager.showDialog(getApplicationContext(), DialogActivity.DIALOG.TUN_ERROR);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setReconnectMode(VPNUReconnectMode reconnectMode) {
        reconnectController.setReconnectMode(reconnectMode);
    }

    /**
     * Receiver used for catching service start/stop events in startServiceSync/stopServiceSync methods
     * It is used to wait for service start/stop (because Service lifecycle is asynchronous).
     * Should be registered/unregistered in startServiceSync/stopServiceSync methods.
     */
    public static class SignalReceiver extends BroadcastReceiver {

        /**
         * Each received broadcast adds one permit to the one it starts with.
         */
        private Semaphore semaphore = new Semaphore(1);

        public Semaphore getSemaphore() {
            return semaphore;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            semaphore.release();
        }
    }
}
