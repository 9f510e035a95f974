/*
 * Runs one dialog request that a waiting caller sends as an intent, and reports the outcome back
 * by broadcast. onCreate reads the dialog type, the action to reply on and the two extra key names
 * the reply must use; onResume then shows the dialog once. For the VPN permission request, it asks
 * VpnService for a consent intent and routes the system result through onActivityResult to a
 * listener that broadcasts OK or CANCELLED. For TUN_ERROR, it hands off to the subclass dialog,
 * which reports through onTunDriverDialogDismissed. Replies are limited to this app's package.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dordezo.androidkeepsolidcommon.R;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnIntentActions;

public abstract class DialogActivity extends Activity {

    private static final String LOG_TAG = DialogActivity.class.getSimpleName();

    public static final String LAUNCH_INTENT_ACTION = VpnIntentActions.getInstance().dialogLaunchAction;

    public static final String EXTRA_TYPE = "type";
    /**
     * RESULT_ACTION names the reply broadcast action; RESULT_STATUS and RESULT carry the key names
     * under which the reply stores its status and bundle, so the caller chooses them.
     */
    public static final String EXTRA_RESULT_ACTION = "RESULT_ACTION";
    public static final String EXTRA_RESULT_STATUS = "RESULT_STATUS";
    public static final String EXTRA_RESULT = "RESULT";

    public enum DIALOG {
        USE_SYSTEM_PROXY_CONFIRMATION,
        OBTAIN_LAUNCH_VPN_PERMISSION,
        TUN_ERROR,
        PROXY_AUTH_REQUEST,
    }

    /**
     * Passed to startActivityForResult and on to the listener, which does not look at it.
     */
    private static final int OBTAIN_LAUNCH_PERMISSION_REQUEST_CODE = 1;

    /**
     * Set only while the permission request is pending and cleared once its result is broadcast,
     * so later results reach no listener.
     */
    private ActivityResultListener onActivityResultListener;

    private ActivityResultListener getOnActivityResultListener() {
        return onActivityResultListener;
    }

    private void onLaunchVpnPermissionObtained() {
        // Without a reply action, nothing is broadcast and the window is not closed here;
        // onActivityResult still finishes the activity.
        if (!TextUtils.isEmpty(dialogResultAction)) {

            Bundle data = new Bundle();

            AsyncDialogResult result = new AsyncDialogResult(
                    AsyncDialogResult.DIALOG_RESULT_STATUS.OK,
                    data);

            Intent broadcast = new Intent(dialogResultAction);
            broadcast.setPackage(getPackageName());
            // The status goes as the enum name, which the receiver turns back with valueOf; on OK
            // the bundle is empty.
            broadcast.putExtra(dialogResultStatus, result.getStatus().toString());
            broadcast.putExtra(dialogResult, result.getBundle());
            sendBroadcast(broadcast);

            setOnActivityResultListener(null);

            closeWindow();
        }
    }

    private void onObtainLaunchVpnPermissionCancelled() {
        if (!TextUtils.isEmpty(dialogResultAction)) {

            AsyncDialogResult result = new AsyncDialogResult(
                    AsyncDialogResult.DIALOG_RESULT_STATUS.CANCELLED,
                    null);

            Intent broadcast = new Intent(dialogResultAction);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra(dialogResultStatus, result.getStatus().toString());
            broadcast.putExtra(dialogResult, result.getBundle());
            sendBroadcast(broadcast);

            setOnActivityResultListener(null);

            closeWindow();
        }
    }

    private void setOnActivityResultListener(ActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    private LinearLayout mainLayout;

    private String type;
    private String dialogResultAction;
    private String dialogResultStatus;
    private String dialogResult;

    /**
     * onResume runs again when the activity returns from the system consent screen; this flag
     * keeps the dialog from starting a second time.
     */
    private boolean dialogVisible = false;

    private void showObtainLaunchVpnPermission() {
        ActivityResultListener l = new ActivityResultListener() {
            @Override
            public void onResultOK(int requestCode) {
                onLaunchVpnPermissionObtained();
            }

            @Override
            public void onResultCancelled(int requestCode) {
                onObtainLaunchVpnPermissionCancelled();
            }
        };

        setOnActivityResultListener(l);

        // Obtain VPN permission
        Intent vpnPermission = VpnService.prepare(getApplicationContext());
        try {
            // VpnService.prepare returns null when consent is already granted, so the OK path is
            // taken at once with no screen.
            if (vpnPermission != null) {
                // Start activity to get VPN permission
                startActivityForResult(vpnPermission,
                        OBTAIN_LAUNCH_PERMISSION_REQUEST_CODE);
            } else {
                // If no vpn permission required
                onActivityResult(OBTAIN_LAUNCH_PERMISSION_REQUEST_CODE, Activity.RESULT_OK, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

            // Only a missing consent activity is shown to the user; other runtime errors are only
            // printed.
            if (e instanceof ActivityNotFoundException) {
                showNoVpnComponentDialog();
            }
        }
    }

    private void showDialog() {
        dialogVisible = true;

        // valueOf throws when the type extra is absent or is not a DIALOG name. Only these two
        // types have a branch; the others show nothing here.
        DIALOG dialog = DIALOG.valueOf(type);

        switch (dialog) {
            case OBTAIN_LAUNCH_VPN_PERMISSION: {
                showObtainLaunchVpnPermission();
                break;
            }

            case TUN_ERROR: {
                showNoTunDriverDialog();
                break;
            }
        }
    }

    /*
     * Public API
     */

    public abstract void showNoTunDriverDialog();

    public abstract void showNoVpnComponentDialog();

    public void closeWindow() {
        super.finish();
    }

    /**
     * Final so that subclasses call it rather than replace it. It sends an OK reply with an empty
     * bundle but leaves closing the window to the caller.
     */
    public final void onTunDriverDialogDismissed() {
        if (!TextUtils.isEmpty(dialogResultAction)) {

            Bundle data = new Bundle();

            AsyncDialogResult result = new AsyncDialogResult(
                    AsyncDialogResult.DIALOG_RESULT_STATUS.OK,
                    data);

            Intent broadcast = new Intent(dialogResultAction);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra(dialogResultStatus, result.getStatus().toString());
            broadcast.putExtra(dialogResult, result.getBundle());
            sendBroadcast(broadcast);
        }
    }

    /*
     *  Activity overrides
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED reach no listener, but the activity is still
        // finished below.
        if (resultCode == Activity.RESULT_OK) {
            if (getOnActivityResultListener() != null)
                getOnActivityResultListener().onResultOK(requestCode);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (getOnActivityResultListener() != null)
                getOnActivityResultListener().onResultCancelled(requestCode);
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set by subclasses
        mainLayout = findViewById(R.id.layout);

        // Obtain extras
        Intent i = getIntent();
        // Read once per launch; the reply methods depend on these values, so a launch without a
        // result action sends no reply.
        type = i.getStringExtra(EXTRA_TYPE);
        dialogResultAction = i.getStringExtra(EXTRA_RESULT_ACTION);
        dialogResultStatus = i.getStringExtra(EXTRA_RESULT_STATUS);
        dialogResult = i.getStringExtra(EXTRA_RESULT);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dialogVisible) {
            showDialog();
        }
    }

}
