/*
 * Runs a step-by-step guide overlay on top of the wardrobe page. onAttach builds the ordered list
 * of step numbers from the wardrobe service and then observes the highlight rects. Each rect list
 * cuts holes in guideLayer, places one anchor view over each rect, and adds the content for the
 * step in selectedLiveData next to those anchors. Next buttons write the following step number
 * from guideIndexes. Finish and skip detach the presenter and close the host. onAttach must fill
 * guideIndexes before any rects arrive, because bindGuideView calls last() on it.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.graphics.Rect
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.model.OverlayViewModel
import app.res2.ServiceLocator
import app.ui.binding3.GuideOverlayBinding
import app.wardrobe.WardrobeShareHost
import app.device.CustomizeSettings
import logging.Logger
import app.wardrobe2.ColorRes
import app.wardrobe2.DrawableRes
import app.wardrobe2.LayoutRes
import app.wardrobe2.StringRes
import app.wardrobe2.WardrobeResIds
import com.netease.android.cloudgame.commonui.view.StrokeBorderTextView
import com.netease.android.cloudgame.plugin.wardrobe.service.WardrobeService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class WardrobeNewGuidePresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: GuideOverlayBinding,
    private val viewModel: OverlayViewModel,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val TAG = "WardrobeNewGuidePresenter"

    /**
     * Held in a field so onDetach can remove the same instance, since observeForever is not tied
     * to the lifecycle.
     */
    private val rectsObserver = Observer<List<Rect>> { rects ->
        updateGuideViews(rects)
    }

    /**
     * Rebuilds the whole content layer for every emission, so a repeated rect list replaces the
     * anchors instead of stacking them. Rect values are used directly as margins, so they must be
     * in binding.content coordinates. For example, Rect(40, 100, 240, 180) gives a 200x80 anchor
     * with margins of 40 and 100.
     */
    private fun updateGuideViews(rects: List<Rect>) {
        binding.guideLayer.setGuideRects(rects)
        binding.content.removeAllViews()
        guideViews.clear()
        for (rect in rects) {
            Logger.d(TAG, "dig rect $rect")
            // Placeholder view laid over each dug-out rect, used as an anchor for the guide content
            val guideView = View(context)
            // Needs an id because the step content constrains itself to the anchors by id.
            guideView.id = View.generateViewId()
            guideView.background = getDrawable2(DrawableRes.guideHighlight)
            guideViews.add(guideView)
            binding.content.addView(
                guideView,
                ConstraintLayout.LayoutParams(rect.width(), rect.height()).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    leftMargin = rect.left
                    topMargin = rect.top
                },
            )
        }
        // Must run after the loop, because showGuide reads guideViews[0] and guideViews[1].
        showGuide()
    }

    private val guideViews = ArrayList<View>()
    private val guideIndexes = ArrayList<Int>()

    /**
     * Chooses the layout and text from the value of selectedLiveData, and any other value,
     * including 0 or null, adds nothing. Steps 1 to 3 need at least one rect and step 4 needs two.
     * The text comes from CustomizeSettings, defaults to empty, and is parsed as HTML.
     */
    private fun showGuide() {
        when (viewModel.selectedLiveData.value) {
            1 -> {
                val guide = Html.fromHtml(CustomizeSettings.getStringOrDefault("wardrobe", "guidance1", ""))
                val contentView =
                    LayoutInflater.from(context).inflate(LayoutRes.guideStep1, null)
                bindGuideView(1, contentView, guide)
                binding.content.addView(
                    contentView,
                    ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                        .apply {
                            // A width of 0 with both horizontal constraints fills from the
                            // anchor's right edge to the parent's right edge, placed just below
                            // the anchor and pinned to the top by the bias of 0.
                            leftToRight = guideViews[0].id
                            verticalBias = 0F
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = guideViews[0].id
                        },
                )
            }

            2 -> {
                val guide =
                    Html.fromHtml(CustomizeSettings.getStringOrDefault("wardrobe", "guidance2", ""))
                val contentView =
                    LayoutInflater.from(context).inflate(LayoutRes.guideStep2, null)
                bindGuideView(2, contentView, guide)
                binding.content.addView(
                    contentView,
                    ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                        .apply {
                            leftToRight = guideViews[0].id
                            verticalBias = 0F
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = guideViews[0].id
                        },
                )
            }

            3 -> {
                val guide =
                    Html.fromHtml(CustomizeSettings.getStringOrDefault("wardrobe", "guidance3", ""))
                val contentView =
                    LayoutInflater.from(context).inflate(LayoutRes.guideStep3, null)
                bindGuideView(3, contentView, guide)
                binding.content.addView(
                    contentView,
                    ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                        .apply {
                            // Unlike steps 1 and 2, this content starts at the anchor's left edge
                            // plus 20dp instead of at its right edge.
                            leftToLeft = guideViews[0].id
                            verticalBias = 0F
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = guideViews[0].id
                            leftMargin = dpToPx(20)
                        },
                )
            }

            4 -> {
                val guide =
                    Html.fromHtml(CustomizeSettings.getStringOrDefault("wardrobe", "guidance4", ""))
                val contentView =
                    LayoutInflater.from(context).inflate(LayoutRes.guideStep4, null)
                bindGuideView(4, contentView, guide)
                binding.content.addView(
                    contentView,
                    ConstraintLayout.LayoutParams(0, 0)
                        .apply {
                            leftToLeft = guideViews[0].id
                            verticalBias = 0F
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToBottom = guideViews[0].id
                            bottomToTop = guideViews[1].id
                        },
                )
            }
        }
    }

    /**
     * index is the step number and pos is its place in guideIndexes. A step that is not in the
     * list gives pos -1.
     */
    private fun bindGuideView(index: Int, contentView: View, guide: CharSequence) {
        val pos = guideIndexes.indexOf(index)
        // The last step turns Next into a finish button and hides skip. last() throws on an empty
        // list.
        if (guideIndexes.last() == index) {
            val nextView = contentView.findViewById<Button>(WardrobeResIds.guideNext)!!
            nextView.text = getResString(StringRes.guideFinish)
            nextView.setDebouncedClickListener {
                onDetach()
                ServiceLocator.get("wardrobe", WardrobeShareHost::class.java).onClose()
            }
            contentView.findViewById<View>(WardrobeResIds.guideSkip)!!.visibility = View.GONE
        } else {
            contentView.findViewById<View>(WardrobeResIds.guideNext)!!.setDebouncedClickListener {
                // Only writes the next step number. In this class showGuide runs only from
                // updateGuideViews, so the new step is drawn on the next rectsLiveData emission.
                viewModel.selectedLiveData.value = guideIndexes[pos + 1]
            }

            val previousView = contentView.findViewById<Button>(WardrobeResIds.guideSkip)!!
            // Shows the progress. For guideIndexes [1, 2, 3, 4] on step 2, pos is 1, so the format
            // receives 2 and 4.
            previousView.text = formatResString(StringRes.guideSkipProgress, pos + 1, guideIndexes.size)
            previousView.setDebouncedClickListener {
                // Detaches before closing, so the observer is removed and the step is reset to 0
                // before the host closes.
                onDetach()
                ServiceLocator.get("wardrobe", WardrobeShareHost::class.java).onClose()
            }
        }

        contentView.findViewById<StrokeBorderTextView>(WardrobeResIds.guideText)!!.apply {
            setStrokeBorderColor(ColorRes.guideTextStroke)
            setStrokeBorderWidth(dpToPx(1).toFloat())
            text = guide
        }
    }

    override fun onAttach() {
        super.onAttach()

        binding.guideLayer.setCornerRadius(dpToPx(8).toFloat())
        // Cleared so that a repeated attach does not append duplicate steps.
        guideIndexes.clear()

        // Step 1 is always added. Step 2 is optional, and steps 3 and 4 are added together. A null
        // pageId is passed as an empty string.
        guideIndexes.add(1)
        if (ServiceLocator.get("wardrobe", WardrobeService::class.java)
                .shouldShowFirstStep(viewModel.pageId ?: "")
        ) {
            guideIndexes.add(2)
        }
        if (ServiceLocator.get("wardrobe", WardrobeService::class.java)
                .shouldShowExtraSteps(viewModel.pageId ?: "")
        ) {
            guideIndexes.add(3)
            guideIndexes.add(4)
        }
        // Registered last so guideIndexes is complete. LiveData delivers a value that is already
        // set straight away, which triggers updateGuideViews at once.
        viewModel.rectsLiveData.observeForever(rectsObserver)
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.rectsLiveData.removeObserver(rectsObserver)
        binding.root.visibility = View.GONE
        // Resetting to 0 makes any later showGuide call draw no step content.
        viewModel.selectedLiveData.value = 0
    }
}
