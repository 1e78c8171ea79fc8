/*
 * Handles picture-in-picture for the game activity. Static helpers find the PipCallback held by a
 * view's PipBaseActivity. The instance methods check system support and the user's app-op setting,
 * enter PiP with an aspect ratio, and hide or restore overlay views when the mode changes.
 * isInsideBounds is the entry point: it enters PiP or, when the setting is off, shows a dialog
 * that leads to settings. pipEntered records that entry was attempted and gates canEnterPip and
 * isPipSupported.
 */
package com.netease.android.cloudgame.gaming.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import app.contract.Overlay;
import app.contract.PipCallback;
import app.contract.PresenterProvider;
import app.res2.ServiceLocator;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog;
import com.netease.android.cloudgame.plugin.export.activity.PipBaseActivity;
import com.netease.android.cloudgame.utils.ViewUtils;

import org.webrtcncg.SurfaceViewRenderer;

import logging.Logger;

/**
 * 游戏画中画
 */

public class PipController implements PipCallback {
    /**
     * 最近是否进入过画中画
     */
    private boolean pipEntered = false;

    /**
     * 点击区域能进行画中画
     * 处理不可用时的提示及打开相关设置
     */
    public static boolean enterPip(View v, Point point) {
        // Returns false when the view's activity is not a PipBaseActivity; otherwise it delegates
        // to that listener's isInsideBounds, which may enter PiP or show a dialog.
        PipCallback pipListener = getPipHandler(v);
        if (pipListener == null) {
            return false;
        }
        return pipListener.isInsideBounds(v, point);
    }

    public static boolean isPipAvailable(View v) {
        PipCallback pipListener = getPipHandler(v);
        if (pipListener == null) {
            return false;
        }
        return pipListener.isPipEnabled();
    }

    /**
     * Only a PipBaseActivity supplies a handler; any other result of ViewUtils.getActivity,
     * including null, yields null.
     */
    private static PipCallback getPipHandler(View v) {
        Activity activity = ViewUtils.getActivity(v);
        if (activity instanceof PipBaseActivity) {
            return ((PipBaseActivity) activity).getPipListener();
        }
        return null;
    }

    /**
     * Returns the first child of the android.R.id.content container, or null if either level is
     * not a ViewGroup.
     */
    private ViewGroup findContentGroup(Activity activity) {
        ViewGroup contentView = null;
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            View rootGroup = ((ViewGroup) content).getChildAt(0);
            if (rootGroup instanceof ViewGroup) {
                contentView = (ViewGroup) rootGroup;
            }
        }
        return contentView;
    }

    private void openSettingsFromDialog(Activity activity, View view) {
        openPipSettings(activity);
    }

    private static void onNeutralClick(View view) {

    }

    /**
     * Tries the app's own PiP settings page first, then falls back to the general settings screen;
     * a toast is shown only when both launches throw.
     */
    private void openPipSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Throwable e) {
            Logger.error(e);
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Throwable e2) {
                ToastUtils.showToastRes(ResourceIdsPrimary.picture_in_picture_settings_disable_start_setting_fail);
                Logger.error(e2);
            }
        }
    }

    /**
     * Below N there is no PiP. From N up to O, PiP is treated as allowed without a settings check.
     * From O on, the app op must be MODE_ALLOWED, and from Q it is read with unsafeCheckOpNoThrow.
     */
    private boolean isPipAllowed(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false; // no pip feature on this phone
        }
        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true; // support but no need to check settings
        } else {
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mode = appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), activity.getPackageName());
            } else {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), activity.getPackageName());
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    private boolean enterPictureInPicture(Activity activity, Point pipRatio) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false; // no pip feature on this phone
        }
        ViewGroup contentView = findContentGroup(activity);
        // mark pip
        if (contentView != null && contentView.getChildAt(0) instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer svr = (SurfaceViewRenderer) contentView.getChildAt(0);
            svr.setPictureInPicture(true);
        }
        // A pipRatio with both sides non-zero is used as given. Otherwise the content view's
        // measured size is used if it has been laid out, else 9:16 in portrait or 16:9 in
        // landscape. For example, a null ratio with a 2340x1080 content view gives Rational(2340,
        // 1080).
        int pipWidth = 0;
        int pipHeight = 0;
        if (pipRatio != null) {
            pipWidth = pipRatio.x;
            pipHeight = pipRatio.y;
        }
        if (pipWidth == 0 || pipHeight == 0) {
            // never set or failed
            Configuration cfg = activity.getResources().getConfiguration();
            boolean isPortrait = cfg.orientation == Configuration.ORIENTATION_PORTRAIT;
            pipWidth = isPortrait ? 9 : 16;
            pipHeight = isPortrait ? 16 : 9;
            if (contentView != null && contentView.getWidth() != 0 && contentView.getHeight() != 0) {
                pipWidth = contentView.getWidth();
                pipHeight = contentView.getHeight();
            }
        }
        // This is set before the system call, so it stays true even when entry fails or throws;
        // nothing here resets it.
        pipEntered = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
            Rational aspectRatio = new Rational(pipWidth, pipHeight);
            PictureInPictureParams params = builder.setAspectRatio(aspectRatio).build();
            return activity.enterPictureInPictureMode(params);
        } else {
            // Before O there are no params, so no aspect ratio is applied and success is assumed.
            activity.enterPictureInPictureMode();
            return true;
        }
    }

    /**
     * Child 0 of the content root is treated as the video renderer and toggled directly; every
     * later child is an overlay that is hidden in PiP and restored afterwards.
     */
    private void applyPipLayout(boolean isInPip, ViewGroup contentView) {
        if (contentView == null) {
            return;
        }
        if (contentView.getChildAt(0) instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) contentView.getChildAt(0)).setPictureInPicture(isInPip);
        }
        Activity activity = ViewUtils.getActivity(contentView);
        if (activity != null) {
            Overlay presenterView = ServiceLocator.getService(PresenterProvider.class).createPresenterView(activity);
            if (presenterView != null) {
                presenterView.setPosition(isInPip ? 8 : 0);
            }
        }
        // change overlay visibility
        if (isInPip) {
            // change to pip
            for (int i = 1; i < contentView.getChildCount(); i++) {
                // Each overlay's current visibility is saved in a tag before hiding, so a view
                // that was already GONE or INVISIBLE comes back the same way.
                View child = contentView.getChildAt(i);
                if (child != null) {
                    child.setTag(ViewIds.pip_visibility_tag, child.getVisibility());
                    child.setVisibility(View.GONE);
                }
            }
        } else {
            // change to normal mode
            for (int i = 1; i < contentView.getChildCount(); i++) {
                View child = contentView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                // A child without the saved tag, such as one added while in PiP, is made VISIBLE.
                if (child.getTag(ViewIds.pip_visibility_tag) != null) {
                    child.setVisibility((int) child.getTag(ViewIds.pip_visibility_tag));
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean isPipSupported(PipBaseActivity activity) {
        // When this activity is the task root and PiP was entered earlier, it finishes and removes
        // the whole task and returns true; otherwise it does nothing and returns false.
        if (activity.isTaskRoot() && pipEntered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // force finish
            activity.finishAndRemoveTask();
            return true;
        }
        return false;
    }

    /**
     * 是否处于画中画模式
     */
    @Override
    public boolean canEnterPip(PipBaseActivity activity) {
        // Returns true only if PiP was entered through this controller and the activity is in PiP
        // mode right now.
        if (!pipEntered) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode();
    }

    /**
     * 画中画模式切换时调整布局
     */
    @Override
    public void onPipModeChanged(PipBaseActivity activity, boolean isInPictureInPictureMode, Configuration newConfig) {
        applyPipLayout(isInPictureInPictureMode, findContentGroup(activity));
    }

    @Override
    public boolean isInsideBounds(View view, Point ratio) {
        // With no activity or no system PiP feature, this returns false. If the app op allows PiP,
        // it tries to enter and turns any throwable into false. Otherwise it shows a dialog whose
        // positive button opens PiP settings and whose negative button does nothing, and returns
        // false.
        Activity activity = ViewUtils.getActivity(view);
        if (activity == null) {
            return false;
        }
        if (!isPipEnabled()) {
            return false;
        }
        if (isPipAllowed(activity)) {
            try {
                return enterPictureInPicture(activity, ratio);
            } catch (Throwable e) {
                Logger.error(e);
                return false;
            }
        }

        // 使能画中画，但是用户不允许
        new CommonAlertDialog(activity)
                .setMessage(ResourceIdsPrimary.picture_in_picture_settings_disable_top_tip)
                .setPositiveButton(ResourceIdsPrimary.picture_in_picture_settings_disable_settings_tip, v -> openSettingsFromDialog(activity, v))
                .setNegativeButton(ResourceIdsPrimary.picture_in_picture_settings_disable_cancel_tip, PipController::onNeutralClick)
                .show();

        return false;
    }

    @Override
    public boolean isPipEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Reads the system PiP feature flag; any exception from the package manager counts
                // as unsupported, as does any API level below N.
                return CGApp.INSTANCE.getApplication().getPackageManager().hasSystemFeature("android.software.picture_in_picture");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
