/*
 * AlertDialog.Builder subclass that installs its own inflated layout as the dialog view and routes
 * title, message, icon and colors to views inside it rather than to the platform ones. The
 * constructor runs getView, setView and initView in that order, and subclasses override the first
 * and last to use another layout. create adds a show listener that restyles the buttons by how
 * many are visible when the dialog appears.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordezo.androidkeepsolidcommon.R;

import java.util.ArrayList;
import java.util.List;

public class DialogBuilder extends AlertDialog.Builder {

    private static final String LOG_TAG = DialogBuilder.class.getSimpleName();

    private TextView mTitle;
    private View mDivider;
    private TextView mMessage;
    private ImageView mIcon;
    /**
     * Public so that subclass initView overrides can find their own views; it is set before
     * initView runs.
     */
    public View mDialogView;

    /**
     * getView and initView are called during construction, so their overrides run before any
     * subclass constructor body.
     */
    public DialogBuilder(Context context) {
        super(context);
        mDialogView = getView(context);
        setView(mDialogView);
        initView(context);
    }

    /**
     * Null buttons are skipped, and every styled button gets the same text color selector; only
     * the background differs.
     */
    private void setButtonStyle(Button button, int resId) {
        if (null != button) {
            button.setBackgroundResource(resId);
            button.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_btn_text_selector));
        }
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Styling waits for the show listener because the buttons can only be fetched and checked
        // for visibility once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                List<Button> buttons = new ArrayList<Button>();
                Button button_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button button_neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                Button button_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Only buttons that are actually shown are counted, so a hidden button affects
                // neither the count nor the styling.
                if (null != button_negative && button_negative.isShown()) {
                    buttons.add(button_negative);
                }
                if (null != button_neutral && button_neutral.isShown()) {
                    buttons.add(button_neutral);
                }
                if (null != button_positive && button_positive.isShown()) {
                    buttons.add(button_positive);
                }
                if (buttons.size() == 1) {
                    setButtonStyle(buttons.get(0), R.drawable.alert_dialog_single_button_selector);
                    return;
                }
                // With two buttons, negative always goes right and its partner left; with neutral
                // and positive, neutral goes right and positive left.
                if (buttons.size() == 2) {
                    if (buttons.contains(button_negative)) {
                        setButtonStyle(button_negative, R.drawable.alert_dialog_right_button_selector);
                        if (!buttons.contains(button_positive)) {
                            setButtonStyle(button_neutral, R.drawable.alert_dialog_left_button_selector);
                            return;
                        } else {
                            setButtonStyle(button_positive, R.drawable.alert_dialog_left_button_selector);
                            return;
                        }
                    }
                    setButtonStyle(button_neutral, R.drawable.alert_dialog_right_button_selector);
                    setButtonStyle(button_positive, R.drawable.alert_dialog_left_button_selector);
                    return;
                }
                // With three buttons, negative is right, neutral is center and positive is left;
                // with zero buttons nothing is styled.
                if (buttons.size() == 3) {
                    setButtonStyle(button_negative, R.drawable.alert_dialog_right_button_selector);
                    setButtonStyle(button_neutral, R.drawable.alert_dialog_center_button_selector);
                    setButtonStyle(button_positive, R.drawable.alert_dialog_left_button_selector);
                }
            }
        });
        return dialog;
    }

    public View getView(Context context) {
        return View.inflate(context, R.layout.custom_dialog_layout, null);
    }

    /**
     * Assumes the inflated layout contains all four ids. It sets the default title and divider
     * colors from resources, makes the message black, and lets long messages scroll.
     */
    public void initView(Context context) {
        mTitle = mDialogView.findViewById(R.id.alertTitle);
        mMessage = mDialogView.findViewById(R.id.message);
        mMessage.setMovementMethod(new ScrollingMovementMethod());
        mIcon = mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
        setTitleColor(context.getResources().getColor(R.color.vpnu_sdk_dialog_title_color));
        setDividerColor(context.getResources().getColor(R.color.vpnu_sdk_divider));
        setMessageColor(Color.BLACK);
    }

    /**
     * Writes into the custom title view, not the platform title, and returns DialogBuilder so
     * calls can be chained.
     */
    @Override
    public DialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public DialogBuilder setTitle(int title) {
        mTitle.setText(title);
        return this;
    }

    public DialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse.
     */
    public DialogBuilder setTitleColor(String color) {
        mTitle.setTextColor(Color.parseColor(color));
        return this;
    }

    public DialogBuilder setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    public DialogBuilder setDividerColor(String color) {
        mDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public DialogBuilder setMessage(int message) {
        mMessage.setText(message);
        return this;
    }

    public DialogBuilder setMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public DialogBuilder setMessageColor(String color) {
        mMessage.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * Applies one color to the message text, the title text and the divider together.
     */
    public DialogBuilder setColor(int color) {
        mMessage.setTextColor(color);
        mTitle.setTextColor(color);
        mDivider.setBackgroundColor(color);
        return this;
    }

    @Override
    public DialogBuilder setIcon(int resId) {
        mIcon.setImageResource(resId);
        return this;
    }

    @Override
    public DialogBuilder setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        return this;
    }

    /**
     * Each call adds another child to the customPanel frame rather than replacing the previous
     * one.
     */
    public DialogBuilder setCustomView(int layoutResId, Context context) {
        View customView = View.inflate(context, layoutResId, null);
        FrameLayout customFrameLayout = mDialogView.findViewById(R.id.customPanel);
        customFrameLayout.addView(customView);
        return this;
    }

}
