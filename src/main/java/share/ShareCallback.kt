package share

/**
 * A share listener in the form the live room shares with: the tapped channel, the result, and a
 * channel the caller handles itself.
 */
interface ShareCallback : ShareListener {
    fun onChannelClick(channel: String) {}

    fun onShareResult(result: ShareResult)

    /** True when the caller shares to [channel] itself. */
    fun interceptChannel(channel: String): Boolean = false

    override fun isSupported(channel: String): Boolean = true

    override fun onChannel(channel: String) = onChannelClick(channel)

    override fun onResult(result: ShareResult) = onShareResult(result)
}
