/*
 * Shows recommended images for the page in a vertical list and auto-scrolls it while nobody
 * interacts with it. The images load through WardrobeImageApi, and a failed load shows the title
 * as a retry button. A tap toggles a single selection and publishes the chosen image URL to
 * messageLiveData, or the subtitle value when nothing is chosen. urlObserver clears every
 * selection flag when messageLiveData equals that subtitle value. Observers, listeners and the
 * posted runnable added in onAttach are removed in onDetach.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import scroll.ScrollSmoother
import logging.Logger
import app.model.OverlayViewModel
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.ui.binding3.ListHeaderBinding
import app.wardrobe.WardrobeImageApi
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeImage
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeRecommendResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RecyclerItemTouchListener
import com.netease.android.cloudgame.plugin.wardrobe.adapter.WardrobeImageAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class WardrobeRecommendPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: ListHeaderBinding,
    private val viewModel: OverlayViewModel,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val TAG = "WardrobeRecommendPresenter"

    /**
     * The single image chosen by tap. While it is non-null, the scroll listener does not resume
     * auto-scroll.
     */
    private var selectedImage: WardrobeImage? = null

    /**
     * One shared instance, so the remove-then-add in onAttach never stacks duplicate spacing.
     */
    private val spaceDecoration = GridSpacingItemDecoration()
        .setSpacingInsets(0, dpToPx(12), dpToPx(12), dpToPx(12))

    /**
     * A value equal to subtitleLiveData means no image is chosen, so every selection flag is
     * cleared and the visible rows are rebound. selectedImage itself is left unchanged here.
     */
    private val urlObserver = Observer<String?> { url ->
        if (url == viewModel.subtitleLiveData.value) {
            val adapter = binding.list.adapter as WardrobeImageAdapter
            for (img in adapter.imageList) {
                img.selected = false
            }
            markVisibleItemsUnselected()
        }
    }

    /**
     * Both callbacks check isAttached, because a response can arrive after detach.
     */
    private fun loadRecommendImages() {
        ServiceLocator.get("wardrobe", WardrobeImageApi::class.java).getRecommendImages(
            viewModel.pageId ?: "", { onRecommendLoaded(it) }, { code, msg -> onRecommendLoadFailed(code, msg) }
        )
    }

    private fun onRecommendLoaded(resp: WardrobeRecommendResp) {
        if (!isAttached) {
            return
        }
        binding.title.visibility = View.GONE
        Logger.i(TAG,"load recommend images success, ${resp.recommendImageList.size}")
        val adapter = binding.list.adapter as WardrobeImageAdapter
        // Items can be checked only when there are more than two images.
        adapter.setCheckable(resp.recommendImageList.size > 2)
        adapter.setItems(resp.recommendImageList)
        adapter.notifyDataSetChanged()
        scheduleAutoScroll()
    }

    private fun onRecommendLoadFailed(code: Int, msg: String?) {
        if (!isAttached) {
            return
        }
        binding.title.visibility = View.VISIBLE
    }

    /**
     * A field so the same instance can be removed from the shared app handler.
     */
    private val autoScrollRunnable = Runnable {
        autoScrollNext()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Resumes only when the list has stopped, is not at the top, and has no selection. Any
            // other state, including dragging, cancels the pending scroll. The first scroll after
            // loading is scheduled directly in onRecommendLoaded.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)
                && selectedImage == null
            ) {
                scheduleAutoScroll()
            } else {
                CGApp.getHandler().removeCallbacks(autoScrollRunnable)
            }
        }
    }

    /**
     * Rebinds the visible rows with payload true, so each row redraws from its own selected flag.
     * Five children with the first at position 8 rebind positions 8 to 12.
     */
    private fun markVisibleItemsUnselected() {
        val layoutManager = (binding.list.layoutManager as LinearLayoutManager)
        val childCount = layoutManager.childCount
        if (childCount > 0) {
            val firstPosition = layoutManager.getPosition(layoutManager.getChildAt(0)!!)
            val adapter = binding.list.adapter as WardrobeImageAdapter
            adapter.notifyItemRangeChanged(firstPosition, childCount, true)
        }
    }

    /**
     * Removes the runnable before posting, so at most one run is pending, 3 seconds out.
     */
    private fun scheduleAutoScroll() {
        CGApp.getHandler().removeCallbacks(autoScrollRunnable)
        CGApp.getHandler().postDelayed(autoScrollRunnable, 3000)
    }

    private fun autoScrollNext() {
        val layoutManager = binding.list.layoutManager as? LinearLayoutManager ?: return
        // Targets the row after the last visible one, so rows 3 to 6 on screen target 7, and an
        // empty list gives -1 + 1 = 0.
        val position = layoutManager.findLastVisibleItemPosition() + 1
        val scroller = ScrollSmoother(context, snapPreference = -1, speedFactor = 0.01F)
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
    }

    override fun onAttach() {
        super.onAttach()
        // Each attach installs a new layout manager and adapter.
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.removeItemDecoration(spaceDecoration)
        binding.list.addItemDecoration(spaceDecoration)
        val adapter = WardrobeImageAdapter(context)
        binding.list.adapter = adapter
        viewModel.messageLiveData.observeForever(urlObserver)

        binding.list.removeOnScrollListener(scrollListener)
        binding.list.addOnScrollListener(scrollListener)

        binding.list.addOnItemTouchListener(
            RecyclerItemTouchListener(binding.list, object : RecyclerItemTouchListener.OnItemClickListener {
                override fun onItemDoubleTap(position: Int) {}

                override fun onItemClick(position: Int) {
                    Logger.i(TAG, "click item $position")
                    selectedImage?.selected = false
                    // Maps the touch position to an index in imageList before reading it.
                    val position = adapter.toDataPosition(position)
                    val img = adapter.imageList[position]
                    // The old selection's flag was already cleared, so tapping the same image
                    // deselects it and tapping another image moves the selection.
                    val isSelected = img == selectedImage
                    if (!isSelected) {
                        img.selected = true
                        selectedImage = img
                    } else {
                        selectedImage = null
                    }
                    markVisibleItemsUnselected()
                    CGApp.getHandler().removeCallbacks(autoScrollRunnable)
                    // Also reaches urlObserver, so a deselection that publishes the subtitle value
                    // clears every flag.
                    viewModel.messageLiveData.value = selectedImage?.imageUrl ?: viewModel.subtitleLiveData.value

                    // A report is sent only when a tap leaves an image selected.
                    selectedImage?.let {
                        ReportServiceHolder.service.userV2(
                            "wardrobe_banner_click", hashMapOf(
                                "code" to (viewModel.pageId ?: ""), "url" to (it.imageUrl ?: "")
                            )
                        )
                    }
                }
            })
        )

        // The title doubles as a retry control after a failed load.
        binding.title.setDebouncedClickListener {
            binding.title.visibility = View.GONE
            loadRecommendImages()
        }

        loadRecommendImages()
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.messageLiveData.removeObserver(urlObserver)
        binding.list.removeOnScrollListener(scrollListener)
        CGApp.getHandler().removeCallbacks(autoScrollRunnable)
        // Stops any smooth scroll in progress. With the runnable removed, no new scroll starts
        // after detach.
        binding.list.stopScroll()
    }
}
