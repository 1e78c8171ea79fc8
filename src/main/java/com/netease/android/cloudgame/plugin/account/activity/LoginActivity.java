/*
 * Hosts the login screen and reports back how it ended. onCreate keeps the caller's callback id
 * from the intent and subscribes this activity to the global event bus. A "login_success" event
 * sets the success flag and closes the screen. onDestroy then posts a LoginResult with that flag
 * and id before unsubscribing, so leaving without logging in also posts a result, with false.
 */
package com.netease.android.cloudgame.plugin.account.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.utils.ScreenUtils;

import events.LoginSuccessEvent;
import app.login2.LoginResult;

import app.device.CustomizeSettings;

@Route(path = "/account/LoginActivity")
public final class LoginActivity extends BaseActivity {

    /**
     * Id taken from the "Callback_Id" extra, 0 when the extra is absent; it is sent back in the
     * LoginResult so the caller can match the result to its request.
     */
    private long callbackId;
    private boolean loginSuccess;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_login);

        getWindow().getDecorView().setSystemUiVisibility(getImmersiveUiFlags());
        ScreenUtils.setLightStatusBar(this, true);
        ScreenUtils.setStatusBarColor(this, 0);

        callbackId = getIntent().getLongExtra("Callback_Id", 0);

        // Loads the sign-in check settings the login pages read; clearFirst keeps its default, false.
        CustomizeSettings.INSTANCE.fetchGroupSettings("yidun_signin_validate", false);
        EventBuses.globalBus.register(this);
    }

    /**
     * ORs the layout-stable and layout-fullscreen flags into the current flags, so content is laid
     * out behind the status bar and flags already set are kept.
     */
    private int getImmersiveUiFlags() {
        return getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted before unregistering; loginSuccess is still false unless the success handler ran
        // first.
        EventBuses.globalBus.post(new LoginResult(loginSuccess, callbackId));
        EventBuses.globalBus.unregister(this);
    }

    @Subscribe("login_success")
    public void on(LoginSuccessEvent event) {
        loginSuccess = true;
        finish();
    }
}
