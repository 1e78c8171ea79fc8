package com.netease.android.cloudgame.plugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginStore;
import appserver.AppServerRule;

/** Sign-in by SMS code against the stand-in server, then the signed-in user's info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class SignInTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final AccountHttpService service = new AccountHttpService();
    private final AtomicReference<Object> failure = new AtomicReference<>();

    @Test
    public void smsSignInThenUserInfo() throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        service.getSmsCode("86", "13800138000", null, code::set, this::fail);
        await(code);

        AtomicReference<String> token = new AtomicReference<>();
        service.loginBySms("86", "13800138000", code.get(), null, token::set, this::fail);
        await(token);
        LoginStore store = LoginStore.getInstance();
        assertTrue(store.isLoggedIn());
        assertEquals(token.get(), store.getToken());
        assertFalse(store.getFullEncrypt().isEmpty());

        // What the app does on login (AppCoreManager.onLogin): the session's headers and codec.
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + store.getToken()),
                store.getEncryptSession());
        AtomicReference<UserInfoResponse> info = new AtomicReference<>();
        service.fetchUserInfo(info::set, this::fail);
        await(info);
        assertEquals(store.getUid(), info.get().userId);
        assertEquals("13800138000", info.get().phone);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        AtomicReference<Integer> error = new AtomicReference<>();
        service.loginBySms("86", "13800138000", "000000", null, t -> failure.set(t), (c, m) -> error.set(c));
        await(error);
        assertEquals(1120, (int) error.get());
    }

    private void fail(int code, String msg) {
        failure.set(code + " " + msg);
    }

    private void await(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, failure.get());
        assertNotNull(result.get());
    }
}
