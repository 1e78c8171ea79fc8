/*
 * Holds a list in a MutableLiveData and, each time a new list is set, diffs it against the last
 * applied list and sends the changes to a ListUpdateCallback. setData copies the input, sorts it
 * if a comparator is set, and stores it in the LiveData. The observer registered in attach then
 * runs DiffUtil with this object as its own callback: the old list is data and the new list is
 * items. After dispatch, data becomes the current value, so the next diff starts from it. When the
 * owner reaches ON_DESTROY, detach removes both registrations.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import logging.Logger
import java.util.Collections
import java.util.LinkedList

abstract class AbstractListDataPresenter<T> : DiffUtil.Callback(),
    LifecycleObserver, Observer<List<T>?> {
    private val TAG: String = "AbstractListDataPresenter"

    /**
     * 数据列表
     */
    var data: List<T>? = null
        /**
         * Only onChanged assigns this, and only after a diff. It starts null, so the first diff
         * sees an old list of size 0 and reports every item as an insert; for example, setting 3
         * items gives one insert of 3 at position 0.
         */
        private set
    /**
     * Starts with an empty list, so items and size can use !! before any setData call.
     */
    private val liveData = MutableLiveData<List<T>>().also {
        it.setValue(LinkedList<T>())
    }
    private var adapter: ListUpdateCallback? = null
    private var owner: LifecycleOwner? = null
    private var comparator: Comparator<T>? = null

    /**
     * 对外公开的数据列表
     */
    val items: List<T>
        get() = liveData.value!!

    /**
     * 对外公开的数据列表大小
     */
    val size: Int
        get() = liveData.value!!.size

    /**
     * Decides identity for DiffUtil: a true result lets the item be matched as moved or changed
     * rather than removed and inserted.
     */
    abstract fun isItemSame(oldItem: T, newItem: T): Boolean

    /**
     * Only called for pairs that isItemSame accepted; false reports a change at that position.
     */
    abstract fun isContentSame(oldItem: T, newItem: T): Boolean

    override fun getNewListSize(): Int {
        return items.size
    }

    override fun getOldListSize(): Int {
        return data?.size ?: 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isItemSame(data?.get(oldItemPosition) as T, items[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return isContentSame(data?.get(oldItemPosition) as T, items[newItemPosition])
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onLifecycleDestroy() {
        Logger.info(TAG, "$this, onLifecycleDestroy")
        detach()
    }

    /**
     * 绑定LiveData
     */
    open fun attach(owner: LifecycleOwner) {
        Logger.info(TAG, "$this, onAttach $owner")
        this.owner = owner
        // Registers this object as the observer, so later values reach onChanged only while the
        // owner is at least started.
        liveData.observe(owner, this)
        owner.lifecycle.addObserver(this)
    }

    override fun onChanged(newData: List<T>?) {
        Logger.info(TAG, "$this, onChanged, newData size:" + (if (newData == null) null else newData.size))
        Logger.debug(TAG, "$this, newData: $newData")
        // Must run before data is replaced below: the callbacks compare the previous data (old)
        // with the LiveData value (new), and newData is only logged.
        val result = DiffUtil.calculateDiff(this)
        // With no adapter set, the diff is still computed and data still advances, so those
        // changes are never dispatched to a later adapter.
        if (adapter != null) {
            result.dispatchUpdatesTo(adapter!!)
        }
        data = liveData.value
    }

    open fun detach() {
        Logger.info(TAG, "$this, onDetach")
        liveData.removeObserver(this)
        if (owner == null) {
            return
        }
        if (owner!!.lifecycle != null) {
            owner!!.lifecycle.removeObserver(this)
        }
    }

    /**
     *  数据排序
     */
    fun setData(newData: List<T>) {
        // Sorting a copy leaves the caller's list unchanged; a null comparator keeps the input
        // order.
        val newData2 = LinkedList(newData)
        if (comparator != null) {
            Collections.sort(newData2, comparator)
        }
        liveData.setValue(newData2)
    }

    fun setComparator(comparator: Comparator<T>?) {
        this.comparator = comparator
    }

    fun setAdapter(adapter: ListUpdateCallback?) {
        this.adapter = adapter
    }
}
