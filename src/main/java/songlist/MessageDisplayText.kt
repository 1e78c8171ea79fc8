package songlist

import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/** The line a conversation row shows for a message: texts and tips as written, other kinds as a mark. */
fun IMMessage.getDisplayText(): String? = when (msgType) {
    MsgTypeEnum.text, MsgTypeEnum.tip -> content
    MsgTypeEnum.image -> "[图片]"
    MsgTypeEnum.file -> "[文件]"
    MsgTypeEnum.custom -> (attachment as? CustomAttachment)?.toMessageDigest()
    else -> null
}

fun IMMessage.hasDisplayText(): Boolean = !getDisplayText().isNullOrEmpty()
