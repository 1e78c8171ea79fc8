package tips

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/** Messages their sender took back: marked when the revoke arrives, shown as a one-line tip. */
object MsgTipHelper {
    private const val KEY_RECALLED = "recalled"

    fun markRecalled(message: IMMessage) {
        message.remoteExtension = HashMap(message.remoteExtension ?: emptyMap()).apply { put(KEY_RECALLED, true) }
    }

    fun isRecalled(message: IMMessage): Boolean = message.remoteExtension?.get(KEY_RECALLED) == true

    fun getTipText(message: IMMessage): String =
        if (message.direct == MsgDirectionEnum.Out) "你撤回了一条消息" else "${message.fromNick ?: "对方"}撤回了一条消息"
}
