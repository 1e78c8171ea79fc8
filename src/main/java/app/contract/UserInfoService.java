package app.contract;

import android.content.Context;

import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ParamCallback;

import app.res2.BaseCallback;
import kotlin.jvm.functions.Function0;
import app.threadpool.ThreadPool;
import kotlin.Unit;

/**
 * Contract for user info/account services.
 */
public interface UserInfoService extends BaseCallback {

    /**
     * Implementations can receive null for either callback, because Defaults.getMyUserInfo passes
     * null for any omitted one.
     */
    void getMyUserInfo(
        SimpleHttp.ResponseCallback<UserInfoResponse> callback,
        SimpleHttp.ErrorCallback errorCallback
    );

    /** Adds callback for login and logout events, without a catch-up call for the current state. */
    default void addLoginListener(PageCallback callback) {
        registerAccountCallback(callback, false);
    }

    void removeLoginListener(PageCallback callback);

    void verifyLogin(Context context, Function0<Unit> callback);

    int getUserLevel();
    int getUserStatus();
    String getSessionToken();
    String getAccountName();
    boolean isRealNameVerified();
    boolean isAccountBound();
    boolean isPotentialUser();

    /** Whether the signed-in user is a (mobile) VIP, as the account's stored IS_VIP says. */
    default boolean isVip() {
        return saveAccountFlag(AccountKey.IS_VIP, false);
    }
    void setAutoLogin(boolean auto);
    boolean isPlayingGame();
    void setNotifyEnabled(boolean enabled);
    void checkPermission(Context context, ParamCallback<Boolean> callback);

    /**
     * Asks the server whether the user is to sign up for auto-pay before playing a game of this
     * type; a failed request answers false.
     */
    void queryAbility(String gameType, ParamCallback<Boolean> callback);
    void setLoginType(int type);
    int getLoginType();

    void fetchAccountInfo(SimpleHttp.ResponseCallback<String> callback, SimpleHttp.ErrorCallback errorCallback);

    void checkAccountName(String name, ParamCallback<Boolean> callback);
    boolean isNameAvailable(String name);

    void refreshUser();

    /** Reloads the signed-in user's stored settings (the account config keys) from the server. */
    void setting();
    void addTokenCallback(ThreadPool.MainThreadCallback<String> callback);

    void registerAccountCallback(PageCallback pageCallback, boolean notifyImmediately);

    boolean isGuest();

    /**
     * Typed load and save pairs keyed by AccountKey; each load takes its own fallback value.
     */
    boolean saveAccountFlag(AccountKey key, boolean defaultValue);
    long loadAccountTimestamp(AccountKey key, long defaultValue);
    int loadAccountInt(AccountKey key, int defaultValue);
    String loadAccountString(AccountKey key, String defaultValue);
    void saveAccountBoolean(AccountKey key, boolean value);
    void saveAccountLong(AccountKey key, long value);
    void saveAccountInt(AccountKey key, int value);
    void saveAccountString(AccountKey key, String value);

    void clearSession();

    boolean isTokenValid(String token);

    /**
     * Boxed overload with no fallback argument, unlike the primitive loadAccountBoolean above.
     */
    Boolean loadAccountBoolean(AccountKey key);

    /** The stored flag, or defaultValue when nothing is stored. */
    boolean loadAccountBoolean(AccountKey key, boolean defaultValue);

    /** Keeps the chat room text colour the user picked in the user's info, here and on the server. */
    void updateChatTxtColor(int color);

    String getAvatar();

    String loadAvatarUrl(AccountKey key);

    void triggerPullUserLogs(long delayMillis);

    /**
     * Default-argument helpers.
     */
    public static final class Defaults {

        /**
         * Bit 1 of mask drops callback and bit 2 drops errorCallback, passing null in their place.
         * A non-null marker always throws.
         */
        public static void getMyUserInfo(UserInfoService instance, SimpleHttp.ResponseCallback callback, SimpleHttp.ErrorCallback errorCallback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMyUserInfo");
            }
            instance.getMyUserInfo((mask & 1) != 0 ? null : callback, (mask & 2) != 0 ? null : errorCallback);
        }

        public static void registerAccountCallback(UserInfoService instance, PageCallback callback, boolean notifyImmediately, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerAccountCallback");
            }
            // Bit 2 of mask forces notifyImmediately to false; callback is always passed through.
            instance.registerAccountCallback(callback, (mask & 2) != 0 ? false : notifyImmediately);
        }

        public static void triggerPullUserLogs(UserInfoService instance, long delayMillis, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: triggerPullUserLogs");
            }
            // Bit 1 of mask replaces delayMillis with 5000, so an omitted delay means 5000 ms.
            instance.triggerPullUserLogs((mask & 1) != 0 ? 5000 : delayMillis);
        }
    }
}
