/*
 * Shows a full-width dialog for reserving one activity, given by activityId. The init block sets
 * the layout, window mode and background, and onCreate binds the views and wires the clicks.
 * onCreate then either renders the ActivityInfo passed in or fetches it through ReserveApi, and it
 * reports a show event. showReserveInfo fills the icon and title, then makes the action button
 * either an enabled reserve button or a disabled reserved label. reserve() closes the dialog and
 * sends the request, so its result appears only as a toast. binding is set in onCreate, so the
 * other methods depend on onCreate having run first.
 */
package com.netease.android.cloudgame.plugin.activity.view.dialog

import activityres.Colors
import activityres.Drawables
import activityres.Layouts
import activityres.Strings

import android.app.Activity
import android.os.Bundle
import android.view.View

import activityapi.ReserveApi
import app.activity.ActivityInfo
import app.activityresult.ApplicationHolder
import app.toast.ToastUtils
import app.ui.overlay.OverlayItemBinding

import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResColor as getColorRes
import com.netease.android.cloudgame.utils.getResDrawable as getDrawableRes
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setDrawableCornerRadius
import com.netease.android.cloudgame.utils.setRoundCorners

import logging.Logger

/**
 * reserveInfo may be null; in that case onCreate loads the info from the server instead of
 * rendering it directly.
 */
class ReserveActivityDialog(activity: Activity, private val activityId: String, private val reserveInfo: ActivityInfo?) : BaseDialog2(activity) {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: OverlayItemBinding

    private val TAG = "ReserveActivityDialog"
    init {
        setContentLayout(Layouts.reserveDialog)
        setWindowMode(BaseDialog.WindowMode.FULL_WIDTH)
        setWindowBackground(Drawables.dialogBackground.getDrawableRes())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the view inflated from the layout set in init; the !! throws if contentView is
        // still null at this point.
        binding = OverlayItemBinding.bind(contentView!!)
        setWindowBackground(Drawables.dialogBackground.getDrawableRes())
        binding.contentLayout.setRoundCorners(8.dpToPx())
        // Tapping the root or the close icon only closes the dialog. Only the action button starts a
        // reservation.
        binding.root.setDebouncedClickListener {
            dismiss()
        }

        binding.closeIcon.setDebouncedClickListener {
            dismiss()
        }
        binding.actionButton.setDebouncedClickListener {
            reserve()
        }

        // Load the info from the server when the caller did not pass it in
        if (reserveInfo == null) {
            fetchReserveInfo()
        } else {
            showReserveInfo(reserveInfo)
        }

        // The show event is sent on every onCreate, before and regardless of whether the info
        // loads successfully.
        ApplicationHolder.getReportService().userV2("appoint_show", hashMapOf("activity_id" to activityId))
    }

    private fun fetchReserveInfo() {
        // The progress bar serves as a loading indicator and is hidden again on both success and
        // failure.
        binding.progressBar.root.visibility = View.VISIBLE

        // Both callbacks hide the progress bar first. Only success calls showReserveInfo, so on
        // failure contentGroup is never made visible here. A toast appears only when the server
        // sent a non-empty message.
        SimpleHttp.createApi(ReserveApi::class.java).getReserveInfo(activityId, ActivityInfo::class.java,
            {
                binding.progressBar.root.visibility = View.GONE
                showReserveInfo(it)
            },
            { errCode, errMsg ->
                binding.progressBar.root.visibility = View.GONE
                Logger.w(TAG, "errCode $errCode, errMsg $errMsg")
                if (!errMsg.isNullOrEmpty()) {
                    ToastUtils.showIconToast(errMsg)
                }
            }
        )


    }

    private fun showReserveInfo(info: ActivityInfo) {

        // This is the only place contentGroup is made visible, so it appears only once there is
        // info to show.
        binding.contentGroup.visibility = View.VISIBLE

        ImageLoader.load(context, binding.iconView, info.image)
        binding.titleText.text = info.title

        // An already reserved activity gets a disabled button, so reserve() cannot be triggered
        // again from this dialog.
        if (info.isReserved) {
            binding.actionButton.apply {
                isEnabled = false
                setText(Strings.reserved)
                setTextColor(Colors.disabledText.getColorRes())
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                // toInt() turns the Long literal into the Int ARGB value that setBackgroundColor
                // takes.
                setBackgroundColor(0xFFF2F2F7.toInt())
            }
        } else {
            binding.actionButton.apply {
                isEnabled = true
                setText(Strings.reserve)
                setTextColor(Colors.enabledText.getColorRes())
                // The icon is placed at the end side of the text. The reserved state clears it
                // with four zeros.
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, Drawables.reserveButtonIcon, 0)
                // The background drawable gets a 20dp corner radius, converted to pixels and then
                // to the Float the helper needs.
                background = setDrawableCornerRadius(Drawables.reserveButtonBackground.getDrawableRes(), 20.dpToPx().toFloat())
            }
        }
    }

    private fun reserve() {
        // The dialog closes before the request finishes, so success or failure is shown only by
        // the toasts below.
        dismiss()

        SimpleHttp.createApi(ReserveApi::class.java).reserve(activityId, {
            ToastUtils.showIconToastRes(Strings.reserveSuccess)
        }, { errCode, errMsg ->
            Logger.w(TAG, "errCode $errCode, errMsg $errMsg")
            if (!errMsg.isNullOrEmpty()) {
                ToastUtils.showIconToast(errMsg)
            }
        })
    }
}
