/*
 * Shows the user's sheet music score and, if the checkbox is ticked, posts it to the broadcast
 * feed with an optional caption. The flow runs from onCreate, which binds views and reports the
 * popup view, to submit, which checks the caption and dismisses. It then calls shareToBroadcast,
 * and a successful post opens SheetMusicShareGroupDialog. All three analytics reports reuse
 * buildReportParams, so they carry the same game code, music id and score. The binding field is
 * set in onCreate, so submit and shareToBroadcast can only run after the dialog has been created.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import app.sheetmusic.binding.ScoreDisplayBinding
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.toIntOrDefault
import keyboard.KeyboardUtils
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import sheetmusic.LayoutIds
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils

/**
 * Dialog to show sheet music score and allow sharing
 *
 * @param activity parent activity
 * @param score user score to display
 * @param musicId music id for share
 * @param sheetScoreId score id for share to broadcast
 */
class NSHSheetMusicScoreResultDialog(
    activity: Activity,
    private var score: Double,
    private val musicId: String,
    private val sheetScoreId: String
) : BaseDialog2(activity) {

    private lateinit var binding: ScoreDisplayBinding

    /**
     * These are set at construction because onCreate reads getContentView() with !! and expects
     * the score layout to be in place by then.
     */
    init {
        setContentLayout(LayoutIds.score_display)
        setCornerRadius(dpToPx(16, getHostActivity()))
        setDialogBackground(getDrawable2(PluginColorRes.dialog_background, context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, which keeps the
        // caption field and button visible while typing.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setCanceledOnTouchOutside(false)

        val inflated = getContentView()!!
        binding = ScoreDisplayBinding.bind(inflated)

        // Tapping the background area only hides the keyboard; with outside-touch cancel off, only
        // the button dismisses the dialog.
        binding.layout.setDebouncedClickListener { KeyboardUtils.hideKeyboard(binding.editText) }
        binding.button.setDebouncedClickListener { submit() }
        // The listener fires only on changes, so the caption field's starting alpha and enabled
        // state come from the layout. Unticking dims the field to 0.3 and blocks editing, but its
        // text is kept.
        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            binding.editText.alpha = if (isChecked) 1f else 0.3f
            binding.editText.isEnabled = isChecked
        }

        // loadScore returns the computed result. Its levelCode, converted with a fallback of 2,
        // becomes the background drawable's level, which picks the state of a level-list drawable.
        val scoreCal = binding.scoreDisplay.loadScore(score)
        binding.scoreDisplay.background?.level = scoreCal.levelCode.toIntOrDefault(2)

        ReportServiceHolder.getService().report("score_popup_view", buildReportParams())
    }

    private fun submit() {
        val content = binding.editText.text?.toString()

        // A caption is only checked when sharing is ticked. An empty caption passes and posts no
        // description, "abcd" (4 chars) is rejected with a tip and the dialog stays open, and
        // "abcde" passes.
        if (binding.checkBox.isChecked && !content.isNullOrEmpty() && content.length < 5) {
            ToastUtils.showIconToastRes(PluginStringRes.nsh_sheet_music_dialog_text_tip)
            return
        }

        // The dialog closes before the network post starts. shareToBroadcast still reads the
        // caption through binding, which keeps its views after dismissal.
        dismiss()

        if (binding.checkBox.isChecked) {
            shareToBroadcast(sheetScoreId)
        }
    }

    override fun dismiss() {
        // Hide the keyboard through the focused view before the window goes away, or it can stay
        // open over the activity.
        window?.currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
        super.dismiss()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN hides the keyboard, so a single tap on the dialog does it once. The
        // event is then handled as usual.
        if (event.action == MotionEvent.ACTION_DOWN) {
            window?.currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
        }
        return super.onTouchEvent(event)
    }

    /**
     * This builds a new map on each call. The popup, broadcast-share and group-share reports all
     * send gamecode, music_id and score.
     */
    private fun buildReportParams() = hashMapOf<String, Any>().apply {
        put("gamecode", SheetMusicShareUtils.getSessionKey(getHostActivity()))
        put("music_id", musicId)
        put("score", score)
    }

    private fun showShareGroupDialog(broadcastId: String) {
        SheetMusicShareGroupDialog(
            getHostActivity(),
            broadcastId
        ) {
            // The lambda runs as the group dialog's callback and reports the group share with this
            // dialog's score params.
            ReportServiceHolder.getService().report("score_share_group", buildReportParams())
        }.show()
    }

    private fun shareToBroadcast(scoreId: String) {
        val broadcastFeedItem = BroadcastFeedItem()
        broadcastFeedItem.type = BroadcastFeedItem.Type.GY.ordinal
        broadcastFeedItem.contentType = BroadcastFeedItem.ContentType.Image.type
        broadcastFeedItem.gyMusicSheetScoreId = scoreId
        // An empty caption is sent as null rather than "", so the post has no description.
        broadcastFeedItem.desc = binding.editText.text?.toString().takeIf { !it.isNullOrEmpty() }
        broadcastFeedItem.gameTagCode = SheetMusicShareUtils.getSessionKey(context)

        // On success the flow reports, shows a toast and then opens the group dialog only if the
        // host activity is still alive, because this dialog is already dismissed. A missing feed
        // id becomes an empty string. On failure the code and message are logged and the server
        // message is shown as a toast.
        ServiceLocator.getService("broadcast", BroadcastService::class.java).submitFeedItem(broadcastFeedItem,
            {
                ReportServiceHolder.getService().report("score_share_broadcast", buildReportParams())
                ToastUtils.showIconToastRes(PluginStringRes.nsh_sheet_music_dialog_result_share_broadcast_succeeded)
                if (ActivityTracker.isAlive(getHostActivity())) {
                    showShareGroupDialog(it.id.orEmpty())
                }
            },
            { code, msg ->
                Logger.w(TAG, "share to square fail, code:$code msg:$msg")
                ToastUtils.showIconToast(msg)
            }
        )
    }

    companion object {
        private const val TAG = "NSHSheetMusicScoreResultDialog"
    }
}
