/*
 * Gives CommonDialog a chain of setters that each return this dialog, so a caller can set the
 * title, message, layout and buttons in one expression. The resource-id overloads first turn the
 * id into text, with 0 meaning no text. Every call ends in CommonDialog, which stores the value
 * and, if the views already exist, updates them at once.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.content.Context;
import android.view.View;

/**
 * An alert set up in a chain: title, message or content layout and two buttons. Texts may change
 * while it shows.
 */
public class CommonAlertDialog extends CommonDialog {

    public CommonAlertDialog(Context context) {
        super(context);
    }

    /**
     * 0 gives null, which CommonDialog treats as no text and hides the view; any other id must
     * exist, or getText throws.
     */
    private CharSequence text(int resId) {
        return resId == 0 ? null : getContext().getText(resId);
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than replacing it; both
     * paths end in setDialogTitle.
     */
    public CommonAlertDialog setTitle(String title) {
        setDialogTitle(title);
        return this;
    }

    public CommonAlertDialog setTitleRes(int titleRes) {
        setDialogTitle(text(titleRes));
        return this;
    }

    /**
     * Returns CommonAlertDialog so the chain keeps this type.
     */
    @Override
    public CommonAlertDialog setMessage(CharSequence message) {
        setMessageText(message);
        return this;
    }

    @Override
    public CommonAlertDialog setMessage(int messageRes) {
        return setMessage(text(messageRes));
    }

    /**
     * Read only when the dialog is created; calling it after that has no visible effect.
     */
    public CommonAlertDialog setLayout(int layoutRes) {
        setContentLayout(layoutRes);
        return this;
    }

    public CommonAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setPositive(text, listener);
        return this;
    }

    public CommonAlertDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(text(textRes), listener);
    }

    public CommonAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setNegative(text, listener);
        return this;
    }

    public CommonAlertDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(text(textRes), listener);
    }

    public CommonAlertDialog setPositiveText(CharSequence text) {
        setPositiveLabel(text);
        return this;
    }

    public CommonAlertDialog setPositiveText(int textRes) {
        return setPositiveText(text(textRes));
    }

    public CommonAlertDialog setPositiveTextRes(int textRes) {
        return setPositiveText(text(textRes));
    }

    public CommonAlertDialog setNegativeText(CharSequence text) {
        setNegativeLabel(text);
        return this;
    }

    public CommonAlertDialog setNegativeText(int textRes) {
        return setNegativeText(text(textRes));
    }
}
