package com.netease.android.cloudgame.network

import java.util.Locale

/**
 * The app's server addresses. They come from the system properties `cloudgame.server` (API base,
 * default http://localhost:8686) and `cloudgame.env` ("release", "test" or "dev"), so that runs
 * and tests can point the app at a local server.
 */
object ApiUrls {

    class Config(@JvmField val env: String, @JvmField val baseUrl: String) {
        /** Base of the web pages; "#/page" routes and "/index.html#/page" are appended to it. */
        @JvmField val webHost: String = "$baseUrl/h5"
        @JvmField val payUrl: String = "$webHost/index.html#/pay"
        /** Server name handed to the mini game module. */
        @JvmField val server: String = baseUrl

        fun isDevEnv(): Boolean = env == "dev"

        fun isTestEnv(): Boolean = env == "test"
    }

    @JvmField
    var current: Config = Config(
        System.getProperty("cloudgame.env", "release")!!,
        System.getProperty("cloudgame.server", "http://localhost:8686")!!.trimEnd('/')
    )

    @JvmStatic
    val webBaseUrl: String
        get() = current.webHost

    @JvmStatic
    val shareBaseUrl: String
        get() = current.webHost + "/share"

    /** The push socket; the system property `cloudgame.push` points it at a server of its own. */
    @JvmStatic
    val pushUrl: String
        get() = System.getProperty("cloudgame.push") ?: (current.baseUrl.replaceFirst("http", "ws") + "/push")

    @JvmStatic
    val downloadUrl: String
        get() = current.webHost + "/download"

    /**
     * A full URL for [path]: "http..." stays as it is, "#..." goes to the web pages, anything else
     * to the API server. With [args] the path is a format string filled in with them.
     */
    @JvmStatic
    fun buildUrl(path: String, vararg args: Any?): String {
        val p = if (args.isEmpty()) path else String.format(Locale.US, path, *args)
        return when {
            p.startsWith("http") -> p
            p.startsWith("#") -> webBaseUrl + p
            p.startsWith("/") -> current.baseUrl + p
            else -> current.baseUrl + "/" + p
        }
    }
}
