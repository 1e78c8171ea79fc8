/*
 * Defines the row kinds of a two-section cloud PC list: a header for each section, instance cards,
 * a per-section loading, error or empty placeholder, and a paging footer at the bottom. The
 * isPrimary flag marks which section a row belongs to.
 */
package com.netease.android.cloudgame.plugin.game.model

/**
 * 列表项模型
 */
sealed class CloudPcMultiListItem {
    data class SectionHeader(val isPrimary: Boolean) : CloudPcMultiListItem()
    data class Card(
        val instance: CloudPcMultiInstance,
        val isPrimary: Boolean,
    ) : CloudPcMultiListItem()

    /** 列表区域占位：加载中、无数据、加载失败 */
    data class StateItem(
        val isPrimary: Boolean,
        val state: State,
    ) : CloudPcMultiListItem() {
        enum class State { LOADING, ERROR, EMPTY }
    }

    /** 列表底部加载更多区：加载中、加载失败、无更多 */
    data class LoadMoreFooter(val state: FooterState) : CloudPcMultiListItem() {
        enum class FooterState { LOADING, ERROR, NO_MORE }
    }
}
