/*
 * Holds a singleton with two string settings, an app id and a package name, assigned once in the
 * static initializer and read through instance getters.
 */
package app.wechat.config;

public final class WxAppConfig {

    /**
     * The constructor is private, so this instance is the only way to reach the getters.
     */
    public static final WxAppConfig INSTANCE = new WxAppConfig();

    private static final String wxAppId;

    private static final String wxPackageName;

    private WxAppConfig() {
    }

    static {
        wxAppId = "YOUR_WX_APP_ID";
        wxPackageName = "com.tencent.mm";
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxPackageName() {
        return wxPackageName;
    }
}
