package app.gift;

import android.app.Activity;

import com.netease.android.cloudgame.api.present.model.GiftPackRemind;
import com.netease.android.cloudgame.api.present.model.PromotionCouponResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack;

import java.util.List;

import kotlin.Unit;

import app.gift2.GiftPackRemindStore;
import app.gift2.PayRecommendationCache;
import app.res2.PluginBase;
import kotlin.jvm.functions.Function3;

public interface GiftPackApi extends PluginBase.BaseApi {
    public void acquireGiftPack(Activity activity, String giftPackId, boolean isFullGame, SimpleHttp.ResponseCallback<GameGiftPack> callback, Function3<Integer, String, Boolean, Unit> tripleCallback);

    public GiftPackRemindStore getGiftPackStore();

    public void getGiftPackRemind(String gameCode, SimpleHttp.ResponseCallback<List<GiftPackRemind>> callback);

    public void postGiftPackStatus(int inRemind, String giftPackId);

    public void refreshGiftPacks();

    public void refreshPromotionCoupon(SimpleHttp.ResponseCallback<List<PromotionCouponResp>> callback);

    public void removeGiftPack(String giftPackId);

    void postViewGiftPackRemind(int remindType, String remindId, String giftPackId, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback);

    public PayRecommendationCache getGiftPackRepo();

    public void getGameGiftPackList(int sort, String sortOrder, String giftPackName, String giftPackCode, boolean isMine, SimpleHttp.ResponseCallback<List<GameGiftPack>> callback, SimpleHttp.ErrorCallback errorCallback);

    public String getUserId();

    public void getMyGiftPackList(String sort, String sortOrder, String giftPackName, Integer giftPackCode, boolean status, SimpleHttp.ResponseCallback<List<GameGiftPack>> callback, SimpleHttp.ErrorCallback errorCallback);

    public void exchangeCode(String code, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    public void updateRemindSetting(boolean status, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    String getAppId();

    /**
     * Static helpers that delegate to the shared PluginBase callback helper, plus default-argument
     * forwarders.
     */
    public static final class Companion {
        public static void bindCallbacks(GiftPackApi $this) {
            PluginBase.BaseApi.CallbackHelper.onRegister($this);
        }

        public static void unbindCallbacks(GiftPackApi $this) {
            PluginBase.BaseApi.CallbackHelper.onUnregister($this);
        }

        /**
         * A non-null last argument always throws; otherwise mask bits pick which arguments fall
         * back to defaults.
         */
        public static void postViewGiftPackRemind(GiftPackApi _this, int remindType, String str, String str2, SimpleHttp.ResponseCallback result, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postViewGiftPackRemind");
            } else {
                // Bit 1 (remindType) is never defaulted; bits 2, 4 and 8 null the two ids and the
                // callback. For example, mask 6 nulls both ids but keeps the callback.
                if ((i & 2) != 0) {
                    str = null;
                }
                if ((i & 4) != 0) {
                    str2 = null;
                }
                if ((i & 8) != 0) {
                    result = null;
                }
                _this.postViewGiftPackRemind(remindType, str, str2, result);
            }
        }

        public static void acquireGiftPack(GiftPackApi _this, Activity activity, String str, boolean z, SimpleHttp.ResponseCallback result, Function3 tripleCallback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: acquireGiftPack");
            } else {
                // Only bit 4 is honoured, and it forces isFullGame to false; the activity, id and
                // both callbacks are always passed through.
                if ((i & 4) != 0) {
                    z = false;
                }
                _this.acquireGiftPack(activity, str, z, result, tripleCallback);
            }
        }

        public static void getGameGiftPackList(GiftPackApi _this, int i, String str, String str2, String str3, boolean z, SimpleHttp.ResponseCallback result, SimpleHttp.ErrorCallback errorCallback, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGameGiftPackList");
            } else {
                // Bits 1 through 16 default sort to 0, the three strings to null and isMine to
                // false. For example, mask 9 gives sort 0 and a null code. The two callbacks are
                // never defaulted.
                int sort = (i2 & 1) != 0 ? 0 : i;
                String sortOrder = (i2 & 2) != 0 ? null : str;
                String giftPackName = (i2 & 4) != 0 ? null : str2;
                String giftPackCode = (i2 & 8) != 0 ? null : str3;
                boolean isMine = (i2 & 16) != 0 ? false : z;
                _this.getGameGiftPackList(sort, sortOrder, giftPackName, giftPackCode, isMine, result, errorCallback);
            }
        }

        public static void getMyGiftPackList(GiftPackApi _this, String str, String str2, String str3, Integer num, boolean z, SimpleHttp.ResponseCallback result, SimpleHttp.ErrorCallback errorCallback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMyGiftPackList");
            } else {
                // Same layout as getGameGiftPackList, but sort defaults to null, the code is an
                // Integer and bit 16 forces status to false.
                String sort = (i & 1) != 0 ? null : str;
                String sortOrder = (i & 2) != 0 ? null : str2;
                String giftPackName = (i & 4) != 0 ? null : str3;
                Integer giftPackCode = (i & 8) != 0 ? null : num;
                boolean status = (i & 16) != 0 ? false : z;
                _this.getMyGiftPackList(sort, sortOrder, giftPackName, giftPackCode, status, result, errorCallback);
            }
        }

        public static void refreshPromotionCoupon(GiftPackApi _this, SimpleHttp.ResponseCallback result, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshPromotionCoupon");
            } else {
                // Here bit 1 is the callback itself, since it is the only argument.
                if ((i & 1) != 0) {
                    result = null;
                }
                _this.refreshPromotionCoupon(result);
            }
        }
    }
}
