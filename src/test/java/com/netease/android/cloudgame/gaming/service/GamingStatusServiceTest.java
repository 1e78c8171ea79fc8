package com.netease.android.cloudgame.gaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginStore;
import appserver.AppServerRule;

/** The start chain's check of a game already playing (job 45): the playing info comes from the server's sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class GamingStatusServiceTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    @Test
    public void runningSessionIsPlayingAndEndedOneClearsIt() throws Exception {
        String uid = signIn("13800138011");
        server.state().putSession(uid, "g0", "stopped");
        server.state().putSession(uid, "g1", "running");
        GamingStatusService service = new GamingStatusService();

        service.fetchGameStatus();
        GameSessionInfo playing = awaitPlaying(service, true);
        assertEquals("g1", playing.gameCode);
        assertEquals(playing, service.getNotifications().getValue());

        server.state().endSession(uid, "g1");
        service.fetchGameStatus();
        assertNull(awaitPlaying(service, false));
    }

    private GameSessionInfo awaitPlaying(GamingStatusService service, boolean present) throws InterruptedException {
        long end = System.currentTimeMillis() + 3_000;
        while ((service.getPlayingInfo().getValue() != null) != present && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return service.getPlayingInfo().getValue();
    }

    private String signIn(String phone) throws InterruptedException {
        AccountHttpService account = new AccountHttpService();
        AtomicReference<String> code = new AtomicReference<>();
        account.getSmsCode("86", phone, null, code::set, null);
        await(code);
        AtomicReference<String> token = new AtomicReference<>();
        account.loginBySms("86", phone, code.get(), null, token::set, null);
        await(token);
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + token.get()),
                LoginStore.getInstance().getEncryptSession());
        return LoginStore.getInstance().getUid();
    }

    private void await(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 3_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
