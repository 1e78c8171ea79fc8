/*
 * Forwards quick-login calls to the QuickLogin instance returned by the plugin's
 * computeMobileRemainTime. Each method fetches that instance anew. When it is null, the method
 * does nothing or returns a fixed fallback instead of calling the library.
 */
package app.verify;

import android.content.Context;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import yidun.YidunPlugin;

import app.res2.PluginBase;

public final class QuickLoginService implements PluginBase.BaseApi {
    @Override
    public void onRegister() {
        PluginBase.BaseApi.CallbackHelper.onRegister(this);
    }

    @Override
    public void onUnregister() {
        PluginBase.BaseApi.CallbackHelper.onUnregister(this);
    }
    /**
     * When no instance exists, the listener is never invoked, so the caller gets no callback at
     * all. The same holds for requestOnePass.
     */
    public final void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        QuickLogin quickLogin = YidunPlugin.getInstance().computeMobileRemainTime();
        if (quickLogin != null) {
            quickLogin.prefetchMobileNumber(listener);
        }
    }

    public final void requestOnePass(QuickLoginTokenListener listener) {
        QuickLogin quickLogin = YidunPlugin.getInstance().computeMobileRemainTime();
        if (quickLogin != null) {
            quickLogin.onePass(listener);
        }
    }

    /**
     * Returns false when no instance exists, the same answer as an invalid pre-login result.
     */
    public final boolean isPreLoginValid() {
        QuickLogin quickLogin = YidunPlugin.getInstance().computeMobileRemainTime();
        if (quickLogin == null) {
            return false;
        }
        return quickLogin.isPreLoginResultValid();
    }

    /**
     * Returns 5 when no instance exists; otherwise returns whatever checkNetWork reports for the
     * given context.
     */
    public final int checkNetwork(Context context) {
        QuickLogin quickLogin = YidunPlugin.getInstance().computeMobileRemainTime();
        if (quickLogin == null) {
            return 5;
        }
        return quickLogin.checkNetWork(context);
    }
}
