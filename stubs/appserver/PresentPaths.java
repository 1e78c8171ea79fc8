// Stand-in for the app's own server: the welfare paths (gift packs and their notes, anti-spam check, pay
// recommendations). Gift packs, their key codes and notes come from State; every account is unpaid, so
// no pay recommendation is ever offered, and the anti-spam check asks for no token.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PresentPaths {
    /** How long before its exchange ends (seconds) a taken code is noted as about to expire. */
    static final long EXPIRE_SOON = 3 * 86400;

    private PresentPaths() {
    }

    static void register() {
        // the user's "tell me of new gift packs" switch; users/@me answers it as notify_new_gift
        AppServer.route("POST", "/api/*/gift-pack/notify", call -> {
            State.Account me = call.user();
            synchronized (call.state) {
                me.notifyNewGift = call.flag("status");
            }
            return AppServer.obj();
        });

        AppServer.route("GET", "/api/*/yidun/anti_spam_check", call -> AppServer.obj("need_anti_spam", false));

        // {"gift_packs": [...]} of the asked game (all games without game_code)
        AppServer.route("POST", "/api/*/gift-packs", call -> {
            String uid = call.session() != null ? call.session().account.uid : null;
            List<Object> packs = new ArrayList<>();
            for (State.GiftPack pack : call.state.giftPacks.values()) {
                if (!call.has("game_code") || pack.gameCode.equals(call.param("game_code"))) {
                    packs.add(json(pack, uid == null ? null : pack.taken.get(uid)));
                }
            }
            return AppServer.obj("gift_packs", packs);
        });

        // the signed-in user's packs, with their codes
        AppServer.route("POST", "/api/*/user-gift-packs", call -> {
            String uid = call.user().uid;
            List<Object> packs = new ArrayList<>();
            for (State.GiftPack pack : call.state.giftPacks.values()) {
                if (pack.taken.containsKey(uid)) {
                    packs.add(json(pack, pack.taken.get(uid)));
                }
            }
            return AppServer.obj("gift_packs", packs);
        });

        // acquire: the pack with the user's key code
        AppServer.route("POST", "/api/*/gift-pack", call -> {
            State.GiftPack pack = call.state.giftPacks.get(call.need("gift_pack_id"));
            if (pack == null) {
                throw new AppServer.ApiError(404, 404, "礼包不存在");
            }
            String code = call.state.takeGiftCode(pack, call.user());
            if (code == null) {
                throw new AppServer.ApiError(400, 1604, "礼包已领完");
            }
            return json(pack, code);
        });

        // the notes on the user's gift packs (of game_code's only, when given): "expire" for taken codes whose exchange
        // ends within EXPIRE_SOON, "new_" for packs with codes left it has not taken, each until seen. A request that names
        // remind_type, or of scene 2 or 3 (a game card with its gift mark opened: its new packs), marks those seen: {}
        AppServer.route("POST", "/api/*/gift-pack/remind", call -> {
            String uid = call.user().uid;
            String game = call.param("game_code");
            String seen = call.has("remind_type") ? call.param("remind_type") : Integer.parseInt(call.need("scene")) >= 2 ? "new_" : null;
            long now = System.currentTimeMillis() / 1000;
            List<State.GiftPack> expiring = new ArrayList<>();
            List<State.GiftPack> fresh = new ArrayList<>();
            synchronized (call.state) {
                for (State.GiftPack pack : call.state.giftPacks.values()) {
                    if (game != null && !game.isEmpty() && !pack.gameCode.equals(game)) {
                        continue;
                    }
                    if (pack.taken.containsKey(uid)) {
                        if (pack.exchangeEndTime > now && pack.exchangeEndTime - now <= EXPIRE_SOON && !pack.expirySeenBy.contains(uid)) {
                            expiring.add(pack);
                        }
                    } else if (pack.codesLeft > 0 && !pack.newSeenBy.contains(uid)) {
                        fresh.add(pack);
                    }
                }
                if ("expire".equals(seen)) {
                    expiring.forEach(pack -> pack.expirySeenBy.add(uid));
                } else if (seen != null) {
                    fresh.forEach(pack -> pack.newSeenBy.add(uid));
                }
            }
            if (seen != null) {
                return AppServer.obj();
            }
            List<Object> reminds = new ArrayList<>();
            if (!expiring.isEmpty()) {
                reminds.add(AppServer.obj("id", "expire-" + uid, "type", "expire", "tip", expiring.size() + "个礼包快过期",
                        "gift_pack_id", expiring.get(0).id));
            }
            if (!fresh.isEmpty()) {
                reminds.add(AppServer.obj("id", "new-" + uid, "type", "new_", "tip", fresh.size() + "个新礼包", "gift_pack_id", fresh.get(0).id));
            }
            return AppServer.obj("remind", reminds);
        });

        // an unpaid account is offered nothing: {} (no id) clears the position's recommendation
        AppServer.route("POST", "/api/*/pay_rec", call -> AppServer.obj());
    }

    private static Map<String, Object> json(State.GiftPack pack, String code) {
        String status = code != null ? "received" : pack.codesLeft > 0 ? "available" : "no_remain";
        return AppServer.obj("package_id", pack.id, "package_name", pack.name, "game_code", pack.gameCode,
                "gift_pack_type", "game", "view_status", status, "key_code", code, "valid_num", pack.codesLeft,
                "exchange_begin_time", pack.exchangeBeginTime, "exchange_end_time", pack.exchangeEndTime);
    }
}
