/*
 * Shows a trial-play dialog for one game, with a message, an optional remaining-time title and one
 * or two server-defined buttons. The remaining-time response is either passed in or fetched in
 * onCreate from the game_time_remain endpoint. Both paths end in updateView, which picks the
 * still-has-time or time-exhausted texts and buttons and hands the buttons to bindButtons. Each
 * bound button stores its RemainButton in its view tag. onClick reads the action from that tag,
 * fires the matching callback and dismisses the dialog.
 */
package com.netease.android.cloudgame.gaming.view.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import androidx.core.widget.TextViewCompat
import app.binding3.RoundCornerButtonsBinding
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ResourceIdsSecondary
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.ceilToInt
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.lengthOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

class GameDemoPlayDialog(activity: Activity?,
                         private val gameCode: String?,
                         private var remainResp: TrialGameRemainResp?) : BaseDialog2(activity),
    View.OnClickListener {
    private val tag: String = "GameDemoPlayDialog"

    /**
     * Set in onCreate; updateView and bindButtons use it, so neither may run before onCreate.
     */
    private lateinit var binding: RoundCornerButtonsBinding

    /**
     * playCallback handles "play" and downloadCallback handles "download"; both receive the
     * button's param, or gameCode when that param is null.
     */
    var playCallback: ParamCallback<String>? = null
    var downloadCallback: ParamCallback<String>? = null
    /**
     * Invoked with no argument for a "close" action.
     */
    var closeCallback: Callback? = null

    init {
        setContentLayout(LayoutRes.gameDemoPlay)
    }

    private class GameDemoRemainRequest(url: String) : SimpleHttp.GetRequest<TrialGameRemainResp>(url)

    /**
     * A null or empty array changes nothing. One button hides cancel and uses confirm alone. Two
     * or more put the first on cancel and the second on confirm, and any further buttons are
     * ignored.
     */
    private fun bindButtons(buttons: Array<TrialGameRemainResp.RemainButton>?) {
        if (buttons.lengthOrZero() == 1) {
            val button = buttons!![0]
            binding.cancelButton.visibility = View.GONE
            binding.confirmButton.text = button.text
            // The tag holds the RemainButton so onClick can read its action and param.
            binding.confirmButton.tag = button
            binding.confirmButton.setDebouncedClickListener(this)
            styleButton(binding.confirmButton, button.style)
        } else if (buttons.lengthOrZero() >= 2) {
            val first = buttons!![0]
            val second = buttons[1]
            binding.cancelButton.visibility = View.VISIBLE
            binding.cancelButton.text = first.text
            binding.cancelButton.tag = first
            binding.cancelButton.setDebouncedClickListener(this)
            styleButton(binding.cancelButton, first.style)
            binding.confirmButton.text = second.text
            binding.confirmButton.tag = second
            binding.confirmButton.setDebouncedClickListener(this)
            styleButton(binding.confirmButton, second.style)
        }
    }

    /**
     * Does nothing while remainResp is null, so after a failed fetch the views keep their inflated
     * content.
     */
    private fun updateView() {
        remainResp?.let {
            if (it.hasRemainLimitTime()) {
                binding.messageText.text =
                    Html.fromHtml(remainResp?.remainLimitTimeTips ?: "")
                // limitTime is divided by 60 and rounded up, e.g. 90 gives 1.5 and shows 2
                // minutes, and 1 still shows 1 minute.
                binding.titleText.text = "剩余试玩时长：" + (it.limitTime * 1f / 60).ceilToInt() + "分钟"
                binding.titleText.visibility = View.VISIBLE

                // Buttons are rebound only for a non-empty list; otherwise they keep their
                // previous text and tags.
                if (remainResp?.remainLimitTimeButtons.lengthOrZero() > 0) {
                    bindButtons(remainResp?.remainLimitTimeButtons!!)
                }
            } else {
                binding.messageText.text =
                    Html.fromHtml(remainResp?.limitTimeExhaustedTips ?: "")
                // Exhausted time has no duration to show, so the title is cleared and hidden.
                binding.titleText.text =
                    null
                binding.titleText.visibility = View.GONE
                if (remainResp?.limitTimeExhaustedButtons.lengthOrZero() > 0) {
                    bindButtons(remainResp?.limitTimeExhaustedButtons!!)
                }
            }
        }
    }

    private fun onRemainLoaded(resp: TrialGameRemainResp?) {
        remainResp = resp
        updateView()
    }

    private fun onRemainFailed(code: Int, msg: String?) {
        Logger.w(
            tag,
            "getTrialGameRemain, code:${code}, msg:${msg}"
        )
        remainResp = null
        updateView()
    }

    private fun styleButton(button: Button, style: String?) {
        // Only the "border_green" style gets the gray21 text appearance and drawableLowerF
        // background; any other value, including null, gets gray0 and drawableLowerH.
        if (equalsNonEmpty("border_green", style)) {
            TextViewCompat.setTextAppearance(button, ResourceIdsSecondary.gray21)
            button.setBackgroundResource(DrawableIds.drawableLowerF)
        } else {
            TextViewCompat.setTextAppearance(button, ResourceIdsSecondary.gray0)
            button.setBackgroundResource(DrawableIds.drawableLowerH)
        }
    }

    /**
     * A view without a RemainButton tag, or any action other than close, play and download, fires
     * no callback, but every click still dismisses the dialog.
     */
    override fun onClick(v: View?) {
        val button = v?.tag
        if (button is TrialGameRemainResp.RemainButton) {
            when (button.action) {
                "close" -> closeCallback?.call()
                "play" -> playCallback?.call(button.param ?: gameCode)
                "download" -> downloadCallback?.call(button.param ?: gameCode)
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before updateView, so it is created first from the content view
        // set in init.
        binding = RoundCornerButtonsBinding.bind(contentView!!)
        // Without a passed response, the remaining time is requested for gameCode. Success and
        // failure both reach updateView later, so until then the dialog shows the layout as
        // inflated.
        if (remainResp == null) {
            val url = ApiUrls.buildUrl("/api/v2/game_time_remain?game_code=%s", gameCode)
            val request = GameDemoRemainRequest(url)
            request.setSuccessCallback { onRemainLoaded(it) }
                .setErrorCallback { code, msg -> onRemainFailed(code, msg) }
                .send()
        } else {
            updateView()
        }
    }

}
