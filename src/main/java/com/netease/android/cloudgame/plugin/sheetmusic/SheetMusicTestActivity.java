/*
 * Full-screen test page for the sheet-music floating tools. Its public void methods take a View,
 * the shape Android XML onClick handlers need. Most of them fetch the SheetMusicFloatApi
 * registered under "sheetmusic" and fire one float-mode step: enter, show, dismiss, hide or
 * release.
 */
package com.netease.android.cloudgame.plugin.sheetmusic;

import android.os.Bundle;
import android.view.View;

import com.netease.android.cloudgame.floatwindow.FloatContext;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.plugin.sheetmusic.floating.FloatNotSupportWindow;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.res2.ServiceLocator;
import sheetmusic.LayoutIds;
import sheetmusicapi.SheetMusicFloatApi;

/**
 * 乐谱插件测试页面
 */
public final class SheetMusicTestActivity extends BaseActivity {
    public final void clearActivity(View v) {
        ActivityTracker.INSTANCE.clear();
    }


    public final void hideTool(View v) {
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).onFloatModeDismiss();
    }

    public final void showTool(View v) {
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).onEnterFloatMode();
    }

    public final void showBall(View v) {
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).onFloatModeShow();
    }

    public final void dismissTool(View v) {
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).dismissWindowTool();
    }

    public final void destroyAll(View v) {
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).release();
    }

    public final void notSupport(View v) {
        // Builds the not-supported window from the application context rather than from this
        // activity.
        new FloatNotSupportWindow(new FloatContext(v.getContext().getApplicationContext())).show();
    }

    public final void foreServiceCrash(View v) {
        // Shows the float ball and releases it in the same call, with no pause between the two
        // steps.
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).onFloatModeShow();
        ServiceLocator.get("sheetmusic", SheetMusicFloatApi.class).release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setFullScreen(this);
        // Full-screen mode is set before the layout is inflated.
        setContentView(LayoutIds.SHEET_MUSIC_TEST);
    }
}
