// Stand-in for the maker's quick login SDK (carrier one-pass sign-in). There is no SIM card or
// carrier network here, so every request fails, posted to the main thread, and the app falls back
// to its SMS and password sign-in.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class QuickLogin {
    /** Network type answered when no carrier data network is present. */
    private static final int NETWORK_UNKNOWN = 5;
    private static final String NO_CARRIER = "no carrier network";
    private static QuickLogin instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private QuickLogin() {
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        handler.post(() -> listener.onGetMobileNumberError(null, NO_CARRIER));
    }

    public void onePass(QuickLoginTokenListener listener) {
        handler.post(() -> listener.onGetTokenError(null, NO_CARRIER));
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public int checkNetWork(Context context) {
        return NETWORK_UNKNOWN;
    }
}
