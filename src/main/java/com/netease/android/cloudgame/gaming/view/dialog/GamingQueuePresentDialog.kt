/*
 * Shows a queue popup that outside taps cannot dismiss, built from a ResponseQueuePopup. The popup
 * has a title and a message whose numbered placeholders are replaced by colored parameters. Its
 * progress bar and button label depend on whether progress reached 100. In the exit_queue scene it
 * shows a different image and an extra action that starts a push and refreshes game status.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import app.binding3.ProgressInfoBinding
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import com.netease.android.cloudgame.api.push.data.PushMessage
import com.netease.android.cloudgame.api.push.data.ResponseQueuePopup
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GamingQueuePresentDialog(
    activity: Activity,
    private val popup: ResponseQueuePopup,
    private val scene: Scene? = null
): BaseDialog2(activity) {

    enum class Scene {
        exit_queue, // 退出排队
    }

    private lateinit var binding: ProgressInfoBinding

    init {
        setContentLayout(LayoutRes.gamingQueuePresentDialog)
        setDialogBackground(getDrawable(DrawableIds.queuePresentBackground))
        setOutsideCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressInfoBinding.bind(getContentView()!!)
        binding.detailText.text = popup.title ?: ""
        // Each parameter replaces the two-character placeholder "$n" (n from 1) and is colored.
        // indexOf runs again on the edited text, so earlier replacements shifting positions is
        // handled. Example: "Rank $1 of $2" with ["5","20"] becomes "Rank 5 of 20", with spans
        // 5..6 and 10..12.
        val s = SpannableStringBuilder(popup.msg ?: "")
        popup.msgParams.forEachIndexed { paramIndex, it ->
            val index = s.indexOf("$${paramIndex+1}")
            val endIndex = index + it.length
            s.replace(index, index + 2, it)
            s.setSpan(ForegroundColorSpan(Color.parseColor("#D43C0C")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.statusText.text = s
        // Below 100 the bar and the in-progress label are set. At 100 or more only the done label
        // is set, so the bar keeps its layout value.
        if (popup.progress < 100) {
            binding.titleText.background = getDrawable(DrawableIds.queuePresentBackground)
            binding.progressBar.progress = popup.progress
            binding.titleText.text = getResString(ResourceIdsPrimary.queueButtonInProgressText)
        } else {
            binding.titleText.text = getResString(ResourceIdsPrimary.queueButtonDoneText)
        }
        binding.titleText.setDebouncedClickListener {
            dismiss()
        }

        if (scene == Scene.exit_queue) {
            ReportServiceHolder.get().userV2("queue_exit_popup_view")
            binding.closeImage.setImageResource(DrawableIds.exitQueueImage)
        } else {
            ReportServiceHolder.get().userV2("queue_award_popup_view")

        }
        // The subtitle is visible only for exit_queue, though its click listener is set in every
        // scene.
        binding.subtitleText.visibility = if (scene != Scene.exit_queue) View.GONE else View.VISIBLE
        binding.subtitleText.setDebouncedClickListener {
            ReportServiceHolder.get().userV2("line_exit_click", hashMapOf("scene" to "award"))
            // Starts a push with a fresh PushMessage's string and posts the status fetch to the
            // main handler, so the fetch runs after this click returns, behind the dismiss.
            ServiceLocator.getService("push", IUIPushService::class.java).startPush(PushMessage().toString())
            CGApp.getHandler().post {
                ServiceLocator.getService("gaming", GamingStatusService::class.java).fetchGameStatus()
            }
            dismiss()
        }

        binding.iconImage.setDebouncedClickListener {
            dismiss()
        }
    }

}
