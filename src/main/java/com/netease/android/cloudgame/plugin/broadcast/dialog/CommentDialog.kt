/*
 * Bottom dialog for writing a comment on a broadcast, or a reply to a comment or to a reply, with
 * text and an optional single image. The constructor used fixes the target: broadcastId alone
 * means a top-level comment, a parent comment means a reply to it, and a parent comment id plus a
 * reply means a reply inside that thread. sendComment picks the matching BroadcastApi call from
 * which fields are set. With an image, submitComment compresses it, fetches an upload token,
 * uploads it through the cg-image uploader and only then sends with the remote path. A successful
 * send posts a CommentAddedEvent or ReplyAddedEvent, dismisses the dialog and runs the optional
 * done callback.
 */
package com.netease.android.cloudgame.plugin.broadcast.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import api.BroadcastApi
import app.binding2.SearchBarBinding
import events.CommentAddedEvent
import events.ReplyAddedEvent
import keyboard.KeyboardUtils
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.HttpClients
import com.netease.android.cloudgame.network.ImageUploader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastCommentList
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastReplyList
import com.netease.android.cloudgame.plugin.broadcast.model.NewCommentResponse
import com.netease.android.cloudgame.plugin.broadcast.model.NewReplyResponse
import com.netease.android.cloudgame.plugin.export.data.UploadToken
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.isEmpty
import com.netease.android.cloudgame.utils.show

class CommentDialog : BottomDialog {

    /**
     * Inflated in onCreate. setImagePath and focusInput read it, so calling them before the dialog
     * is created throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SearchBarBinding

    private val broadcastId: String
    /**
     * At most one reply target is set: parentComment by the second constructor, or parentCommentId
     * with parentReply by the third. If none is set, the send is a top-level comment.
     */
    private var parentComment: BroadcastCommentList.CommentItem? = null
    private var parentCommentId: String? = null
    private var parentReply: BroadcastReplyList.ReplyItem? = null

    /**
     * Local path of the picked image, supplied from outside through setImagePath; null or empty
     * means no image.
     */
    private var imagePath: String? = null

    private var doneCallback: Callback? = null

    /**
     * activity is asserted non-null, so passing null throws NullPointerException despite the
     * nullable parameter type.
     */
    constructor(broadcastId: String, activity: Activity?) : super(activity!!) {
        this.broadcastId = broadcastId
    }

    constructor(broadcastId: String, parent: BroadcastCommentList.CommentItem, activity: Activity?) : this(broadcastId, activity) {
        this.parentComment = parent
    }

    constructor(broadcastId: String, parentCommentId: String, parent: BroadcastReplyList.ReplyItem, activity: Activity?) : this(broadcastId, activity) {
        this.parentCommentId = parentCommentId
        this.parentReply = parent
    }

    private fun updateSendButton() {
        // The send button is hidden only when both the text box and the image path are empty;
        // either one alone shows it.
        if (isEmpty(binding.input) && imagePath.isNullOrEmpty()) {
            hideView(binding.actionButton)
        } else {
            show(binding.actionButton)
        }
    }

    private fun submitComment() {
        val content = binding.input.text.toString()
        // Blank text stops the submit with a toast, whether or not an image is attached.
        if (content.isBlank()) {
            ToastUtils.showToastText("请输入内容")
            return
        }
        // Without an image the comment is sent at once, passing imagePath, which is null or empty
        // on this branch.
        if (imagePath.isNullOrEmpty()) {
            sendComment(content, imagePath)
        } else {
            // Compress the picked image, fetch an upload token, upload it, then send with the remote path
            ImageUtils.autoCompress(imagePath!!, 1280, 90, done = { compressedFile ->
                val compressedPath = compressedFile?.absolutePath
                if (compressedPath.isNullOrEmpty()) return@autoCompress
                object : SimpleHttp.Request<UploadToken>(ApiUrls.buildUrl("/api/v2/community-upload-tokens")) {}
                    .setSuccessCallback { token ->
                        uploadAndSend(compressedPath, content, token)
                    }
                    .setErrorCallback { code, msg ->
                        showUploadError(code, msg)
                    }
                    .send()
            })
        }
    }

    /**
     * Called from the token success callback with the compressed file's path; a null token string
     * becomes empty. On success the remote path becomes the comment's image URL. On failure only a
     * toast appears and nothing is sent. Progress reports are ignored.
     */
    private fun uploadAndSend(localPath: String, content: String, uploadToken: UploadToken) {
        val uploader = HttpClients.getUploader("cg-image", false)
        uploader.upload(localPath, uploadToken.token ?: "", object : ImageUploader.UploadCallback {
            override fun onSuccess(localPath: String?, remotePath: String?) {
                sendComment(content, remotePath)
            }

            override fun onFailure(localPath: String?, errorCode: Int, errMsg: String?) {
                // The toast is queued on CGApp's handler instead of being shown directly from
                // inside the uploader callback.
                CGApp.getHandler().post {
                    ToastUtils.showIconToast("上传图片失败，请稍后重试")
                }
            }

            override fun onProgress(path: String?, progress: Int) {

            }
        })
    }

    private fun showUploadError(code: Int, msg: String) {
        ToastUtils.showIconToast(msg)
    }

    private fun openImagePicker(view: View) {
        ReportServiceHolder.service.personalReport("photos")
        // Passes GO_TO_PREVIEW, 1 and the common MIME types to the gallery. The chosen path is not
        // read here; it has to come back through setImagePath.
        ServiceLocator.getService("image", IViewImageService::class.java).startImageGallery(
            hostActivity, Intent().putExtra("GO_TO_PREVIEW",true), 1, IViewImageService.mimeTypes.getCommonMimeTypes()
        )
    }
    private fun clearImage(view: View) {
        // Clearing the path hides the preview and, when the text box is also empty, the send
        // button.
        imagePath = null
        updateImagePreview()
    }

    private fun sendComment(content: String, imageUrl: String?) {
        // The mutable properties are copied to locals so Kotlin's smart casts to non-null hold
        // inside the branches.
        val parentComment = parentComment
        val parentCommendId = parentCommentId
        val parentReply = parentReply
        // A parent comment takes precedence over a parent reply. Replying to a comment passes null
        // as the reply id. Replying to a reply passes the thread's comment id, the reply's user
        // and the reply's own id.
        if (parentComment != null) {
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).replyComment(
                parentComment.id ?: "", parentComment.userId ?: "", null, content, imageUrl,
                success = { rsp ->
                    onReplyToCommentSent(rsp)
                })
        } else if (parentCommendId != null && parentReply != null) {
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).replyComment(
                parentCommendId, parentReply.userId ?: "", parentReply.id ?: "", content, imageUrl,
                success = { rsp ->
                    onReplyToReplySent(rsp)
                })
        } else {
            ServiceLocator.getService("broadcast", BroadcastApi::class.java)
                .sendComment(
                    broadcastId, content, imageUrl,
                    success = { rsp ->
                        onCommentSent(rsp)
                    }
                )
        }
    }

    private fun onCommentSent(response: NewCommentResponse) {
        // Shows the server message or a default text. The event is posted only when the response
        // carries the new item, but the dialog closes and the callback runs either way.
        ToastUtils.showErrorToast(response.msg ?: "评论完成")
        response.item?.let {
            EventBuses.globalBus.post(CommentAddedEvent(broadcastId, it))
        }
        dismiss()
        doneCallback?.call()
    }

    private fun onReplyToCommentSent(response: NewReplyResponse) {
        ToastUtils.showErrorToast(response.msg ?: "回复成功")
        response.item?.let {
            // parentComment is asserted non-null; this handler is only passed from the branch
            // where it was set.
            EventBuses.globalBus.post(ReplyAddedEvent(broadcastId, parentComment!!.id ?: "", it))
        }
        dismiss()
        doneCallback?.call()
    }

    private fun onReplyToReplySent(response: NewReplyResponse) {
        ToastUtils.showErrorToast(response.msg ?: "回复成功")
        response.item?.let {
            // Keyed by the thread's comment id rather than the reply's id, so the event carries
            // the top comment id, just as a direct reply does.
            EventBuses.globalBus.post(ReplyAddedEvent(broadcastId, parentCommentId ?: "", it))
        }
        dismiss()
        doneCallback?.call()
    }

    private fun updateImagePreview() {
        if (imagePath.isNullOrEmpty()) {
            binding.divider.visibility = View.GONE
            binding.frame.visibility = View.GONE
        } else {
            binding.divider.visibility = View.VISIBLE
            binding.frame.visibility = View.VISIBLE
            ImageLoader.glideLoader.display(context, binding.roundImage, ImageRequestOptions(imagePath).apply { resetSize() })
        }
        // Recomputed because attaching or clearing an image can, by itself, show or hide the send
        // button.
        updateSendButton()
    }

    fun focusInput() {
        // Waits 300 ms on the input's message queue, then requests focus and opens the keyboard.
        // Gaining focus also fires the focus listener set in onCreate.
        binding.input.postDelayed({
            binding.input.requestFocus()
            KeyboardUtils.showKeyboard(binding.input)
        }, 300L)
    }

    fun setImagePath(imagePath: String?) {
        this.imagePath = imagePath
        updateImagePreview()
    }

    fun setDoneCallback(doneCallback: Callback?) {
        this.doneCallback = doneCallback
    }

    private fun toggleKeyboard(view: View, open: Boolean) {
        if (open) {
            KeyboardUtils.showKeyboard(view)
        } else {
            KeyboardUtils.hideKeyboard(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // binding is created and handed to setCustomView before super.onCreate runs, and every
        // listener below depends on it.
        binding = SearchBarBinding.inflate(layoutInflater)
        setCustomView(binding.root)
        super.onCreate(savedInstanceState)

        binding.input.setOnFocusChangeListener { v, hasFocus ->
            toggleKeyboard(v, hasFocus)
        }
        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateSendButton()
            }

        })
        (parentComment?.userInfo ?: parentReply?.userInfo)?.run {
            // The hint names the parent comment's author, otherwise the parent reply's author. A
            // top-level comment keeps the layout's own hint.
            binding.input.hint = "回复 ${nickname}"
        }

        binding.actionButton.setOnClickListener { view ->
            submitComment()
        }
        // binding.image opens the gallery picker, and binding.icon removes the attached image.
        binding.image.setOnClickListener { view ->
            openImagePicker(view)
        }
        binding.icon.setOnClickListener { view ->
            clearImage(view)
        }

        // Sets the button's starting state from the current text and image, then focuses the
        // input.
        updateSendButton()
        focusInput()
    }
}
