/*
 * Keeps the login state in a SharedPreferences file, one per environment, behind a lazily created
 * singleton. Login data is saved and cleared as a group of string keys committed synchronously.
 * isLoggedIn needs both a UID and a TOKEN, and its answer chooses the v1 or v2 prefix in toApiPath
 * and getApiPrefix. The stored encryption key feeds a reused MessageCodec, and the UID chooses the
 * log folder used when XLog is set up.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.MessageCodec;
import com.netease.android.cloudgame.utils.StorageUtil;

import java.io.File;

import logging.Logger;

public final class LoginStore {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile LoginStore instance = null;
    private SharedPreferences prefs = null;

    private MessageCodec encryptSession = null;

    private LoginStore(Context context) {
        if (context == null) {
            return;
        }
        // Dev and other environments keep separate preference files, so a login does not carry
        // over between them.
        if (ApiUrls.current.isDevEnv()) {
            prefs = context.getSharedPreferences("ENHANCE_PUSH_PERSISTENCE_DEV",
                    Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences("ENHANCE_PUSH_PERSISTENCE",
                    Context.MODE_MULTI_PROCESS);
        }
    }

    // Logged-in users are routed to the v2 API, everyone else to v1
    public static String toApiPath(String apiPath) {
        // Example while logged in: "/api/v1/game" becomes "/api/v2/game" and "game" becomes
        // "/api/v2/game". Logged out, the same rules map toward v1. String.replace changes every
        // occurrence of the prefix, not just the leading one.
        if (getInstance().isLoggedIn()) {
            if (apiPath.startsWith("/api/v2/")) {
                // nop
            } else if (apiPath.startsWith("/api/v1/")) {
                apiPath = apiPath.replace("/api/v1/", "/api/v2/");
            } else {
                apiPath = "/api/v2/" + apiPath;
            }
        } else {
            if (apiPath.startsWith("/api/v1/")) {
                // nop
            } else if (apiPath.startsWith("/api/v2/")) {
                apiPath = apiPath.replace("/api/v2/", "/api/v1/");
            } else {
                apiPath = "/api/v1/" + apiPath;
            }
        }
        return apiPath;
    }

    public static String getApiPrefix() {
        if (getInstance().isLoggedIn()) {
            return "/api/v2/";
        }
        return "/api/v1/";
    }

    @Deprecated
    private String getLegacyEid() {
        return prefs.getString("EID", "");
    }

    public static LoginStore getInstance() {
        if (instance == null) {
            synchronized (LoginStore.class) {
                if (instance == null) {
                    instance = new LoginStore(CGApp.INSTANCE.getApplication());
                }
            }
        }
        return instance;
    }

    public static String getUidSuffix() {
        String uid = LoginStore.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            // Takes the last two characters of the UID, e.g. "123456" gives "56"; an empty UID
            // gives "".
            return uid.substring(uid.length() - 2);
        }

        return "";
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final String getToken() {
        return prefs.getString("TOKEN", "");
    }

    public final String getUid() {
        return prefs.getString("UID", "");
    }

    public final String getFullEncrypt() {
        // Falls back to the older EID key when Full_Encrypt is empty. saveLoginInfo never writes
        // EID, so only data stored earlier can supply this fallback.
        String eid = prefs.getString("Full_Encrypt", "");
        if (TextUtils.isEmpty(eid)) {
            eid = getLegacyEid();
        }
        return eid;
    }

    public final String getLastLoginMobile() {
        return prefs.getString("Last_Login_Mobile", "");
    }

    public final String getRegisterTime() {
        return prefs.getString("REGISTER_TIME", "");
    }

    public final MessageCodec getEncryptSession() {
        String eid = getFullEncrypt();
        if (TextUtils.isEmpty(eid)) {
            return null;
        }

        // One codec is reused across calls and rekeyed on each call, so a changed key takes effect
        // on the next call. When no key is stored, the method returns null.
        if (encryptSession == null) {
            encryptSession = new MessageCodec();
        }
        encryptSession.setKey(eid);
        return encryptSession;
    }

    @SuppressLint("ApplySharedPref")
    public void putString(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, but the calling
        // thread blocks until then.
        prefs.edit().putString(key, value).commit();
    }

    public void initXLog() {
        try {
            String channelName = ApkChannelUtil.getChannel();
            String logPrefix = TextUtils.isEmpty(channelName) ? "CloudGame" : "CloudGame_" + channelName;
            File logDir;

            String uid = getUid();
            // A logged-in user gets a per-user log folder and anyone else gets the shared one. If
            // neither folder can be found, logging is not initialised.
            if (!TextUtils.isEmpty(uid)) {
                logDir = StorageUtil.INSTANCE.getUserLogDir(uid, true);
            } else {
                logDir = StorageUtil.INSTANCE.getLogDir(true);
            }

            if (logDir == null) {
                Log.e("NCG XLog init fail", "path not found");
                return;
            }

            Logger.debug = CGApp.INSTANCE.getAppInfo().isDebug();
            Logger.tag = "[" + CGApp.INSTANCE.getAppInfo().getVersionName() + "]NCG";

            Context context = CGApp.INSTANCE.getApplication();
            Logger.init(context.getFilesDir().getAbsolutePath() + "/xlog/", logDir.getAbsolutePath(),
                    logPrefix);
        } catch (Throwable ignore) {
            Log.e("XLog XLog init fail",":" + Log.getStackTraceString(ignore));
        }
    }


    public final boolean isLoggedIn() {
        return !isLoginInfoMissing();
    }

    @SuppressLint("ApplySharedPref")
    public final void saveLoginInfo(Bundle data) {
        if (data == null) {
            return;
        }
        prefs.edit()
                .putString("UID", data.getString("UID", ""))
                .putString("TOKEN", data.getString("TOKEN", ""))
                .putString("Full_Encrypt", data.getString("Full_Encrypt", ""))
                .putString("REGISTER_TIME", data.getString("REGISTER_TIME", ""))
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    public final void clearLoginInfo() {
        prefs.edit()
                .putString("UID", "")
                .putString("EID", "")
                .putString("TOKEN", "")
                .putString("Full_Encrypt", "")
                .putString("REGISTER_TIME", "")
                .commit();
    }

    private boolean isLoginInfoMissing() {
        return TextUtils.isEmpty(getUid()) || TextUtils.isEmpty(getToken());
    }
}
