/*
 * Supplies the two concrete error dialogs that DialogActivity asks for, built with DialogBuilder
 * in a Holo light dialog theme. In both dialogs, the Close button and a cancel each call
 * onTunDriverDialogDismissed, which broadcasts an OK result to the waiting caller. Any dismissal
 * then closes the activity through closeWindow.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.dordezo.androidkeepsolidcommon.R;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.utils.DialogBuilder;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs.DialogActivity;

public class KSDefaultDialogActivity extends DialogActivity {

	public static final String LAUNCH_INTENT_ACTION = DialogActivity.LAUNCH_INTENT_ACTION;

	private static final String LOG_TAG = KSDefaultDialogActivity.class.getSimpleName();

	/*
	 *  Activity overrides
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_activity);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void showNoTunDriverDialog() {
		DialogBuilder builder =
				new DialogBuilder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		builder.setTitle(getResources().getString(R.string.S_NO_TUN_DRIVER_TITLE));
		builder.setMessage(getResources().getString(R.string.S_PLEASE_REBOOT));
		builder.setNegativeButton(getResources().getString(R.string.S_CLOSE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing here also fires the dismiss listener set below, which closes the
				// activity after the result is sent.
				dialog.dismiss();
				onTunDriverDialogDismissed();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				onTunDriverDialogDismissed();
			}
		});

		AlertDialog dialog = builder.create();
		// Set on the created dialog so it runs however the dialog goes away, closing the activity
		// each time.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeWindow();
			}
		});

		// A back press cancels the dialog, and the cancel listener reports the same OK result as
		// the Close button.
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void showNoVpnComponentDialog() {
		DialogBuilder builder =
				new DialogBuilder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		builder.setTitle(getResources().getString(R.string.S_ERROR));
		builder.setMessage("VPN system component not found. Your device is not supported.");
		builder.setNegativeButton(getResources().getString(R.string.S_CLOSE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reuses the TUN driver callback, so a missing VPN component also reaches the
				// caller as an OK result with an empty bundle.
				onTunDriverDialogDismissed();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				onTunDriverDialogDismissed();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeWindow();
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}


}
