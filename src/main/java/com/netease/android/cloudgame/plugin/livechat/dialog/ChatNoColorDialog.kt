/*
 * Dialog that shows the growth value passed in and its progress toward 280, with the title text
 * painted in a gradient. Close dismisses the dialog. The level-up button reports an event and
 * opens the growth web page while the dialog stays open. The intro text dismisses the dialog,
 * reports an event and dismisses the growth guide for the host activity.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog

import android.app.Activity
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class ChatNoColorDialog(activity: Activity, private val growth: Int) : BaseDialog2(activity) {
    /**
     * Index 0 is the default chat color and is not part of the gradient; only entries 1 to 5 are
     * passed to the shader below.
     */
    private val gradientColors = listOf(
        getColor(LiveChatColors.chat_color_default),
        getColor(LiveChatColors.chat_gradient_start),
        getColor(LiveChatColors.chat_gradient_second),
        getColor(LiveChatColors.chat_gradient_third),
        getColor(LiveChatColors.chat_gradient_fourth),
        getColor(LiveChatColors.chat_gradient_end)
    )

    /**
     * The gradient runs from (0,0) to (180,50) in pixels. Null positions spread the five colors
     * evenly, and CLAMP repeats the end colors beyond that line.
     */
    private var gradient =
        LinearGradient(
            0f,
            0f,
            180f,
            50f,
            gradientColors.subList(1, gradientColors.size).toIntArray(),
            null,
            Shader.TileMode.CLAMP
        )

    init {
        setContentLayout(LiveChatLayouts.chat_no_color_dialog)
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each lookup is used with safe calls, so a view missing from the layout is skipped
        // instead of crashing.
        val titleTextView=findViewById<TextView>(LiveChatIds.no_color_title)
        val growthTextView=findViewById<TextView>(LiveChatIds.growth_value)
        val closeButton=findViewById<View>(LiveChatIds.close_btn)
        val growthButton=findViewById<View>(LiveChatIds.level_up_btn)
        val introTextView=findViewById<TextView>(LiveChatIds.growth_intro)
        val progressBar=findViewById<ProgressBar>(LiveChatIds.growth_progress)
        titleTextView?.paint?.shader=gradient

        // Integer math maps 280 to 100: growth 70 gives 25, and growth 1 gives 0 after truncation.
        // ProgressBar clamps values outside its range to its max.
        progressBar?.progress=growth * 100 / 280
        closeButton?.setDebouncedClickListener {
            dismiss()
        }
        growthButton?.setDebouncedClickListener {
            ApplicationHolder.getReportService().report("go_levelup", null)
            WebViewLauncher.openFormattedUrl(getContext(), "#/growth")
        }
        introTextView?.setDebouncedClickListener {
            // The dialog is dismissed before the guide is dismissed and before the event is
            // reported.
            dismiss()
            ApplicationHolder.getReportService().report("grownum_introduce", null)
            ServiceLocator.getService("guide", IGuideService::class.java).dismissGuide(
                getHostActivity(),
                IGuideService.GuideType.type_growth )
        }
        growthTextView?.text=growth.toString()
    }
}
