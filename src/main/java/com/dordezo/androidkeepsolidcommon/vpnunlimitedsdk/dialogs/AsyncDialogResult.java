package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.os.Bundle;

/**
 * A dialog's answer: how it was closed and the data it collected.
 */
public class AsyncDialogResult {

    public enum DIALOG_RESULT_STATUS {
        OK,
        CANCELLED
    }

    private final DIALOG_RESULT_STATUS status;
    private final Bundle bundle;

    public AsyncDialogResult(DIALOG_RESULT_STATUS status, Bundle bundle) {
        this.status = status;
        this.bundle = bundle;
    }

    public DIALOG_RESULT_STATUS getStatus() {
        return status;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
