/*
 * Dialog builder that swaps the base dialog layout for a login form and passes the typed user name
 * and password to a positive-button listener.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dordezo.androidkeepsolidcommon.R;

public class AuthDialogBuilder extends DialogBuilder {

    private EditText userName;
    private EditText passInput;

    public AuthDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Called from the DialogBuilder constructor before initView, so it must not rely on this
     * class's fields.
     */
    @Override
    public View getView(Context context) {
        return View.inflate(context, R.layout.auth_dialog_layout, null);
    }

    @Override
    public void initView(Context context) {
        // The base initView still looks up title, message, icon and divider, so the auth layout
        // must contain those ids too.
        super.initView(context);
        // These assignments run inside the super constructor. They survive only because the fields
        // have no initializers; adding "= null" would wipe them after super returns.
        userName = mDialogView.findViewById(R.id.username_input);
        passInput = mDialogView.findViewById(R.id.pass_input);
    }

    public interface AuthDialogClickListener {
        public void onClick(DialogInterface dialog, int which, String username, String password);
    }

    public AlertDialog.Builder setPositiveButton(String text, final AuthDialogClickListener listener) {
        return super.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field text is read when the button is clicked, not when the listener is set.
                listener.onClick(dialog, which, userName.getText().toString(), passInput.getText().toString());
            }
        });
    }
}
