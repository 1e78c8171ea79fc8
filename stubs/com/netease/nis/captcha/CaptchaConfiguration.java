// Stand-in for the maker's captcha SDK: the configuration of one captcha check.
package com.netease.nis.captcha;

import android.content.Context;

public final class CaptchaConfiguration {
    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
    }

    public static final class Builder {
        private String captchaId;
        private CaptchaListener listener;
        private int failedMaxRetryCount;
        private boolean touchOutsideDisappear = true;
        private boolean useDefaultFallback = true;
        private String loadingText;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder failedMaxRetryCount(int count) {
            this.failedMaxRetryCount = count;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        public Builder useDefaultFallback(boolean useDefaultFallback) {
            this.useDefaultFallback = useDefaultFallback;
            return this;
        }

        public Builder loadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
