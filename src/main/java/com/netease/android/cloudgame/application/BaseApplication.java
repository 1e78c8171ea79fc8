package com.netease.android.cloudgame.application;

import android.app.Application;

/**
 * The app's Application: it tells CGApp the build it runs.
 */
public abstract class BaseApplication extends Application {

    public abstract AppInfo getAppInfo();
}
