/*
 * Calls AccountHttpService and BlockService against the app server started by the rule. Each call
 * reports through callbacks that fill an AtomicReference, and the test waits on it with
 * server.await. Sign-in calls also fill the LoginStore singleton, and later steps in the same test
 * read uid and token from it. SMS codes come either from a real getSmsCode request or from
 * server.smsCode. Passwords and messages are put in directly through server.state().
 */
package com.netease.android.cloudgame.plugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    /**
     * The rule provides the server and the await, fail, signIn and smsCode helpers.
     */
    @Rule
    public final AppServerRule server = new AppServerRule();

    /**
     * JUnit creates a new test instance for each test, so each test gets its own service.
     */
    private final AccountHttpService service = new AccountHttpService();

    @Test
    public void smsSignInThenUserInfo() throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        // The success callback receives the code the server issued. Any error goes to
        // server::fail.
        service.getSmsCode("86", "13800138000", null, code::set, server::fail);
        server.await(code);
        AtomicReference<String> token = new AtomicReference<>();
        service.loginBySms("86", "13800138000", code.get(), null, token::set, server::fail);
        server.await(token);
        // the session set up as the app does on login (AppCoreManager.onLogin)
        SimpleHttp.getInstance().login(Collections.singletonMap("Authorization", "Bearer " + token.get()),
                LoginStore.getInstance().getEncryptSession());
        LoginStore store = LoginStore.getInstance();
        assertTrue(store.isLoggedIn());
        // After an SMS sign-in, the store holds a full encrypted session as well as the token.
        assertFalse(store.getFullEncrypt().isEmpty());
        assertEquals("13800138000", store.getLastLoginMobile());
        AtomicReference<UserInfoResponse> info = new AtomicReference<>();
        service.fetchUserInfo(info::set, server::fail);
        server.await(info);
        // The uid in the fetched user info must equal the one LoginStore saved at sign-in.
        assertEquals(store.getUid(), info.get().userId);
        assertEquals("13800138000", info.get().phone);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        AtomicReference<Integer> error = new AtomicReference<>();
        // The callbacks swap roles here: a success fails the test, and the error code is captured
        // instead.
        service.loginBySms("86", "13800138000", "000000", null, t -> server.fail(0, t), (c, m) -> error.set(c));
        server.await(error);
        assertEquals(1120, (int) error.get());
    }

    @Test
    public void passwordSignIn() throws Exception {
        AtomicReference<String> first = new AtomicReference<>();
        // The first sign-in, by SMS, creates the account so that a password can then be set on it.
        service.loginBySms("86", "13900139000", server.smsCode("13900139000"), null, first::set, server::fail);
        server.await(first);
        server.state().setPassword(server.state().account("86", "13900139000"), "abc123");

        AtomicReference<UserPwdResponse> pwd = new AtomicReference<>();
        // The answer says whether a password exists and carries the salt, random text, key and iv
        // used to build the form below.
        service.queryUserPwd("86", "13900139000", pwd::set, server::fail);
        server.await(pwd);
        assertTrue(pwd.get().getHasPwd());
        // The form PasswordLoginFragment sends: 3DES of digest(salt + password) + the server's random text.
        String sent = DesUtil.INSTANCE.encrypt(HashUtils.digest(pwd.get().getPwdLoginSalt() + "abc123")
                + pwd.get().getLoginRandomText(), pwd.get().getPwdEncryptKey(), pwd.get().getPwdEncryptIv());
        AtomicReference<String> token = new AtomicReference<>();
        service.loginWithPassword("86", "13900139000", sent, null, token::set, server::fail);
        server.await(token);
        assertEquals(token.get(), LoginStore.getInstance().getToken());
        // Password sign-in issues a new token, different from the SMS one.
        assertFalse(token.get().equals(first.get()));
    }

    @Test
    public void wechatSignInBindsAPhoneFirst() throws Exception {
        ThirdPartyLoginWay wechat = new ThirdPartyLoginWay("wechat", "code", "wx-auth-1");
        AtomicReference<Integer> error = new AtomicReference<>();
        // The credential is not yet tied to a phone, so the sign-in is refused and the error code
        // is captured.
        service.loginByAccount(wechat, t -> server.fail(0, t), (c, m) -> error.set(c));
        server.await(error);
        assertEquals(4100, (int) error.get());

        AtomicReference<String> bound = new AtomicReference<>();
        // Binding with an SMS code signs in and ties the WeChat credential to this phone's
        // account.
        service.bindAndLoginBySms("86", "13700137000", server.smsCode("13700137000"), null, wechat, bound::set, server::fail);
        server.await(bound);
        String uid = LoginStore.getInstance().getUid();
        AtomicReference<String> token = new AtomicReference<>();
        // Signing in again with the same credential must land on the account just bound, so the
        // uid stays the same.
        service.loginByAccount(wechat, token::set, server::fail);
        server.await(token);
        assertEquals(uid, LoginStore.getInstance().getUid());
    }

    @Test
    public void messageCentreUnreadCountFollowsReads() throws Exception {
        String uid = server.signIn("13600136000");
        // The id is kept so that only this message is marked read.
        String first = server.state().pushMessage(uid, "system_msg", "公告", "一").id;
        server.state().pushMessage(uid, "system_msg", "公告", "二");
        assertEquals(2, unreadCount(2));

        // readPushNotify takes no callback, so unreadCount polls until the server reflects the
        // read.
        service.readPushNotify(first);
        assertEquals(1, unreadCount(1));
        // A null id marks all remaining messages read, bringing the count to 0.
        service.readPushNotify(null);
        assertEquals(0, unreadCount(0));
    }

    @Test
    public void blockAndUnblockAUser() throws Exception {
        String other = server.signIn("13500135001");
        // The later sign-in is the current session, so this user blocks the other one.
        server.signIn("13500135000");
        BlockService blocks = new BlockService();
        AtomicReference<Object> done = new AtomicReference<>();
        // postRequest adds the block and submitForm removes it, as the queryFlag checks after each
        // call show.
        blocks.postRequest(other, done::set, server::fail);
        server.await(done);
        assertTrue(blocked(blocks, other));

        AtomicReference<Object> undone = new AtomicReference<>();
        blocks.submitForm(other, undone::set, server::fail);
        server.await(undone);
        assertFalse(blocked(blocks, other));
    }

    private boolean blocked(BlockService blocks, String userId) throws InterruptedException {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // queryFlag takes only a result callback, so an error has no path into this test.
        blocks.queryFlag(userId, answer::set);
        server.await(answer);
        return answer.get();
    }

    /** The unread count, asked again for a while until it is the expected one (reads are sent without an answer). */
    private int unreadCount(int expected) throws InterruptedException {
        // -1 never equals a real count, so the loop always asks at least once.
        int count = -1;
        // The loop stops as soon as the count matches or after 50 requests. Either way the last
        // count is returned, so a mismatch shows up in the caller's assertEquals. For example,
        // right after one read a poll may still return 2, and the next one returns 1 and ends the
        // loop.
        for (int i = 0; i < 50 && count != expected; i++) {
            AtomicReference<AccountHttpService.UnreadCountResponse> answer = new AtomicReference<>();
            service.fetchUnreadCount(answer::set);
            server.await(answer);
            count = answer.get().getUnreadCount();
        }
        return count;
    }
}
