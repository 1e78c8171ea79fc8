// Stand-in for the QQ wallet pay SDK. No QQ wallet runs here: QQ counts as installed only when
// its package is on the device, a request is never carried out, and a returning intent is
// answered as a failed payment, so nothing counts as paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** retCode of a payment that did not go through. */
    private static final int PAY_FAILED = -2;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return isMobileQQInstalled();
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = PAY_FAILED;
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
