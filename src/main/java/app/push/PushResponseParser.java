/*
 * Turns a push message string into a typed response object by reading its "op" field and
 * dispatching to one response class per known op. parse builds the JSON envelope and pulls the
 * optional "data" object. A single switch then creates a fresh response and lets its fromJson fill
 * it, in most branches from the whole envelope. The "result" op goes through a second dispatch in
 * parseResult, which chooses a result subtype by the "req_op" field inside data. The parser keeps
 * no per-call state, so the shared INSTANCE serves every message; input that isn't valid JSON, has
 * no op or has an unrecognised op comes back as null.
 */
package app.push;

import android.text.TextUtils;

import com.netease.android.cloudgame.api.push.data.ResponseAuth;
import com.netease.android.cloudgame.api.push.data.ResponseBlockOp;
import com.netease.android.cloudgame.api.push.data.ResponseCancellationByOtherEndpoint;
import com.netease.android.cloudgame.api.push.data.ResponseCustomerServiceStatus;
import com.netease.android.cloudgame.api.push.data.ResponseDeleteControlRequest;
import com.netease.android.cloudgame.api.push.data.ResponseError;
import com.netease.android.cloudgame.api.push.data.ResponseExitPlay;
import com.netease.android.cloudgame.api.push.data.ResponseFreeTimeOverAdTip;
import com.netease.android.cloudgame.api.push.data.ResponseFriendOpenLive;
import com.netease.android.cloudgame.api.push.data.ResponseFriendOpenLiveV2;
import com.netease.android.cloudgame.api.push.data.ResponseGameFree;
import com.netease.android.cloudgame.api.push.data.ResponseGamesPlayingStatus;
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus;
import com.netease.android.cloudgame.api.push.data.ResponseGroupBanChat;
import com.netease.android.cloudgame.api.push.data.ResponseGroupChatSwitch;
import com.netease.android.cloudgame.api.push.data.ResponseGrowthValueUpdate;
import com.netease.android.cloudgame.api.push.data.ResponseInputAction;
import com.netease.android.cloudgame.api.push.data.ResponseInviteMicrophone;
import com.netease.android.cloudgame.api.push.data.ResponseInviteMicrophoneUsers;
import com.netease.android.cloudgame.api.push.data.ResponseKickQQGame;
import com.netease.android.cloudgame.api.push.data.ResponseLiveAllowDangerousControl;
import com.netease.android.cloudgame.api.push.data.ResponseLiveChatRoomSwitch;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectHostCancel;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectNoGameTime;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectRecycleControl;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlProtectStatus;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlReleased;
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlRequest;
import com.netease.android.cloudgame.api.push.data.ResponseLiveCurrentLiveDevice;
import com.netease.android.cloudgame.api.push.data.ResponseLiveCurrentLiveRoom;
import com.netease.android.cloudgame.api.push.data.ResponseLiveDangerousController;
import com.netease.android.cloudgame.api.push.data.ResponseLiveGetControl;
import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum;
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicroSwitch;
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicrophoneStatus;
import com.netease.android.cloudgame.api.push.data.ResponseLiveReleaseControl;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomControlKick;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomKick;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMicrophoneKick;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMute;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomSettingChange;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomUnMute;
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomVoteInitiated;
import com.netease.android.cloudgame.api.push.data.ResponseLiveStarted;
import com.netease.android.cloudgame.api.push.data.ResponseLiveStopped;
import com.netease.android.cloudgame.api.push.data.ResponseMainPageRecommendInfo;
import com.netease.android.cloudgame.api.push.data.ResponseMessage;
import com.netease.android.cloudgame.api.push.data.ResponseMobileHangupTimeRunOut;
import com.netease.android.cloudgame.api.push.data.ResponsePaymentStatus;
import com.netease.android.cloudgame.api.push.data.ResponsePcWeekExpired;
import com.netease.android.cloudgame.api.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.api.push.data.ResponsePrivateChatSwitch;
import com.netease.android.cloudgame.api.push.data.ResponsePromotionCoupon;
import com.netease.android.cloudgame.api.push.data.ResponsePromotionCouponUsed;
import com.netease.android.cloudgame.api.push.data.ResponseQueue;
import com.netease.android.cloudgame.api.push.data.ResponseQueueCanceled;
import com.netease.android.cloudgame.api.push.data.ResponseQueuePopup;
import com.netease.android.cloudgame.api.push.data.ResponseQueueStatus;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccessSoon;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSwitch;
import com.netease.android.cloudgame.api.push.data.ResponseReadMessage;
import com.netease.android.cloudgame.api.push.data.ResponseRunOutTimeQuit;
import com.netease.android.cloudgame.api.push.data.ResponseRunPageNotice;
import com.netease.android.cloudgame.api.push.data.ResponseTicketDestroyed;
import com.netease.android.cloudgame.api.push.data.ResponseToast;
import com.netease.android.cloudgame.api.push.data.ResponseTopToast;
import com.netease.android.cloudgame.api.push.data.ResponseUploadLog;
import com.netease.android.cloudgame.api.push.data.ResponseUserConfigUpdate;
import com.netease.android.cloudgame.api.push.data.ResponseUserFollow;
import com.netease.android.cloudgame.api.push.data.ResponseUserLevel;
import com.netease.android.cloudgame.api.push.data.ResponseWardrobeCreateImage;
import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.ResponseCheckUpgrade;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Parses a push message, a JSON string with an "op" field, into the matching response.
 * <p>Unknown or missing ops and malformed JSON give null.</p>
 */
public final class PushResponseParser {

    /**
     * Private so that INSTANCE is the only parser; the class has no instance fields, so sharing it
     * carries no state from one call to the next.
     */
    private PushResponseParser() {}

    /**
     * Eagerly created singleton that callers use instead of constructing a parser; parse and
     * parseResult read only their arguments, so callers share no data through the parser itself.
     */
    public static final PushResponseParser INSTANCE = new PushResponseParser();

    /**
     * binaryData is parsed as JSON text. A non-null result is always a newly created response
     * filled in by its own fromJson. Null comes back in three situations: the text is not a JSON
     * object, op is missing or empty, or op matches no case.
     */
    public final Response parse(String binaryData) {
        JSONObject json;
        JSONObject data;
        // Only building the envelope and reading its data field sit inside the try, because a
        // JSONException at this stage makes the whole message unusable.
        try {
            // The JSONObject constructor throws JSONException for text that is not a JSON object,
            // for example a JSON array or plain words.
            json = new JSONObject(binaryData);
            // optJSONObject gives null when "data" is absent or is not an object, so data may be
            // null further down; the branches that pass data instead of json receive that null as
            // is.
            data = json.optJSONObject("data");
        } catch (JSONException e) {
            // Malformed input is swallowed and shows up only as a null result, so a caller cannot
            // tell bad JSON apart from an unknown op.
            return null;
        }

        // optString gives an empty string when "op" is missing, and the next check turns that into
        // null before the switch is reached.
        String op = json.optString("op");
        if (TextUtils.isEmpty(op)) return null;

        // A String switch matches exactly and case-sensitively. That is why
        // "friend_open_live_room_v2" and "friend_open_live_room" can never be confused, and why
        // "Toast" would fall through to default. Most branches hand the whole envelope to
        // fromJson, so each response class reads "data" or other top-level fields itself.
        switch (op) {
            case "order_paid":
                return new ResponsePaymentStatus().fromJson(json);
            case "promotion_coupon_received":
                return new ResponsePromotionCoupon().fromJson(json);
            case "promotion_coupon_used":
                return new ResponsePromotionCouponUsed().fromJson(json);
            case "get_control":
                return new ResponseLiveGetControl().fromJson(json);
            case "allow_controller":
                return new ResponseLiveAllowDangerousControl().fromJson(json);
            case "dangers_controller":
                return new ResponseLiveDangerousController().fromJson(json);
            case "guest_protection_status":
                return new ResponseLiveControlProtectStatus().fromJson(json);
            case "host_no_game_time":
                return new ResponseLiveControlProtectNoGameTime().fromJson(json);
            case "host_cancel_operation":
                return new ResponseLiveControlProtectHostCancel().fromJson(json);
            case "host_recycle_control":
                return new ResponseLiveControlProtectRecycleControl().fromJson(json);
            case "members_num":
                return new ResponseLiveMembersNum().fromJson(json);
            case "chatroom_switch":
                return new ResponseLiveChatRoomSwitch().fromJson(json);
            case "current_live_room":
                return new ResponseLiveCurrentLiveRoom().fromJson(json);
            case "live_started":
                return new ResponseLiveStarted().fromJson(json);
            case "live_stopped":
                return new ResponseLiveStopped().fromJson(json);
            case "microphone_status":
                return new ResponseLiveMicrophoneStatus().fromJson(json);
            case "invite_microphone":
                return new ResponseInviteMicrophone().fromJson(json);
            case "invited_microphone_users":
                return new ResponseInviteMicrophoneUsers().fromJson(json);
            case "user_group_chat_switch":
                return new ResponseGroupChatSwitch().fromJson(json);
            case "live_release_control":
                return new ResponseLiveReleaseControl().fromJson(json);
            case "live_room_kick":
                return new ResponseLiveRoomKick().fromJson(json);
            case "live_room_mute":
                return new ResponseLiveRoomMute().fromJson(json);
            case "live_room_unmute":
                return new ResponseLiveRoomUnMute().fromJson(json);
            case "live_room_microphone_kick":
                return new ResponseLiveRoomMicrophoneKick().fromJson(json);
            case "live_room_control_kick":
                return new ResponseLiveRoomControlKick().fromJson(json);
            case "queue_switch_status":
                return new ResponseQueueSwitch().fromJson(json);
            case "queue_status":
                return new ResponseQueueStatus().fromJson(json);
            case "queue_popup":
                return new ResponseQueuePopup().fromJson(json);
            case "queue_success_soon":
                return new ResponseQueueSuccessSoon().fromJson(json);
            case "queue_canceled":
                return new ResponseQueueCanceled().fromJson(json);
            case "ticket_destroyed":
                return new ResponseTicketDestroyed().fromJson(json);
            case "growth_value_changed":
                return new ResponseGrowthValueUpdate().fromJson(json);
            case "customer_service_status":
                return new ResponseCustomerServiceStatus().fromJson(json);
            case "main_page_recommend_info":
                return new ResponseMainPageRecommendInfo().fromJson(json);
            case "friend_open_live_room_v2":
                return new ResponseFriendOpenLiveV2().fromJson(json);
            case "friend_open_live_room":
                return new ResponseFriendOpenLive().fromJson(json);
            case "games_playing_status":
                return new ResponseGamesPlayingStatus().fromJson(json);
            case "current_live_device":
                return new ResponseLiveCurrentLiveDevice().fromJson(json);
            case "pc_free_time_last_week_expired":
                return new ResponsePcWeekExpired().fromJson(json);
            case "game_free":
                return new ResponseGameFree().fromJson(json);
            case "misc_switch":
                return new ResponseLiveMicroSwitch().fromJson(json);
            case "input_action":
                return new ResponseInputAction().fromJson(json);
            case "upload_log":
                return new ResponseUploadLog().fromJson(json);
            case "exit_play_id":
                return new ResponseExitPlay().fromJson(json);
            case "free_time_almost_over":
                return new ResponseFreeTimeOverAdTip().fromJson(json);
            case "drm_time_out_notify":
                return new ResponseRunOutTimeQuit().fromJson(json);
            // Unlike most ops, queue_success is built from the data object alone, after that
            // object is stamped with the current time in seconds. For example, a clock reading of
            // 5000999 ms stores current = 5000, because integer division drops the milliseconds.
            case "queue_success":
                // stamp the receive time in seconds before parsing the data object
                try {
                    // With no data object there is nothing to stamp, and fromJson below is then
                    // called with null.
                    if (data != null) {
                        // put adds or overwrites "current" in the same data object that json
                        // holds, so the envelope changes too, and any "current" value the server
                        // sent is replaced.
                        data.put("current", System.currentTimeMillis() / 1000);
                    }
                } catch (JSONException e) {
                    // put declares JSONException, so the catch is required; a failure here is only
                    // logged, and parsing goes on with data left unstamped.
                    Logger.error("Response", e);
                }
                // Passes data, not json, so ResponseQueueSuccess reads its fields from the top
                // level of the object it receives, including the "current" stamp.
                return new ResponseQueueSuccess().fromJson(data);
            case "mobile_vip_hang_up_time_exhaust":
                return new ResponseMobileHangupTimeRunOut().fromJson(json);
            case "release_control":
                return new ResponseLiveControlReleased().fromJson(json);
            case "room_setting_change":
                return new ResponseLiveRoomSettingChange().fromJson(json);
            case "delete_control_request":
                return new ResponseDeleteControlRequest().fromJson(json);
            case "live_room_control_request":
                return new ResponseLiveControlRequest().fromJson(json);
            case "live_room_closed":
                return new ResponseLiveRoomClosed().fromJson(json);
            case "live_room_vote_initiated":
                return new ResponseLiveRoomVoteInitiated().fromJson(json);
            case "playing_popup_time":
                // Also parsed from data rather than from the envelope, but without any stamping;
                // data is null here when the message has no data object.
                return new ResponsePlayingPopupTime().fromJson(data);
            case "message":
                return new ResponseMessage().fromJson(json);
            case "block_op":
                return new ResponseBlockOp().fromJson(json);
            case "cancellation_by_other_endpoint":
                return new ResponseCancellationByOtherEndpoint().fromJson(json);
            // Result messages need a second lookup on the request they answer, so they are handed
            // to parseResult along with the full envelope.
            case "result":
                return parseResult(json);
            case "error":
                return new ResponseError().fromJson(json);
            case "toast":
                return new ResponseToast().fromJson(json);
            case "top_toast":
                return new ResponseTopToast().fromJson(json);
            case "read_msgs":
                return new ResponseReadMessage().fromJson(json);
            case "check_upgrade":
                return new ResponseCheckUpgrade().fromJson(json);
            case "run_page_notice":
                return new ResponseRunPageNotice().fromJson(json);
            case "user_follow":
                return new ResponseUserFollow().fromJson(json);
            case "group_ban_chat":
                return new ResponseGroupBanChat().fromJson(json);
            case "kick_qq_game":
                return new ResponseKickQQGame().fromJson(json);
            case "push_user_single_config":
                return new ResponseUserConfigUpdate().fromJson(json);
            case "level_changed":
                return new ResponseUserLevel().fromJson(json);
            case "painting_result_info":
                return new ResponseWardrobeCreateImage().fromJson(json);
            case "private_chat_switch":
                return new ResponsePrivateChatSwitch().fromJson(json);
            // Any op not listed above, including ops the server adds later, is dropped as null
            // rather than raising an error.
            default:
                return null;
        }
    }

    // picks the result type by the request op it answers ("req_op" in data)
    public final ResponseResult parseResult(JSONObject json) {
        // Takes data from json itself instead of reusing the object parse already extracted, so a
        // direct call needs only the envelope.
        JSONObject data = json.optJSONObject("data");
        // A missing data object and a missing req_op both give an empty string, which matches no
        // case and lands on the generic ResponseResult. For example,
        // {"op":"result","data":{"req_op":"auth"}} yields ResponseAuth, while {"op":"result"}
        // yields a plain ResponseResult.
        String reqOp = data == null ? "" : data.optString("req_op", "");
        // Each subtype still receives the full envelope rather than only data, the same as most
        // branches in parse.
        switch (reqOp) {
            case "enqueue":
                return new ResponseQueue().fromJson(json);
            case "auth":
                return new ResponseAuth().fromJson(json);
            case "get_status":
                return new ResponseGetStatus().fromJson(json);
            // Unlike parse, an unknown request op is not turned into null here; it falls back to
            // the base result type, so every result message yields some response.
            default:
                return new ResponseResult().fromJson(json);
        }
    }
}
