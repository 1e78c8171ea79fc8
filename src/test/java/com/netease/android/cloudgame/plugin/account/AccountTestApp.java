package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudgame.application.AppInfo;
import com.netease.android.cloudgame.application.BaseApplication;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.AutoSizeHelper;

/** The account tests' application: CGApp and the screen scale set up as the app's own application does, a release build. */
public class AccountTestApp extends BaseApplication {
    private final AppInfo appInfo = new AppInfo("2.8.9", 2370, "com.netease.android.cloudpc", "release",
            false, false, "", "", "", "", null, "");

    @Override
    public void onCreate() {
        super.onCreate();
        CGApp.INSTANCE.init(this);
        AutoSizeHelper.INSTANCE.init(this);
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }
}
