// Stand-in for the maker's live player SDK: how often and how fast a failed load is retried.
package com.netease.neliveplayer.sdk.model

class NEAutoRetryConfig {
    @JvmField
    var count: Int = 0

    @JvmField
    var delayDefault: Long = 0

    @JvmField
    var retryListener: ((what: Int, extra: Int) -> Unit)? = null
}
