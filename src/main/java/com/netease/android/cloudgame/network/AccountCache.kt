package com.netease.android.cloudgame.network

/**
 * Debug builds' record of the latest HTTP exchanges (request and response by request id), kept in
 * memory for inspection; the oldest entries go past [MAX_RECORDS].
 */
object AccountCache {
    private const val MAX_RECORDS = 100

    class Record(
        val method: String,
        val url: String,
        val headers: Map<String, String>,
        val body: String?
    ) {
        var response: String? = null
        var httpCode: Int = 0
    }

    private val records = object : LinkedHashMap<Long, Record>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, Record>?): Boolean = size > MAX_RECORDS
    }

    @Synchronized
    fun recordRequest(id: Long, method: String, url: String, headers: Map<String, String>, body: String?) {
        records[id] = Record(method, url, HashMap(headers), body)
    }

    @Synchronized
    fun recordResponse(id: Long, response: String?, httpCode: Int) {
        records[id]?.let {
            it.response = response
            it.httpCode = httpCode
        }
    }
}
