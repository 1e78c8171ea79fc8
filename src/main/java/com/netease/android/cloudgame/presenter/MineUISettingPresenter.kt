/*
 * Shows the settings list in a vertical RecyclerView backed by MineUISettingAdapter. A
 * HeaderFooterRecyclerPresenter is built on each attach and detached before the base detach. It
 * treats items with the same itemId as the same row and redraws a row only when its title or
 * jumpLink changed.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.plugin.export.data.ConfigSettingItem
import app.ui.binding2.SettingsBinding

class MineUISettingPresenter(
        lifecycleOwner: LifecycleOwner,
        private val binding: SettingsBinding
    ) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private var adapter = MineUISettingAdapter(context)
    private var listPresenter: HeaderFooterRecyclerPresenter<ConfigSettingItem>? = null

    init {
        binding.settingRv.adapter = adapter
        binding.settingRv.layoutManager = LinearLayoutManager(binding.settingRv.context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onAttach() {
        super.onAttach()
        // A new list presenter replaces the previous reference on every attach.
        listPresenter = object : HeaderFooterRecyclerPresenter<ConfigSettingItem>(adapter) {
            override fun isContentSame(a: ConfigSettingItem?, b: ConfigSettingItem?): Boolean {
                // Content is compared on title and jumpLink, the two fields the row binds.
                return isItemSame(a, b) &&
                        (a?.title == b?.title &&
                                a?.jumpLink == b?.jumpLink)
            }

            override fun isItemSame(a: ConfigSettingItem?, b: ConfigSettingItem?): Boolean {
                return a?.itemId == b?.itemId
            }
        }
        listPresenter?.attach(lifecycleOwner)
    }

    override fun onDetach() {
        listPresenter?.detach()
        super.onDetach()
    }
}
