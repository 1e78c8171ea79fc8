// Stand-in for the app's own server: sign-in and the signed-in user. No SMS gateway exists here, so
// the code that the server issues to a phone comes back in the answer to the send request (the app
// fills it in, as it does with a code handed to it). Every account is unpaid: no VIP, no paid or
// free time.
//
//   GET  /api/v1/country-codes                                  -> [{code, name}] the phones it serves
//   POST /api/v1/sms-codes          {ct_code, phone}             -> {sms_code}; again within 60 s: 1125
//   POST /api/v1/sms-codes/verify   {ct_code, phone, sms_code}   -> {redirect_url}: the web page where the phone's new
//        password is put in (set-password page); uses the code up; a wrong code: 400
//   POST /api/v1/register-check     {ct_code, phone}             -> {registered, need_verify, need_agree}
//   GET  /api/v1/pwd-info           ?ct_code&phone               -> {is_registered, has_pwd, user_pwd_login_salt,
//                                                                    pwd_encrypt_key, login_iv, login_random_text}
//   POST /api/v1/login/sms          {ct_code, phone, sms_code}   -> {uid, token, encrypt, register_time, is_new_user}
//   POST /api/v1/login/password     {ct_code, phone, password}   -> the same; password is 3DES (CBC, PKCS5; key
//        and IV from pwd-info) of digest(salt + password) + login_random_text, as Base64
//   POST /api/v1/login/third-party {platform, auth_type, data}   -> the login answer when this WeChat/QQ credential is
//        bound to an account, else 4100 (bind a phone first). No WeChat or QQ server here: the credential is the identity.
//   POST /api/v1/login/third-party/bind {ct_code, phone, sms_code, platform, auth_type, data} -> binds it, the login answer
//   POST /api/v1/login/one-pass {token, access_code}            -> 4200: no carrier checks a number here
//   POST /api/v2/logout                                          -> {} and the token stops working
//   GET  /api/v2/users/@me (or /user)                            -> the user's info (UserInfoResponse); with a running
//        game session, that game as game_playing and the game gateway as gateway_url
//   POST|PUT|PATCH /api/v2/users/@me {parent_ctrl_switch, personal_recommend_switch, chat_room_text_color} -> the user's info
//   POST /api/v2/push/state {user_id, state}                   -> {}; keeps the user's device push state
//   POST /api/v2/personal_information/product_link {link_data} -> {redirect_url}: the page (GET from this server) that
//        lists the personal information the app sent
//   POST /api/v2/users/@me/password {password}                   -> {} (what the set-password page sends)
//   GET  /api/v2/users/@me/pc-free-time                          -> {description, records: [{name, expire_date, time_left}]}
//   POST /api/v2/users/@me/realname-info {name, id_card_num}     -> {}, the user then is_real_named; no identity register here: a name and an
//        18-character resident ID whose check character matches pass, anything else is 400
//   GET  /api/v2/users/@me/switches                            -> {private_chat_switch, unlock_cloud_pc_high_yuan: 0}
//   GET  /api/v2/users/@me/config?keys=a,b                      -> {a: value, ...} for the keys the user has
//   GET  /api/v2/users/@me/ab-test-hit                          -> {hit}: 2 for an account older than a day, else
//        1 or 0 by the uid's last digit (odd / even)
//   GET  /api/v2/auth-token                                     -> {token}, a fresh one-time token
//   GET  /api/v2/live-setting                                   -> {yunxin_app_key} from the "live" settings
//   GET  /api/v2/vip-daily-status                               -> {status: 0, valid_date_list: [], recharge: {valid_day_count: 0}}:
//        no account has a VIP daily card
//   GET  /api/v2/vip-daily-cards                                -> [] (the days the daily cards are set for: none)
//   POST /api/v2/vip-daily-cards    {reward_id, dates}          -> 400: no daily card waits for its days
//   GET  /api/v2/user-lock-status/<key>                         -> {lock_status: 0}: nothing is unlocked without pay
//   GET  /api/v2/nickname-check?nickname                        -> {can_sign}: no other account has that nickname
// A signed-in call sends "Authorization: Bearer <token>".
package appserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AccountPaths {
    /** The calling codes whose phones can sign in. */
    private static final String[][] COUNTRY_CODES = {
            {"86", "中国"}, {"852", "中国香港"}, {"853", "中国澳门"}, {"886", "中国台湾"}, {"1", "美国"},
            {"81", "日本"}, {"82", "韩国"}, {"65", "新加坡"}, {"60", "马来西亚"}, {"44", "英国"}};

    private AccountPaths() {
    }

    static void register() {
        AppServer.route("GET", "/api/*/country-codes", call -> {
            java.util.List<Object> codes = new java.util.ArrayList<>();
            for (String[] c : COUNTRY_CODES) {
                codes.add(AppServer.obj("code", c[0], "name", c[1]));
            }
            return codes;
        });

        AppServer.route("POST", "/api/*/sms-codes", call -> {
            String code = call.state.issueSmsCode(call.need("ct_code"), call.need("phone"), System.currentTimeMillis());
            if (code == null) {
                throw new AppServer.ApiError(400, 1125, "验证码发送太频繁，请稍后再试");
            }
            return AppServer.obj("sms_code", code);
        });

        AppServer.route("POST", "/api/*/sms-codes/verify", call -> {
            if (!call.state.useSmsCode(call.need("ct_code"), call.need("phone"), call.need("sms_code"), System.currentTimeMillis())) {
                throw new AppServer.ApiError(400, 400, "验证码错误");
            }
            return AppServer.obj("redirect_url", System.getProperty(AppServer.BASE_URL_PROPERTY, "")
                    + "/h5/#/setpassword?ct_code=" + call.need("ct_code") + "&phone=" + call.need("phone"));
        });

        AppServer.route("POST", "/api/*/register-check", call -> {
            boolean registered = call.state.account(call.need("ct_code"), call.need("phone")) != null;
            return AppServer.obj("registered", registered, "need_verify", false, "need_agree", !registered);
        });

        AppServer.route("GET", "/api/*/pwd-info", call -> {
            String ctCode = call.need("ct_code");
            String phone = call.need("phone");
            State.Account account = call.state.account(ctCode, phone);
            if (account == null) {
                return AppServer.obj("is_registered", false, "has_pwd", false);
            }
            State.PwdChallenge challenge = call.state.newPwdChallenge(ctCode, phone);
            return AppServer.obj("is_registered", true, "has_pwd", account.hasPassword(), "ignore_pwd_popup", false,
                    "user_pwd_login_salt", account.pwdSalt, "pwd_encrypt_key", challenge.key,
                    "login_iv", challenge.iv, "login_random_text", challenge.randomText);
        });

        AppServer.route("POST", "/api/*/login/sms", call -> {
            String ctCode = call.need("ct_code");
            String phone = call.need("phone");
            long now = System.currentTimeMillis();
            if (!call.state.useSmsCode(ctCode, phone, call.need("sms_code"), now)) {
                throw new AppServer.ApiError(400, 1120, "验证码错误或已过期");
            }
            boolean isNew = call.state.account(ctCode, phone) == null;
            return loginAnswer(call.state, call.state.accountOrRegister(ctCode, phone, now), isNew);
        });

        AppServer.route("POST", "/api/*/login/password", call -> {
            String ctCode = call.need("ct_code");
            String phone = call.need("phone");
            String sent = call.need("password");
            State.PwdChallenge challenge = call.state.takePwdChallenge(ctCode, phone);
            State.Account account = call.state.account(ctCode, phone);
            if (account == null || !account.hasPassword()) {
                throw new AppServer.ApiError(400, 33515, "账号未设置密码");
            }
            if (challenge == null) {
                throw new AppServer.ApiError(400, 400, "登录已失效，请重试");
            }
            if (!(account.pwdDigest + challenge.randomText).equals(decrypt3des(sent, challenge))) {
                throw new AppServer.ApiError(400, 33512, "密码错误");
            }
            return loginAnswer(call.state, account, false);
        });

        AppServer.route("POST", "/api/*/login/one-pass", call -> {
            throw new AppServer.ApiError(400, 4200, "本机号码校验失败，请使用验证码登录");
        });

        AppServer.route("POST", "/api/*/login/third-party", call -> {
            State.Account account = call.state.boundAccount(thirdParty(call));
            if (account == null) {
                throw new AppServer.ApiError(400, 4100, "请先绑定手机号");
            }
            return loginAnswer(call.state, account, false);
        });

        AppServer.route("POST", "/api/*/login/third-party/bind", call -> {
            String thirdParty = thirdParty(call);
            String ctCode = call.need("ct_code");
            String phone = call.need("phone");
            long now = System.currentTimeMillis();
            if (!call.state.useSmsCode(ctCode, phone, call.need("sms_code"), now)) {
                throw new AppServer.ApiError(400, 1120, "验证码错误或已过期");
            }
            boolean isNew = call.state.account(ctCode, phone) == null;
            State.Account account = call.state.accountOrRegister(ctCode, phone, now);
            call.state.bind(thirdParty, account);
            return loginAnswer(call.state, account, isNew);
        });

        AppServer.route("POST", "/api/*/logout", call -> {
            call.user();
            call.state.closeSession(call.session().token);
            return null;
        });

        AppServer.route("GET", "/api/*/users/@me", AccountPaths::userInfo);
        AppServer.route("GET", "/api/*/user", AccountPaths::userInfo);
        for (String method : new String[]{"POST", "PUT", "PATCH"}) {
            AppServer.route(method, "/api/*/users/@me", call -> {
                State.Account user = call.user();
                synchronized (call.state) {
                    if (call.has("parent_ctrl_switch")) {
                        user.parentControlSwitch = call.flag("parent_ctrl_switch");
                    }
                    if (call.has("personal_recommend_switch")) {
                        user.personalRecommendSwitch = call.flag("personal_recommend_switch");
                    }
                    if (call.has("chat_room_text_color")) {
                        user.chatRoomTextColor = call.param("chat_room_text_color");
                    }
                }
                return userInfo(call);
            });
        }

        AppServer.route("POST", "/api/*/personal_information/product_link", call -> {
            call.user();
            synchronized (call.state) {
                String token = call.state.randomHex(16);
                call.state.linkedInfo.put(token, call.raw("link_data"));
                return AppServer.obj("redirect_url", System.getProperty(AppServer.BASE_URL_PROPERTY, "") + "/personal_information/" + token);
            }
        });
        AppServer.route("GET", "/personal_information/*", call -> {
            synchronized (call.state) {
                if (!call.state.linkedInfo.containsKey(call.args.get(0))) {
                    throw new AppServer.ApiError(404, 404, "页面不存在");
                }
                return call.state.linkedInfo.get(call.args.get(0));
            }
        });

        AppServer.route("GET", "/api/*/users/@me/switches", call ->
                AppServer.obj("private_chat_switch", call.user().privateChatSwitch, "unlock_cloud_pc_high_yuan", 0));

        AppServer.route("GET", "/api/*/users/@me/config", call -> {
            State.Account user = call.user();
            java.util.Map<String, Object> values = AppServer.obj();
            synchronized (call.state) {
                for (String key : call.need("keys").split(",")) {
                    if (user.config.containsKey(key)) {
                        values.put(key, user.config.get(key));
                    }
                }
            }
            return values;
        });

        AppServer.route("GET", "/api/*/users/@me/ab-test-hit", call -> {
            State.Account user = call.user();
            boolean isNew = System.currentTimeMillis() / 1000 - user.registerTime < 24 * 3600;
            int last = user.uid.charAt(user.uid.length() - 1) - '0';
            return AppServer.obj("hit", isNew ? last % 2 : 2);
        });

        AppServer.route("GET", "/api/*/vip-daily-cards", call -> {
            call.user();
            return new java.util.ArrayList<>();
        });
        AppServer.route("POST", "/api/*/vip-daily-cards", call -> {
            call.user();
            throw new AppServer.ApiError(400, 400, "没有待选日期的日卡");
        });
        AppServer.route("GET", "/api/*/vip-daily-status", call -> {
            call.user();
            return AppServer.obj("status", 0, "tip", "", "valid_date_list", new java.util.ArrayList<>(),
                    "recharge", AppServer.obj("valid_day_count", 0));
        });

        // Every account is unpaid: no VIP minutes, no WeChat reward taken.
        AppServer.route("GET", "/api/*/start-game-vip-config", call -> {
            call.user();
            return AppServer.obj("user_in_gray", false, "vip_ultimate_daily_minutes", 0);
        });

        AppServer.route("GET", "/api/*/wechat-bind-reward", call -> {
            call.user();
            return AppServer.obj("has_accept", false);
        });

        AppServer.route("GET", "/api/*/user-lock-status/*", call -> {
            call.user();
            return AppServer.obj("lock_status", 0);
        });

        AppServer.route("GET", "/api/*/nickname-check", call -> {
            State.Account me = call.user();
            String nickname = call.need("nickname");
            return AppServer.obj("can_sign", call.state.nicknameFree(nickname, me));
        });

        AppServer.route("GET", "/api/*/users/@me/pc-free-time", call -> AppServer.obj("description", "PC 免费时长按到期先后使用",
                "records", call.state.pcFreeTime.getOrDefault(call.user().uid, new java.util.ArrayList<>())));

        AppServer.route("GET", "/api/*/auth-token", call -> {
            call.user();
            return AppServer.obj("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        });

        AppServer.route("GET", "/api/*/live-setting", call ->
                AppServer.obj("yunxin_app_key", call.state.setting("live", "yunxin_app_key")));

        AppServer.route("POST", "/api/*/push/state", call -> {
            call.user().pushState = Integer.parseInt(call.need("state"));
            return null;
        });
        AppServer.route("POST", "/api/*/users/@me/password", call -> {
            String password = call.need("password");
            if (password.length() < 6) {
                throw new AppServer.ApiError(400, 400, "密码至少 6 位");
            }
            call.state.setPassword(call.user(), password);
            return null;
        });

        AppServer.route("POST", "/api/*/users/@me/realname-info", call -> {
            call.user();
            if (call.need("name").trim().isEmpty() || !validIdCard(call.need("id_card_num"))) {
                throw new AppServer.ApiError(400, 400, "姓名或身份证号不正确");
            }
            synchronized (call.state) {
                call.user().realNamed = true;
            }
            return AppServer.obj();
        });
    }

    /** An 18-character resident ID: 17 digits and the check character of their weighted sum. */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String thirdParty(AppServer.Call call) {
        return call.need("platform") + ":" + call.need("auth_type") + ":" + call.need("data");
    }

    private static Object loginAnswer(State state, State.Account account, boolean isNew) {
        State.Session session = state.openSession(account);
        return AppServer.obj("uid", account.uid, "token", session.token, "encrypt", session.encrypt,
                "register_time", account.registerTime, "is_new_user", isNew);
    }

    private static Object userInfo(AppServer.Call call) {
        State.Account user = call.user();
        synchronized (call.state) {
            java.util.Map<String, Object> playing = null; // the account's running game session, on this machine's gateway
            for (java.util.Map<String, Object> session : call.state.sessions(user.uid)) {
                if (playing == null && "running".equals(session.get("status"))) {
                    playing = new java.util.LinkedHashMap<>(session);
                }
            }
            return AppServer.obj("user_id", user.uid, "ct_code", user.ctCode, "phone", user.phone, "nickname", user.nickname,
                    "avatar", user.avatar, "register_time", user.registerTime,
                    "parent_control_switch", user.parentControlSwitch,
                    "personal_recommend_switch", user.personalRecommendSwitch,
                    "chat_room_text_color", user.chatRoomTextColor,
                    "yunxin_im_account", AppServer.obj("account_id", "yx" + user.uid, "token", user.imToken),
                    "is_vip", false, "vip_type", 0, "free_time_left", user.freeTimeLeft, "pc_vip_time_left", 0,
                    "pc_free_time_left", user.pcFreeTimeLeft, "pc_free_time_left_this_week", user.pcFreeTimeLeftThisWeek,
                    "pc_free_time_left_last_week", user.pcFreeTimeLeftLastWeek, "is_pc_pay_user", false, "notify_new_gift", user.notifyNewGift,
                    "user_level", call.state.level(user), "growth_value", user.growthValue, "is_real_named", user.realNamed,
                    "game_playing", playing, "gateway_url", playing == null ? null : GameGateway.url());
        }
    }

    /** The app's password form: 3DES (CBC, PKCS5) with the challenge's key and the IV's 8 bytes, as Base64. */
    private static String decrypt3des(String base64, State.PwdChallenge challenge) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(challenge.key.getBytes(StandardCharsets.UTF_8), "DESede"),
                    new IvParameterSpec(ByteBuffer.allocate(8).putLong(challenge.iv).array()));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
