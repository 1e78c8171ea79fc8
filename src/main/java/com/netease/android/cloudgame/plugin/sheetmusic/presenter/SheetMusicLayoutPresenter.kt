/*
 * Lays out the score panel for a big or normal size taken from the shared view model. While
 * attached, a size observer reruns updateViews, which rebuilds the size caption and switches top
 * margins and bottom constraints, beat padding, adapter limits and separator height. setupLayout
 * adds layout-change listeners. One lifts the progress container and separator in big size so the
 * container ends 5dp above the root's bottom. Two others shrink the end and start spacer margins
 * once when little room is left, and restore them in normal size. The observer uses
 * observeForever, so onAttach and onDetach must stay paired.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner
import app.sheetmusic.binding.ScorePanelBinding
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.ceilToInt
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes

class SheetMusicLayoutPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: ScorePanelBinding,
    private val sharedViewModel: SheetMusicSharedViewModel,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    /**
     * The emitted value is ignored; updateViews reads isBigSizeType itself.
     */
    private val observer = Observer<Boolean> { updateViews() }

    override fun onAttach() {
        super.onAttach()
        sharedViewModel.getSizeType().observeForever(observer)
    }

    override fun onDetach() {
        super.onDetach()
        sharedViewModel.getSizeType().removeObserver(observer)
    }

    fun updateViews() {
        val isBig = sharedViewModel.isBigSizeType()

        // 更新标题文字，当前尺寸部分高亮
        binding.pitchLabel.text = SpannableStringBuilder()
            .append(getResString(PluginStringRes.size_label))
            .append(" ")
            .append(
                getResString(if (isBig) PluginStringRes.size_big else PluginStringRes.size_normal),
                ForegroundColorSpan(getColor(PluginColorRes.highlight)),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

        // 调整顶部间距
        val topMargin = if (isBig) dpToPx(10, context) else 0
        // A zero margin in normal size also constrains each view's bottom to the parent. The 10dp
        // margin in big size drops that constraint.
        setTopMargin(binding.listContainer, topMargin)
        setTopMargin(binding.progressContainer, topMargin)
        setTopMargin(binding.playIcon, topMargin)

        // 调整 beat 大小（紧密、正常）
        if (isBig) {
            val beatMargin = dpToPx(2, context)
            binding.progressList.setPadding(
                binding.progressList.paddingLeft,
                beatMargin,
                binding.progressList.paddingRight,
                beatMargin
            )
            // Big size uses 2dp vertical padding with both limits at 2dp. Normal size uses 4dp
            // padding with limits of 0 and 4dp.
            binding.progressList.setAdapterLimits(dpToPx(2, context), dpToPx(2, context))
        } else {
            val beatMargin = dpToPx(4, context)
            binding.progressList.setPadding(
                binding.progressList.paddingLeft,
                beatMargin,
                binding.progressList.paddingRight,
                beatMargin
            )
            binding.progressList.setAdapterLimits(0, dpToPx(4, context))
        }

        // 调整上方占用的空间
        binding.separator.apply {
            layoutParams = layoutParams.apply {
                // The qualifier picks the presenter's context over the separator view's own
                // context.
                height = dpToPx(if (isBig) 72 else 90, this@SheetMusicLayoutPresenter.context)
            }
        }
    }

    fun setupLayout() {
        // Listeners are added on each call, so this is meant to run once per binding.
        bindLayoutListeners(binding)
    }

    private fun bindLayoutListeners(binding: ScorePanelBinding) {
        // 随着进度区域位置变化，调整其向上偏移
        binding.progressContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // The size is checked only when the bounds change, not when the size flips on its
                // own.
                val isBig = sharedViewModel.isBigSizeType()
                if (isBig) {
                    // 判断是否已经超出预期边界
                    val currentY = binding.progressContainer.translationY
                    // bottom excludes translation, so adding translationY gives the drawn bottom.
                    // Example with 5dp as 10px: bottom 700, translationY 0, root height 680 gives
                    // deltaY 30 and newY -30.
                    val currentBottom = bottom + currentY
                    val deltaY = currentBottom - binding.root.height + dpToPx(5, context)
                    if (deltaY > 0f) {
                        // 只有超出预期底边距时，才需要向上偏移超出的部分
                        val newY = currentY - deltaY
                        // Translation leaves the layout bounds unchanged, so this does not refire
                        // the listener. The separator moves by the same amount.
                        binding.progressContainer.translationY = newY
                        binding.separator.translationY = newY
                    }
                } else {
                    // Normal size undoes any lift on the next bounds change.
                    binding.progressContainer.translationY = 0f
                    binding.separator.translationY = 0f
                }
            }
        }

        // The spacer margin listeners are added in the same call, so setupLayout wires all three
        // listeners.
        bindMarginListeners(binding)
    }

    private fun bindMarginListeners(binding: ScorePanelBinding) {
        // 空间不足时动态缩减首尾间距
        val endMax = dpToPx(32, context)
        // Captured and kept across listener calls. It limits the shrink to once per stay in big
        // size, because writing the params relayouts the spacer and fires the listener again.
        var endAdjusted = false
        binding.spacerEnd.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                val isBig = sharedViewModel.isBigSizeType()
                if (isBig) {
                    // left is the spacer's left edge inside its parent. The shrink runs only when
                    // that edge is below half of endMax.
                    if (!endAdjusted && left < endMax / 2) {
                        // 按照不足部分的一半缩减 margin，最多缩减 endMax
                        endAdjusted = true
                        val diff = (endMax - left) / 2f
                        // Example with endMax at 64px: left 20 gives diff 22, so marginEnd drops
                        // by 22. Left -100 gives diff 82, which is capped to 64.
                        val endMargin = diff.ceilToInt().coerceAtMost(endMax)
                        // This is a hard cast, while the normal-size branch uses as? and skips
                        // when the params are not MarginLayoutParams.
                        val params = binding.spacerEnd.layoutParams as ViewGroup.MarginLayoutParams
                        params.marginEnd -= endMargin
                        binding.spacerEnd.layoutParams = params
                    }
                } else {
                    val params = binding.spacerEnd.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null && params.marginEnd != endMax) {
                        // Normal size sets the margin back to exactly endMax and re-arms the
                        // shrink for the next big layout.
                        params.marginEnd = endMax
                        binding.spacerEnd.layoutParams = params
                    }
                    endAdjusted = false
                }
            }
        }
        // The start spacer uses the same 32dp limit.
        val startMax = endMax
        var startAdjusted = false
        binding.spacerBottom.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                val isBig = sharedViewModel.isBigSizeType()
                if (isBig) {
                    if (!startAdjusted) {
                        // This is the room left between spacerBottom's right edge and the root's
                        // width.
                        val remainingSpace = binding.root.width - right
                        if (remainingSpace < startMax / 2) {
                            // 按照不足部分的一半缩减 margin，最多缩减 startMax
                            startAdjusted = true
                            val diff = (startMax - remainingSpace) / 2f
                            // Example with startMax at 64px: root width 1000 and right 990 leave
                            // 10, so diff is 27 and marginStart drops by 27.
                            val startMargin = diff.ceilToInt().coerceAtMost(startMax)
                            val params = binding.spacerBottom.layoutParams as ViewGroup.MarginLayoutParams
                            params.marginStart -= startMargin
                            binding.spacerBottom.layoutParams = params
                        }
                    }
                } else {
                    val params = binding.spacerBottom.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null && params.marginStart != startMax) {
                        // Normal size puts marginStart back to startMax and clears startAdjusted
                        // so a later big layout can shrink again.
                        params.marginStart = startMax
                        binding.spacerBottom.layoutParams = params
                    }
                    startAdjusted = false
                }
            }
        }
    }

    private fun setTopMargin(view: View, topMargin: Int) {
        // This cast throws ClassCastException unless the view's params are
        // ConstraintLayout.LayoutParams.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = topMargin
        params.bottomToBottom = if (topMargin == 0) {
            ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            ConstraintLayout.LayoutParams.UNSET
        }
        // Setting the params again requests a layout, so the margin and constraint change takes
        // effect.
        view.layoutParams = params
    }
}
