/*
 * Shows an in-game notice inside the given parent, choosing its content from two chained GET
 * requests. showTip stores the ButtonInfo and asks for the game's remaining trial time. If that
 * time is used up and the reply carries buttons, the notice shows the reply's message and up to
 * two action buttons. Otherwise, or on error, a second request loads free-play tip text, which is
 * shown with a close button. Every button click hides the notice and forwards to the stored
 * listener, a "download" button also opens the game detail page, and links in the tip text open in
 * a web view.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.TextViewCompat
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.enhance.utils.WebViewActivity
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.FreeGameLimitResponse
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColor2 as getColorInt
import com.netease.android.cloudgame.utils.lengthOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import databinding.GamingConfirmDialogBinding
import com.alibaba.android.arouter.launcher.ARouter
import linktext.LinkTextHelper
import logging.Logger
import res.ColorIds
import app.resources.DrawableIds
import res.StringIds
import res.StyleIds

class FreeTimeLimitHandler(private val parent: ViewGroup): LinkTextHelper.LinkClickListener, View.OnClickListener {

    companion object {
        private const val TAG = "FreeTimeLimitHandler"
    }

    /**
     * The text passed to showTip is sent as the game code of both requests, and the listener runs
     * after any button has hidden the notice.
     */
    class ButtonInfo(val text: String, val listener: View.OnClickListener?)

    private val context: Context = parent.context
    private var tipButton: ButtonInfo? = null
    /**
     * Inflated with attachToRoot set to true, so the dialog view is added to parent as soon as the
     * handler is built; the root's visibility is the only state telling whether the notice is
     * showing.
     */
    private val binding = GamingConfirmDialogBinding.inflate(LayoutInflater.from(context), parent, true)

    private var remainResp: TrialGameRemainResp? = null

    /**
     * With exactly one entry, the first button is hidden and the entry goes to the second button.
     * With two or more, the first two fill both buttons and the rest are ignored. With none,
     * neither branch runs and both buttons keep their previous state. Each button keeps its
     * RemainButton in tag so onClick can read the action.
     */
    private fun showButtons(buttons: Array<TrialGameRemainResp.RemainButton>) {
        if (buttons.lengthOrZero() == 1) {
            val rb = buttons[0]
            binding.firstButton.visibility = View.GONE
            binding.secondButton.text = rb.text
            binding.secondButton.tag = rb
            binding.secondButton.setDebouncedClickListener(this)
            styleButton(binding.secondButton, rb.style)
        } else if (buttons.lengthOrZero() >= 2 ) {
            val rb1 = buttons[0]
            val rb2 = buttons[1]
            binding.firstButton.visibility = View.VISIBLE
            binding.firstButton.text = rb1.text
            binding.firstButton.tag = rb1
            binding.firstButton.setDebouncedClickListener(this)
            styleButton(binding.firstButton, rb1.style)
            binding.secondButton.text = rb2.text
            binding.secondButton.tag = rb2
            binding.secondButton.setDebouncedClickListener(this)
            styleButton(binding.secondButton, rb2.style)
        }
    }

    /**
     * Shared by the close button and both action buttons, so when tipButton or its listener is
     * null the click only hides the notice.
     */
    private fun onButtonClick(v: View) {
        hideTip()
        tipButton?.listener?.onClick(v)
    }

    private fun hideTip() {
        binding.root.visibility = View.GONE
    }

    private fun requestFreeTimeLimit(gameCode: String) {
        // For game code abc the path becomes /api/v2/games/abc before ApiUrls.buildUrl turns it
        // into a full url.
        val fmt = "/api/v2/games/%s"
        val url = ApiUrls.buildUrl(String.format(fmt, gameCode))
        FreeGameLimitRequest(url)
            .onSuccess { resp -> onFreeTimeLimitLoaded(resp) }
            .onError { code, msg -> onFreeTimeLimitError(code, msg) }
            .execute()
    }

    /**
     * A null or empty text falls back to the default string. Only this path makes links clickable.
     */
    private fun onFreeTimeLimitLoaded(resp: FreeGameLimitResponse) {
        val text = if (resp.params?.text.isNullOrEmpty()) {
            CGApp.getResources().getString(StringIds.freeGameTipTextDefault)
        } else {
            resp.params?.text
        }
        binding.messageText.text = Html.fromHtml(text ?: "")
        // Link spans get the textLink color and send their clicks to onLinkClick.
        LinkTextHelper.linkify(binding.messageText, true, getColorInt(ColorIds.textLink), this)
        binding.overlayLayout.visibility = View.VISIBLE
        binding.closeButton.setDebouncedClickListener(this)
        binding.root.visibility = View.VISIBLE
    }
    /**
     * Sets the default string as plain text, with no HTML parsing and no link handling, and still
     * shows the overlay and close button so the notice can be dismissed.
     */
    private fun onFreeTimeLimitError(code: Int, msg: String?) {
        val text = CGApp.getResources().getString(StringIds.freeGameTipTextDefault)
        binding.messageText.text = text
        binding.overlayLayout.visibility = View.VISIBLE
        binding.closeButton.setDebouncedClickListener(this)
        binding.root.visibility = View.VISIBLE
        Logger.w(TAG, "api/v2/games/<game_code> invoke error, code = $code, msg = $msg")
    }

    private fun requestTrialGameRemain(gameCode: String) {
        // The query template and the game code are passed together to ApiUrls.buildUrl.
        val url = ApiUrls.buildUrl("/api/v2/game_time_remain?game_code=%s", gameCode)
        TrialGameRemainRequest(url)
            .onSuccess { resp -> onTrialGameRemainLoaded(gameCode, resp) }
            .onError { code, msg -> onTrialGameRemainError(gameCode, code, msg) }
            .execute()
    }

    /**
     * The exhausted layout is used only when the game is time-limited, limitTime is exactly 0 and
     * at least one button exists. A positive limit, a game with no limit, or a reply without
     * buttons all go on to the free-time request. The reply is stored in remainResp in both cases.
     */
    private fun onTrialGameRemainLoaded(gameCode: String, resp: TrialGameRemainResp) {
        if (resp.isLimitTime && resp.limitTime == 0 && !resp.limitTimeExhaustedButtons.isNullOrEmpty()) {
            binding.messageText.text = Html.fromHtml(resp.limitTimeExhaustedTips ?: "")
            // The !! holds because the condition above already rejected a null array.
            showButtons(resp.limitTimeExhaustedButtons!!)
            binding.actionLayout.visibility = View.VISIBLE
            binding.root.visibility = View.VISIBLE
        } else {
            requestFreeTimeLimit(gameCode)
        }
        remainResp = resp
    }

    /**
     * Clears remainResp so no earlier reply remains, then still shows the free-time tip.
     */
    private fun onTrialGameRemainError(gameCode: String, code: Int, msg: String?) {
        Logger.w(TAG, "getTrialGameRemain, code:$code, msg:$msg")
        remainResp = null
        requestFreeTimeLimit(gameCode)
    }

    /**
     * Any state other than GONE, INVISIBLE included, counts as showing.
     */
    private fun isTipShowing(): Boolean {
        return binding.root.visibility != View.GONE
    }

    /**
     * The style value border_green selects the outlined appearance and background; any other value
     * gets the main appearance.
     */
    private fun styleButton(btn: Button, style: String) {
        if ("border_green".equalsNonEmpty(style)) {
            TextViewCompat.setTextAppearance(btn, StyleIds.mineNoticeDialogBtnStyle)
            btn.setBackgroundResource(DrawableIds.gamingConfirmDialogButtonBg)
        } else {
            TextViewCompat.setTextAppearance(btn, StyleIds.mineNoticeDialogBtnMainStyle)
            btn.setBackgroundResource(DrawableIds.mineDialogButtonPositiveBg)
        }
    }

    /**
     * A null or empty url is only logged.
     */
    override fun onLinkClick(v: View, url: String?) {
        Logger.d(TAG, "click url $url")
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.start(context, "", url!!)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            binding.closeButton -> {
                onButtonClick(v)
            }
            binding.firstButton, binding.secondButton -> {
                onButtonClick(v)
                // Reads the RemainButton that showButtons stored; if the tag holds anything else,
                // the click ends after hiding the notice.
                val rb = if (v.tag is TrialGameRemainResp.RemainButton) {
                    v.tag as? TrialGameRemainResp.RemainButton
                } else {
                    null
                }
                if (rb == null) {
                    return
                }
                // Only the download action navigates, passing the button's game code to the game
                // detail route; other actions just close the notice.
                if ("download" == rb.action) {
                    ARouter.getInstance().build("/game/GameDetailActivity")
                        .withString("GAME_CODE", rb.gameCode)
                        .navigation(context)
                }
            }
        }
    }

    /**
     * Ignored while the notice is showing. Otherwise it replaces tipButton and starts the remain
     * request, whose callbacks make the notice visible.
     */
    fun showTip(info: ButtonInfo) {
        if (isTipShowing()) {
            return
        }
        tipButton = info
        requestTrialGameRemain(info.text)
    }

    private class FreeGameLimitRequest(url: String) : SimpleHttp.GetRequest<FreeGameLimitResponse>(url)

    private class TrialGameRemainRequest(url: String) : SimpleHttp.GetRequest<TrialGameRemainResp>(url)
}
