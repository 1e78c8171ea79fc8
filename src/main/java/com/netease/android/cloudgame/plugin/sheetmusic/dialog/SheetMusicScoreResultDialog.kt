/*
 * Shows the result of a played sheet music score and lets the user post it to the broadcast feed,
 * optionally with a short note. The note input is usable only while the share checkbox is ticked.
 * Submitting closes the dialog, then, if ticked, sends a feed item through the broadcast service.
 * On success it reports, toasts and opens SheetMusicShareGroupDialog for the same score. View,
 * broadcast-share and group-share events are all reported with the session key, musicId and score
 * from buildTrackParams.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.CompoundButton
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.toIntOrDefault
import app.sheetmusic.binding.SheetMusicScoreBinding
import keyboard.KeyboardUtils
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import sheetmusic.LayoutIds
import sheetmusic.PluginColorRes
import sheetmusic.PluginStringRes
import sheetmusic.SheetMusicShareUtils
import app.toast.ToastUtils

class SheetMusicScoreResultDialog(activity:Activity,private var score:Double,private val musicId:String,private val scoreId:String):BaseDialog2(activity) {
    private lateinit var b:SheetMusicScoreBinding
    init {
        setContentLayout(LayoutIds.sheetmusic_score_result_dialog)
        setCornerRadius(dpToPx(16,getHostActivity()))
        setWindowBackground(getDrawable2(PluginColorRes.dialog_background,context))
    }
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setCanceledOnTouchOutside(false)
        b=SheetMusicScoreBinding.bind(getContentView()!!)
        b.rootView.setDebouncedClickListener{KeyboardUtils.hideKeyboard(b.noteInput)}
        b.actionButton.setDebouncedClickListener{onSubmitClicked()}
        b.flagCheckBox.setOnCheckedChangeListener{button,isChecked->updateInputState(b,button,isChecked)}
        val s=b.scoreView.updateScore(score)
        // The score view's levelCode is parsed to an int for the background drawable level,
        // falling back to 2 when it does not parse.
        b.scoreView.background?.setLevel(s.levelCode.toIntOrDefault(2))
        ReportServiceHolder.getInstance().report("score_popup_view",buildTrackParams())
    }
    private fun onSubmitClicked()=submit()
    private fun submit(){
        val note=b.noteInput.text?.toString()
        // A note of 1 to 4 characters is refused only while sharing is ticked. An empty note
        // passes and is later sent as a null desc.
        if(b.flagCheckBox.isChecked&&!note.isNullOrEmpty()&&note.length<5){
            ToastUtils.showIconToastRes(PluginStringRes.share_desc_too_short)
            return
        }
        // shareToBroadcast runs after dismiss and still reads the note text from the binding held
        // in b.
        dismiss()
        if(b.flagCheckBox.isChecked)shareToBroadcast(scoreId)
    }
    private fun buildTrackParams()= hashMapOf<String,Any>(
        "gamecode" to SheetMusicShareUtils.getSessionKey(getHostActivity()),
        "music_id" to musicId,
        "score" to score
    )
    /**
     * Runs only when the checkbox changes, so the input's state before the first toggle is not set
     * here.
     */
    private fun updateInputState(b: SheetMusicScoreBinding, button:CompoundButton,isChecked:Boolean){
        b.noteInput.alpha=if(isChecked)1f else 0.3f
        b.noteInput.isEnabled=isChecked
    }
    private fun showShareGroupDialog(scoreId:String){
        SheetMusicShareGroupDialog(getHostActivity(),scoreId){reportShareGroup()}.show()
    }
    private fun reportShareGroup(){
        ReportServiceHolder.getInstance().report("score_share_group",buildTrackParams())
    }
    private fun shareToBroadcast(scoreId:String){
        val item=BroadcastFeedItem().apply{
            // The item is tagged with the GY type ordinal and image content, and points at the
            // score by scoreId rather than carrying the image itself.
            type=BroadcastFeedItem.Type.GY.ordinal
            contentType=BroadcastFeedItem.ContentType.Image.getType()
            gyMusicSheetScoreId=scoreId
            desc=b.noteInput.text?.toString()?.takeIf{it.isNotEmpty()}
            gameTagCode= SheetMusicShareUtils.getSessionKey(context)
        }
        ServiceLocator.get("broadcast",BroadcastService::class.java).submitFeedItem(item,{resultItem->onBroadcastShared(resultItem)},{code,msg->onBroadcastShareFailed(code,msg)})
    }
    private fun onBroadcastShared(resultItem:BroadcastFeedItem){
        ReportServiceHolder.getInstance().report("score_share_broadcast",buildTrackParams())
        ToastUtils.showIconToastRes(PluginStringRes.share_success)
        // The result callback may arrive after the activity has finished, so the follow-up dialog
        // is opened only while the host activity is alive. A null result id becomes an empty
        // string.
        if(ActivityTracker.isAlive(getHostActivity()))showShareGroupDialog(resultItem.id.orEmpty())
    }
    private fun onBroadcastShareFailed(code:Int,msg:String){
        Logger.w("SheetMusicScoreResultDialog","share to square fail, code:$code msg:$msg")
        // The server message is shown as is, and the dialog is already gone at this point.
        ToastUtils.showIconToast(msg)
    }
    override fun onTouchEvent(event:MotionEvent):Boolean{
        // On ACTION_DOWN with no focused view, the elvis returns early with super.onTouchEvent, so
        // super runs exactly once on either path.
        if(event.action==MotionEvent.ACTION_DOWN)KeyboardUtils.hideKeyboard(window?.currentFocus?:return super.onTouchEvent(event))
        return super.onTouchEvent(event)
    }
    override fun dismiss(){
        // With no focused view, the elvis returns super.dismiss() at once, so super.dismiss runs
        // exactly once either way.
        KeyboardUtils.hideKeyboard(window?.currentFocus?:return super.dismiss())
        super.dismiss()
    }
}
