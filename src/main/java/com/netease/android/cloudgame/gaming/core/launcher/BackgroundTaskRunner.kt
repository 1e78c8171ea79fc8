/*
 * Routes tasks to the compute thread pool; a null runnable is dropped and a null name becomes
 * empty.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import app.threadpool.ThreadPool
import app.util2.TaskRunner

class BackgroundTaskRunner : TaskRunner {

    override fun execute(runnable: Runnable?, taskname: String?) {
        ThreadPool.instance.executeCompute(taskname.orEmpty(), runnable ?: return)
    }
}
