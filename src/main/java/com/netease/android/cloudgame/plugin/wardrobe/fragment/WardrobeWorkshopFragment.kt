/*
 * Builds a creation screen with up to two tabs, one backed by an image presenter and one by a text
 * presenter, each added only when the wardrobe service enables it for the page id of the
 * activity-scoped view model. The pager is assembled on first visibility, so onCreateView must
 * already have inflated the binding. The tabs list maps pager positions to tab kinds for the
 * selection callbacks. Selecting a tab switches its button on, attaches its presenter and sets the
 * title text. Unselecting reverses this, and destroying the view detaches both presenters.
 */
package com.netease.android.cloudgame.plugin.wardrobe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.device.CustomizeSettings
import logging.Logger
import app.model.OverlayViewModel
import app.res2.ServiceLocator
import app.ui.binding3.ContentPanelBinding
import app.ui.binding3.DetailPanelBinding
import app.ui.binding3.TabPagerBinding
import app.wardrobe2.LayoutRes
import app.wardrobe2.StringRes
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.MultiTabHelper
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeCreateImagePresenter
import com.netease.android.cloudgame.plugin.wardrobe.presenter.WardrobeCreateTextPresenter
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService

/** 换装创作 **/
class WardrobeWorkshopFragment : LazyFragment(), MultiTabHelper.TabListener {

    private val tag = "WardrobeCreativeFragment"
    private lateinit var viewBinding: TabPagerBinding
    private var tabHelper: MultiTabHelper? = null
    /**
     * Scoped to the hosting activity, so this fragment, both presenters and other fragments of
     * that activity share one instance.
     */
    private val viewModelDelegate = activityViewModels<OverlayViewModel>()
    private fun getViewModel(): OverlayViewModel {
        return viewModelDelegate.value
    }
    private var imagePresenter: WardrobeCreateImagePresenter? = null
    private var textPresenter: WardrobeCreateTextPresenter? = null
    /**
     * Kinds in the order their pages were added, so an index equals a pager position; with the
     * image tab disabled, position 0 is CreateByText.
     */
    private val tabs = arrayListOf<Tab>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = TabPagerBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        tabHelper = MultiTabHelper(viewBinding.viewPager, viewBinding.tabLayout).also {
            it.setSmoothScroll(false)
            it.setTabMode(true)
            it.setPagingEnabled(false)
            it.setListener(this)
        }

        // 图片创建
        val imgContent = ContentPanelBinding.inflate(layoutInflater)
        // Presenters are built even when their tab stays hidden, which keeps the onDestroyView
        // detach calls from skipping on null.
        imagePresenter = WardrobeCreateImagePresenter(this, imgContent, getViewModel())
        // A null page id is queried as an empty string.
        if (ServiceLocator.get("wardrobe", WardrobeService::class.java).isImageTabEnabled(getViewModel().pageId ?: "")) {
            val tabText = LayoutInflater.from(context)
                .inflate(LayoutRes.tabSwitchButton, null)
                .rootView as SwitchButton
            // The same label serves both states, so selection changes only the switch state, not
            // the text.
            tabText.setOnText(StringRes.createByImageTab)
            tabText.setOffText(StringRes.createByImageTab)

            tabHelper!!.addPage(tabText, imgContent.root)
            tabs.add(Tab.CreateByImage)
        }

        // 文本创建
        val texContent = DetailPanelBinding.inflate(layoutInflater)
        textPresenter = WardrobeCreateTextPresenter(this, texContent, getViewModel())
        if (ServiceLocator.get("wardrobe", WardrobeService::class.java).isTextTabEnabled(getViewModel().pageId ?: "")) {
            val tabText = LayoutInflater.from(context)
            .inflate(LayoutRes.tabSwitchButton, null)
                .rootView as SwitchButton
            tabText.setOnText(StringRes.createByTextTab)
            tabText.setOffText(StringRes.createByTextTab)
            tabHelper!!.addPage(tabText, texContent.root)
            tabs.add(Tab.CreateByText)
        }

        // With both tabs disabled nothing is selected, so no presenter is attached and the title
        // is never set.
        if (tabs.size > 0) {
            // 默认选中第一个tab
            tabHelper!!.selectTab(0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        imagePresenter?.onDetach()
        textPresenter?.onDetach()
    }

    override fun onSelected(position: Int, fromUser: Boolean) {
        Logger.i(tag, "selected tab $position")
        tabHelper?.getTab(position)?.customView?.let { tabView ->
            (tabView as? SwitchButton)?.setIsOn(true)
        }
        // A position outside the added tabs throws IndexOutOfBoundsException here.
        when (tabs[position]) {
            Tab.CreateByImage -> {
                imagePresenter?.onAttach()
                // When no setting exists for this key and page id, the title becomes an empty
                // string.
                viewBinding.titleText.text = CustomizeSettings.getStringOrDefault("wardrobe_image_limit_text", getViewModel().pageId ?: "", "")
            }
            Tab.CreateByText -> {
                textPresenter?.onAttach()
                viewBinding.titleText.text = CustomizeSettings.getStringOrDefault("wardrobe_text_limit_text", getViewModel().pageId ?: "", "")
            }
        }

    }

    override fun onUnselected(position: Int) {
        Logger.i(tag, "unselected tab $position")
        tabHelper?.getTab(position)?.customView?.let { tabView ->
            (tabView as? SwitchButton)?.setIsOn(false)
        }
        // Detaches only the presenter that onSelected attached for this position.
        when (tabs[position]) {
            Tab.CreateByImage -> {
                imagePresenter?.onDetach()
            }
            Tab.CreateByText -> {
                textPresenter?.onDetach()
            }
        }
    }

    enum class Tab {
        CreateByImage, // 使用图片创建
        CreateByText // 使用文字创建
    }
}
