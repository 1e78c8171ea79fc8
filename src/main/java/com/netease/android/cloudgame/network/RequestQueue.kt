package com.netease.android.cloudgame.network

import java.util.concurrent.Executors

/**
 * Runs SimpleHttp requests on background threads: at most [setMaxRequests] at once, and at most
 * the limit set by [setRequestLimit] at once for one URL path. Requests over a limit wait in order.
 */
object RequestQueue {
    private val executor = Executors.newCachedThreadPool()
    private val waiting = ArrayList<SimpleHttp.Request<*>>()
    private val runningByPath = HashMap<String, Int>()
    private val pathLimits = HashMap<String, Int>()
    private var running = 0
    private var maxRequests = 2

    fun enqueue(request: SimpleHttp.Request<*>) {
        synchronized(this) { waiting.add(request) }
        flush()
    }

    /** Starts every waiting request that the limits let run now. */
    fun flush() {
        val ready = ArrayList<SimpleHttp.Request<*>>()
        synchronized(this) {
            val it = waiting.iterator()
            while (it.hasNext() && running < maxRequests) {
                val request = it.next()
                val path = pathOf(request)
                val inFlight = runningByPath[path] ?: 0
                if (inFlight >= (pathLimits[path] ?: Int.MAX_VALUE)) continue
                it.remove()
                running++
                runningByPath[path] = inFlight + 1
                ready.add(request)
            }
        }
        ready.forEach { request ->
            executor.execute {
                try {
                    request.run()
                } finally {
                    synchronized(this) {
                        running--
                        val path = pathOf(request)
                        runningByPath[path] = (runningByPath[path] ?: 1) - 1
                    }
                    flush()
                }
            }
        }
    }

    fun setMaxRequests(max: Int) {
        synchronized(this) { maxRequests = maxOf(1, max) }
        flush()
    }

    fun setRequestLimit(path: String, limit: Int) {
        synchronized(this) { pathLimits[path] = limit }
    }

    /** Drops the per-path limits. */
    fun reset() {
        synchronized(this) { pathLimits.clear() }
        flush()
    }

    /** Drops the requests that have not started. */
    fun cancelAll() {
        synchronized(this) { waiting.clear() }
    }

    private fun pathOf(request: SimpleHttp.Request<*>): String = request.path ?: ""
}
