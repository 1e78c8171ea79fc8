// Stand-in for the maker's captcha SDK. There is no captcha page or person to solve it here:
// validate() shows nothing and passes the check with a fresh random token, then closes with
// VERIFY_SUCCESS_CLOSE, all posted to the main thread as the SDK's dialog would report.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class Captcha {
    public enum CloseType {
        USER_CLOSE,
        VERIFY_SUCCESS_CLOSE
    }

    private static final Captcha instance = new Captcha();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptchaConfiguration configuration;

    private Captcha() {
    }

    public static Captcha getInstance() {
        return instance;
    }

    public void init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void validate() {
        CaptchaConfiguration config = configuration;
        if (config == null || config.listener == null) {
            return;
        }
        CaptchaListener listener = config.listener;
        handler.post(() -> {
            listener.onCaptchaShow();
            listener.onValidate(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "");
            listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        });
    }

    public void dismissAllDialog() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        configuration = null;
    }
}
