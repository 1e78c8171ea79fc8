package com.netease.android.cloudgame.plugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.account.data.ThirdPartyLoginWay;
import com.netease.android.cloudgame.plugin.account.data.UserPwdResponse;
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.DesUtil;
import com.netease.android.cloudgame.utils.HashUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.login.LoginStore;
import appserver.AppServerRule;

/**
 * Sign-in by SMS code, by password and by a WeChat credential bound to a phone, against the stand-in server;
 * then the signed-in user's info, the message centre's unread count and blocking a user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class AccountJobsTest {
    @Rule
    public final AppServerRule server = new AppServerRule();

    private final AccountHttpService service = new AccountHttpService();
    private final AtomicReference<Object> failure = new AtomicReference<>();

    @Test
    public void smsSignInThenUserInfo() throws Exception {
        signIn("13800138000");
        LoginStore store = LoginStore.getInstance();
        assertTrue(store.isLoggedIn());
        assertFalse(store.getFullEncrypt().isEmpty());
        assertEquals("13800138000", store.getLastLoginMobile());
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

    @Test
    public void passwordSignIn() throws Exception {
        AtomicReference<String> first = new AtomicReference<>();
        service.loginBySms("86", "13900139000", smsCode("13900139000"), null, first::set, this::fail);
        await(first);
        server.state().setPassword(server.state().account("86", "13900139000"), "abc123");

        AtomicReference<UserPwdResponse> pwd = new AtomicReference<>();
        service.queryUserPwd("86", "13900139000", pwd::set, this::fail);
        await(pwd);
        assertTrue(pwd.get().getHasPwd());
        // The form PasswordLoginFragment sends: 3DES of digest(salt + password) + the server's random text.
        String sent = DesUtil.INSTANCE.encrypt(HashUtils.digest(pwd.get().getPwdLoginSalt() + "abc123")
                + pwd.get().getLoginRandomText(), pwd.get().getPwdEncryptKey(), pwd.get().getPwdEncryptIv());
        AtomicReference<String> token = new AtomicReference<>();
        service.loginWithPassword("86", "13900139000", sent, null, token::set, this::fail);
        await(token);
        assertEquals(token.get(), LoginStore.getInstance().getToken());
        assertFalse(token.get().equals(first.get()));
    }

    @Test
    public void wechatSignInBindsAPhoneFirst() throws Exception {
        ThirdPartyLoginWay wechat = new ThirdPartyLoginWay("wechat", "code", "wx-auth-1");
        AtomicReference<Integer> error = new AtomicReference<>();
        service.loginByAccount(wechat, t -> failure.set(t), (c, m) -> error.set(c));
        await(error);
        assertEquals(4100, (int) error.get());

        AtomicReference<String> bound = new AtomicReference<>();
        service.bindAndLoginBySms("86", "13700137000", smsCode("13700137000"), null, wechat, bound::set, this::fail);
        await(bound);
        String uid = LoginStore.getInstance().getUid();
        AtomicReference<String> token = new AtomicReference<>();
        service.loginByAccount(wechat, token::set, this::fail);
        await(token);
        assertEquals(uid, LoginStore.getInstance().getUid());
    }

    @Test
    public void messageCentreUnreadCountFollowsReads() throws Exception {
        signIn("13600136000");
        String uid = LoginStore.getInstance().getUid();
        String first = server.state().pushMessage(uid, "system_msg", "公告", "一").id;
        server.state().pushMessage(uid, "system_msg", "公告", "二");
        assertEquals(2, unreadCount(2));

        service.readPushNotify(first);
        assertEquals(1, unreadCount(1));
        service.readPushNotify(null);
        assertEquals(0, unreadCount(0));
    }

    @Test
    public void blockAndUnblockAUser() throws Exception {
        signIn("13500135001");
        String other = LoginStore.getInstance().getUid();
        signIn("13500135000");
        BlockService blocks = new BlockService();
        AtomicReference<Object> done = new AtomicReference<>();
        blocks.postRequest(other, done::set, this::fail);
        await(done);
        assertTrue(blocked(blocks, other));

        AtomicReference<Object> undone = new AtomicReference<>();
        blocks.submitForm(other, undone::set, this::fail);
        await(undone);
        assertFalse(blocked(blocks, other));
    }

    private boolean blocked(BlockService blocks, String userId) throws InterruptedException {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        blocks.queryFlag(userId, answer::set);
        await(answer);
        return answer.get();
    }

    /** The unread count, asked again for a while until it is the expected one (reads are sent without an answer). */
    private int unreadCount(int expected) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 50 && count != expected; i++) {
            AtomicReference<AccountHttpService.UnreadCountResponse> answer = new AtomicReference<>();
            service.fetchUnreadCount(answer::set);
            await(answer);
            count = answer.get().getUnreadCount();
        }
        return count;
    }

    /** Signs in by SMS code and sets the session up as the app does on login (AppCoreManager.onLogin). */
    private void signIn(String phone) throws InterruptedException {
        AtomicReference<String> token = new AtomicReference<>();
        service.loginBySms("86", phone, smsCode(phone), null, token::set, this::fail);
        await(token);
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + token.get()),
                LoginStore.getInstance().getEncryptSession());
    }

    private String smsCode(String phone) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        service.getSmsCode("86", phone, null, code::set, this::fail);
        await(code);
        return code.get();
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
