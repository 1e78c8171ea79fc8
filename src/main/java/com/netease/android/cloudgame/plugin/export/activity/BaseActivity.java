package com.netease.android.cloudgame.plugin.export.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.android.cloudgame.commonui.view.ActionBarLayout;
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder;

import java.util.HashMap;
import java.util.Map;

import app.contract.RoomController;

/**
 * Base of the app's activities: result callbacks by request code, permission requests that end in
 * a RoomController, and the action bar. Where the theme gives a support action bar, onCreate puts
 * the view of getActionBarStyle (0: an empty frame) into it and hands that view to installActionBar,
 * which by default makes it the normal action bar with a back button.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSION = 0x7f00;

    private final Map<Integer, ActivityResultCallback> resultCallbacks = new HashMap<>();
    private RoomController permissionCallback;
    private ActionBarLayout customActionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        int style = getActionBarStyle();
        View view = LayoutInflater.from(this).inflate(style != 0 ? style : com.netease.android.cloudpc.R.layout.action_bar_normal, new FrameLayout(this), false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        installActionBar(view);
    }

    /**
     * Told the result code and data of the activity started with its request code.
     */
    public interface ActivityResultCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    public void addActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
    }

    public void removeActivityResultCallback(int requestCode) {
        resultCallbacks.remove(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }

    /**
     * Asks for the permission unless it is held; the callback is attached to this activity once
     * the answer is in, granted or not.
     */
    public void requestPermission(String permission, RoomController callback) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.attachTo(this);
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && permissionCallback != null) {
            RoomController callback = permissionCallback;
            permissionCallback = null;
            callback.attachTo(this);
        }
    }

    /**
     * The layout of the action bar view; 0 for the normal action bar.
     */
    public int getActionBarStyle() {
        return 0;
    }

    public void installActionBar(View view) {
        EmptyStateViewHolder normalActionBar = new EmptyStateViewHolder(view);
        normalActionBar.setIconClickListener(v -> onBackPressed());
        setCustomActionBar(normalActionBar);
    }

    public void setCustomActionBar(ActionBarLayout actionBar) {
        customActionBar = actionBar;
    }

    public ActionBarLayout getCustomActionBar() {
        return customActionBar;
    }

    /** True while the screen is in landscape. */
    public boolean isLandscapeRotation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The action bar installActionBar made by default, or null.
     */
    @Nullable
    public EmptyStateViewHolder getNormalActionBar() {
        return customActionBar instanceof EmptyStateViewHolder ? (EmptyStateViewHolder) customActionBar : null;
    }

    public void setActionBarIcon(Drawable background) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    public void hideSupportActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /** Shows the action bar again after hideSupportActionBar. */
    public void invalidateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
