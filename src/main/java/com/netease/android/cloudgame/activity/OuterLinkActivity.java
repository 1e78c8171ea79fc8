/*
 * Acts as an invisible entry point for external URIs. It stores the incoming link as pending in
 * RenderState, picks the screen that should handle it, and finishes itself whether or not a URI
 * was present. When the main screen is alive and its task is this one, the link is handled at
 * once. Otherwise the main activity is opened, or the splash screen if privacy has not been
 * agreed. Shared preferences opened here go through UpgradeKv.
 */
package com.netease.android.cloudgame.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.android.cloudgame.RenderState;
import com.netease.android.cloudgame.utils.AppLauncher;
import com.netease.android.cloudgame.utils.PrivacyUtils;

import com.netease.upgradekv.UpgradeKv;

import prefs.SystemSharedPreferencesProvider;

import app.report.ReportServiceHolder;

import java.util.HashMap;

import logging.Logger;

public class OuterLinkActivity extends Activity implements SystemSharedPreferencesProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new View(this));

        Intent intent = getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            Logger.info("OuterLinkActivity", "out call uri:" + uri);

            AppLauncher appLauncher = AppLauncher.INSTANCE;
            int mainTaskId = appLauncher.findMainTaskId();
            // When findMainTaskId returns 0 and privacy is agreed, an openapp_from report is sent
            // carrying the source tag and the raw link.
            if (mainTaskId == 0 && PrivacyUtils.isPrivacyAgreed(this)) {
                HashMap<String, String> extKV = new HashMap<>();
                extKV.put("from", "outerLink");
                extKV.put("jump_link", uri.toString());
                ReportServiceHolder.INSTANCE.getService().report("openapp_from", extKV);
            }

            // The link is stored before any routing so that whichever screen ends up handling it
            // can pick it up.
            RenderState.getInstance().setPendingLink(uri);
            if (RenderState.getInstance().isMainAlive()) {
                boolean isForegroundTask = (mainTaskId == getTaskId());
                if (isForegroundTask) {
                    RenderState.getInstance().handlePendingLink();
                } else {
                    appLauncher.openMainActivityDefault(this);
                }
            } else {
                if (PrivacyUtils.isPrivacyAgreed(this)) {
                    appLauncher.openMainActivityDefault(this);
                } else {
                    appLauncher.openSplashActivity(this);
                }
            }
        }
        finish();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // UpgradeKv receives this activity as the provider, so it can reach platform storage
        // through getSystemSharedPreferences.
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        // Calls the platform implementation directly, bypassing the UpgradeKv override above.
        return super.getSharedPreferences(name, mode);
    }
}
