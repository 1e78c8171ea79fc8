/*
 * Shows an interactive captcha over an activity and reports the outcome through a small callback
 * interface. showCaptcha initializes the library's shared Captcha instance with a fixed
 * configuration and a listener, then starts validation. The listener logs each event, forwards it
 * to the caller's callback, and destroys the instance on close or when the callback claims an
 * error. Registration and unregistration go through the plugin base's callback helper.
 */
package app.verify;

import android.app.Activity;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import app.yidun.CaptchaStrings;

import logging.Logger;

import app.res2.PluginBase;

public final class CaptchaService implements PluginBase.BaseApi {
    private final String tag = "YidunCaptchaService";

    public interface CaptchaCallback {
        void onClose(Captcha.CloseType closeType);

        /**
         * By default errors are reported as not handled, so the captcha is left open. Override
         * this to return true, and the listener dismisses the dialogs and destroys the instance.
         */
        default boolean onError(int code, String message) {
            return CaptchaCallbackDefaults.onError(this, code, message);
        }

        void onValidated(boolean success, String token);

        final class CaptchaCallbackDefaults {
            public static boolean onError(CaptchaCallback captchaCallback, int code, String message) {
                return false;
            }
        }
    }
    @Override
    public void onRegister() {
        PluginBase.BaseApi.CallbackHelper.onRegister(this);
    }

    @Override
    public void onUnregister() {
        PluginBase.BaseApi.CallbackHelper.onUnregister(this);
    }
    /**
     * The singleton is initialized again on every call, with this call's callback captured by the
     * new listener. validate is called only after init has received the built configuration.
     */
    public final void showCaptcha(Activity activity, final CaptchaCallback callback) {
        final Captcha captcha = Captcha.getInstance();
        captcha.init(buildConfiguration().listener(new CaptchaListener() {
            @Override
            public void onCaptchaShow() {
            }

            @Override
            public void onValidate(String sessionId, String token, String reason) {
                Logger.info(getTag(), "onValidate " + sessionId + ", " + (token == null ? null : "***") + ", " + reason);
                // Success means a non-empty token, so null or "" gives false; the token is still
                // passed on as received. The log line masks any non-null token as ***.
                callback.onValidated(!(token == null || token.length() == 0), token);
            }

            @Override
            public void onError(int code, String message) {
                Logger.info(getTag(), "onError, " + code + ", " + message);
                // Cleanup happens only when the callback returns true. With the default false, the
                // captcha is neither dismissed nor destroyed here.
                if (callback.onError(code, message)) {
                    captcha.dismissAllDialog();
                    captcha.destroy();
                }
            }

            @Override
            public void onClose(Captcha.CloseType closeType) {
                Logger.info(getTag(), "onClose " + (closeType == null ? null : closeType.name()));
                // A null close type is logged but not forwarded to the callback. The instance is
                // destroyed in both cases.
                if (closeType != null) {
                    callback.onClose(closeType);
                }
                captcha.destroy();
            }
        }).build(activity));
        captcha.validate();
    }

    private final CaptchaConfiguration.Builder buildConfiguration() {
        // Allows 7 failed retries, keeps the dialog open on outside taps, turns off the default
        // fallback, and takes the loading text from a string resource.
        return new CaptchaConfiguration.Builder().captchaId(getCaptchaId()).failedMaxRetryCount(7).touchOutsideDisappear(false).useDefaultFallback(false).loadingText(ExtFunctionsKt.getResString(CaptchaStrings.loadingTextId));
    }

    private final String getCaptchaId() {
        return "YOUR_CAPTCHA_ID";
    }

    public final String getTag() {
        return this.tag;
    }
}
