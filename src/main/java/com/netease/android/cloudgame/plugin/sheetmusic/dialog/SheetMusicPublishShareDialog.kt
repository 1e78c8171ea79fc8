/*
 * After a piece is published, offers to post it to the broadcast feed with an optional caption.
 * onCreate binds the form, fills the message from SheetMusicConfig and reports the popup view.
 * submit then checks the caption, dismisses the dialog and, if the checkbox is ticked, calls
 * shareToBroadcast with the music id. A successful post opens SheetMusicShareGroupDialog for the
 * new feed entry, and every report uses buildReportParams with the game code and music id.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog

import android.app.Activity
import android.os.Bundle
import app.sheetmusic.binding.EditTextFormBinding
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.constants.SheetMusicConfig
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
 * Dialog to allow user share music published to sheet music square
 *
 * @param activity parent activity
 * @param musicId music id for share
 */
class SheetMusicPublishShareDialog(activity: Activity, private val musicId: String) :
    BaseDialog2(activity) {

    /**
     * This is assigned in onCreate, so submit and the share flow must not run before the dialog is
     * created.
     */
    private lateinit var binding: EditTextFormBinding

    init {
        // onCreate asserts getContentView() is non-null, so the form layout has to be set here
        // first.
        setContentLayout(LayoutIds.edit_text_form)
        setCornerRadius(0)
        setDialogBackground(getDrawable2(PluginColorRes.dialog_background, activity))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(false)

        val inflated = getContentView()!!
        binding = EditTextFormBinding.bind(inflated)

        binding.root.setDebouncedClickListener { KeyboardUtils.hideKeyboard(binding.inputField) }
        // The message text comes from SheetMusicConfig under the "music_share_text" key rather
        // than from a string resource.
        binding.messageLabel.text = SheetMusicConfig.getString("music_share_text")
        binding.confirmButton.setDebouncedClickListener { submit() }
        // This fires only on changes, so the initial look of the input comes from the layout.
        // Unticking dims and disables it but keeps any typed text.
        binding.optionCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.inputField.alpha = if (isChecked) 1f else 0.3f
            binding.inputField.isEnabled = isChecked
        }

        ReportServiceHolder.getService().report("composed_popup_view", buildReportParams())
    }

    private fun submit() {
        val content = binding.inputField.text?.toString()

        // A non-empty caption under 5 characters, e.g. "hey", is rejected with a tip and the
        // dialog stays open. An empty caption is allowed and goes out as null.
        if (binding.optionCheckBox.isChecked && !content.isNullOrEmpty() && content.length < 5) {
            ToastUtils.showIconToastRes(PluginStringRes.nsh_sheet_music_dialog_text_tip)
            return
        }

        // The dialog closes first, and the post runs after it is gone. The caption was captured in
        // content above, so later input changes do not matter.
        dismiss()

        if (binding.optionCheckBox.isChecked) {
            shareToBroadcast(
                musicId,
                content.takeIf { !it.isNullOrEmpty() })
        }
    }

    override fun dismiss() {
        // This hides the keyboard through the focused view before the window is removed.
        window?.currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
        super.dismiss()
    }

    /**
     * Unlike the score dialog, there is no score here; only gamecode and music_id are sent.
     */
    private fun buildReportParams() = hashMapOf<String, Any>().apply {
        put("gamecode", SheetMusicShareUtils.getSessionKey(getHostActivity()))
        put("music_id", musicId)
    }

    private fun showShareGroupDialog(broadcastId: String) {
        SheetMusicShareGroupDialog(
            getHostActivity(),
            broadcastId
        ) {
            // This reports the group share when SheetMusicShareGroupDialog invokes its callback.
            ReportServiceHolder.getService().report("music_share_group", buildReportParams())
        }.show()
    }

    private fun shareToBroadcast(musicId: String, content: String?) {
        val broadcastFeedItem = BroadcastFeedItem()
        broadcastFeedItem.type = BroadcastFeedItem.Type.GY.ordinal
        broadcastFeedItem.contentType = BroadcastFeedItem.ContentType.Image.type
        // This sets the sheet id rather than a score id, so the post refers to the published
        // piece.
        broadcastFeedItem.gyMusicSheetId = musicId
        broadcastFeedItem.desc = content
        broadcastFeedItem.gameTagCode = SheetMusicShareUtils.getSessionKey(context)

        // On success the flow reports and shows a toast. The follow-up group dialog opens only
        // while the host activity is alive, using an empty id if the feed item has none. On
        // failure the code and message are logged and the message is shown.
        ServiceLocator.getService("broadcast", BroadcastService::class.java).submitFeedItem(broadcastFeedItem,
            {
                ReportServiceHolder.getService().report("music_share_broadcast", buildReportParams())
                ToastUtils.showIconToastRes(PluginStringRes.nsh_sheet_music_dialog_result_share_broadcast_succeeded)
                if (ActivityTracker.isAlive(getHostActivity())) {
                    showShareGroupDialog(it.id.orEmpty())
                }
            },
            { code, msg ->
                Logger.w(TAG, "share to square fail, code:$code msg:$msg")
                ToastUtils.showIconToast(msg)
            })
    }

    companion object {
        private const val TAG = "SheetMusicPublishShareDialog"
    }
}
