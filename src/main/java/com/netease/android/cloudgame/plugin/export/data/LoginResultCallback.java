package com.netease.android.cloudgame.plugin.export.data;

import android.text.TextUtils;

/**
 * What the quick-login prefetch found: the SDK's token, the masked number of this phone and its
 * carrier (the SDK's network type). The empty one stands for a failed prefetch.
 */
public final class LoginResultCallback {
    private final String token;
    private final String maskNumber;
    private final int operatorType;

    public LoginResultCallback() {
        this(null, null, 0);
    }

    public LoginResultCallback(String token, String maskNumber, int operatorType) {
        this.token = token;
        this.maskNumber = maskNumber;
        this.operatorType = operatorType;
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(maskNumber);
    }

    public String getToken() {
        return token;
    }

    public String getMaskNumber() {
        return maskNumber;
    }

    public int getOperatorType() {
        return operatorType;
    }
}
