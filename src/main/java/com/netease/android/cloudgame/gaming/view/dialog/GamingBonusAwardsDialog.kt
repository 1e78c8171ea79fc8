/*
 * Shows a dialog that lists awards in a scroll container, with one inflated row per award holding
 * an icon, a title and a description. A divider is shown while more content lies below and hidden
 * once the list reaches the bottom. onCreate binds the content view whose layout is set in init.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.binding3.RoundCornerBinding
import app.binding3.ScrollableContentBinding
import app.resources.DrawableIds
import app.resources.LayoutRes
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.data.GamingBonusAward
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GamingBonusAwardsDialog(
    activity: Activity,
    private val awards: List<GamingBonusAward>
) : BaseDialog2(activity) {

    private lateinit var binding: ScrollableContentBinding

    init {
        setContentLayout(LayoutRes.gamingBonusAwardsDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if there is no content view, so this depends on the layout set in init.
        binding = ScrollableContentBinding.bind(getContentView()!!)
        binding.imageView.setDebouncedClickListener {
            dismiss()
        }
        // One row per award, each with a 4dp bottom margin. A null title or desc shows as empty
        // text.
        awards.forEach {
            val item = RoundCornerBinding.inflate(layoutInflater)
            item.titleText.text = it.title ?: ""
            item.contentText.text = it.desc ?: ""
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, item.imageView, it.icon, DrawableIds.awardIconPlaceholder)
            binding.container.addView(
                item.root,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = 4.dpToPx()
                }
            )
        }
        // The divider is updated only on scroll events, so its state before the first scroll comes
        // from the layout.
        binding.scrollContent.viewTreeObserver.addOnScrollChangedListener {
            updateBottomHint()
        }
    }

    /**
     * canScrollVertically(1) checks for content below. Visibility changes only when it disagrees
     * with that result, so repeated scroll events do nothing once the divider matches.
     */
    private fun updateBottomHint() {
        if (binding.scrollContent.canScrollVertically(1) && binding.divider.visibility != View.VISIBLE) {
            binding.divider.visibility = View.VISIBLE
        } else if (binding.scrollContent.canScrollVertically(1).not() && binding.divider.visibility == View.VISIBLE) {
            binding.divider.visibility = View.GONE
        }
    }

}
