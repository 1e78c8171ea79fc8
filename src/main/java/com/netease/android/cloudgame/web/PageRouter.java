/*
 * Turns navigation requests from web pages into app screens. handleNewPage parses a JSON message,
 * reads its url and type, and routes the type to one of these destinations: game launches, live
 * rooms, chat and group screens, account pages, game details, an in-app full-screen web view or
 * the system browser. The boolean result tells the caller whether the request was taken. Page urls
 * first pass through appendNcgApkParam, which tags them with ncg=apk while keeping any fragment at
 * the end. openExternalUrl copies the url to the clipboard when no activity can open it.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.contract.ActivityJsonCallback;
import app.contract.ActivityJsonHandler;
import app.contract.GameDetailNavigator;
import app.res2.ServiceLocator;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra;
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat;
import com.netease.android.cloudgame.utils.VersionUtils;

import router.Router;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class PageRouter {

    /**
     * The url is tagged with ncg=apk before the landscape game activity is launched.
     */
    public static void openUrlInGame(Activity activity, String url) {
        GameActivity.launchLandscape(activity, appendNcgApkParam(url));
    }

    /**
     * 处理 newPage 导航请求
     */
    static boolean handleNewPage(Context context, WebViewEx webView, String msg) {
        // Returns false in these cases: a non-Activity context, an empty message, malformed JSON,
        // an unready pc request, or a url-based type with no url. Types that only lack their param
        // object return true without navigating.
        if (!(context instanceof Activity)) {
            return false;
        }
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        Logger.info("HandleNewPage", msg);

        try {
            JSONObject object = new JSONObject(msg);
            String rawUrl = object.optString("url");
            // The url is tagged even for types that never read it; an empty url stays empty.
            String url = appendNcgApkParam(rawUrl);
            String type = object.optString("type", "");
            switch (type) {
                case "pc": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    // A pc request is built from param; if it is not ready, the message is logged
                    // and rejected.
                    RuntimeRequest runtimeRequest = RuntimeRequest.create(jsonParam, true);
                    if (!runtimeRequest.isReady()) {
                        Logger.warnFormat("HandleNewPage", "invalid params: %s", msg);
                        return false;
                    }
                    RuntimeActivity.openGame((Activity) context, runtimeRequest);
                    return true;
                }
                case "haima": {
                    ActivityJsonCallback callback = ServiceLocator.get(ActivityJsonCallback.class);
                    callback.handleJsonResult((Activity) context, object);
                    return true;
                }
                case "ali": {
                    ActivityJsonHandler handler = ServiceLocator.get(ActivityJsonHandler.class);
                    handler.handleJsonResult((Activity) context, object);
                    return true;
                }
                case "live": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String roomId = jsonParam.optString("room_id", "");
                    int roomType = jsonParam.optInt("room_type", 0);
                    // room_type 1 opens the audio room; any other value, 0 by default, opens the
                    // regular live room. CLEAR_TOP closes activities above an existing instance of
                    // the target.
                    if (roomType == 1) {
                        Router.getInstance().build("/livegame/LiveAudioRoomActivity")
                                .withString("Room_Id", roomId)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(context);
                    } else {
                        Router.getInstance().build("/livegame/LiveRoomActivity")
                                .withString("Room_Id", roomId)
                                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .navigation(context);
                    }
                    return true;
                }
                case "land": {
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }
                    // Inside a supported GameActivity, the url loads in the current web view.
                    // Otherwise a new game activity is launched with the url and this type.
                    if (VersionUtils.isSupported(context) && context instanceof GameActivity) {
                        webView.loadUrl(url);
                    } else {
                        GameActivity.launchGame((Activity) context, url, type);
                    }
                    return true;
                }
                case "port": {
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }
                    if (VersionUtils.isSupported(context) && context instanceof GameActivity) {
                        GameActivity gameActivity = (GameActivity) context;
                        // Portrait is locked before the page is loaded into the current web view.
                        gameActivity.lockPortrait();
                        webView.loadUrl(url);
                    } else {
                        GameActivity.launchGame((Activity) context, url, type);
                    }
                    return true;
                }
                case "my_message": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam != null) {
                        "1".equals(jsonParam.optString("group_first", "0"));
                    }

                    ServiceLocator.get(IPluginLiveChat.class).startMessageActivity(context, "h5_page");
                    return true;
                }
                case "chat": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String userId = jsonParam.optString("user_id", "");
                    String feedbackId = jsonParam.optString("feedback_id", "");
                    boolean isCustomerService = jsonParam.optBoolean("customer_service", false);
                    // Missing fields default to empty strings and false.
                    ServiceLocator.get(IPluginLiveChat.class).startPrivateChat(context, userId, feedbackId, isCustomerService, "h5_page");
                    return true;
                }
                case "apply_group": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String groupTid = jsonParam.optString("group_tid", "");
                    String logSource = jsonParam.optString("log_source", "");
                    Router.getInstance().build("/livechat/ApplyGroupActivity")
                            .withString("Group_Tid", groupTid)
                            .withString("Group_Log_Source", logSource)
                            .navigation(context);
                    return true;
                }
                case "group_detail": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String groupTid = jsonParam.optString("group_tid", "");
                    Router.getInstance().build("/livechat/GroupDetailActivity")
                            .withString("Group_Tid", groupTid)
                            .navigation(context);
                    return true;
                }
                case "group_chat": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String groupTid = jsonParam.optString("group_tid", "");
                    String isMessageSource = jsonParam.optString("type", "");
                    ServiceLocator.get(IPluginLiveChat.class).checkAndStartGroupChat(context, groupTid, isMessageSource);
                    return true;
                }
                case "profit": {
                    Router.getInstance().build("/profit/MyProfitActivity").navigation(context);
                    return true;
                }
                case "login": {
                    Router.getInstance().build("/account/LoginActivity").navigation(context);
                    return true;
                }
                case "game_detail": {
                    JSONObject jsonParam = object.optJSONObject("param");
                    if (jsonParam == null) {
                        return true;
                    }

                    String gameCode = jsonParam.optString("game_code", "");
                    // scene defaults to the DEFAULT scene name. An empty game code is still
                    // reported as handled, but nothing opens.
                    String scene = jsonParam.optString("scene", ActivityExtra.GameDetailActivity.SceneValue.DEFAULT.name());
                    if (gameCode.isEmpty()) {
                        return true;
                    }
                    ServiceLocator.get(GameDetailNavigator.class).jumpToGameDetail(context, gameCode, scene, null);
                    return true;
                }
                // "_blank" and any unknown type open the url in the full-screen web container.
                // "browser" still matches its own label below, because Java selects a case by its
                // label, not by its position after default.
                case "_blank":
                default: {
                    // default open in web container
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }
                    // param is read as a string and parsed again to pull an optional title.
                    String param = object.optString("param");
                    String title = null;
                    if (!TextUtils.isEmpty(param)) {
                        try {
                            JSONObject json = new JSONObject(param);
                            title = json.optString("title");
                        } catch (JSONException e) {
                            // title stays null
                        }
                    }
                    WebViewFullScreenActivity.startWithTitle((Activity) context, title, url);
                    return true;
                }
                case "browser": {
                    return openExternalUrl(context, url);
                }
            }
        } catch (JSONException e) {
            Logger.log(e);
        }

        return false;
    }

    /**
     * Returns false only for an empty url. If the VIEW intent cannot be started, for example when
     * no app handles it, the url is copied to the clipboard and a toast is shown, yet true is
     * still returned. NEW_TASK lets a non-Activity context start the intent.
     */
    public static boolean openExternalUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", url);
            if (cmb != null) {
                cmb.setPrimaryClip(clip);
            }
            ToastUtils.showToastRes(ResourceIdsPrimary.setting_copy_to_clipboard);
        }
        return true;
    }

    public static String appendNcgApkParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int lastHash = url.lastIndexOf("#");
        if (lastHash > 0) {
            String schemeAndPath = url.substring(0, lastHash);
            String hashAndQuery = url.substring(lastHash);
            String separate = schemeAndPath.contains("?") ? "&" : "?";
            return schemeAndPath + separate + "ncg=apk" + hashAndQuery;
        } else {
            String separate = url.contains("?") ? "&" : "?";
            return url + separate + "ncg=apk";
        }
    }
}
