/*
 * Supplies list diffing for RecordStateHolder items. Item identity and content equality both
 * reduce to ==, so two entries count as the same only when equals holds.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import app.videorecord.ext.RecordStateHolder
import recordlist.RecordAdapter

class RecordListPresenter(adapter: RecordAdapter) : RecyclerRefreshLoadStatePresenter<RecordStateHolder>(adapter) {

    override fun isItemSame(a: RecordStateHolder, b: RecordStateHolder): Boolean {
        return isContentSame(a, b)
    }

    override fun isContentSame(a: RecordStateHolder, b: RecordStateHolder): Boolean {
        return a == b
    }

}
