package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Shows a DialogActivity and blocks the calling thread until it broadcasts a result. The receiver
 * is registered without a handler, so it runs on the main thread. Calling showDialog from the main
 * thread would therefore never return. Being synchronized, it shows only one dialog at a time per
 * process.
 */
public class AsyncDialogsManager {

	private static final String LOG_TAG = AsyncDialogsManager.class.getSimpleName();

	private static final String ASYNC_DIALOG_RESULT_BROADCAST = "ASYNC_DIALOG_RESULT_BROADCAST";
	private static final String EXTRA_DIALOG_RESULT_STATUS = "EXTRA_DIALOG_RESULT_STATUS";
	private static final String EXTRA_DIALOG_RESULT = "EXTRA_DIALOG_RESULT";

	public static class DialogResultReceiver extends BroadcastReceiver {

		private DialogResultListener listener;

		public DialogResultReceiver(DialogResultListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String statusStr = intent.getStringExtra(EXTRA_DIALOG_RESULT_STATUS);

			// A missing status is treated as a cancel.
			if (TextUtils.isEmpty(statusStr)) {
				listener.onCancelled();
			} else {
				// valueOf throws on a status string that is not a constant name.
				switch (AsyncDialogResult.DIALOG_RESULT_STATUS.valueOf(statusStr)) {
					case OK: {
						Bundle dialogResult = intent.getBundleExtra(EXTRA_DIALOG_RESULT);
						listener.onResultReceived(dialogResult);
						break;
					}

					case CANCELLED: {
						listener.onCancelled();
						break;
					}
				}
			}
		}
	};

	/**
	 * Shows async dialog and waits for user action or cancel.
	 *
	 * @param dialog              dialog to show
	 * @return result as a bundle with values got from requested data. Returned null if cancelled.
	 * @throws InterruptedException
	 */
	public static synchronized Bundle showDialog(
			Context ctx,
			DialogActivity.DIALOG dialog
	) throws InterruptedException {

		// Fails on a null dialog before the receiver is registered
		dialog.toString();

		// The only permit is taken at once, so the second acquire blocks until the listener
		// releases it.
		Semaphore semaphore = new Semaphore(1);
		semaphore.acquire();

		DialogResultReceiver dialogResultReceiver =
				new DialogResultReceiver(new DialogResultListener() {
					@Override
					public void onResultReceived(Bundle resultBundle) {
						setResult(resultBundle);
						semaphore.release();
					}

					@Override
					public void onCancelled() {
						setResult(null);
						semaphore.release();
					}
				});

		// Result action unique to this request
		final String resultAction = ASYNC_DIALOG_RESULT_BROADCAST + "." + UUID.randomUUID().toString();

		// Register receiver
		// From API 33 a receiver of app broadcasts must say whether it is exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ctx.registerReceiver(dialogResultReceiver, new IntentFilter(resultAction), Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(dialogResultReceiver, new IntentFilter(resultAction));
		}

		// Create intent for dialog type
		Intent intent = new Intent(DialogActivity.LAUNCH_INTENT_ACTION);
		// Restricts the launch to this app's own activity.
		intent.setPackage(ctx.getPackageName());
		// Needed because ctx may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(DialogActivity.EXTRA_TYPE, dialog.toString());
		intent.putExtra(DialogActivity.EXTRA_RESULT_ACTION, resultAction);
		// Passes the extra key names the activity must use, so the receiver reads the same keys
		// the activity writes.
		intent.putExtra(DialogActivity.EXTRA_RESULT_STATUS, EXTRA_DIALOG_RESULT_STATUS);
		intent.putExtra(DialogActivity.EXTRA_RESULT, EXTRA_DIALOG_RESULT);

		try {
			// Launch
			ctx.startActivity(intent);

			// Wait for result
			semaphore.acquire();
		} finally {
			// Unregister receiver
			ctx.unregisterReceiver(dialogResultReceiver);
		}

		// Null when the dialog was cancelled.
		return dialogResultReceiver.listener.getResult();
	}
}
