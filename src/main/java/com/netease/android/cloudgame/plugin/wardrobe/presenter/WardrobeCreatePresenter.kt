/*
 * Builds a tabbed pager of wardrobe fragments (workshop and decorations) and keeps a loading
 * overlay in step with image-creation status for the model's page. Each tab and its pager slot
 * appear only when WardrobeService enables them for createModel.pageId, and tabIds records their
 * order so tab position i, pager position i and tabIds[i] all refer to the same fragment. onAttach
 * builds the tabs, then the adapter, then an optional intro popup, then selects the first tab,
 * subscribes to selectedLiveData and polls for a running creation. The model's LiveData fields
 * carry status in, and rectsLiveData carries tab rectangles out. onDetach clears the tab state and
 * observers so a later attach can rebuild it.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageStatus
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeDecorationsFragment
import com.netease.android.cloudgame.plugin.wardrobe.fragment.WardrobeWorkshopFragment
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import app.wardrobe.WardrobeImageApi
import app.ui.binding3.TabPager2Binding
import app.res2.ServiceLocator
import logging.Logger
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.wardrobe2.ColorRes
import app.wardrobe2.DrawableRes
import app.wardrobe2.LayoutRes
import app.wardrobe2.StringRes
import app.wardrobe2.WardrobeResIds
import app.device.CustomizeSettings

class WardrobeCreatePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: TabPager2Binding,
    private val createModel: OverlayViewModel
) : AbstractViewPresenter(lifecycleOwner, binding.root), TabLayout.OnTabSelectedListener {

    /**
     * Keys for the fragments map and entries of tabIds; tab order is fixed by the order ids are
     * appended.
     */
    enum class FragmentId { WorkshopFragment, DecorationsFragment }

    private val logTag = "WardrobeCreatePresenter"
    /**
     * Stays null unless the "introduction" setting is non-empty, in which case clicks on the close
     * icon do nothing.
     */
    private var introPopup : RelativePopupWindow? = null
    /**
     * Holds both fragments whether or not their tab is enabled, so any id found in tabIds resolves
     * here.
     */
    private val fragments = HashMap<FragmentId, LazyFragment>()
    private val tabIds = ArrayList<FragmentId>()

    /**
     * Kept as a field so the same instance passed to observeForever can be removed in onDetach.
     */
    private val statusObserver = Observer<Int?> { status -> onStatusChanged(status) }

    private val loadingObserver = Observer<Int?> { status -> onLoadingStatus(status) }

    /**
     * Start time of the current creation: reset on CREATING and reported with an end time on any
     * later status; before the first CREATING it holds construction time.
     */
    private var valueInTime = System.currentTimeMillis()


    private fun initPager() {
        fragments[FragmentId.WorkshopFragment] = WardrobeWorkshopFragment()
        fragments[FragmentId.DecorationsFragment] = WardrobeDecorationsFragment()
        // These enable checks must match those in initTabs, or tab positions and pager positions
        // would point at different fragments; a null pageId is passed as an empty string.
        if (ServiceLocator.getService("wardrobe", WardrobeService::class.java).isWorkshopEnabled(createModel.pageId ?: "")) {
            tabIds.add(FragmentId.WorkshopFragment)
        }
        if (ServiceLocator.getService("wardrobe", WardrobeService::class.java).isDecorationsEnabled(createModel.pageId ?: "")) {
            tabIds.add(FragmentId.DecorationsFragment)
        }

        // The context must resolve to an AppCompatActivity, otherwise the cast throws before any
        // page exists.
        binding.viewPager.adapter = object : FragmentPagerAdapter(
            ((getActivity(getContext()) as AppCompatActivity).supportFragmentManager)
        ) {

            override fun getItem(position: Int): Fragment {
                // Maps a pager position through tabIds, so with only decorations enabled position
                // 0 yields the decorations fragment.
                return fragments[tabIds[position]] as Fragment
            }

            override fun getCount(): Int {
                return tabIds.size
            }

            // POSITION_NONE makes the pager discard and re-create every page when the data set
            // changes, not keep them by position.
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }

            // FragmentPagerAdapter builds its fragment tag from this id, so using the instance
            // hash stops a new fragment instance from being swapped for an old one kept under the
            // same position.
            override fun getItemId(position: Int): Long {
                return getItem(position).hashCode().toLong()
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                Logger.log(logTag, "instantiate fragment: " + fragment.hashCode())
                return fragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                Logger.log(logTag, "destroy fragment " + `object`.hashCode())
                super.destroyItem(container, position, `object`)
            }
        }
    }

    private fun initTabs() {
        if (ServiceLocator.getService("wardrobe", WardrobeService::class.java).isWorkshopEnabled(createModel.pageId ?: "")) {
            // Tabs are added unselected, with the icon off, so onTabSelected runs only when
            // onAttach or a status change selects one.
            binding.tabs.addTab(binding.tabs.newTab().setCustomView(
                LayoutInflater.from(getContext()).inflate(LayoutRes.wardrobe_create_tab_item, null).apply {
                    findViewById<SwitchImageView>(WardrobeResIds.resIdIcon).apply {
                        setOffSrc(DrawableRes.wardrobe_workshop_icon_off)
                        setOnSrc(DrawableRes.wardrobe_workshop_icon_on)
                        setIsOn(false)
                    }
                    findViewById<TextView>(WardrobeResIds.resIdLabel).apply {
                        text = getResString(StringRes.wardrobe_tab_workshop)
                    }
                }), false)
        }
        if (ServiceLocator.getService("wardrobe", WardrobeService::class.java).isDecorationsEnabled(createModel.pageId ?: "")) {
            binding.tabs.addTab(binding.tabs.newTab().setCustomView(
                LayoutInflater.from(getContext()).inflate(LayoutRes.wardrobe_create_tab_item, null).apply {
                    findViewById<SwitchImageView>(WardrobeResIds.resIdIcon).apply {
                        setOffSrc(DrawableRes.wardrobe_decorations_icon_off)
                        setOnSrc(DrawableRes.wardrobe_decorations_icon_on)
                        setIsOn(false)
                    }
                    findViewById<TextView>(WardrobeResIds.resIdLabel).apply {
                        text = getResString(StringRes.wardrobe_tab_decorations)
                    }
                }), false)
        }

        // With swiping off, pages change only through tab selection, which calls setCurrentItem in
        // onTabSelected.
        binding.viewPager.setSwipeEnabled(false)
        binding.tabs.addOnTabSelectedListener(this)
        // Shows the intro popup aligned to the top-right of the pager.
        binding.closeIcon.setDebouncedClickListener(l = {
            introPopup?.showOnAnchor(
                binding.viewPager,
                RelativePopupWindow.VerticalPosition.ALIGN_TOP,
                RelativePopupWindow.HorizontalPosition.ALIGN_RIGHT
            )
        })

        // Bound to lifecycleOwner, unlike selectedLiveData, which is observed forever and removed
        // by hand.
        createModel.countLiveData.observe(lifecycleOwner, loadingObserver)
    }

    /**
     * Drives the overlay: CREATING shows the progress content with a cancel button, FAILED shows a
     * message with a dismiss button, and any other value, null included, hides it. For example,
     * CREATING at 1000 ms then FAILED at 4000 ms reports in_time 1000 and out_time 4000.
     */
    private fun onLoadingStatus(status: Int?) {
        when(status) {
            CreateImageStatus.CREATING.status -> {
                valueInTime = System.currentTimeMillis()
                binding.includedLayout.titleText.visibility = View.GONE
                binding.includedLayout.contentGroup.visibility = View.VISIBLE
                binding.includedLayout.root.visibility = View.VISIBLE
                binding.includedLayout.closeButton.text = getResString(StringRes.wardrobe_creating_image_btn_creating)
                // The cancel button hides the overlay at once, asks the API to cancel creation for
                // this page and reports the click with the page id.
                binding.includedLayout.closeButton.setDebouncedClickListener(l = {
                    binding.includedLayout.root.visibility = View.GONE
                    ServiceLocator.getService("wardrobe", WardrobeImageApi::class.java).cancelCreateImage(createModel.pageId ?: "", null, null)
                    ReportServiceHolder.getService().userV2("cancel_result_click", hashMapOf(
                        "code" to (createModel.pageId ?: "")
                    ))
                })
            }
            CreateImageStatus.FAILED.status -> {
                val valueOutTime = System.currentTimeMillis()
                ReportServiceHolder.getService().userV2("loading_time", hashMapOf(
                    "in_time" to valueInTime,
                    "out_time" to valueOutTime
                ))
                binding.includedLayout.contentGroup.visibility = View.GONE
                binding.includedLayout.titleText.visibility = View.VISIBLE
                // The page name is passed to ifEmpty with the failed-state string as the
                // alternative.
                binding.includedLayout.titleText.text = ifEmpty(createModel.pageName, getResString(
                    StringRes.wardrobe_creating_image_failed_state_1
                ))
                binding.includedLayout.root.visibility = View.VISIBLE
                binding.includedLayout.closeButton.text = getResString(StringRes.wardrobe_got_it)
                binding.includedLayout.closeButton.setDebouncedClickListener(l = {
                    binding.includedLayout.root.visibility = View.GONE
                })
            }
            else -> {
                val valueOutTime = System.currentTimeMillis()
                ReportServiceHolder.getService().userV2("loading_time", hashMapOf(
                    "in_time" to valueInTime,
                    "out_time" to valueOutTime
                ))
                binding.includedLayout.root.visibility = View.GONE
            }
        }
    }

    // Status codes from the model: publish a tab's on-screen rect, or jump to the second tab
    private fun onStatusChanged(status: Int?) {
        when(status) {
            // Posting defers the measurement to a later message instead of running it inside the
            // LiveData dispatch.
            2 -> {
                CGApp.getHandler().post {
                    reportWorkshopTabRect()
                }
            }
            3 -> {
                CGApp.getHandler().post {
                    reportDecorationsTabRect()
                }
            }
            4 -> {
                // Selects position 1 by index, which is the decorations tab only when both tabs
                // are enabled.
                binding.tabs.selectTab(binding.tabs.getTabAt(1))
            }
        }
    }

    /**
     * When the workshop tab is disabled, indexOf gives -1, getTabAt returns null and nothing is
     * published.
     */
    private fun reportWorkshopTabRect() {
        binding.tabs.getTabAt(
            tabIds.indexOf(
                FragmentId.WorkshopFragment)
        )?.view?.let { view ->
            val readyRect = Rect()
            // Fills the rect in screen coordinates; it is published as a one-element list.
            view.getGlobalVisibleRect(readyRect)
            createModel.rectsLiveData.setValue(listOf(readyRect))
        }
    }

    private fun reportDecorationsTabRect() {
        // Same as reportWorkshopTabRect, for the decorations tab.
        binding.tabs.getTabAt(tabIds.indexOf(FragmentId.DecorationsFragment))?.view?.let { view ->
            val readyRect = Rect()
            view.getGlobalVisibleRect(readyRect)
            createModel.rectsLiveData.setValue(listOf(readyRect))
        }
    }

    /**
     * Asks for the page's last creation in CREATING state; only a success callback is given, so
     * failures leave the overlay as it is.
     */
    private fun pollCreateStatus() {
        ServiceLocator.getService("wardrobe", WardrobeImageApi::class.java)
            .getLastCreateImage(
                createModel.pageId ?: "",
                CreateImageStatus.CREATING.status,
                SimpleHttp.ResponseCallback { resp ->
                    handleCreateResult(resp)
                }, null)
    }

    private fun handleCreateResult(resp: WardrobeCreateImageResp) {
        // The response can arrive after detach, when the binding and observers are no longer in
        // use.
        if (!isAttached) {
            return
        }
        // Only a running creation is forwarded, which routes through loadingObserver to show the
        // overlay; other results change nothing.
        if (resp.status == CreateImageStatus.CREATING.status) {
            createModel.countLiveData.setValue(CreateImageStatus.CREATING.status)
        }
    }

    /**
     * selectedTabPosition is -1 when no tab is selected, which the range check skips; the non-null
     * assertion holds because fragments has every FragmentId while attached.
     */
    fun resumeSelectedFragment() {
        binding.tabs.selectedTabPosition.let { position ->
            if (position >= 0 && position < tabIds.size) {
                fragments[tabIds[position]]!!.let { current ->
                    current.onSwitchIn()
                }
            }
        }
    }

    /**
     * Mirror of resumeSelectedFragment, telling the current fragment it has been switched out.
     */
    fun pauseSelectedFragment() {
        binding.tabs.selectedTabPosition.let { position ->
            if (position >= 0 && position < tabIds.size) {
                fragments[tabIds[position]]!!.let { current ->
                    current.onSwitchOut()
                }
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        initTabs()
        // The adapter is set after the tabs exist and before the first selectTab, so the resulting
        // setCurrentItem has pages to show.
        initPager()
        val tip = CustomizeSettings.getString("wardrobe", "introduction")
        if (!tip.isNullOrEmpty()) {
            introPopup = RelativePopupWindow(
                LayoutInflater.from(getContext()).inflate(
                    LayoutRes.wardrobe_introduction_popup,
                    null
                ).apply {
                    findViewById<TextView>(WardrobeResIds.resIdIntroText).apply {
                        text = tip
                    }
                })
        }
        // Skipped when no tab is enabled, leaving the pager empty.
        if (tabIds.size > 0) {
            binding.tabs.selectTab(binding.tabs.getTabAt(0))
        }
        // observeForever keeps status events arriving regardless of lifecycle state until onDetach
        // removes the observer.
        createModel.selectedLiveData.observeForever(statusObserver)
        // Polling comes last, so a CREATING result reaches the observer registered in initTabs.
        pollCreateStatus()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing both collections and the tabs lets the next onAttach rebuild them from scratch
        // without duplicates.
        fragments.clear()
        tabIds.clear()
        binding.tabs.removeAllTabs()
        createModel.countLiveData.removeObserver(loadingObserver)
        createModel.selectedLiveData.removeObserver(statusObserver)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Turns the icon on and sets the label to the selected color, then moves the pager without
        // animation.
        tab?.customView?.let { view ->
            view.findViewById<SwitchImageView>(WardrobeResIds.resIdIcon).setIsOn(true)
            view.findViewById<TextView>(WardrobeResIds.resIdLabel).apply {
                setTextColor(getColor(ColorRes.global_text_color_01))
            }
        }
        tab?.position?.let { position ->
            binding.viewPager.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Restores the icon and label to the unselected look set up in initTabs.
        tab?.customView?.let { view ->
            view.findViewById<SwitchImageView>(WardrobeResIds.resIdIcon).setIsOn(false)
            view.findViewById<TextView>(WardrobeResIds.resIdLabel).apply {
                setTextColor(getColor(ColorRes.global_text_color_02))
            }
        }
    }

    /**
     * Reselecting the current tab needs no change, since its page is already showing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
