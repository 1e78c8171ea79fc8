/*
 * Switches the sheet music panel layout between a big and a normal size, read from the shared view
 * model. While the presenter is attached, an observer on the size type reruns updateViews. That
 * method rebuilds the size caption and switches top margins and bottom constraints, beat padding
 * and the separator height. setupLayout separately adds a layout-change listener. In big size it
 * lifts the progress container and separator so the container's drawn bottom stays 5dp above the
 * root's bottom. onAttach and onDetach must stay paired, because the observer is registered with
 * observeForever rather than being tied to the lifecycle owner.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.LifecycleOwner
import app.sheetmusic.binding.SheetMusicPanelBinding2
import com.netease.android.cloudgame.plugin.sheetmusic.viewmodel.SheetMusicSharedViewModel
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getResString
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes

class NSHSheetMusicLayoutPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: SheetMusicPanelBinding2,
    private val sharedViewModel: SheetMusicSharedViewModel,
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    /**
     * The Boolean value is ignored; updateViews reads the size again through isBigSizeType.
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
        // A zero margin in normal size also pins each view's bottom to the parent. The 10dp margin
        // in big size removes that pin (see setTopMargin).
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
            // Big size uses 2dp vertical padding with both range values at 2dp. Normal size uses
            // 4dp padding with a range of 0 and 4dp.
            binding.progressList.updateBeatRange(dpToPx(2, context), dpToPx(2, context))
        } else {
            val beatMargin = dpToPx(4, context)
            binding.progressList.setPadding(
                binding.progressList.paddingLeft,
                beatMargin,
                binding.progressList.paddingRight,
                beatMargin
            )
            binding.progressList.updateBeatRange(0, dpToPx(4, context))
        }

        // 调整上方占用的空间
        binding.separator.apply {
            layoutParams = layoutParams.apply {
                // Qualified so that the presenter's context is used rather than the separator
                // view's own. The height is 72dp in big size and 90dp in normal size.
                height = dpToPx(if (isBig) 72 else 90, this@NSHSheetMusicLayoutPresenter.context)
            }
        }
    }

    fun setupLayout() {
        // Each call adds another layout listener, so call it once per binding.
        listenLayoutChanges(binding)
    }

    private fun listenLayoutChanges(binding: SheetMusicPanelBinding2) {
        // 随着进度区域位置变化，调整其向上偏移
        binding.progressContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // The size is read only when the container's bounds change. A size switch on its
                // own does not rerun this.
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
                        // Translation does not alter layout bounds, so this shift does not fire
                        // the listener again. The separator takes the same offset so the two stay
                        // aligned.
                        binding.progressContainer.translationY = newY
                        binding.separator.translationY = newY
                    }
                } else {
                    // Normal size clears any earlier lift on the next bounds change.
                    binding.progressContainer.translationY = 0f
                    binding.separator.translationY = 0f
                }
            }
        }
    }

    private fun setTopMargin(view: View, topMargin: Int) {
        // This cast requires the view's params to be ConstraintLayout.LayoutParams; otherwise it
        // throws ClassCastException.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = topMargin
        params.bottomToBottom = if (topMargin == 0) {
            ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            ConstraintLayout.LayoutParams.UNSET
        }
        // Assigning the params back makes the view request a layout, so the new margin and
        // constraint take effect.
        view.layoutParams = params
    }
}
