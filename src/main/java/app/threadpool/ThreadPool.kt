/*
 * Runs work on three shared thread pools, for CPU-bound, IO and network work, and can hand each
 * result to a callback. Every submission is wrapped in a Task, and TaskExecutor calls that Task's
 * onStarted and onFinished hooks around the run to time it, log failures and deliver results. A
 * shared serial, stamped into each Task when it is built and bumped by clearQueues, lets results
 * from before a clear be dropped. MainThreadCallback results are posted to the main looper, and
 * other callbacks run on the worker thread.
 */
package app.threadpool

import android.os.Handler
import android.os.Looper
import logging.Logger
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadPool private constructor() {

    interface Callback<T> {
        fun onResult(result: T)
    }

    /**
     * A callback of this kind is invoked through mainHandler on the main thread instead of on the
     * worker thread.
     */
    interface MainThreadCallback<T> : Callback<T>

    /**
     * Serial defaults to poolSerial as read when the Task is built, so it records which clear
     * generation the work belongs to.
     */
    private class Task(private val name: String?,
                       private val task: Runnable?,
                       private val callback: Callback<Any?>?,
                       private val serial: Int = poolSerial)
        : Runnable {

        private var startTime: Long = 0

        private fun logError(e: Throwable?) {
            if (e == null) return
            Logger.warn(TAG, "$name, $e")
        }

        fun onFinished(e: Throwable?) {

            logError(e)

            Logger.verbose(TAG, "run task cost ${System.currentTimeMillis() - startTime}ms,$name, $callback ")

            callback ?: return

            // Results of tasks queued before the last clearQueues() are dropped
            if (serial != poolSerial) {
                Logger.info(TAG, "$name, serial $serial, poolSerial $poolSerial")
                return
            }

            // The task has already run here, so get does not wait. A FutureTask keeps any
            // exception from its callable and get rethrows it; that exception is logged and the
            // result becomes null.
            val result = if (task is FutureTask<*>) {
                try {
                    task.get()
                } catch (e2: Throwable) {
                    logError(e2)
                    null
                }
            } else {
                null
            }

            if (callback is MainThreadCallback<*>) {
                mainHandler.post {
                    deliverResult(result)
                }
            } else {
                // Plain callbacks run synchronously on the pool thread, inside afterExecute.
                callback.onResult(result)
            }
        }

        fun onStarted() {
            Logger.verbose(TAG, "run task $name, $callback")
            startTime = System.currentTimeMillis()
        }

        /**
         * A Task equals, and hashes like, the runnable it wraps, compared directly with the other
         * object. With no runnable it equals only null.
         */
        override fun equals(other: Any?): Boolean {
            return task?.run { return this == other } ?: other == null
        }

        override fun hashCode(): Int {
            return task?.hashCode() ?: 0
        }

        private fun deliverResult(result: Any?) {
            (callback as MainThreadCallback<Any?>).onResult(result)
        }

        /**
         * Exceptions from the runnable are caught and logged here, so afterExecute normally gets a
         * null throwable for a Task.
         */
        override fun run() {
            try {
                task?.run()
            } catch (e: Throwable) {
                logError(e)
            }
        }

        override fun toString(): String {
            return name ?: ""
        }

    }

    class TaskExecutor : ThreadPoolExecutor {

        constructor(corePoolSize: Int,
                    maximumPoolSize: Int,
                    keepAliveTime: Long,
                    unit: TimeUnit,
                    workQueue: BlockingQueue<Runnable>,
                    threadFactory: ThreadFactory) : super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit, workQueue, threadFactory)

        override fun afterExecute(r: Runnable?, t: Throwable?) {
            super.afterExecute(r, t)
            if (r is Task) {
                r.onFinished(t)
            }
        }

        override fun beforeExecute(t: Thread?, r: Runnable?) {
            super.beforeExecute(t, r)
            if (r is Task) {
                r.onStarted()
            }
        }

        /**
         * A runnable that is not already a Task is wrapped in one with no callback, so the timing
         * and logging hooks still apply. Rejections are logged instead of being thrown to the
         * caller.
         */
        override fun execute(command: Runnable?) {
            try {
                if (command !is Task) {
                    super.execute(Task(command.toString(), command, null))
                } else {
                    super.execute(command)
                }
            } catch (e: Throwable) {
                Logger.error(TAG, e)
            }
        }
    }

    companion object {

        private val TAG = "ThreadPool"

        @JvmField
        val instance = ThreadPool()

        private val cpuCount = Runtime.getRuntime().availableProcessors()

        @Volatile
        var poolSerial = 0
            private set

        private val computeFactory = ComputeThreadFactory()
        private val ioFactory = IoThreadFactory()
        private val networkFactory = NetworkThreadFactory()

        /**
         * 主线程handler
         */
        val mainHandler = Handler(Looper.getMainLooper())

        private val unit = TimeUnit.SECONDS

        /**
         * 非IO密集任务
         */
        private val computeExecutor = TaskExecutor(
                (cpuCount - 1).coerceAtLeast(1),
                (cpuCount - 1).coerceAtLeast(1),
                60L,
                unit,
                LinkedBlockingQueue(),
                computeFactory
        )

        /**
         * IO密集任务
         */
        val ioExecutor = TaskExecutor(
                cpuCount * 2,
                Int.MAX_VALUE,
                300L,
                unit,
                ArrayBlockingQueue(8 * cpuCount),
                ioFactory
        )

        /**
         * 网络IO
         */
        private val networkExecutor = TaskExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                unit,
                SynchronousQueue(),
                networkFactory
        )

    }

    /**
     * The IO pool keeps cpuCount*2 core threads and a queue of 8*cpuCount, and it starts extra
     * threads only when that queue is full; idle extra threads stop after 300 seconds. With 4 CPUs
     * that means 8 threads and 32 queued tasks, and the 41st pending task gets a new thread.
     */
    fun executeIo(name: String, runnable: Runnable, callback: Callback<Any?>? = null) {
        ioExecutor.execute(Task(name, runnable, callback))
    }

    fun executeIo(runnable: Runnable, callback: Callback<Any?>? = null) {
        executeIo("$runnable", runnable, callback)
    }

    /**
     * The compute pool has cpuCount-1 threads, at least 1, and an unbounded queue, so it never
     * grows: 8 CPUs give 7 threads and 1 CPU gives 1.
     */
    fun executeCompute(name: String, runnable: Runnable, callback: Callback<Any?>? = null) {
        computeExecutor.execute(Task(name, runnable, callback))
    }

    fun executeCompute(runnable: Runnable, callback: Callback<Any?>? = null) {
        executeCompute("$runnable", runnable, callback)
    }

    /**
     * The network pool has no core threads and a SynchronousQueue, so each task goes straight to
     * an idle thread or a new one.
     */
    fun executeNetwork(name: String, runnable: Runnable, callback: Callback<Any?>?) {
        networkExecutor.execute(Task(name, runnable, callback))
    }

    fun executeNetwork(runnable: Runnable, callback: Callback<Any?>?) {
        executeNetwork("$runnable", runnable, callback)
    }

    /**
     * Bumping the serial makes every Task built before this call finish without calling back,
     * including tasks already running, which are not interrupted.
     */
    fun clearQueues() {
        try {
            poolSerial++
            computeExecutor.queue.clear()
            ioExecutor.queue.clear()
        } catch (e: Throwable) {
            Logger.error(TAG, e)
        }
    }

    /**
     * The FutureTask keeps the callable's return value so that onFinished can read it with get.
     */
    fun <T> submitCompute(callable: Callable<T>, callback: Callback<T>?) {
        computeExecutor.execute(Task(callable.toString(), FutureTask(callable), callback as Callback<Any?>?))
    }

    fun <T> submitIo(callable: Callable<T>, callback: Callback<T>?) {
        ioExecutor.execute(Task(callable.toString(), FutureTask(callable), callback as Callback<Any?>?))
    }

    private class ComputeThreadFactory : ThreadFactory {

        private val counter = AtomicInteger()

        /**
         * The counter starts at zero, so the threads of each factory are numbered from 1.
         */
        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-Compute-Thread#$count")
        }

    }

    private class IoThreadFactory : ThreadFactory {

        private val counter = AtomicInteger()

        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-IO-Thread#$count")
        }

    }

    private class NetworkThreadFactory : ThreadFactory {

        private val counter = AtomicInteger()

        override fun newThread(r: Runnable): Thread {
            val count = counter.addAndGet(1)
            return Thread(r, "NCG-Pool-Network-Thread#$count")
        }

    }

}
