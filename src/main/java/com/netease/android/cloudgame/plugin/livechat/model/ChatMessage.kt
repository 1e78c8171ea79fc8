package com.netease.android.cloudgame.plugin.livechat.model

/** A chat message of the app; [Ext] names the keys of its remote extension. */
class ChatMessage {
    enum class Ext(val alias: String) {
        IMG_ROTATION("img_rotation"),
        AT_START_LIST("at_start_list"),
        AT_END_LIST("at_end_list"),
        IS_VIP("is_vip"),
        IS_ULTIMATE_VIP("is_ultimate_vip"),
        USER_LEVEL("user_level"),
        CHAT_TXT_COLOR("chat_txt_color"),
        NICKNAME_COLOR("nickname_color"),
    }
}
