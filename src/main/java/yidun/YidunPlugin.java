package yidun;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.mobsec.WatchMan;
import com.netease.nis.quicklogin.QuickLogin;

import app.res2.PluginBase;
import app.verify.CaptchaService;
import app.verify.QuickLoginService;
import app.verify.WatchManService;

/**
 * The anti-spam plugin ("yidun"): registers the captcha, quick login and anti-cheat services, and
 * holds the quick-login SDK and the anti-cheat SDK's one start for them.
 */
public final class YidunPlugin extends PluginBase {
    private static final String QUICK_LOGIN_BUSINESS_ID = "YOUR_QUICK_LOGIN_BUSINESS_ID";
    private static final String WATCHMAN_PRODUCT_NUMBER = "YOUR_WATCHMAN_PRODUCT_NUMBER";

    private static volatile YidunPlugin instance;

    private final WatchManService watchManService = new WatchManService();
    private boolean watchManStarted;

    public static YidunPlugin getInstance() {
        return instance;
    }

    @Override
    public void install() {
        instance = this;
        registerService(CaptchaService.class, new CaptchaService());
        registerService(QuickLoginService.class, new QuickLoginService());
        registerService(WatchManService.class, watchManService);
    }

    @Override
    public void uninstall() {
        unregisterService(CaptchaService.class);
        unregisterService(QuickLoginService.class);
        unregisterService(WatchManService.class);
    }

    /** The quick-login SDK the quick-login service works through. */
    public QuickLogin computeMobileRemainTime() {
        return QuickLogin.getInstance(CGApp.INSTANCE.getApplication(), QUICK_LOGIN_BUSINESS_ID);
    }

    /** Starts the anti-cheat SDK once; WatchManService hears the result. */
    public synchronized void ensureWatchManInit() {
        if (!watchManStarted) {
            watchManStarted = true;
            WatchMan.init(CGApp.INSTANCE.getApplication(), WATCHMAN_PRODUCT_NUMBER, watchManService);
        }
    }
}
