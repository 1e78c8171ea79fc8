/*
 * Holds one PipCallback and forwards each picture-in-picture change to it after the framework's
 * own handling.
 */
package com.netease.android.cloudgame.plugin.export.activity;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

import app.contract.PipCallback;

/**
 * An activity that can go picture-in-picture; its PipCallback decides and hears the mode changes.
 */
public class PipBaseActivity extends BaseActivity {

    /**
     * Null until setPipListener is called; mode changes that arrive while it is null reach no one.
     */
    private PipCallback pipListener;

    public PipCallback getPipListener() {
        return pipListener;
    }

    public void setPipListener(PipCallback listener) {
        pipListener = listener;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, @NonNull Configuration newConfig) {
        // Super runs first so the framework has applied the new mode before the listener reacts.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (pipListener != null) {
            pipListener.onPipModeChanged(this, isInPictureInPictureMode, newConfig);
        }
    }
}
