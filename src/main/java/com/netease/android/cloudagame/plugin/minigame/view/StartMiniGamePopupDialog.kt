/*
 * A popup that offers to start a mini game. onCreate sets the layout and background before
 * super.onCreate, binds the view and loads popupResp.image asynchronously. The loaded icon is
 * sized to the image's aspect ratio, and null text fields show as empty strings. The action button
 * runs onConfirm, reports a click and dismisses. Creating the dialog also sets the account flag
 * HAS_SHOW_START_MINI_GAME_POP and reports a show event.
 */
package com.netease.android.cloudagame.plugin.minigame.view

import android.app.Activity
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import minigamebinding.StartPopupBinding
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import minigameres.MiniGameDrawableRes
import minigameres.MiniGameLayoutRes
import com.netease.android.cloudagame.plugin.minigame.model.StartMiniGamePopupResp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.toDrawable
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class StartMiniGamePopupDialog(
    activity: Activity,
    private val popupResp: StartMiniGamePopupResp,
    val onConfirm: Callback?
) : BaseDialog2(activity) {

    private lateinit var viewBinding: StartPopupBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentLayout(MiniGameLayoutRes.startPopup)
        setWindowBackground(MiniGameDrawableRes.popupBackground.toDrawable())
        super.onCreate(savedInstanceState)
        viewBinding = StartPopupBinding.bind(getContentView()!!)

        ImageLoader.glideLoader.fetchDrawable(
            getHostActivity(),
            popupResp.image ?: "",
            { drawable ->
                viewBinding.iconView.apply {
                    (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
                        drawable.intrinsicWidth.toString() + ":" + drawable.intrinsicHeight.toString()

                    // Reassigning layoutParams triggers a new layout pass, so the changed ratio
                    // takes effect.
                    layoutParams = layoutParams
                }
                viewBinding.iconView.setImageDrawable(drawable)
            },
            null
        )

        viewBinding.titleView.text = popupResp.title ?: ""
        viewBinding.subtitleView.text = popupResp.intro ?: ""
        viewBinding.actionButton.text = popupResp.yesBtnText ?: ""
        viewBinding.actionButton.setDebouncedClickListener {
            // A null onConfirm is skipped, but the click is still reported and the dialog still
            // dismissed.
            onConfirm?.call()
            ReportServiceHolder.getReport().userV2(
                "qq_game_newuser_click"
            )
            dismiss()
        }

        // The flag is saved as soon as the popup is created, whether or not the user taps the
        // button.
        ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(
            AccountKey.HAS_SHOW_START_MINI_GAME_POP,
            true
        )

        ReportServiceHolder.getReport().userV2(
            "qq_game_newuser_show"
        )
    }
}
