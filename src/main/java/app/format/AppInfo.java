/*
 * Holds the app's display name as a constant, which can be read through the static field or
 * through getAppName.
 */
package app.format;

import androidx.annotation.NonNull;

/**
 * 应用信息常量
 */
public final class AppInfo {

    private AppInfo(){}

    public static final AppInfo INSTANCE = new AppInfo();

    public final static String appName = "共享云电脑";

    @NonNull
    public static String getAppName() {
        return appName;
    }
}
