/*
 * Holds one value of type T, with the time it was set and a flag showing whether it was ever set,
 * and pushes each change to ViewStateUpdater observers held by weak references. Both setters write
 * the value, the initialized flag and the timestamp under the instance lock, then walk the
 * permanent observer set and then the one-shot set. Observers whose isEnabled() returns true are
 * gathered and called on the main looper. The rest are called at once on the thread that set the
 * value.
 */
package app.contract

import android.os.Looper
import com.netease.android.cloudgame.application.CGApp
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet

class ObservableValue<T> {

    @Volatile
    var value: T? = null
        private set

    /**
     * Milliseconds from the wall clock in setValue, or taken as given by setValueWithTimestamp;
     * its setter is public, so writing it directly notifies nobody.
     */
    @Volatile
    var timestamp: Long = 0
    /**
     * Stays false with the no-argument constructor until the first setter call, which lets a null
     * value be told apart from no value at all.
     */
    @Volatile
    var initialized: Boolean = false
        private set
    // 已注册到此值的观察者，线程安全的集合。
    val observers: MutableSet<WeakReference<ViewStateUpdater<T>>> =
        Collections.synchronizedSet(HashSet<WeakReference<ViewStateUpdater<T>>>())
    // 只通知一次的观察者，通知后即从集合中移除，线程安全的集合。
    val pendingObservers: MutableSet<WeakReference<ViewStateUpdater<T>>> =
        Collections.synchronizedSet(HashSet<WeakReference<ViewStateUpdater<T>>>())

    constructor()

    /**
     * The observer sets are still empty at this point, so this call only marks the value
     * initialized and stamps it; no callback runs.
     */
    constructor(initialValue: T?, notifyAll: Boolean) {
        setValue(initialValue, notifyAll)
    }

    constructor(initialValue: T?, notifyAll: Boolean, timestamp: Long) {
        setValueWithTimestamp(initialValue, notifyAll, timestamp)
    }

    @Synchronized
    fun setValue(newValue: T?, notifyAll: Boolean) {
        value = newValue
        initialized = true
        timestamp = System.currentTimeMillis()
        notifyObservers(notifyAll)
    }

    @Synchronized
    fun setValueWithTimestamp(newValue: T?, notifyAll: Boolean, timestamp: Long) {
        value = newValue
        initialized = true
        this.timestamp = timestamp
        notifyObservers(notifyAll)
    }

    /**
     * Example: A is enabled and B is disabled in observers, and C is enabled in pendingObservers.
     * B is called now, C is removed from its set, and A then C are called later on the main
     * thread.
     */
    private fun notifyObservers(notifyAll: Boolean) {
        val readyUpdate = mutableListOf<ViewStateUpdater<T>>()
        synchronized(observers) {
            val observersIterator = observers.iterator()
            while (observersIterator.hasNext()) {
                val weakRef = observersIterator.next()
                val observer = weakRef.get()
                // Only this set drops collected references here; the one-shot set removes every
                // entry anyway.
                if (observer == null) {
                    // 观察者已被回收，丢弃该引用
                    observersIterator.remove()
                } else {
                    if (observer.isEnabled()) {
                        // 缓存起来，稍后在UI线程回调
                        readyUpdate.add(observer)
                    } else {
                        // 直接回调
                        weakRef.get()!!.onUpdate(notifyAll, this.value)
                    }
                }
            }
        }
        // Every entry, live or collected, is removed after this pass, so each one-shot observer
        // hears at most one change.
        synchronized(pendingObservers) {
            val observersIterator = pendingObservers.iterator()
            while (observersIterator.hasNext()) {
                val weakRef = observersIterator.next()
                val observer = weakRef.get()
                if (observer != null) {
                    if (observer.isEnabled()) {
                        // 缓存起来，稍后在UI线程回调
                        readyUpdate.add(observer)
                    } else {
                        // 直接回调
                        observer.onUpdate(notifyAll, this.value)
                    }
                }
                // 此集合中的观察者通知一次后即移除
                observersIterator.remove()
            }
        }
        if (readyUpdate.isNullOrEmpty()) {
            return
        }
        // 以下回调都是在UI线程执行
        var handler = this
        val run = Runnable { notifyList(readyUpdate, notifyAll, handler) }
        // Off the main looper the batch is posted to the app handler and runs later; on the main
        // looper it runs before the setter returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CGApp.getHandler().post(run)
        } else {
            run.run()
        }
    }

    /**
     * Reads handler.value when it runs, so a posted batch delivers the value current at that time,
     * not necessarily the one that triggered it.
     */
    private fun notifyList(readyObservers: List<ViewStateUpdater<T>>, notifyAll: Boolean, handler: ObservableValue<T>) {
        for (observer in readyObservers) {
            observer.onUpdate(notifyAll, handler.value)
        }
    }
}
