package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

import android.os.Bundle;

/**
 * Receives a dialog's answer and keeps it for the thread that waits for it.
 */
public abstract class DialogResultListener {

    private volatile Bundle result;

    public abstract void onResultReceived(Bundle resultBundle);

    public abstract void onCancelled();

    public void setResult(Bundle result) {
        this.result = result;
    }

    public Bundle getResult() {
        return result;
    }
}
