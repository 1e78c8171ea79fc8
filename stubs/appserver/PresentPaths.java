// Stand-in for the app's own server: the welfare paths (gift packs, anti-spam check, pay
// recommendations). Gift packs and their key codes come from State; every account is unpaid, so
// no pay recommendation is ever offered, and the anti-spam check asks for no token.
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PresentPaths {
    private PresentPaths() {
    }

    static void register() {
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
                throw new AppServer.ApiError(400, 1121, "礼包已领完");
            }
            return json(pack, code);
        });

        AppServer.route("POST", "/api/*/gift-pack/remind", call -> AppServer.obj("remind", new ArrayList<>()));

        // an unpaid account is offered nothing: {} (no id) clears the position's recommendation
        AppServer.route("POST", "/api/*/pay_rec", call -> AppServer.obj());
    }

    private static Map<String, Object> json(State.GiftPack pack, String code) {
        String status = code != null ? "received" : pack.codesLeft > 0 ? "available" : "no_remain";
        return AppServer.obj("package_id", pack.id, "package_name", pack.name, "game_code", pack.gameCode,
                "gift_pack_type", "game", "view_status", status, "key_code", code, "valid_num", pack.codesLeft);
    }
}
