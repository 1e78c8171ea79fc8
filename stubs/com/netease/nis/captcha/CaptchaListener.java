// Stand-in for the maker's captcha SDK: the listener a captcha check reports to.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onCaptchaShow();

    void onValidate(String sessionId, String token, String reason);

    void onError(int code, String message);

    void onClose(Captcha.CloseType closeType);
}
