/*
 * Holds immutable payment request parameters whose type selects which other field must be present,
 * and isValid checks that match.
 */
package app.pay;

import android.text.TextUtils;

public final class PayParams {
    public final String type;
    /**
     * H5支付地址
     */
    public final String h5Url;
    /**
     * 支付宝参数
     */
    public final String aliPayInfo;
    public final String extra;

    public PayParams(String type, String h5Url, String aliPayInfo, String extra) {
        this.type = type;
        this.h5Url = h5Url;
        this.aliPayInfo = aliPayInfo;
        this.extra = extra;
    }

    /**
     * Null or empty type is invalid; auth and info need nothing else; payH5 needs h5Url and payAli
     * needs aliPayInfo; any other type fails. For example, type payAli with an empty aliPayInfo
     * returns false. extra is never checked.
     */
    public boolean isValid() {
        // Checked first because a switch on a null string throws NullPointerException.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        boolean result = true;
        switch (type) {
            case "auth":
            case "info":
                result = true;
                break;
            case "payH5":
                result = !TextUtils.isEmpty(h5Url);
                break;
            case "payAli":
                result = !TextUtils.isEmpty(aliPayInfo);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
