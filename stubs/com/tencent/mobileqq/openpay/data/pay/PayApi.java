// Stand-in for the QQ wallet pay SDK: one pay request.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /** The fields QQ needs to start a payment must all be present. */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(nonce) && timeStamp > 0
                && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType);
    }
}
