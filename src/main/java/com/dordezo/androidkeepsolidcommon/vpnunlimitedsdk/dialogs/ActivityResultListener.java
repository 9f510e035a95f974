package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.dialogs;

/**
 * Receives the result of an activity the dialog activity started.
 */
public interface ActivityResultListener {

    void onResultOK(int requestCode);

    void onResultCancelled(int requestCode);
}
