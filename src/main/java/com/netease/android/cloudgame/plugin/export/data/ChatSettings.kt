/*
 * Keeps a handful of mutable chat settings behind plain getters and setters, and only setChannel
 * filters its input. The companion's resolveValue is shared with GameInfo.getResolvedOpenAction,
 * which passes a game's open action, that action's target code and the game's own code, and gets
 * back one resolved code.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.netease.android.cloudgame.plugin.export.ConstantsGame

class ChatSettings {
    /**
     * Starts at the this-game target, so a fresh instance already has a channel even if setChannel
     * is never called.
     */
    private var channel: String? = ConstantsGame.PlayTarget.getThisGame()
    private var extraInfo: String? = ""
    private var enabled: Boolean = false
    private var retryCount: Int = 0
    private var title: String? = null
    private var subtitle: String? = null
    private var selected: Boolean = false

    fun getChannel(): String? {
        return channel
    }

    fun getExtraInfo(): String? {
        return extraInfo
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun getTitle(): String? {
        return title
    }

    fun getSubtitle(): String? {
        return subtitle
    }

    fun isSelected(): Boolean {
        return selected
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun setChannel(channel: String?) {
        // Null or empty input is dropped and the previous channel stays, so this setter can never
        // clear the channel.
        if (!channel.isNullOrEmpty()) {
            this.channel = channel
        }
    }

    fun setExtraInfo(extraInfo: String?) {
        this.extraInfo = extraInfo
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitle = subtitle
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        fun resolveValue(action: String?, actionGameCode: String?, thisGameCode: String?): String? {
            // Only a null code falls back to the literal. With the cloud-mobile action, null gives
            // "mobile" but an empty string comes back as an empty string. Any other action, null
            // included, returns thisGameCode unchanged.
            return when (action) {
                ConstantsGame.PlayTarget.getCloudMobile() -> if (actionGameCode == null) "mobile" else actionGameCode
                ConstantsGame.PlayTarget.getCloudPc() -> if (actionGameCode == null) "cloud_pc" else actionGameCode
                else -> thisGameCode
            }
        }
    }
}
