/*
 * Declares the gift-pack operations a plugin API offers: acquiring packs, reading and posting
 * reminders, refreshing coupons, listing game and personal packs, exchanging codes and changing
 * the remind setting. Most results arrive asynchronously through SimpleHttp callbacks, some with a
 * separate error callback. Companion holds static helpers. Two of them register and unregister an
 * api with PluginBase.BaseApi.CallbackHelper. The rest are default-argument bridges: each bit set
 * in the mask swaps one parameter for a default before forwarding to the instance method, and any
 * non-null marker throws UnsupportedOperationException.
 */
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
    /**
     * Reports through two channels: the typed response callback and a Function3 that receives an
     * Integer, a String and a Boolean.
     */
    public void acquireGiftPack(Activity activity, String giftPackId, boolean isFullGame, SimpleHttp.ResponseCallback<GameGiftPack> callback, Function3<Integer, String, Boolean, Unit> tripleCallback);

    public GiftPackRemindStore getGiftPackStore();

    public void getGiftPackRemind(String gameCode, SimpleHttp.ResponseCallback<List<GiftPackRemind>> callback);

    public void postGiftPackStatus(int inRemind, String giftPackId);

    public void refreshGiftPacks();

    public void refreshPromotionCoupon(SimpleHttp.ResponseCallback<List<PromotionCouponResp>> callback);

    public void removeGiftPack(String giftPackId);

    /**
     * Declared without public, but interface members are implicitly public, so access matches the
     * other methods.
     */
    void postViewGiftPackRemind(int remindType, String remindId, String giftPackId, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback);

    public PayRecommendationCache getGiftPackRepo();

    public void getGameGiftPackList(int sort, String sortOrder, String giftPackName, String giftPackCode, boolean isMine, SimpleHttp.ResponseCallback<List<GameGiftPack>> callback, SimpleHttp.ErrorCallback errorCallback);

    public String getUserId();

    public void getMyGiftPackList(String sort, String sortOrder, String giftPackName, Integer giftPackCode, boolean status, SimpleHttp.ResponseCallback<List<GameGiftPack>> callback, SimpleHttp.ErrorCallback errorCallback);

    public void exchangeCode(String code, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    public void updateRemindSetting(boolean status, SimpleHttp.ResponseCallback<SimpleHttp.Response> callback, SimpleHttp.ErrorCallback errorCallback);

    String getAppId();

    /**
     * Static helpers taking the api as their first argument, so callers can use defaults without
     * an instance method for each combination.
     */
    public static final class Companion {
        /**
         * Passes the api to CallbackHelper.onRegister; unbindCallbacks makes the matching
         * onUnregister call.
         */
        public static void bindCallbacks(GiftPackApi api) {
            PluginBase.BaseApi.CallbackHelper.onRegister(api);
        }

        public static void unbindCallbacks(GiftPackApi api) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(api);
        }

        /**
         * Bit 1 (remindType) has no default and is never checked, so remindType always passes
         * through. Bit 2 nulls remindId, bit 4 nulls giftPackId and bit 8 nulls result. For
         * example, mask 12 (4 | 8) forwards the given remindId with a null giftPackId and a null
         * result.
         */
        public static void postViewGiftPackRemind(GiftPackApi api, int remindType, String remindId, String giftPackId, SimpleHttp.ResponseCallback result, int mask, Object marker) {
            // A non-null marker throws before any parameter is replaced or forwarded, so nothing
            // is sent.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postViewGiftPackRemind");
            } else {
                if ((mask & 2) != 0) {
                    remindId = null;
                }
                if ((mask & 4) != 0) {
                    giftPackId = null;
                }
                if ((mask & 8) != 0) {
                    result = null;
                }
                api.postViewGiftPackRemind(remindType, remindId, giftPackId, result);
            }
        }

        /**
         * Only bit 4 is checked, and it sets isFullGame to false. All other bits are ignored, so
         * activity, giftPackId, result and tripleCallback always pass through as given.
         */
        public static void acquireGiftPack(GiftPackApi api, Activity activity, String giftPackId, boolean isFullGame, SimpleHttp.ResponseCallback result, Function3 tripleCallback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: acquireGiftPack");
            } else {
                if ((mask & 4) != 0) {
                    isFullGame = false;
                }
                api.acquireGiftPack(activity, giftPackId, isFullGame, result, tripleCallback);
            }
        }

        /**
         * Bits 1, 2, 4, 8 and 16 select defaults for the five filter parameters in order: sort 0,
         * null strings and isMine false. The two callbacks have no bit. For example, mask 17 (1 |
         * 16) forwards sort 0 and isMine false, keeping the given sortOrder, name and code.
         */
        public static void getGameGiftPackList(GiftPackApi api, int sortArg, String sortOrderArg, String giftPackNameArg, String giftPackCodeArg, boolean isMineArg, SimpleHttp.ResponseCallback result, SimpleHttp.ErrorCallback errorCallback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getGameGiftPackList");
            } else {
                int sort = (mask & 1) != 0 ? 0 : sortArg;
                String sortOrder = (mask & 2) != 0 ? null : sortOrderArg;
                String giftPackName = (mask & 4) != 0 ? null : giftPackNameArg;
                String giftPackCode = (mask & 8) != 0 ? null : giftPackCodeArg;
                boolean isMine = (mask & 16) != 0 ? false : isMineArg;
                api.getGameGiftPackList(sort, sortOrder, giftPackName, giftPackCode, isMine, result, errorCallback);
            }
        }

        /**
         * Uses the same bit layout as getGameGiftPackList, but here sort defaults to a null
         * String, the code to a null Integer and status to false.
         */
        public static void getMyGiftPackList(GiftPackApi api, String sortArg, String sortOrderArg, String giftPackNameArg, Integer giftPackCodeArg, boolean statusArg, SimpleHttp.ResponseCallback result, SimpleHttp.ErrorCallback errorCallback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMyGiftPackList");
            } else {
                String sort = (mask & 1) != 0 ? null : sortArg;
                String sortOrder = (mask & 2) != 0 ? null : sortOrderArg;
                String giftPackName = (mask & 4) != 0 ? null : giftPackNameArg;
                Integer giftPackCode = (mask & 8) != 0 ? null : giftPackCodeArg;
                boolean status = (mask & 16) != 0 ? false : statusArg;
                api.getMyGiftPackList(sort, sortOrder, giftPackName, giftPackCode, status, result, errorCallback);
            }
        }

        /**
         * Bit 1 replaces the coupon callback with null; with mask 0 the given callback is
         * forwarded unchanged.
         */
        public static void refreshPromotionCoupon(GiftPackApi api, SimpleHttp.ResponseCallback result, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshPromotionCoupon");
            } else {
                if ((mask & 1) != 0) {
                    result = null;
                }
                api.refreshPromotionCoupon(result);
            }
        }
    }
}
