/*
 * Requests one runtime permission on behalf of a caller that is not an activity and reports back
 * through a callback. requestPermission starts this activity from the application context, which
 * requires FLAG_ACTIVITY_NEW_TASK, and parks the callback in a static field. onCreate takes the
 * callback, or finishes at once if none is waiting, and asks for the permission with request code
 * 1. dispatchResult calls the callback's attachTo with this activity once: from the permission
 * result, an activity result or onDestroy, whichever comes first. The grant results are not passed
 * on.
 */
package com.netease.android.cloudgame.enhance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.contract.RoomController;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.upgradekv.UpgradeKv;

import prefs.SystemSharedPreferencesProvider;

public class PermissionActivity extends Activity implements SystemSharedPreferencesProvider {
    private static RoomController pendingCallback;
    private RoomController callback;

    /**
     * Hands this activity to the callback and clears the field, so later calls of this method do
     * nothing.
     */
    private void dispatchResult() {
        if (callback != null) {
            callback.attachTo(this);
            callback = null;
        }
    }

    public static void requestPermission(String permission, RoomController callback) {
        Context context = CGApp.INSTANCE.getApplication();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        pendingCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchResult();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String permission = intent.getStringExtra("permissions");
        // Without a parked callback there is no one to report to, so the activity finishes before
        // requesting anything.
        if (pendingCallback != null) {
            callback = pendingCallback;
            pendingCallback = null;
        } else {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchResult();
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Passes this activity as the provider, so UpgradeKv can reach the platform store through
        // getSystemSharedPreferences.
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        // Calls the Activity implementation directly, which bypasses the UpgradeKv override above.
        return super.getSharedPreferences(name, mode);
    }
}
