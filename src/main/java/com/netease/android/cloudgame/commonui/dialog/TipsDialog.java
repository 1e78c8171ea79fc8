/*
 * Builds a one-button message dialog on CommonAlertDialog. Each setter forwards to the base dialog
 * and returns this, so calls can be chained. The content colour and size are stored here so that
 * either style setter can pass both together.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.content.Context;

/** A tip: a message with one button, set in a chain. */
public class TipsDialog extends CommonAlertDialog {

    /**
     * These defaults reach the base dialog only once setContentColor or setContentSize runs,
     * because the constructor does not call setMessageStyle.
     */
    private int contentColor = 0xFF333333;
    private float contentSize = 15;

    public TipsDialog(Context context) {
        super(context);
        setPositiveText("确定");
    }

    public TipsDialog setContent(CharSequence content) {
        setMessageText(content);
        return this;
    }

    public TipsDialog setContentColor(int color) {
        contentColor = color;
        setMessageStyle(contentColor, contentSize);
        return this;
    }

    public TipsDialog setContentSize(float sizeSp) {
        contentSize = sizeSp;
        setMessageStyle(contentColor, contentSize);
        return this;
    }

    public TipsDialog setButtonText(int textRes) {
        setPositiveText(textRes);
        return this;
    }

    public TipsDialog setButtonText(CharSequence text) {
        setPositiveText(text);
        return this;
    }
}
