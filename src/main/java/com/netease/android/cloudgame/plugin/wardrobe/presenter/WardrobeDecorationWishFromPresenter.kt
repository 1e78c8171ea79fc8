/*
 * Builds one selectable text view per decoration type, keeps the picked type in selectedType, and
 * on send posts the trimmed text with that type through the wardrobe service found by
 * ServiceLocator. setDecorationTypes has to run first, because sendWish stops while no type is
 * picked. On success the input is cleared and the form hides; on failure the server's message is
 * shown as a toast.
 */
package com.netease.android.cloudgame.plugin.wardrobe.presenter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.model.OverlayViewModel
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.ui.binding3.DialogFormBinding
import app.wardrobe.WardrobeImageApi
import app.wardrobe2.DrawableRes
import app.wardrobe2.StringRes
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecorationResp
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * The decorations page's wish form: the user picks one of the decoration types, writes the
 * decoration wished for and sends it to the wardrobe (saveDecoration, with the image currently
 * selected); sending or closing hides the form.
 */
class WardrobeDecorationWishFromPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: DialogFormBinding,
    private val viewModel: OverlayViewModel
) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    /**
     * Null until setDecorationTypes runs, and still null when that call got an empty list.
     */
    private var selectedType: String? = null

    /** One choice per type in [DialogFormBinding.actions]; the first is selected. */
    fun setDecorationTypes(types: List<WardrobeDecorationResp.DecorationType>) {
        // Repeated calls rebuild the row instead of appending to it.
        binding.actions.removeAllViews()
        types.forEach { type ->
            binding.actions.addView(TextView(context).apply {
                text = type.name
                // select finds a type's view by matching this tag, not by position.
                tag = type.type
                setBackgroundResource(DrawableRes.wishTypeBackground) // shows which type is picked
                setDebouncedClickListener { select(type.type) }
            })
        }
        select(types.firstOrNull()?.type)
    }

    private fun select(type: String?) {
        selectedType = type
        for (i in 0 until binding.actions.childCount) {
            // Kotlin == compares tag and key with equals; a null type leaves every view
            // unselected.
            binding.actions.getChildAt(i).apply { isSelected = tag == type }
        }
    }

    override fun onAttach() {
        super.onAttach()
        binding.cancelButton.setDebouncedClickListener { binding.root.visibility = View.GONE }
        binding.button.setDebouncedClickListener { sendWish() }
    }

    private fun sendWish() {
        // Input of only spaces trims to empty, so nothing is sent and no message is shown.
        val wish = binding.input.text.toString().trim()
        val type = selectedType
        if (wish.isEmpty() || type.isNullOrEmpty()) {
            return
        }
        ServiceLocator.get("wardrobe", WardrobeImageApi::class.java).saveDecoration(
            viewModel.pageId ?: "", viewModel.messageLiveData.value ?: "", type, wish,
            {
                // The reply can arrive after detach; in that case the views are left untouched.
                if (!isAttached()) return@saveDecoration
                ToastUtils.showToastRes(StringRes.wardrobe_wish_sent)
                binding.input.text.clear()
                binding.root.visibility = View.GONE
            },
            { _, msg -> ToastUtils.showIconToast(msg) })
    }
}
